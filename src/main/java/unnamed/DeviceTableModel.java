/*
 * Swing table model with one row per device from the device manager. Column 0 is a check box whose
 * state is held by the selection handler, column 1 is the serial port name with any alias target,
 * and column 2 is the state text. Device-list and device-state events from the event dispatcher
 * are queued on the Swing event thread as DeviceRefreshTask and DeviceStateTask runs. Those runs
 * either reload the whole list or repaint one device's rows. The list reference is replaced whole
 * under the model's lock, and most readers copy the reference under that lock before using it.
 */
package unnamed;

import com.selrimex.mt.jni.Device;
import com.selrimex.mt.jni.DeviceManager;
import com.selrimex.mt.swing.Constants;

import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;

/*
 * This table model lists the devices with a check box, the serial port name
 * and the device state.
 */
public final class DeviceTableModel extends AbstractTableModel implements
        DeviceListener {
    private DeviceManager deviceManager;
    /**
     * Null until the first refresh, then replaced by each new list from the manager; a null list
     * reads as zero rows.
     */
    public List devices; // of Device
    /**
     * These two flags are passed as the first two filter arguments to the manager on each refresh,
     * and both start true.
     */
    boolean includeClosed = true;
    boolean includeOpen = true;
    /**
     * When false, only alias rows keep an editable check box (see isCellEditable).
     */
    public boolean aliasesEditable = true;
    public boolean editable = true;
    /**
     * May be null, in which case every device reads as unchecked and a check change only repaints
     * the cell.
     */
    private DeviceCheckState selectionHandler;

    public DeviceTableModel(DeviceManager deviceManager,
            DeviceCheckState selectionHandler, boolean includeClosed,
            boolean includeOpen) {
        super();
        this.deviceManager = deviceManager;
        this.selectionHandler = selectionHandler;
        // The model subscribes to device events here, before any table listener is attached.
        EventDispatcher.getInstance().addDeviceListener(this);
    }

    /**
     * A change in row count fires a full data change; otherwise every row is reported updated. The
     * first load counts the old size as -1, so even an empty first list (-1 vs 0) fires a full
     * change.
     */
    public final void refreshDevices() {
        List devices = deviceManager.getDevices(includeClosed, includeOpen,
                true, true);
        boolean rowCountChanged;
        synchronized (this) {
            rowCountChanged = ((this.devices != null ? this.devices.size() : -1) != devices.size());
            this.devices = devices;
        }
        if (rowCountChanged) {
            fireTableDataChanged();
        } else {
            fireRowsUpdated();
        }
    }

    private void fireRowsUpdated() {
        fireTableRowsUpdated(0, getRowCount());
    }

    /**
     * Uses the list's equals-based lookup; a null device, no list yet or no match gives -1.
     */
    public final int indexOfDevice(Device device) {
        List current;
        synchronized (this) {
            current = devices;
        }
        if (current == null || device == null)
            return -1;
        return current.indexOf(device);
    }

    /**
     * Each added table listener also registers this model with the event dispatcher.
     */
    @Override
    public final void addTableModelListener(TableModelListener l) {
        super.addTableModelListener(l);
        if (listenerList.getListenerCount() > 0) {
            EventDispatcher.getInstance().addDeviceListener(this);
            Constants.logDebug(getClass(), "Device Table subscribed to listener");
        }
    }

    /**
     * When the last table listener is removed, the model leaves the dispatcher, so it stops
     * queuing refresh and repaint tasks.
     */
    @Override
    public final void removeTableModelListener(TableModelListener l) {
        super.removeTableModelListener(l);
        if (listenerList.getListenerCount() == 0) {
            EventDispatcher.getInstance().removeDeviceListener(this);
            Constants.logDebug(getClass(), "Device Table unsubscribed to listener");
        }
    }

    @Override
    public final Class getColumnClass(int columnIndex) {
        // Column 0 reports Boolean so the table renders and edits it as a check box.
        if (columnIndex == 0) {
            return Boolean.class;
        }
        return Object.class;
    }

    @Override
    public final String getColumnName(int column) {
        if (column == 1) {
            return "Serial Port";
        } else if (column == 2) {
            return "State";
        } else {
            return "";
        }
    }

    @Override
    public final int getColumnCount() {
        return 3;
    }

    @Override
    public final synchronized int getRowCount() {
        if (devices == null)
            return 0;
        return devices.size();
    }

    @Override
    public final boolean isCellEditable(int rowIndex, int columnIndex) {
        if (columnIndex > 0) {
            return false;
        }
        if (!editable) {
            return false;
        }
        if (!aliasesEditable) {
            return isAliasRow(rowIndex);
        }
        return true;
    }

    public final boolean isAliasRow(int rowIndex) {
        // A missing list or an out-of-range row counts as not an alias.
        if (devices == null || rowIndex < 0 || rowIndex >= devices.size())
            return false;
        return ((Device) devices.get(rowIndex)).isAlias();
    }

    final boolean isDeviceSelected(Device device) {
        if (selectionHandler != null) {
            return selectionHandler.isChecked(device);
        }
        return false;
    }

    /**
     * Stores the new check state and repaints the check cell only when it differs from the current
     * one; rows past the list end are ignored.
     */
    final synchronized void setDeviceSelected(int row, boolean selected) {
        List current = devices;
        if (current != null && row < current.size()) {
            Device device = (Device) current.get(row);
            boolean wasSelected = isDeviceSelected(device);
            if (selected != wasSelected) {
                if (selectionHandler != null) {
                    selectionHandler.setChecked(device, selected);
                }
                fireTableCellUpdated(row, 0);
            }
        }
    }

    @Override
    public final void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        // Only Boolean values for column 0 are applied; edits to any other cell are dropped.
        if (columnIndex == 0 && aValue instanceof Boolean) {
            setDeviceSelected(rowIndex, (Boolean) aValue);
        }
    }

    @Override
    public final synchronized Object getValueAt(int rowIndex, int columnIndex) {
        List current;
        synchronized (this) {
            current = devices;
        }
        if (current != null && rowIndex < current.size()) {
            Device device = (Device) current.get(rowIndex);
            switch (columnIndex) {
                case 0:
                    return isDeviceSelected(device);
                case 1:
                    String name = device.toString();
                    if (device.isAlias()) {
                        String other = device.getAssignedDeviceName();
                        if (!other.isEmpty()) {
                            name += " -> " + other;
                        }
                    }
                    return name;
                case 2:
                    return device.getStateString();
                }
        }
        if (columnIndex == 0)
            return Boolean.FALSE;
        return "";
    }

    /**
     * When updateOnce is set, the device first updates itself, then all three cells of the row are
     * repainted; negative or out-of-range rows do nothing.
     */
    public final void updateRow(int row, boolean checkState, boolean updateOnce) {
        List current;
        synchronized (this) {
            current = devices;
        }
        if (row >= 0) {
            if (current != null && row < current.size()) {
                if (updateOnce) {
                    Device device = ((Device) current.get(row));
                    device.update();
                }
                fireTableCellUpdated(row, 0); // checkbox in case modified
                fireTableCellUpdated(row, 1); // device name may have changed
                fireTableCellUpdated(row, 2); // state
            }
        }
    }

    /**
     * Returns null instead of throwing for any index outside the current list.
     */
    public final Device deviceAt(int index) {
        List current;
        synchronized (this) {
            current = devices;
        }
        if (index >= 0 && current != null && index < current.size()) {
            return (Device) current.get(index);
        }
        return null;
    }

    @Override
    public final void managerChanged(DeviceManager manager) {
        Constants.logDebug(getClass(), "Device list changed.");
        SwingUtilities.invokeLater(new DeviceRefreshTask(this));
    }

    @Override
    public final void deviceChanged(DeviceManager manager, Device device) {
        Constants.logDebug(getClass(), "Device state changed.");
        SwingUtilities.invokeLater(new DeviceStateTask(this, device));
    }
}
