package unnamed;

import com.selrimex.mt.jni.MIDI;
import com.selrimex.mt.jni.MIDI.Alias;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListDataListener;

/**
 * A model for a list/combobox that shows MIDI aliases as choices. It
 * updates itself when the {@link EventDispatcher} reports changes.
 */
public final class MidiAliasModel extends AbstractListModel implements ConnectionListener, ComboBoxModel
{
	/**
	 * the List of all aliases of this {@link MidiAliasModel}
	 */
	private List aliases;

	/**
	 * selects which of the two alias lists of {@link MidiNames} is used
	 */
	private boolean deviceAliasesOnly;

	/**
	 * if true, the list of aliases contains the {@link MIDI.Alias#NO_ASSIGNMENT}-item.
	 * This item is always the very first item in the list if the value is true
	 */
	private boolean includeDefaultAlias;
	
	/**
	 * if true, the list of aliases contains the {@link MIDI.Alias#NONE_DONT_ASK NONE_DONT_ASK}-item.
	 */
	private boolean includeNoneAlias;
	
	/**
	 * if false, all aliases that are not device aliases are removed from the list
	 */
	private boolean hideNonDeviceAliases;

	/**
	 * if true, the given item is selected as it is. Otherwise it is resolved
	 * to an item of the list; if there is no such item, NO_ASSIGNMENT is
	 * selected.
	 */
	public boolean allowRawSelection;

	/**
	 * the currently selected Item of this {@link MidiAliasModel} 
	 */
	private Object selectedItem = MIDI.Alias.NO_ASSIGNMENT;

	/**
	 * Constructor of a new {@link MidiAliasModel}. The last two parameters are
	 * not used. After this constructor, this {@link ListModel} is bound to the
	 * {@link EventDispatcher} singleton to receive updates.
	 */
	public MidiAliasModel (boolean inDeviceAliasesOnly, boolean inIncludeDefaultAlias, boolean inIncludeNoneAlias)
	{
		// Delegates with both includes forced true and hiding off, ignoring the last two arguments
		// as documented.
		this (inDeviceAliasesOnly, true, true, false);
	}

	/**
	 * Constructor of a new {@link MidiAliasModel}. The list of MIDI aliases is
	 * loaded when it is first needed. After this constructor, this {@link ListModel}
	 * is bound to the {@link EventDispatcher} singleton to receive updates.
	 */
	public MidiAliasModel (boolean inDeviceAliasesOnly, boolean inIncludeDefaultAlias, boolean inIncludeNoneAlias, boolean inHideNonDeviceAliases)
	{
		// Abspeichern der Parameter
		deviceAliasesOnly = inDeviceAliasesOnly;
		includeDefaultAlias = inIncludeDefaultAlias;
		includeNoneAlias = inIncludeNoneAlias;
		hideNonDeviceAliases = inHideNonDeviceAliases;
		
		// register to the event dispatcher
		EventDispatcher.getInstance ().addConnectionListener (this);
	}
	
	public final void reloadAliases ()
	{
		// Built as a fresh copy and only published at the end, so readers never see a half-built
		// list.
		final List list;
		
		// Liste der Aliases holen
		if (deviceAliasesOnly)
				list = new ArrayList (MidiNames.getInputAliases ());
		
		// ansonsten alle Aliases
		else
				list = new ArrayList (MidiNames.getOutputAliases ());
		
		// Despite its name, false here strips every non-device alias; true keeps them.
		if (!hideNonDeviceAliases)
		{
			// entferne alle Aliases, die keine Device-Aliases sind - von hinten nach
			// vorne durchwandern, damit das Entfernen die Indizes nicht verschiebt
			
			for (int i = list.size () - 1; i >= 0; i--)
			{
				// hole den Alias
				Alias alias = (Alias)list.get (i);

				// wenn der Alias kein Device-Alias ist
				if (!alias.isDeviceAlias ())
					// entfernen
					list.remove (i);
			}
		}
		
		// if none value is to be added, put it at first position
		if (includeNoneAlias)
				list.add (0, MIDI.Alias.NONE_DONT_ASK);

		// if default value is to be added, put it at first position
		if (includeDefaultAlias)
				list.add (0, MIDI.Alias.NO_ASSIGNMENT);

		// thread-safe design: assign constructed copy to the aliases member last
		synchronized (this)
		{
			// Abspeichern (notwendig weil getSize und getAliasAt immer synchronized sind)
			aliases = list;
		}

		// inform about the change
		fireContentsChanged (this, 0, list.size ());
	}
	
	///////////////////////////
	// Implementierung von ListModel
	///////////////////////////
	
	/**
	 * Add the specified {@link ListDataListener} to the list in case a change occurs.
	 * @see ListModel#addListDataListener
	 */
	public final void addListDataListener (ListDataListener l)
	{
		// Ereignis weitergeben
		super.addListDataListener (l);
		
		// ist ein Listener gebunden ?!
		if(listenerList.getListenerCount () > 0)
		{
			// als Listener bei EventDispatcher anmelden
			EventDispatcher.getInstance ().addConnectionListener (this);
		}
	}

