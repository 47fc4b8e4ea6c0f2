package unnamed;

import java.awt.Rectangle;

import javax.swing.JList;
import javax.swing.ListModel;

/** JList used inside a combo box popup; scrolls so that the selected item is shown
    either at the bottom of the popup or with half a row above it.
*/
public class ComboPopupList2 extends JList
{
	/** Reference to combo box's popup menu. */
	private CustomComboPopup owner;


	/** Main constructor. */
	public ComboPopupList2(CustomComboPopup owner, ListModel lm)
	{
		super(lm);
		this.owner = owner;
	}


	/** Scrolls the given cell into view, keeping some space above it.
	*/
	@Override
	public void ensureIndexIsVisible(int index)
	{
		Rectangle r;
		if ((r = this.getCellBounds(index, index)) != null)
		{
			int h = 0;
			if (getParent() != null)
			{
				h = getParent().getHeight();
			}
			// With no parent or a zero-height parent, 200 pixels is assumed so the padding below
			// still has a height to work with.
			if (h <= 0) h = 200;

			// Unless the combo box asks for the selection at the bottom,
			// only half a row above the cell is kept visible.
			Boolean selectWithPadding;
			if (   ((selectWithPadding = (Boolean) owner.getComboBox().getClientProperty("BomeComboBox.selectBottom")) == null)
				|| selectWithPadding.equals(Boolean.FALSE))
			{
				h = (3 * r.height) / 2;
			}

			int y;
			// Extends the rectangle upward so the cell ends up at its bottom; e.g. a 20-pixel cell
			// at y=300 with h=30 gives y=290. Clamped at 0 for the first rows.
			if ((y = r.y - (h - r.height)) < 0) y = 0;
			int diff;
			if ((diff = r.y - y) > 0)
			{
				r.y -= diff;
				r.height += diff;
			}
			scrollRectToVisible(r);
		}
	}
}
