/*
 * Runnable that, when run, repaints the name and state cells of every row in the table model whose
 * entry is the given device.
 */
package unnamed;

import com.selrimex.mt.jni.Device;

import java.util.List;

final class DeviceStateTask implements Runnable {
    private Device device;
    private DeviceTableModel table;

    DeviceStateTask(DeviceTableModel table, Device device) {
        super();
        this.table = table;
        this.device = device;
    }

    @Override
    public final void run() {
        List list;
        // Only the list reference is read under the lock, so a list swapped in by a concurrent
        // refresh is not seen halfway through the loop.
        synchronized (this) {
            list = table.devices;
        }
        if (list == null) {
            return;
        }
        for (int i = 0; i < list.size(); ++i) {
            // The match is by reference rather than equals, and a device listed twice gets both of
            // its rows repainted.
            if (list.get(i) == device) {
                table.fireTableCellUpdated(i, 1); //status changed
                table.fireTableCellUpdated(i, 2); //status changed
            }
        }
    }
}