	/**
	 * Remove the specified {@link ListDataListener} from the list in case a change occurs.
	 * @see ListModel#removeListDataListener
	 */
	public final void removeListDataListener (ListDataListener l)
	{
		// Ereignis weitergeben
		super.removeListDataListener (l);

		// kein weiterer Listener gebunden ?!
		if(listenerList.getListenerCount () == 0)
		{
			// deregestirere Listener bei EventDispatcher ab
			EventDispatcher.getInstance ().removeConnectionListener (this);
		}
	}
	
	/**
	 * Returns the length of the list.
	 * @see ListModel#getSize
	 */
	public final synchronized int getSize ()
	{
		// wenn noch keine Aliases ermittelt wurden, so diese ermitteln
		if (aliases == null)
			reloadAliases ();
		
	  // Anzahl Elemente in der Liste
		return aliases.size ();
	}
	
	/**
	 * Returns the value at the specified index.
	 * @see ListModel#getElementAt
	 */
	private Alias getAliasAt (int index)
	{
		// holen von aliases
		List aliases;
		
		// Takes a snapshot of the reference under the lock, then reads it unlocked; safe because
		// the published list is never changed afterwards.
		synchronized (this)
		{
			aliases = this.aliases;
		}

		// wenn keine Aliases vorhanden sind oder der Index außerhalb liegt
		if (aliases == null || index >= aliases.size ())
			return MIDI.Alias.NO_ASSIGNMENT;
		
		// ansonsten Alias holen
		return (Alias)aliases.get (index);
	}
	
	///////////////////////////
	// Implementierung von ConnectionListener
	///////////////////////////
	
	/**
	 * Reloads the aliases in the event thread.
	 */
	public final void onOpen () 
	{
		// Implementierung im Event-Thread
		SwingUtilities.invokeLater (new ReloadAliasesTask (this));
	}

	/**
	 * Ignored because not relevant.
	 */
	public final void onClose () 
	{}

	///////////////////////////
	// Implementierung von ComboBoxModel
	///////////////////////////
	
	/**
	 * Set selected item of this {@link MidiAliasModel}. Will possibly trigger a
	 * {@link ListDataEvent} if a previously unselected item gets selected.
	 */
	public final synchronized void setSelectedItem (Object anItem)
	{
		// wenn noch keine Aliases ermittelt wurden, so diese ermitteln
		if (aliases == null)
			reloadAliases ();
		
		// item cast
		Object item = anItem;
		
		// not allowed to set raw items?
		if (!allowRawSelection)
			// resolve alias to item in list
			item = resolveAlias (anItem);
		
		// wenn bereits ein Element selektiert ist und das jetzt zu selektierende
		// ein anderes ist oder wenn gerade noch kein Element selektiert war
		// bisher, so ein DataChanged feuern
		if ((selectedItem != null && !selectedItem.equals (item))
				|| (selectedItem == null && item != null))
		{
			// set selected item
			selectedItem = item;

			// fire update event
			fireContentsChanged (this, -1, -1);
		}
	}

	/**
	 * @see javax.swing.ComboBoxModel#getSelectedItem()
	 */
	public final Object getSelectedItem ()
	{
		// return current item
		return selectedItem;
	}
	
	/**
	 * used to resolve an alias into choice instance
	 */
	public final Alias resolveAlias (Object aAlias)
	{
		// wenn noch keine Aliases ermittelt wurden, so diese ermitteln
		if (aliases == null)
			reloadAliases ();
		
		// Resolution order: exact entry, then empty device name to one of the two placeholders,
		// then case-insensitive device name match.
		if (aAlias instanceof Alias)
		{
			final Alias cAlias;

			cAlias = (Alias)aAlias;

			// if alias is explicity contained in list, then nothing to be done
			if (aliases.contains (cAlias))
					return cAlias;
			
			// else if the alias has no device name
			else if (cAlias.getDevName ().isEmpty ())
			{
				// wenn nicht nach einem Gerät gefragt werden soll
				if (cAlias.dontQueryForDevice ())
					// der none-Eintrag
					return MIDI.Alias.NONE_DONT_ASK;
				
				// jetzt der normale NO_ASSIGNMENT-Eintrag
				return MIDI.Alias.NO_ASSIGNMENT;
			}

			// look for similar name
			else
			{
				// First case-insensitive device name match wins; no match falls through to
				// NO_ASSIGNMENT.
				for (Iterator i = aliases.iterator (); i.hasNext ();)
				{
					final Alias a;
					if ((a = (Alias)i.next ()).getDevName ().equalsIgnoreCase (cAlias.getDevName ()))
										return a;
				}
			}
		}
		
		// if aAlias is not an alias, then this must be done by string comparison
		else if (aAlias != null)
		{
			// Non-alias objects are compared by their toString against device names, ignoring
			// case.
			for (Iterator i = aliases.iterator (); i.hasNext ();)
			{
				final Alias a;
				if ((a = (Alias)i.next ()).getDevName ().equalsIgnoreCase (aAlias.toString ()))
					return a;
			}
		}
		
		// else return the default alias
		return MIDI.Alias.NO_ASSIGNMENT;
	}

	/**
	 * Indexes past the end, or an unloaded list, yield NO_ASSIGNMENT instead of throwing.
	 */
	public final Object getElementAt (int index)
	{
		return getAliasAt (index);
	}
}
