/*
 * JTable base class that adds Home and End navigation. On macOS it binds Home, End, Shift+Home and
 * Shift+End to the four row actions, which call selectFirstRow and selectLastRow. On other systems
 * it copies the look and feel's Ctrl+Home and Ctrl+End bindings onto the plain keys. Every
 * selection change goes through moveSelection, which clamps to the model's row count and scrolls
 * the first selected row into view. styleHeader colours the header and the scroll pane's upper
 * right corner.
 */
package unnamed;

import com.selrimex.mt.swing.Constants;

import java.awt.Color;
import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.plaf.ColorUIResource;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

public class NavigationTable extends JTable {
	/**
	 * Without extend, selects row 0 alone. With extend, adds rows 0 through the lead row. A lead
	 * of -1 becomes 0, so only row 0 is added.
	 */
	protected final void selectFirstRow(boolean extend) {
		int first = 0;
		
		if (extend) {
			first = getSelectionModel().getLeadSelectionIndex();
			if (first < 0) first = 0;
		}
		moveSelection(0, first, 0, extend);
	}

	/**
	 * len is the last index. With extend, rows from the lead through len are added. On an empty
	 * table len is -1, and moveSelection returns early.
	 */
	protected final void selectLastRow(boolean extend) {
		final int len = rowCount() - 1;
		int last = len;
		
		if (extend) {
			last = getSelectionModel().getLeadSelectionIndex();
			if (last > len) last = len;
		}
		moveSelection(last, len, len, extend);
	}
	
	// binds the plain key stroke to the action that is bound to the same key with Ctrl
	private void copyCtrlBinding(InputMap im, ActionMap am, int key, int modifier) {
		// The lookup includes the modifier. For example, Ctrl+Shift+End's action key is bound to
		// Shift+End as well. Nothing is bound if either the key or its action is missing.
		final Object actionKey = im.get(KeyStroke.getKeyStroke(key, modifier | InputEvent.CTRL_DOWN_MASK));
		if (actionKey != null) {
			final Action aa = am.get(actionKey);
			if (aa != null) {
				im.put(KeyStroke.getKeyStroke(key, modifier), actionKey);
			}
		}
	}
	
	/**
	 * Constructs the table from the given model and selection model; the column model is not used.
	 */
	public NavigationTable(TableModel tm, TableColumnModel cm, ListSelectionModel sm) {
		// Passing null makes JTable build a default column model from tm. DeviceTable's cast to
		// DefaultTableColumnModel relies on this.
		super(tm, null, sm);

		if (Constants.isMacOs()) {
			bindKey(KeyEvent.VK_HOME, 0, "selectFirst", new FirstRowAction(this));
			bindKey(KeyEvent.VK_END, 0, "selectLast", new LastRowAction(this));
			bindKey(KeyEvent.VK_HOME, InputEvent.SHIFT_DOWN_MASK, "selectFirstExtendSelection", new ExtendFirstRowAction(this));
			bindKey(KeyEvent.VK_END, InputEvent.SHIFT_DOWN_MASK, "selectLastExtendSelection", new ExtendLastRowAction(this));
		} else {
			final InputMap im = getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
			final ActionMap am = getActionMap();
			if (im != null && am != null) {
				copyCtrlBinding(im, am, KeyEvent.VK_HOME, 0);
				copyCtrlBinding(im, am, KeyEvent.VK_END, 0);
				copyCtrlBinding(im, am, KeyEvent.VK_HOME, InputEvent.SHIFT_DOWN_MASK);
				copyCtrlBinding(im, am, KeyEvent.VK_END, InputEvent.SHIFT_DOWN_MASK);
			}
		}
		
		// no focus traversals on tabs
		setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, null);
		setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, null);

		// Uses the disabled colours at construction. The header is not inside a scroll pane yet,
		// so the corner is left alone.
		styleHeader(false);
	}
	
	public final void scrollToRow(int row) {
		final Rectangle r = getCellRect(row, 0, true);
		scrollRectToVisible(r);
	}
	
	/**
	 * Binds into getInputMap(), the WHEN_FOCUSED map, so these keys work only while the table has
	 * focus.
	 */
	protected final void bindKey(int keyCode, int modifier, String name, Action action) {
		final InputMap im = getInputMap();
		final ActionMap am = getActionMap();
		
		im.put(KeyStroke.getKeyStroke(keyCode, modifier), name);
		am.put(name, action);
	}
	
	/**
	 * Counts rows in the model, which moveSelection uses for clamping.
	 */
	public int rowCount() {
		return getModel().getRowCount();
	}
	
	/**
	 * Passes lead -1; because first equals last, moveSelection makes that row the lead.
	 */
	public final void selectRow(int row) {
		moveSelection(row, row, -1, false);
	}
	
	/**
	 * The lead is set only when first equals last.
	 */
	public final void selectRange(int first, int last) {
		moveSelection(first, last, -1, false);
	}
	
	/**
	 * Returns without change on an empty table, when first is past the end, or when first is
	 * greater than last. A first of -1 with last at 0 or above becomes 0, and last is clamped. For
	 * example, with 5 rows, (3, 9) selects rows 3 to 4. Two negative bounds collapse to -1 and -1,
	 * and nothing is scrolled.
	 */
	private void moveSelection(int first, int last, int lead, boolean extend) {
		final int len = rowCount();
		if (len == 0) return;

		if (first < 0 && last >= 0) first = 0;
		if (first >= len) return;
		
		if (last >= len) last = len - 1;
		if (first > last) return;
		
		// range -1 to -1 means no selection
		if (last < 0 && first < 0) first = last = -1; 
		
		final ListSelectionModel sm = getSelectionModel();
		if (lead < 0 && first == last) lead = first;
		if (lead >= 0) sm.setLeadSelectionIndex(lead);
		
		if (extend)
            sm.addSelectionInterval(first, last);
        else
            sm.setSelectionInterval(first, last);

		// and make the first selected element visible
		if (first >= 0) 
			scrollRectToVisible(new Rectangle(getCellRect(first, 0, true)));
	}
	
	/**
	 * Falls back to the table itself when no header is present.
	 */
	protected JComponent getHeaderComponent() {
		return (getTableHeader() != null) ? getTableHeader() : this;
	}
	
	/**
	 * Both branches use the same background; only the foreground changes. The header normally sits
	 * in a JViewport, so the search for the JScrollPane goes up to the grandparent.
	 */
	protected final void styleHeader(boolean enabled) {
		final JComponent h = getHeaderComponent();
		if (h == null) return;
		final Color bg;
		final ColorUIResource fg;
		if (enabled) {
			bg = UIManager.getColor("Panel.background.darker");
			fg = AppMetalTheme.menuText;
		} else {
			bg = UIManager.getColor("Panel.background.darker");
			fg = AppMetalTheme.disabledText;
		}
		h.setBackground(bg);
		h.setForeground(fg);
		if (h == getTableHeader()) {
			JScrollPane scrollPane = null;

			if (h.getParent() != null) {
				if (h.getParent() instanceof JScrollPane)
					scrollPane = (JScrollPane) h.getParent();
				else if (h.getParent().getParent() instanceof JScrollPane)
					scrollPane = (JScrollPane) (h.getParent().getParent());			
			}
			
			if (scrollPane != null) {
				final Component corner = scrollPane.getCorner(JScrollPane.UPPER_RIGHT_CORNER);
				corner.setBackground(bg);
			}
		}
	}
}
