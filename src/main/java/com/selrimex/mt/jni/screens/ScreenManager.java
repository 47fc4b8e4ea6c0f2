package com.selrimex.mt.jni.screens;

import com.selrimex.mt.swing.Constants;

import java.util.ArrayList;
import java.util.List;

import unnamed.EventDispatcher;
import unnamed.ScreenListener;

/**
 * Singleton that mirrors the native screen list as Screen objects, keeps each Screen instance
 * across updates by matching screen IDs, and relays native change events to Java listeners.
 */
public class ScreenManager implements ScreenListener
{
	private Screen[]									screens					= null;
	private static ScreenManager						instance				= null;
	private List<Listener>				listeners				= new ArrayList<Listener>();
	private List<Screen.Listener>						globalScreenListeners	= new ArrayList<Screen.Listener>();
	private List<GlobalScreenControlListener>	globalScreenControlListeners	= new ArrayList<GlobalScreenControlListener>();

	public	static native boolean hasScreens();	/// Determines whether 'screen' mode is enabled

	private ScreenManager()
	{
		update();
	}

	public final static ScreenManager instance()
	{
		// Lazy creation without synchronization; the constructor already calls update(), so the
		// first caller gets a populated list.
		if( instance == null )
		{
			instance = new ScreenManager();
			if( hasScreens() )
			{
				// register this manager as the screen listener of the event dispatcher
				EventDispatcher dispatcher = EventDispatcher.getInstance();
				ScreenManager listener = instance;
				// The dispatcher only receives this manager as its listener when screen mode is
				// enabled natively.
				dispatcher.screenListener = listener;
				if( listener != null )
				{
					// Clearing first leaves this manager as the only entry in valueChangeListeners,
					// the list that enables the screen events 15 to 17.
					dispatcher.valueChangeListeners.clear();
					dispatcher.addListener( dispatcher.valueChangeListeners, listener );
				}
				else
				{
					dispatcher.removeListener( dispatcher.valueChangeListeners, listener );
				}
			}
		}
		return instance;
	}

	public synchronized int getCount()
	{
		if( screens == null )
			return 0;
		return screens.length;
	}

	/// getScreen(i) -> getting screen by index (!, not by screen ID!)
	public final synchronized Screen getScreen(int i)
	{
		if( screens == null )
			 return null;
		if( i < 0 || i >= screens.length )
			 return null;
		return screens[i];
	}
	public final synchronized ScreenControl getScreenControl( int screenIndex, int controlIndex )
	{
		Screen screen = getScreen(screenIndex);
		if( screen != null )
			return screen.getControlOrNull(controlIndex);
		return null;
	}

	/// getScreenIndexByID() -> returns the index of the screen with the given ID (note: NOT the screen ID)
	public synchronized int getScreenIndexByID( int screenID )
	{
		Screen screen;
		int screenCount = getCount();
		for( int i = 0; i < screenCount; i++ )
		{
			screen = screens[i];
			if( screen != null )
			{
				if( screen.getID() == screenID )
					return i;
			}
		}
		return -1;	// not found
	}

	public synchronized Screen getScreenByID( int screenID )
	{
		int screenCount = getCount();
		for( int i = 0; i < screenCount; i++ )
		{
			if( screens[i].getID() == screenID )
				return screens[i];
		}
		return null;
	}

	/**
	 * Synchronized like the ID lookups, and it expects every slot to be non-null after
	 * update().
	 */
	public synchronized Screen getScreenByName( final String screenName )
	{
		int screenCount = getCount();
		for( int i = 0; i < screenCount; i++ )
		{
			if( screens[i].getName().equals(screenName) )
				return screens[i];
		}
		return null;
	}
	public boolean exists( final Screen screen )
	{
		int screenCount = getCount();
		for( int i = 0; i < screenCount; i++ )
		{
			if( screens[i] == screen )
				return true;
		}
		return false;
	}

	/**
	 * Screens whose ID is still present keep the same Screen object with a new index. Each one
	 * taken over is nulled in the old array, so whatever remains non-null afterwards was removed
	 * natively and gets invalidated. Example: old IDs [5,7], new IDs [7] gives 7 moving from index
	 * 1 to 0, and 5 left over and invalidated.
	 */
	public synchronized void update()	/// Updates and notifies listeners (!) if the screen list has changed
	{
		boolean didChange = false;
		int screenCount = nGetScreenCount();
		Screen[] newScreens = new Screen[screenCount];

		for( int index = 0; index < screenCount; index++ )
		{
			int ID = nGetScreenID(index);
			// This must run before screens is replaced, because getScreenIndexByID searches the
			// old array.
			int iOld = getScreenIndexByID(ID);
			Screen screen;
			if( iOld < 0 )
			{
				screen = new Screen(ID, index); // add new
				didChange = true;
			}
			else
			{
				screen = screens[iOld];
				if( index != iOld )
				{
					didChange = true;
				}
				screen.setIndex(index);
				// Nulling the taken slot marks it as reused, so the cleanup loop below does not
				// invalidate it. getScreenIndexByID skips null slots, so a later duplicate ID
				// cannot match this slot again.
				screens[iOld] = null;
			}
			newScreens[index] = screen;
		}
		if( screens != null )
			for (int i = 0; i < screens.length; i++)
				if (screens[i] != null)
				{
					screens[i].invalidate();
					didChange = true;
				}
		// The new array is installed before listeners are fired, so listeners that query the
		// manager already see the new list.
		screens = newScreens;
		if( didChange )
			fireScreenListChange();
		// Also update each screen to get the current screen content:
		for( int index = 0; index < screenCount; index++ )
			screens[index].update();
		if( didChange )
			Constants.logDebug( ScreenManager.class, "Update ScreenManager: now " + getCount() + " screens");
	}

