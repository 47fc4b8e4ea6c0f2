/*
 * Runnable that calls scrollToEnd on its LogController, which schedules it with a delay of 5 after
 * an item is added.
 */
package unnamed;

final class ScrollToEndTask implements Runnable {

    private LogController controller;

    ScrollToEndTask(LogController ctrl) {
        this.controller = ctrl;
    }

    @Override
    public void run() {
        this.controller.scrollToEnd();
    }
}
