/*
 * JTable over a DeviceTableModel, reached by callers through the public model field. It has a
 * narrow column 0, single selection and no grid. Alias names are drawn in italic, and devices
 * whose exists() is false get the disabled text colour. Callers select and read rows by Device
 * rather than by index.
 */
package unnamed;

import com.selrimex.mt.jni.Device;
import com.selrimex.mt.jni.DeviceManager;

import java.awt.Font;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableCellRenderer;

public final class DeviceTable extends NavigationTable implements MouseListener {
	public DeviceTableModel model;
	
	public DeviceTable(DeviceManager newManager, DeviceCheckState selectionState, boolean editable, boolean configureable) {
		// The model is built inline for super and read back with a cast, because nothing can be
		// stored before super returns.
		super(new DeviceTableModel(newManager, selectionState, editable, configureable), null, null);
		this.model = (DeviceTableModel) getModel();
		
		setShowGrid(false);
		setShowVerticalLines(false);
		setShowHorizontalLines(false);
		// no focus traversals on tabs
		setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, null);
		setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, null);
		// set column sizes
		final DefaultTableColumnModel cm = (DefaultTableColumnModel)getColumnModel();
		// Caps column 0 at 20 px and column 2 at 60 px, so extra width goes to the other columns.
		cm.getColumn(0).setMaxWidth(20);
		cm.getColumn(2).setMaxWidth(60);
		
		// Single selection ties getSelectedDevice and the panel's buttons to exactly one row.
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		addMouseListener(this);

		setToolTipText("<html>Check or uncheck to select the device.</html>");
	}
	
	/**
	 * The lookup is by device. An index below 0, meaning the device is not listed, leaves the
	 * selection unchanged.
	 */
	public final void selectDevice(Device aliasDevice) {
		final int idx = model.indexOfDevice(aliasDevice);
		
		if (idx >= 0) getSelectionModel().setSelectionInterval(idx, idx);
	}
	
	/**
	 * With no selection, -1 is passed to deviceAt. Callers in AliasPanel2 check the result for
	 * null.
	 */
	public final Device getSelectedDevice() {
		final int selected = getSelectedRow();
		
		return model.deviceAt(selected);
	}
	
	/**
	 * Draw italic fonts for alias rows and gray out devices that do not exist
	 * @see javax.swing.JTable#prepareRenderer(javax.swing.table.TableCellRenderer, int, int)
	 */
	public final java.awt.Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
		// Runs after the default renderer setup. Italic applies only in column 1 on alias rows. A
		// device that doesn't exist is greyed in columns 1 and later, while column 0 is drawn
		// disabled only when its cell is not editable. The bounds test keeps the row index inside
		// model.devices.
		final java.awt.Component comp = super.prepareRenderer(renderer, row, column);
		
		if (column == 1 && model.isAliasRow(row)) {
			comp.setFont(comp.getFont().deriveFont(Font.ITALIC));
		}
		final boolean exists = model.devices != null && row >= 0 && row < model.devices.size()
				&& ((Device) model.devices.get(row)).exists();
		if (!exists && column > 0)
			comp.setForeground(AppMetalTheme.disabledText);
		comp.setEnabled(column > 0 || model.isCellEditable(row, column));
		return comp;
	}
	
	
	/**
	 * @see java.awt.event.MouseListener#mouseClicked(java.awt.event.MouseEvent)
	 */
	public final void mouseClicked(MouseEvent event) {
		if (event.getButton() == MouseEvent.BUTTON1) {
			final Point position = event.getPoint();
			final int column = columnAtPoint(position);
			final int row = rowAtPoint(position);
			if (event.getClickCount() == 2) {
			}
		}
	}

	/**
	 * @see java.awt.event.MouseListener#mouseEntered(java.awt.event.MouseEvent)
	 */
	public final void mouseEntered(MouseEvent event) {
	}

	/**
	 * @see java.awt.event.MouseListener#mouseExited(java.awt.event.MouseEvent)
	 */
	public final void mouseExited(MouseEvent event) {
	}

	/**
	 * @see java.awt.event.MouseListener#mousePressed(java.awt.event.MouseEvent)
	 */
	public final void mousePressed(MouseEvent event) {
	}

	/**
	 * @see java.awt.event.MouseListener#mouseReleased(java.awt.event.MouseEvent)
	 */
	public final void mouseReleased(MouseEvent event) {
	}
	
}