	/**
	 * The native add happens first; the Screen object only exists after update() picks up the new
	 * ID.
	 */
	public synchronized Screen add(String name)
	{
		int screenID = nAdd(name);
		update();
		Screen screen = getScreenByID(screenID);
		return screen;
	}

	/**
	 * update() runs only when the native removal reports success.
	 */
	public void remove(Screen screen)
	{
		if (screen != null)
		{
			if( nRemoveByID(screen.getID()) )
			{
				update();
			}
		}
	}

	//////////////////////////////
	// native methods
	//
	private static native int nGetScreenID(int index);
	private static native int nGetScreenCount();
	private static native int nAdd(String name);
	private static native boolean nRemoveByID(int screenID);
	//
	// end native methods
	/////////////////////////////

	//////////////////////////////
	// Listeners
	//
	public void addListener( Listener listener )
	{
		listeners.add(listener);
	}
	public void removeListener( Listener listener )
	{
		listeners.remove(listener);
	}
	/**
	 * Listeners are called while update() holds the manager lock.
	 */
	protected void fireScreenListChange()
	{
		for( Listener l : listeners )
		{
			l.screenListChanged();
		}
	}
	
	public void addGlobalScreenListener( Screen.Listener listener )
	{
		globalScreenListeners.add( listener );
	}
	public void removeGlobalScreenListener( Screen.Listener listener )
	{
		globalScreenListeners.remove( listener );
	}
	public void addGlobalScreenControlListener( GlobalScreenControlListener listener )
	{
		globalScreenControlListeners.add(listener);
	}
	public void removeGlobalScreenControlListener( GlobalScreenControlListener listener )
	{
		globalScreenControlListeners.remove(listener);
	}
	//
	// end Listeners
	//////////////////////////

	//////////////////////////////
	// ScreenListener interface methods
	//
	/** Called after screen was added or removed */
	@Override
	public void screenListChangeEnd()
	{
		update();	// don't actually need to react specifically to something; just update
	}
	@Override
	public void screenListChangeStart()
	{
		/// nothing: We'll get an update() of all the screens once we receive the ChangeEnd()
	}
	/**
	 * getScreen looks up by index, so the ID argument is treated here as an index.
	 */
	@Override
	public void screenChanged( int ID )
	{
		Screen screen = getScreen(ID);
		if( screen != null )
		{
			screen.update();
			if( globalScreenListeners.size() > 0 )
			{
				for( Screen.Listener listener : globalScreenListeners )
				{
					listener.screenChanged(screen);
				}
			}
		}
	}
	@Override
	public void screenNameChanged( int ID )
	{
		Screen screen = getScreen(ID);
		if( screen != null )
		{
			screen.update();
			for( Screen.Listener listener : globalScreenListeners )
			{
				listener.screenNameChanged(screen);
			}
		}
	}
	@Override
	public void screenControlChanged( int screenID, int index )
	{
		// getScreenControl takes a screen index, so screenID is used as an index here.
		ScreenControl ctrl = getScreenControl(screenID, index);
		if( ctrl != null )
		{
			ctrl.update();
			for( GlobalScreenControlListener listener : globalScreenControlListeners )
			{
				listener.screenControlChanged(ctrl);
			}
		}
	}
	@Override
	public void screenControlValue1Changed( int screenID, int index, int newValue )
	{
		ScreenControl ctrl = getScreenControl(screenID, index);
		if( ctrl != null )
		{
			ctrl.onValue1Changed(newValue);
		}
	}
	@Override
	public void screenControlValue2Changed( int screenID, int index, int newValue )
	{
		ScreenControl ctrl = getScreenControl(screenID, index);
		if( ctrl != null )
		{
			ctrl.onValue2Changed(newValue);
		}
	}

	/**
	 * Interface listening to ScreenControl changes.
	 * Registered via {@link ScreenManager#addGlobalScreenControlListener(GlobalScreenControlListener)}
	 * and unregistered via {@link ScreenManager#removeGlobalScreenControlListener(GlobalScreenControlListener)}.
	 */
	public interface GlobalScreenControlListener
	{
		/**
		 * Called after ctrl.update(), so the control already holds the new state.
		 */
		void screenControlChanged(ScreenControl ctrl);
	}

	public interface Listener
	{
		/**
		 * Fired from update() only when the screen set or order changed, or a screen was removed.
		 */
		void screenListChanged(); ///< called after the screen list has changed (after screens were added, removed, altered, etc.)
	}
}
