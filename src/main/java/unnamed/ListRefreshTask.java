package unnamed;

/**
 * Runs doMinimize on the target when the task is run.
 */
final class ListRefreshTask implements Runnable {
    private MainWindow target;

    ListRefreshTask(MainWindow target) {
        super();
        this.target = target;
    }

    @Override
    public final void run() {
        target.doMinimize();
    }
}
