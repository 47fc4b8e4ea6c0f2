/*
 * Carries an index range so a contents-changed notification can be fired later on the Swing event
 * thread.
 */
package unnamed;

final class ContentsChangedTask implements Runnable {
    private int index0;
    private int index1;

    ContentsChangedTask(int index0, int index1) {
        this.index0 = index0;
        this.index1 = index1;
    }

    @Override
    public final void run() {
        ControlNameModel.fireContentsChanged(this.index0, this.index1);
    }
}
