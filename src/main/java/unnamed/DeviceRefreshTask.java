/*
 * Runnable that, when run, makes the given device table model reload its device list.
 */
package unnamed;

final class DeviceRefreshTask implements Runnable {
    private DeviceTableModel table;

    DeviceRefreshTask(DeviceTableModel table) {
        super();
        this.table = table;
    }

    @Override
    public final void run() {
        table.refreshDevices();
    }
}
