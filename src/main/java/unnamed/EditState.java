package unnamed;

import com.selrimex.mt.jni.MTHighLevel;
import com.selrimex.mt.jni.TTransAction;
import com.selrimex.mt.jni.TTransMsg;
import com.selrimex.mt.jni.TranslatorJNI;
import com.selrimex.mt.swing.Constants;
import com.selrimex.mt.swing.MidiTranslator;
import com.selrimex.mt.swing.TranslatorSelection;

import java.util.ArrayList;

import javax.swing.SwingUtilities;

/*
 * EditState is the link between the controller (central functions like edit/undo/redo) and most
 * of the plugin panels.
 * 
 * GUI elements can modify EditState and the underlying data structures and control the GUI updates.
 * In return, EditState controls the behaviour of the main user interface, like menus,
 * toolbar buttons, the project view, and switching between view panels in the center.
 */
public final class EditState
{
	private static EditState instance;
	/**
	 * Lazily created without locking, so the first call must come from a single thread.
	 */
	public static EditState getInstance()
	{
		if (instance == null)
		{
			instance = new EditState();
		}
		return instance;
	}

	private volatile int suppressDepth = 0;
	private volatile int updateDepth = 0;

	public ArrayList listeners = new ArrayList (16);
	public volatile boolean hasUnsavedChanges = false;

	/**
	 * Null until the first event that names a panel.
	 */
	public PanelKind currentPanel;
  
	private TTransAction primaryAction, secondaryAction;
	private TTransMsg message;
	
	private AutoSaveManager autoSave = null;

	public final AutoSaveManager getAutoSave()
	{
		if (this.autoSave == null)
		{
			this.autoSave = new AutoSaveManager();
		}
		return this.autoSave;
	}


	/**
	 * Use this to fire a change event to all listeners without changing the
	 * combination of selected edit panel and selected item.
	 * @param what the event to fire
	 */
	public final void fireEvent(UpdateEvent what)
	{
		this.dispatchEvent(what, null, false);
	}

	/**
	 * forceUpdate is ignored; this always forces.
	 */
	public final void showEditPanel(PanelKind what, boolean forceUpdate)
	{
		this.dispatchEvent(UpdateEvent.EDITPANEL_CHANGED, what, true);
	}

	/**
	 * Switches to another edit panel.
	 */
	public final void selectEditPanel(PanelKind what)
	{
		this.dispatchEvent(UpdateEvent.EDITPANEL_CHANGED, what, false);
	}
	public final void refreshEditPanel()
	{
		this.dispatchEvent(UpdateEvent.EDITPANEL_CHANGED, this.currentPanel, true);
	}

	/**
	 * Main switch between edit panels and dispatching of update events to the listeners.
	 */
	private void dispatchEvent(UpdateEvent event, PanelKind what, boolean forceUpdate)
	{
		// A non-panel event always reaches the listeners; only an unforced EDITPANEL_CHANGED is
		// filtered out below.
		boolean processed = true; // always run updates once
		this.beginUpdate();
		try
		{
			// refresh the translator selection before updating the GUI parts
			TranslatorSelection.getInstance().updateSelection();

			// without forcing, EDITPANEL_CHANGED only runs the updates if the panel changes
			if (!forceUpdate && event == UpdateEvent.EDITPANEL_CHANGED)
			{
				processed = false; // don't run updates
			}

			// the event is always handled by listeners if forced or the absolute panel type changes.
			if (forceUpdate || (what != null && what != this.currentPanel))
			{
				processed = true;
			
				if (what != null)
				{
					this.currentPanel = what;
				}
	
				if (this.currentPanel == PanelKind.TRIGGER)
				{
				  MidiTranslator.requireMainFrame().getRightPanel().showSection(PanelKind.TRIGGER);
				}
				else if (this.currentPanel == PanelKind.PRESET)
				{
				  MidiTranslator.requireMainFrame().getRightPanel().showSection(PanelKind.PRESET);
				}
				else if (this.currentPanel == PanelKind.PROJECT)
				{
				  MidiTranslator.requireMainFrame().getRightPanel().showSection(PanelKind.PROJECT);
				}
	
				MidiTranslator.requireMainFrame().getRightPanel().revalidate();
				MidiTranslator.requireMainFrame().getRightPanel().repaint();
			}
			if (processed)
			{
				// cached action data is reloaded from native side on next access
				this.primaryAction = null;
				this.secondaryAction = null;
				this.message = null;
		
				if (this.isUpdatesEnabled())
				{ 
					Constants.logDebug(this.getClass(), "Updater: "+event+"  currEditPanel:"+this.currentPanel);
		
					for (UpdateListener p : (ArrayList<UpdateListener>)this.listeners)
					{
						try
						{
							p.onEvent(event);
						}
						catch (Exception e)
						{
							MidiTranslator.showExceptionMessage("017", e);
						}
					}
				}
			}
		}
		finally
		{
			// Runs in finally so the depth counter stays balanced even if a listener throws.
			this.endUpdate();
		}
	}

