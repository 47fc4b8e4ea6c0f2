/*
 * Combo model whose first entry is a "Special Key..." placeholder, followed by the special key
 * names. The constructor loads those names into a static array on KeyStrokeAction that all
 * instances share. Listener calls are ignored, so views are never told of changes, and the
 * selection lives only in this model.
 */
package unnamed;

import com.selrimex.mt.jni.TTransKeyAction;
import com.selrimex.mt.swing.optionsPanel.actions.KeyStrokeAction;

import javax.swing.ComboBoxModel;
import javax.swing.event.ListDataListener;

final public class SpecialKeyComboModel implements ComboBoxModel
{
	private Object selectedItem;
	private KeyStrokeAction action;
	
	public SpecialKeyComboModel(KeyStrokeAction action)
	{
		this.action = action;
		KeyStrokeAction.specialKeyNames = TTransKeyAction.getSpecialKeys();
	}
	
	@Override
	public final int getSize()
	{
		return KeyStrokeAction.specialKeyNames.length+1;
	}
	
	/**
	 * Index 0, or any index outside 1 to the array length, gives the placeholder. Other indexes
	 * shift down by one, so index 1 returns the first name.
	 */
	public final String getSpecialKeyAt(int index)
	{
		if (index>0 && index<=KeyStrokeAction.specialKeyNames.length)
			return KeyStrokeAction.specialKeyNames[index-1];
		else
			return "Special Key...";
	}

	@Override
	public final void addListDataListener(ListDataListener arg0) {}

	@Override
	public final void removeListDataListener(ListDataListener arg0) {}

	@Override
	public final void setSelectedItem(Object anItem)
	{		
		selectedItem=anItem;
	}

	@Override
	public final Object getSelectedItem()
	{
		return selectedItem;
	}

	@Override
	public final Object getElementAt(int index)
	{		
		return getSpecialKeyAt(index);
	}
}
