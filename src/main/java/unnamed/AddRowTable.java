package unnamed;

import com.selrimex.mt.swing.Constants;

import java.awt.Component;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.util.EventObject;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.text.JTextComponent;

/**
 * Base class for tables with an optional trailing "add" row.
 * 
 * This forwards selection events to
 * {@link #onSelectionChanged(ListSelectionEvent)}.
 * <p>
 * It also tracks whether its own edit panel is the active one.
 */
public abstract class AddRowTable extends NavigationTable implements
		UpdateListener, IconSource, FocusListener {

	protected DefaultTableModel model;
	/** Currently selected edit panel. */
	private PanelKind activeTarget = null;
	private PanelKind ownTarget = null;
	public boolean hasFocus = false;
	protected TableColumn valueColumn;
	protected TableColumn buttonColumn;
	/** Whether the last row is the "add" row. */
	private boolean hasAddRow = false;
	/** Text shown in the add row. */
	private String addRowText = "Add a row...";
	private ImageIcon plusIcon = null;
	private ImageIcon plusHoverIcon = null;
	private ImageIcon spareIcon = null;
	private ImageIcon otherSpareIcon = null;

	protected AddRowTable(PanelKind target, DefaultTableModel model) {

		// The selection model gets this table as its row counter so it can bound selection to
		// rows.
		super(model, null, new RowBoundedSelectionModel());

		this.model = model;
		ownTarget = target;
		((RowBoundedSelectionModel) getSelectionModel()).rowCounter = this;
		AddRowTable table = this;
		table.setShowGrid(false);
		table.setShowVerticalLines(false);
		table.setShowHorizontalLines(false);
		table.setRowSelectionAllowed(true);
		// Typing no longer starts cell editing, and an edit ends when focus leaves the table.
		table.putClientProperty("JTable.autoStartsEdit", Boolean.FALSE);
		table.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
		table.putClientProperty("BomeTableUI.nonFocusSelectedColor",
				AppMetalTheme.primaryLight);
		table
				.putClientProperty("BomeTableUI.nonFocusSelectedForeground",
						AppMetalTheme.black);
		if (table.getTableHeader() != null) {
			table.getTableHeader().setReorderingAllowed(false);
		}
		// Focus and edit-panel tracking is set up only when the table has its own edit panel.
		if (target != null) {
			addFocusListener(this);
			EditState.getInstance().addListener(this);
		}
		getSelectionModel().addListSelectionListener(
				new SelectionForwarder(this));
	}

	protected void onSelectionChanged(ListSelectionEvent e) {
		// nothing here - implementations can handle selection events when
		// overriding this
	}

	/**
	 * Returns the lead selected row, the first selected row if the lead is not
	 * selected, or -1.
	 */
	public final int getLeadRowIndex() {

		ListSelectionModel selModel = getSelectionModel();
		if (selModel.isSelectionEmpty()) {
			return -1;
		} else {
			// The lead can be unselected after a deselect; then the lowest selected row is used,
			// and -1 if that is not selected either.
			int leadIndex = selModel.getLeadSelectionIndex();
			if (!selModel.isSelectedIndex(leadIndex)) {
				leadIndex = selModel.getMinSelectionIndex();
				if (!selModel.isSelectedIndex(leadIndex)) {
					leadIndex = -1;
				}
			}
			return leadIndex;
		}
	}

	/*
	 * On systems other than Mac OS, key strokes with Ctrl, Meta or Alt held
	 * down are dispatched directly from the input map; presses of the modifier
	 * keys themselves take the default path.
	 */
	@Override
	protected boolean processKeyBinding(KeyStroke ks, KeyEvent e, int condition,
			boolean pressed) {

		// Presses of the modifier keys alone fall through to the default handling, so AltGr
		// character input reaches the editor.
		if (!Constants.isMacOs()) {
			/* Compatibility with ALT GR Characters */
			if (e.getKeyCode() == KeyEvent.VK_META) {
				;
			} else if (e.getKeyCode() == KeyEvent.VK_CONTROL) {
				;
			} else if (e.getKeyCode() == KeyEvent.VK_ALT) {
				;
			} else if (e.isControlDown() || e.isMetaDown() || e.isAltDown()) {
				InputMap map = getInputMap(condition);
				ActionMap am = getActionMap();
				if ((map != null) && (am != null) && isEnabled()) {
					Object binding = map.get(ks);
					if (binding != null) {
						Action action = am.get(binding);
						if (action != null) {
							return SwingUtilities.notifyAction(action, ks, e,
									this, e.getModifiersEx());
						} else {
							return false;
						}
					}
				}
			}
		}
		return super.processKeyBinding(ks, e, condition, pressed);
	}

	private static ImageIcon hoverIcon(String suffix) {

		return ImageLoader.loadIcon("/icons/hover_button_" + suffix + ".png");
	}

	protected final void loadIcons() {

		plusIcon = hoverIcon("plus");
		plusHoverIcon = hoverIcon("plus_highlight");
	}

	@Override
	public final ImageIcon getIcon(int col, boolean hover) {

		if (col == 0) {
			if (hover && plusHoverIcon != null) {
				return plusHoverIcon;
			} else {
				return plusIcon;
			}
		} else if (col == 1) {
			if (hover) {
				return null;
			} else {
				return null;
			}
		} else {
			return null;
		}
	}

	@Override
	public void setCellValue(int row, int col) {
	}

	@Override
	public final boolean isCellSet(int row, int col) {

		if (isAddRow(row)) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Enables the add row and sets its text.
	 */
	protected final void setAddRow(boolean addRow, String text) {

		// The addRow argument is ignored; the add row is always turned on.
		setHasAddRow(true);
		addRowText = text;
	}

	protected final void setHasAddRow(boolean enable) {

		// set flag
		if (hasAddRow != enable) {
			hasAddRow = enable;

			// when disabling the last row, when it contains text, remove it
			if (!hasAddRow) {
				// The row is removed only when the model is a DefaultListModel holding the add row
				// text in column 1.
				int row = getModel().getRowCount();
				if (row > 0) {
					Object lastColVal = getModel().getValueAt(row - 1, 1);
					if (addRowText.equals(lastColVal)
							&& getModel() instanceof DefaultListModel) {
						((DefaultListModel) getModel()).remove(row - 1);
					}
				}
			}
		}
	}

	/**
	 * Check whether the given row is the "add row".
	 */
	public final boolean isAddRow(int row) {

		// With the add row on, only the final model row is the add row; on an empty model no row
		// matches.
		if (hasAddRow && row == getModel().getRowCount() - 1) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Makes sure the add row is present at the end of the table. If the
	 * number of regular rows equals the given row, the existing last row is
	 * reset to the add row text; otherwise a new add row is appended.
	 */
	public final void ensureAddRow(int fromRow) {

		int rowCount;
		int modelCount;

		if (!hasAddRow) {
			return;
		} else if (fromRow < 0) {
			fromRow = 0;
		}

		rowCount = rowCount();
		// A row is appended when the regular count differs from fromRow or the model is empty;
		// modelCount is assigned only in the second test, which runs only when the counts match.
		if (rowCount != fromRow || (modelCount = getModel().getRowCount()) == 0) {

			Object[] rowValue = new Object[getModel().getColumnCount()];
			// Column 1 holds the label; column 0 and other columns stay null.
			rowValue[1] = addRowText;
			((DefaultTableModel) getModel()).addRow(rowValue);

		} else {
			// what's in the addrow field?
			Object addRowCheck = getModel().getValueAt(modelCount - 1, 1);
			if (!addRowText.equals(addRowCheck)) {
				((DefaultTableModel) getModel()).setValueAt(addRowText,
						rowCount, 1);
				((DefaultTableModel) getModel()).setValueAt(Boolean.FALSE,
						rowCount, 0);
			}
		}
	}

	/**
	 * Renders the first column of the add row as disabled.
	 */
	@Override
	public Component prepareRenderer(TableCellRenderer renderer, int row,
			int column) {

		Component c;

		c = super.prepareRenderer(renderer, row, column);
		// Only the add row's first column is greyed; every other cell keeps enabled state.
		c.setEnabled(column > 0 || !isAddRow(row));

		return c;
	}

	/**
	 * Delete the specified row from the table.
	 */
	public final void removeRowAt(int row) {

		if (!isAddRow(row)) {

			model.removeRow(row);
		}
	}

	/**
	 * Remove all regular rows.
	 */
	public final void clearRows() {

		// Updates are toggled around the removal and restored in finally, even if removal throws.
		EditState.getInstance().setUpdatesEnabled(false);
		try {
			// An open editor is dropped first so it cannot write into a removed row.
			if (isEditing()) {

				removeEditor();
			}

			while (rowCount() > 0) {

				// Removing from the end keeps the remaining row indexes valid.
				removeRowAt(rowCount() - 1);
			}
		} finally {
			EditState.getInstance().setUpdatesEnabled(true);
		}
	}

	/**
	 * Get the number of rows in the table. If there is an add row, then
	 * subract 1.
	 */
	@Override
	public final int rowCount() {

		int num;
		if (hasAddRow) {
			num = getModel().getRowCount() - 1;
		} else {
			num = getModel().getRowCount();
		}
		// An add row flag on an empty model would give -1; the count is kept at 0.
		if (num < 0) {
			num = 0;
		}
		return num;
	}

	/**
	 * A more straight forward clearSelection in the table.
	 */
	public final void clearSelection2() {

		ListSelectionModel selModel;
		selModel = getSelectionModel();
		selModel.clearSelection();
	}

	/**
	 * A more straight forward selectRange in the table.
	 */
	public final void selectRange2(int fromRow, int toRow) {

		ListSelectionModel selModel;
		selModel = getSelectionModel();
		selModel.addSelectionInterval(fromRow, toRow);
	}

	@Override
	public boolean editCellAt(int row, int column, EventObject anEvent) {

		if (isAddRow(row)) {
			return false;
		} else {
			return super.editCellAt(row, column, anEvent);
		}
	}

	public static String stripIndexPrefix(String cellText) {

		String result = null;
		int i;

		if (cellText != null) {

			// Text after the first "] " is returned; e.g. "[3] Bass" gives "Bass". Without that
			// marker the result is null.
			i = cellText.indexOf("] ");
			if (i != -1) {
				result = cellText.substring(i + 2, cellText.length());
			}
		}

		return result;
	}

	/**
	 * Focuses the editor component, strips an index prefix from its text and
	 * selects all of the text.
	 */
	public static void focusAndSelect(Component editorComp) {

		String strippedText;

		editorComp.requestFocus();
		// The editor must be a JTextComponent, otherwise the cast throws.
		strippedText = stripIndexPrefix(((JTextComponent) editorComp).getText());
		if (strippedText != null) {

			((JTextComponent) editorComp).setText(strippedText);
		}
		((JTextComponent) editorComp).selectAll();
	}

	public final String indexedLabel(int index, String name) {
		// Produces the form stripIndexPrefix removes; e.g. 3 and "Bass" give "[3] Bass".
		return "[" + index + "] " + name;
	}

	/**
	 * Check if the passed value can be interpreted as true. This is the case
	 * if the first char of the string is 't', 'T', 'y', 'Y' or '1'. If
	 * <b>str</b> is null or empty, <b>false</b> is returned.
	 */
	public static final boolean isTrueValue(String str) {

		if (str != null && str.length() > 0
				&& (str.charAt(0) == 't' || str.charAt(0) == 'T'
						|| str.charAt(0) == 'y' || str.charAt(0) == 'Y'
						|| str.charAt(0) == '1')) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void focusGained(FocusEvent event) {

		hasFocus = true;
		// Gaining focus with nothing selected selects the first row.
		if (getSelectionModel().isSelectionEmpty()) {
			selectRow(0);
		}
		EditState.getInstance().selectEditPanel(ownTarget);
	}

	@Override
	public void focusLost(FocusEvent event) {

		// Temporary focus loss, such as to a popup, keeps the focus flag set.
		if (event != null && event.isTemporary()) {
			return;
		} else {
			hasFocus = false;
			// Moving focus to another AddRowTable leaves panel selection to that table's
			// focusGained.
			if (event != null
					&& !(event.getOppositeComponent() instanceof AddRowTable)) {
				// force the panel to reselect
				EditState ei = EditState.getInstance();
				ei.selectEditPanel(ei.currentPanel);
			}
		}
	}

	@Override
	public void onEvent(UpdateEvent e) {

		if (e == UpdateEvent.EDITPANEL_CHANGED) {

			EditState ei = EditState.getInstance();
			PanelKind newPanel = ei.currentPanel;
			if (newPanel != activeTarget) {
				// record old state
				boolean oldActive = (activeTarget == ownTarget);
				// apply new state
				activeTarget = newPanel;
				boolean newActive = (activeTarget == ownTarget);
				// restyle when the active state changed
				if (oldActive != newActive) {
					if (!newActive && hasFocus) {
						hasFocus = false;
					}
					styleHeader(newActive);
				}
			}
		}
	}

}