	public final void addListener(UpdateListener listener)
	{
		this.listeners.add(listener);
	}

	public final TTransAction getPrimaryAction()
	{
		if (this.primaryAction == null)
		{
			TranslatorSelection selection = TranslatorSelection.getInstance();
			if (selection.isTranslatorSelected())
			{
				try
				{
					// The boolean picks the primary (true) or secondary (false) action; a failure
					// leaves the field null and is retried on the next access.
					this.primaryAction = TranslatorJNI.getActionInstance(selection.presetIndex, selection.translatorIndex, true);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		return this.primaryAction;
	}

	public final TTransAction getSecondaryAction()
	{
		if (this.secondaryAction == null)
		{
			TranslatorSelection selection = TranslatorSelection.getInstance();
			if (selection.isTranslatorSelected())
			{
				try {
					this.secondaryAction = TranslatorJNI.getActionInstance(selection.presetIndex, selection.translatorIndex, false);
				} catch (Exception e) {
					// we don't care if there is no secondary action
				}
			}
		}
		return this.secondaryAction;
	}

	public final TTransMsg getMessage()
	{
		if (this.message == null)
		{
			TranslatorSelection selection = TranslatorSelection.getInstance();
			if (selection.isTranslatorSelected())
			{
				try
				{
					this.message = new TTransMsg(
						selection.presetIndex, selection.translatorIndex);
				}
				catch (Exception e)
				{
					/* no message available */
				}
			}
		}
		return this.message;
	}


	/**
	 * Executed by actions that modify the presets/translators.
	 * Refreshes the selected translator in the translator table.
	 */
	public final void refreshProjectView()
	{
		this.beginUpdate();
		try
		{
			TranslatorTable table = TranslatorTable.getInstance();
			table.refreshTranslator(table.getLeadRowIndex());
		}
		finally
		{
			this.endUpdate();
		}
	}

	/**
	 * Sets unsaved changes flag.
	 * 
	 * To be called from native thread or from UI thread.
	 * @param dirty true if the project has unsaved changes
	 */
	public final synchronized void setUnsavedChanges(boolean dirty)
	{
		// Only a real change notifies, so repeated calls with the same value cause no UI work or
		// timer churn.
		if (this.hasUnsavedChanges != dirty)
		{
			this.hasUnsavedChanges = dirty;
			if (SwingUtilities.isEventDispatchThread())
			{
				// we are already in UI thread.
				this.notifyUnsavedChanges();
			}
			else
			{
				// we must do UI work in the UI thread, so queue it
				SwingUtilities.invokeLater(new UnsavedChangesTask(this));
			}
		}
	}
  
	/**
	 * Updates the main frame title bar to indicate unsaved changes.
	 */
	final synchronized void notifyUnsavedChanges()
	{
		// Can run from the invokeLater queue after a later change, so it reads the current flag
		// rather than the value that was passed in.
		MTHighLevel.setWindowHasUnsavedChanges(hasUnsavedChanges);
		
		// fire an event for observers
		this.fireEvent(UpdateEvent.PROJECT_HAS_CHANGES_CHANGE);
		
		// enable or disable a timer for lazy auto-save.
		this.getAutoSave().setScheduled(this.hasUnsavedChanges);
  		
		if (!Constants.devMode) {
      this.refreshProjectView();
		}
	}
  
	/**
	 * Check if updates are unsuppressed.
	 * @return true if it is safe to update the currently shown configuration panel.
	 */
	public final boolean isUpdatesEnabled()
	{
		// The check uses <= rather than == so that extra resumes do not block updates again.
		return (this.suppressDepth <= 0);
	}
	/**
	 * 
	 * @param enabled if true, updates are allowed again. Must be called with true the same number
	 * of times as with false to actually reactivate updates.
	 */
	public final void setUpdatesEnabled(boolean enabled)
	{
		if (!enabled) this.suppressDepth++;
		else this.suppressDepth--;
	}

	  
	private void beginUpdate()
	{
		// should this be called from multiple threads at the same time, then behaviour is undefined
		this.updateDepth++;
	}
	private void endUpdate()
	{
		// should this be called from multiple threads at the same time, then behaviour is undefined
		--this.updateDepth;
	}
  
	public final boolean isUpdating()
	{
		return (this.updateDepth > 0);
	}
}
