package unnamed;

import com.selrimex.mt.jni.screens.Screen;
import com.selrimex.mt.jni.screens.ScreenManager;
import com.selrimex.mt.jni.screens.ScreenManager.Listener;
import com.selrimex.mt.swing.Constants;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.ComboBoxModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * ScreenComboModel implements the ComboBoxModel interface
 * to allow instances of the Screen Class to be displayed
 * in a JComboBox.
 */
public final class ScreenComboModel	implements Screen.Listener, 
									Listener, 
									ComboBoxModel
{
	/**
	 * A Screen placeholder used when no Screen is selected.
	 */
	public static final Screen NONE_SCREEN = new Screen("(none)");
	
	// the currently selected Screen instance
	private Screen selectedScreen = NONE_SCREEN;

	// contains the list of ListDataListener objects for this ComboBoxModel
	private List listeners;

	// true if a NONE_SCREEN element should be included
	private boolean includeNone;
	
	/**
	 * Constructor
	 *
	 * @param  includeNoneElement  if set true, an element representing 
	 *                             "no screen" is included.
	 */
	public ScreenComboModel(boolean includeNoneElement)
	{
		this.includeNone = includeNoneElement;
	}
	
	// implement ComboBoxModel interface
	public final Object getSelectedItem()
	{
		return this.selectedScreen;
	}
	
	// implement ComboBoxModel interface
	public final void setSelectedItem(Object selScreen)
	{
		// A non-Screen argument such as null becomes NONE_SCREEN when that entry is included, and
		// null otherwise.
		if (selScreen instanceof Screen)
		{
			this.selectedScreen = (Screen)selScreen;
		}
		else if (this.includeNone)
		{
			this.selectedScreen = NONE_SCREEN;
		}
		else
		{
			this.selectedScreen = null;
		}
	}
	
	// implement ListModel interface
	public final void addListDataListener(ListDataListener listener)
	{
		if (this.listeners == null)
		{
			this.listeners = new ArrayList();
		}
		// Subscribes to the ScreenManager only when the first non-null listener arrives, so the
		// model stays registered at most once.
		if (listener != null 
                && this.listeners.size() == 0)
		{
			Constants.logDebug(this.getClass(), "ScreenComboModel: added listener");
			ScreenManager.instance().addGlobalScreenListener(this);
			ScreenManager.instance().addListener(this);
		}
		this.listeners.add(listener);
	}
	
	// implement ListModel interface
	public final void removeListDataListener(ListDataListener listener)
	{
		if (this.listeners != null)
		{
			this.listeners.remove(listener);
		}
		// Throws NullPointerException if no listener was ever added. After the last listener is
		// removed, the model unsubscribes from the ScreenManager.
		if (this.listeners.size() == 0)
		{
			Constants.logDebug(this.getClass(), "ScreenComboModel: removed listener");
			ScreenManager.instance().removeGlobalScreenListener(this);
			ScreenManager.instance().removeListener(this);
		}
	}
	
	// implement ListModel interface
	public final int getSize()
	{
		int size = 0;
		if (this.includeNone)
		{
			size++;
		}
		// The optional none entry sits at index 0, ahead of all screens.
		size += ScreenManager.instance().getCount();
		return size;
	}
	
	/**
	 * fireContentsChanged() triggers a contents changed
	 * event for this ScreenComboModel.
	 * (This method must be called on the event dispatcher thread!)
	 */
	final void fireContentsChanged(ListDataEvent event)
	{
		for (Iterator iter = this.listeners.iterator(); iter.hasNext(); )
		{
			ListDataListener listener = (ListDataListener)iter.next();
            listener.contentsChanged(event);
        }
	}
	
	/**
	 * Tell the JComboBox to completely update itself.
	 */
	private void fireAllChanged()
	{
		// A range from 0 to Integer.MAX_VALUE marks every row as changed.
		final ListDataEvent event = new ListDataEvent(this, ListDataEvent.CONTENTS_CHANGED, 0, Integer.MAX_VALUE);
		if (!SwingUtilities.isEventDispatchThread())
		{
			SwingUtilities.invokeLater(new ContentsChangedTask2(this, event));
		}
		else
		{
			fireContentsChanged(event);
		}
	}
	
	// implement Screen.Listener interface
	public final void screenChanged(Screen screen)
	{
		// if the selected screen no longer exists, deselect it
		if (this.selectedScreen != null
			&& this.selectedScreen != ScreenComboModel.NONE_SCREEN 
			&& this.selectedScreen.getIndex() < 0)
		{
			setSelectedItem(null);
			fireAllChanged();
		}
	}
	
	// implement Screen.Listener interface
	public final void screenNameChanged(Screen screen)
	{
		int index = screen.getIndex();
		if (this.includeNone)
		{
			// Shifts by one to skip the none entry at row 0.
			index++;
		}
		ListDataEvent event = new ListDataEvent(this, ListDataEvent.CONTENTS_CHANGED, index, index);
		if (!SwingUtilities.isEventDispatchThread())
		{
			SwingUtilities.invokeLater(new ScreenNameChangedTask(this, event));
		}
		else
		{
			fireContentsChanged(event);
		}
	}
	
	// implement Listener interface
	public final void screenListChanged()
	{
		// if the selected screen no longer exists, deselect it
		if (this.selectedScreen != null
			&& this.selectedScreen != ScreenComboModel.NONE_SCREEN 
			&& this.selectedScreen.getIndex() < 0)
		{
			setSelectedItem(null);
		}
		// Fired even when the selection is kept, since screens may have been added or reordered.
		fireAllChanged();
	}
	
	// implement ListModel interface
	public final Object getElementAt(int index)
	{
		if (this.includeNone)
		{
			// Index 0 and any negative index map to the none entry; the remaining rows are shifted
			// down by one.
			if (index <= 0)
			{
				return ScreenComboModel.NONE_SCREEN;
			}
			index--;
		}
		else if (index < 0)
		{
			return null;
		}
		Screen screen = ScreenManager.instance().getScreen(index);
		// A missing screen falls back to NONE_SCREEN only when that entry is included, and
		// otherwise yields null.
		if (screen == null && this.includeNone)
		{
			screen = NONE_SCREEN;
		}
		return screen;
	}
}
