/*
 * Ends the splash delay: it clears autoHide first, so requestClose then closes at once if a close
 * was requested meanwhile.
 */
package unnamed;

final class SplashAutoHideTask implements Runnable
{
    private SplashWindow splash;

    SplashAutoHideTask(SplashWindow splash)
    {
        this.splash = splash;
    }

    public final void run()
    {
        splash.autoHide = false;
        if (splash.hideRequested)
            splash.requestClose();
    }

}
