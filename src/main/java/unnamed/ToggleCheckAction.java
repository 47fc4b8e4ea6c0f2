/*
 * Space key action that flips the selected row's check mark, reading the current state with
 * isDeviceSelected and writing it with setDeviceSelected. It does nothing while the panel is
 * disabled, when no row is selected (-1), or when the row lies beyond the model's device list.
 */
package unnamed;

import com.selrimex.mt.jni.Device;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.AbstractAction;

final class ToggleCheckAction extends AbstractAction {
    private AliasPanel2 panel;

    ToggleCheckAction(AliasPanel2 panel) {
        super();
        this.panel = panel;
    }

    public final void actionPerformed(ActionEvent e) {
        if (panel.isEnabled()) {
            DeviceTableModel deviceTableModel = panel.table.model;
            final int row = panel.table.getSelectedRow();

            final List devices = deviceTableModel.devices;
            if (devices != null && row >= 0 && row < devices.size()) {
                deviceTableModel.setDeviceSelected(row, !deviceTableModel.isDeviceSelected((Device) devices.get(row)));
            }
        }
    }

}
