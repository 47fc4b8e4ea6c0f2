/*
 * Builds a panel showing a DeviceTable of devices and aliases in a scroll pane, with a
 * SplitPaneGrip under it and a row of buttons to create, edit and delete aliases and to configure
 * a port. The buttons, the table keys and double clicks lead into the package-private methods
 * createAlias, editAlias, deleteAlias and configureDevice, and the Space key leads into
 * ToggleCheckAction. Each of these methods checks isEnabled and the selected device again before
 * acting. The panel listens to the table's selection, the table's model and its own setEnabled,
 * and each time it recomputes every control's state in updateButtons.
 */
package unnamed;

import com.selrimex.mt.jni.Device;
import com.selrimex.mt.jni.DeviceManager;
import com.selrimex.mt.swing.Constants;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

public final class AliasPanel2
	extends JPanel 
	implements ActionListener, MouseListener, ListSelectionListener, TableModelListener
{
	private DeviceManager deviceManager;
	private JButton createButton;
	private JButton editButton;
	private JButton deleteButton;
	private JButton configureButton;
	public DeviceTable table;
	private JScrollPane scrollPane;
	private JPanel contentPanel;
	public SplitPaneGrip associationBar;
	/**
	 * Set by callers. When true, configureDevice passes a selected alias to the configure dialog
	 * unchanged, and the configure button is enabled for any selected row. When false, an alias is
	 * swapped for its assigned device first.
	 */
	public boolean allowAnyDevice;
	
	// switches editing on or off
	public final void setEditingEnabled(boolean enabled) {
		this.table.model.editable = enabled;
	}

	// false leaves only the alias rows checkable
	public final void setCheckingEnabled(boolean enabled) {
		this.table.model.aliasesEditable = enabled;
	}
	
	/**
	 * Button states only follow a reload if the model fires an event to tableChanged.
	 */
	public final void refreshDevices() {
		this.table.model.refreshDevices();
	}

	/**
	 * The selections store and both flags go straight to DeviceTable. The constructor ends with
	 * updateButtons, so the controls match the initial empty selection.
	 */
	public AliasPanel2(
		final DeviceManager newManager, 
		final DeviceCheckState selections,
		boolean editable,
		boolean configureable
	) {
		this.deviceManager = newManager;
		final Color bg = UIManager.getColor("Panel.background.darker");
		final Color headerBg =UIManager.getColor("TableHeader.background");
		 
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		setBackground(bg);

		// device list
		this.table = new DeviceTable(newManager, selections, editable, configureable);
		// register listeners
		this.table.getSelectionModel().addListSelectionListener(this);
		this.table.model.addTableModelListener(this);
		this.table.addMouseListener(this);
		
		this.contentPanel = new JPanel();
        contentPanel.setBorder(BorderFactory.createEmptyBorder());
        contentPanel.setBackground(bg);
        contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.Y_AXIS));
		
		// scroll pane for the device table
		scrollPane = new JScrollPane(this.table);
		// Unit and block increments are both 20 px, so a page click on the bar moves no further
		// than an arrow click.
		scrollPane.getVerticalScrollBar().setUnitIncrement(20);
		scrollPane.getVerticalScrollBar().setBlockIncrement(20);
		scrollPane.scrollRectToVisible(new Rectangle(0, 0, 0, 0));
		
		// Fills the gap above the vertical scroll bar in the header colour.
		// NavigationTable.styleHeader also recolours this corner when it runs once the header sits
		// inside this scroll pane.
		JPanel rightCorner = new JPanel();
		rightCorner.setBackground(headerBg);
		scrollPane.setCorner(JScrollPane.UPPER_RIGHT_CORNER, rightCorner);
		
		// The small preferred and minimum sizes let the list shrink far. The panel's preferred
		// width comes from its minimum width; see getPreferredSize.
		scrollPane.setPreferredSize(new Dimension(50, 100));
		scrollPane.setMinimumSize(new Dimension(20, 20));
		scrollPane.getViewport().setBackground(this.table.getBackground());
		contentPanel.add(scrollPane);

		// add device association bar
		associationBar = new SplitPaneGrip(scrollPane, AssociatePlacement.UNDER_ASSOCIATE, 6);
        contentPanel.add(associationBar);

		// the buttons
		final GridColumnLayout lm2 = new GridColumnLayout(0, 3, 3);
		
		createButton = new JButton("Create Alias");
		createButton.setToolTipText("Create an Alias");
		createButton.addActionListener(this);

		editButton = new JButton("Edit Alias");
		editButton.setToolTipText("Assign a port of this alias or rename it");
		editButton.addActionListener(this);

		configureButton = new JButton("Configure Port");
		configureButton.setToolTipText("Configure this " + newManager.getName());
		configureButton.addActionListener(this);

		deleteButton = new JButton("Delete Alias");
		deleteButton.setToolTipText("Delete this alias");
		deleteButton.addActionListener(this);

		// button panel
		final JPanel buttonPanel = PanelUtil.createPanel(lm2);
		
		buttonPanel.add(createButton);
		buttonPanel.add(editButton);
		buttonPanel.add(deleteButton);
		buttonPanel.add(configureButton);

		buttonPanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 0));
		buttonPanel.setBackground(bg);
		// A 1x1 minimum keeps the button row from raising the panel's minimum width, and through
		// getPreferredSize its preferred width.
		buttonPanel.setMinimumSize(new Dimension(1, 1));
		contentPanel.add(buttonPanel);
		
		add(contentPanel);
		
		//		 Handle keys
		final InputMap im = table.getInputMap(JComponent.WHEN_FOCUSED);
		final ActionMap am = table.getActionMap();

		final Action remove = new DeleteAliasAction(this);
		final Action edit = new EditAliasAction(this);
		final Action create = new CreateAliasAction(this);
		final Action check = new ToggleCheckAction(this);
		final Action configure = new ConfigureAction(this);
		im.put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), "Delete");
		im.put(KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE, 0), "Delete");
		im.put(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, 0), "Check");
		im.put(KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0), "edit");
		im.put(KeyStroke.getKeyStroke(KeyEvent.VK_N, 0), "CreateNew");
		im.put(KeyStroke.getKeyStroke(KeyEvent.VK_C, 0), "Configure");
		am.put("Delete", remove);
		am.put("Check", check);
		am.put("edit", edit);
		am.put("CreateNew", create);
		am.put("Configure", configure);
			
		updateButtons();
	}

	/**
	 * Keeps the layout's preferred height but uses the minimum width. For example, a preferred
	 * size of 300x250 with a minimum width of 20 returns 20x250.
	 */
	public final Dimension getPreferredSize() {
		final Dimension dim = super.getPreferredSize();
		dim.width = getMinimumSize().width;
		return dim;
	}
	
	/**
	 * Dispatches on the identity of the source. The create button passes null, so createAlias
	 * falls back to the selected row.
	 */
	public final void actionPerformed(ActionEvent event) {
		if (event.getSource() == createButton) {
			createAlias(null);
		} else if (event.getSource() == editButton) {
			editAlias();
		} else if (event.getSource() == deleteButton) {
			deleteAlias();
		} else if (event.getSource() == configureButton) {
			configureDevice();
		}
	}
	
	/**
	 * Edit and delete need a selected alias. Configure needs a physical device, an alias with a
	 * non-empty assigned name, or allowAnyDevice. For example, an alias with an empty assigned
	 * name and allowAnyDevice false leaves configure disabled. A disabled panel disables every
	 * control.
	 */
	private void updateButtons() {
		final boolean en = isEnabled();
		
		Device device = table.getSelectedDevice();
		
		editButton.setEnabled(en && device != null && device.isAlias());
		deleteButton.setEnabled(en && device != null && device.isAlias());
		configureButton.setEnabled(en
				&& device != null 
								// device is physical
								&& 
				(
					!device.isAlias() 
					|| !device.getAssignedDeviceName().isEmpty() 
					|| allowAnyDevice
				)
		);
		createButton.setEnabled(en);
		table.setEnabled(en);
		contentPanel.setVisible(true);
		scrollPane.setEnabled(en);
		scrollPane.getHorizontalScrollBar().setEnabled(en);
		scrollPane.getVerticalScrollBar().setEnabled(en);
	}

	/**
	 * The row is read before the dialog opens. Only after the dialog returns true is that row
	 * re-rendered and the shared TranslatorTable refreshed.
	 */
	final void editAlias() {
		Device device = table.getSelectedDevice();
		
		if (isEnabled() && device != null && device.isAlias()) {
			final int row = table.getSelectedRow();
			if (AliasDialog.edit(deviceManager, device)) {
				table.model.updateRow(row, true, true);
				TranslatorTable.getInstance().refresh();
			}
		}
	}
	
	/**
	 * Acts only on an alias, and only after the user confirms. This method does not touch the
	 * table rows; after device.delete() it refreshes only the TranslatorTable.
	 */
	final void deleteAlias() {
		Device device = table.getSelectedDevice();
		
		if (isEnabled() && device != null && device.isAlias()) {
			if (DialogHelper.askConfirm("Do you really want to delete this alias?")) {
				device.delete();
				TranslatorTable.getInstance().refresh();
			}
		}
	}

	/**
	 * The argument seeds the dialog's name. An alias gives its assigned device name, any other
	 * device gives its own name, and no device gives "". A null argument means the selected row is
	 * used, as the button and the N key do. mousePressed passes the clicked physical device.
	 */
	final void createAlias(Device _device) {
		if (!isEnabled()) return;
        String name = "";
        if (_device==null) {
            _device = table.getSelectedDevice();
        }
        if (_device != null && _device.isAlias()) {
            name = _device.getAssignedDeviceName();
        } else if (_device != null) {
            name = _device.getName();
        }

		final Device c = AliasDialog.create(this.deviceManager, "", name);
		if (c != null) {
			// Waits 50 ms before selecting the new device. An interruption is swallowed and
			// selection goes ahead.
			try {
				Thread.sleep(50);
			} catch (Exception x) {
			}
			// If the returned device is not in the model's list, selectDevice does nothing.
			table.selectDevice(c);
		}
	}
	
	/**
	 * Unless allowAnyDevice is set, an alias is swapped for its assigned device. Nothing happens
	 * if that device is null or the panel is disabled. A true result from the dialog marks unsaved
	 * changes in EditState.
	 */
	final void configureDevice() {
		Device device = table.getSelectedDevice();
		if (device != null) {
			if (device.isAlias() && !allowAnyDevice)
				device = device.getAssignedDevice();
		}
		if (isEnabled() && device != null && (allowAnyDevice || !device.isAlias())) {
			if (deviceManager.configureDialog(device))
				EditState.getInstance().setUnsavedChanges(true);
		}
	}

	public final void valueChanged(ListSelectionEvent event) {
		updateButtons();
	}

	/**
	 * @see javax.swing.event.TableModelListener#tableChanged(javax.swing.event.TableModelEvent)
	 */
	public final void tableChanged(final TableModelEvent event) {
		event.getColumn();
		// A model change can alter whether the selected row is an alias or has an assigned name,
		// so the button rules are evaluated again.
		updateButtons();
	}

	/**
	 * @see java.awt.Component#setEnabled(boolean)
	 */
	public final void setEnabled(final boolean enabled) {
		// Acts only on a real change. It then passes the new state on to the buttons, the table
		// and the scroll bars.
		if (enabled != isEnabled()) {
			super.setEnabled(enabled);
			updateButtons();
		}
	}

	/**
	 * @see java.awt.event.MouseListener#mouseClicked(java.awt.event.MouseEvent)
	 */
	public final void mouseClicked(MouseEvent event) {
		// Handles a double left click in column 1 or later on an alias row. An alias with no
		// assigned device opens the edit dialog; otherwise the configure dialog opens. Both act on
		// the selected row. Column 0 is left to mousePressed.
		if (event.getButton() == MouseEvent.BUTTON1 && isEnabled()) {
			final Point position = event.getPoint();
			final int column = table.columnAtPoint(position);
			final int row = table.rowAtPoint(position);
			if (column > 0) {
				if (event.getClickCount() == 2) {
					final Device device = table.model.deviceAt(row);
					if (device != null && device.isAlias()) {
						if (device.getAssignedDevice() == null)
							editAlias();
						else
							configureDevice();
					}
				}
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
		// Handles a single left press in column 0 on a cell the model reports as not editable. If
		// model.editable is true and the row is a physical device, it offers to create an alias
		// seeded with that device's name. If model.editable is false, deviceAt is not called at
		// all.
		if (event.getButton() == MouseEvent.BUTTON1 && isEnabled()) {
			final Point position = event.getPoint();
			final int column = table.columnAtPoint(position);
			final int row = table.rowAtPoint(position);
			
			if ((event.getClickCount() == 1) && (column == 0) && !table.model.isCellEditable(row, column)) {
				final Device device = table.model.editable ? table.model.deviceAt(row) : null;
				if (device != null && !device.isAlias()) {
					Constants.logDebug(getClass(), "device is not an alias: " + device.getName());
					boolean ok = DialogHelper.askConfirm("You can only select aliases.<br>Do you want to create an alias?");
					if (ok) createAlias(device);
				}
			}
		}
	}

	/**
	 * @see java.awt.event.MouseListener#mouseReleased(java.awt.event.MouseEvent)
	 */
	public final void mouseReleased(MouseEvent event) {
	}
}
