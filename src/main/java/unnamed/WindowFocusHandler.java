/*
 * Maps each focus change of the window it listens to onto MTHighLevel.setApplicationActive: true
 * when focus arrives and false when it leaves.
 */
package unnamed;

import com.selrimex.mt.jni.MTHighLevel;

import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;

// Tells the native layer whether the application is active
final class WindowFocusHandler implements WindowFocusListener
{
    private MainWindow mainWindow;
    WindowFocusHandler(MainWindow mainWindow)
    {
        this.mainWindow = mainWindow;
    }
    
    @Override
    public final void windowGainedFocus(WindowEvent e)
    {
        MTHighLevel.setApplicationActive(true);
    }


    @Override
    public final void windowLostFocus(WindowEvent e)
    {
        MTHighLevel.setApplicationActive(false);
    }
}
