/*
 * Singleton editor panel for MIDI Thru routes. It holds a RouterPanel table in a scroll pane, a
 * checkbox that limits aliases to those used in the project, and Delete and Enabled controls for
 * the selected route. refreshAliases pulls input and output aliases from MidiNames and routes from
 * MIDI, filters the aliases if asked, fills the table and syncs the controls. While the project
 * panel is current, onEvent registers this panel for connection, refresh and alias-rename
 * callbacks, which only queue AliasRefreshTask or RouteRefreshTask with invokeLater. Route edits
 * report back through RouteListener and mark the project unsaved.
 */
package unnamed;

import com.selrimex.mt.jni.MIDI;
import com.selrimex.mt.jni.MIDI.Route;
import com.selrimex.mt.swing.Constants;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

public final class MidiThruPanel extends EditorContainer implements ConnectionListener, RefreshListener, MIDI.MIDIAliasRenameListener, RouteListener, ActionListener{
	
	/** the only existing instance of the MidiThruPanel class */
	private static MidiThruPanel instance;
	
	/** the hint message at top of the panel */
	private CollapsibleLabel hintLabel = null;

	private JButton deleteButton;
	private JCheckBox enabledCheckBox;
	private JScrollPane routeScrollPane; 
	/**
	 * Created on the first getRouteTable call, which also registers this panel as the table's
	 * RouteListener.
	 */
	private RouterPanel routeTable; 
	/**
	 * Its initial state comes from the preference that actionPerformed saves, so the first refresh
	 * already applies the filter.
	 */
	private JCheckBox onlyProjectCheckBox = null;
	
	
	/**
	 * Get the only existing instance of this class. 
	 * @return  the ui panel instance
	 */
	public static MidiThruPanel getInstance() {
		// The first call builds the panel and all its controls; later calls return the same
		// object.
		if (instance == null) {
			instance = new MidiThruPanel();
		}
		return instance;
	}
	
	
	/** 
	 * Constructor of the MidiThruPanel class. 
	 */
	private MidiThruPanel() {
		setLayout(new ColumnLayout2(3));
		ThemeUtil.applyThemeColor("Panel.background.darker", this);
		
		if (hintLabel == null) {
			hintLabel = new CollapsibleLabel(true,true,"Here you can create MIDI Thru connections, i.e. connect MIDI IN to MIDI OUT ports by dragging from a left port to a right port. ");
		}
		add(hintLabel);
		
		onlyProjectCheckBox = new JCheckBox("Only display project MIDI aliases/ports");
		PanelUtil.setFixedHeight(onlyProjectCheckBox, 21);
		onlyProjectCheckBox.addActionListener(this);
		onlyProjectCheckBox.setSelected(SettingsManager.getInstance().getBoolSetting(PreferenceKeys.keyEditWindowProjectRouterOpenOnly));
		add(onlyProjectCheckBox);
		
		add(getRouteScrollPane());
		// getRouteScrollPane returns the same pane both times, so the grip resizes the pane added
		// just above and stores its size under keyEditWindowProjectSizeRouter.
		add(new SplitPaneGrip(getRouteScrollPane(), AssociatePlacement.UNDER_ASSOCIATE, 5, PreferenceKeys.keyEditWindowProjectSizeRouter));
		JPanel buttonPanel = PanelUtil.createSpacedPanel(3, true, false);
		buttonPanel.add(getDeleteButton());
		enabledCheckBox = new JCheckBox("Enabled");
		enabledCheckBox.addActionListener(this);
		buttonPanel.add(enabledCheckBox);
		add(buttonPanel);
		
		PanelUtil.applyBackground(this);
		// Runs last because onRouteSelected reads enabledCheckBox and the Delete button, which
		// must exist by now.
		updateRouteView();
	}


	/**
	 * Defers refreshAliases to the Swing event thread instead of running it in the caller's
	 * thread.
	 */
	private void scheduleAliasRefresh() {
		SwingUtilities.invokeLater(new AliasRefreshTask(this));
	}

	
	/**
	 * Rebuilds the table from freshly fetched alias and route lists, then calls updateRouteView so
	 * the controls match the table's selection afterward.
	 */
	final void refreshAliases() {
		Constants.logDebug(getClass(), "refreshAliases");

		List<MIDI.Alias> inputAliases = MidiNames.getInputAliases(); 
		List<MIDI.Alias> outputAliases = MidiNames.getOutputAliases();
		
		List<Route> routeList = MIDI.getRouteList();
		
		// Filtering keeps the original order and drops only aliases whose isUsedInProject is
		// false; routes pass unfiltered. Example: inputs A (used), B (unused), C (used) give [A,
		// C].
		if (onlyProjectCheckBox.isSelected()) {
			List<MIDI.Alias> projectInputAliases = new ArrayList<MIDI.Alias>(inputAliases.size());
			for (MIDI.Alias alias : inputAliases) {
				if (alias.isUsedInProject()) {
					projectInputAliases.add(alias);
				}
			}
			inputAliases = projectInputAliases;

			List<MIDI.Alias> projectOutputAliases = new ArrayList<MIDI.Alias>(outputAliases.size());
			for (MIDI.Alias alias : outputAliases) {
				if (alias.isUsedInProject()) {
					projectOutputAliases.add(alias);
				}
			}
			outputAliases = projectOutputAliases;
		}
		
		getRouteTable().setAliasesAndRoutes(inputAliases, outputAliases, routeList);
		updateRouteView();
	}


	/**
	 * Event handler.
	 * @param event  the update event that occurred
	 */
	@Override
	public final void onEvent(UpdateEvent event) {
		// Other events are ignored, so listener registration changes only on project selection or
		// panel switches.
		if (event == UpdateEvent.PROJECT_SELECTED || event == UpdateEvent.EDITPANEL_CHANGED) {
			if (EditState.getInstance().currentPanel == PanelKind.PROJECT) {
				// Show the selected project
				EditState.getInstance().setUpdatesEnabled(false);
				// setUpdatesEnabled(true) is restored in finally even if the refresh throws.
				try {
					refreshAliases();
				} finally {
					EditState.getInstance().setUpdatesEnabled(true);
				}
				// Listeners are added only while the project panel is current and removed in the
				// else branch, so MIDI changes while another panel is shown queue no refreshes
				// here.
				EventDispatcher.getInstance().addConnectionListener(this);
				EventDispatcher dispatcher = EventDispatcher.getInstance();
				dispatcher.addListener(dispatcher.refreshListeners, this);
				MIDI.addMIDIAliasRenameListener(this);
				// Marks this container's layout invalid so Swing recomputes it after the table
				// contents changed.
				invalidate();
			} else {
				EventDispatcher.getInstance().removeConnectionListener(this);
				EventDispatcher dispatcher = EventDispatcher.getInstance();
				dispatcher.removeListener(dispatcher.refreshListeners, this);
				MIDI.removeMIDIAliasRenameListener(this);
			}
		}
	}


	// ---------------- RouteListener interface -----------------

	
	/**
	 * Updates the route controls for the route currently selected in the route table.
	 */
	final void updateRouteView() {
		// selectedRoute may be null when nothing is selected; onRouteSelected handles that case.
		onRouteSelected(getRouteTable().selectedRoute);
	}
	

	/**
	 * This method is called when another route is selected. 
	 * @param route  a route object (which might be null)
	 */
	@Override
	public final void onRouteSelected(Route route) {
		// With no route, Delete is disabled and Enabled is hidden and unchecked; with a route,
		// Delete is enabled and Enabled is shown, checked unless the route is disabled.
		getDeleteButton().setEnabled(route != null);
		enabledCheckBox.setVisible(route != null);
		enabledCheckBox.setSelected(route != null && !route.isDisabled());
	}

	
	/**
	 * Creating, deleting and toggling a route in the table each mark the project as having unsaved
	 * changes.
	 */
	@Override
	public final void onRouteCreated(Route route) {
    	EditState.getInstance().setUnsavedChanges(true);
	}
	
	
	@Override
	public final void onRouteDeleted(Route route) {
    	EditState.getInstance().setUnsavedChanges(true);
	}
	
	
	@Override
	public final void onRouteDisabledChanged(Route route) {
    	EditState.getInstance().setUnsavedChanges(true);
		// Checked means not disabled, so the checkbox shows the inverse of isDisabled.
		enabledCheckBox.setSelected(!route.isDisabled());
	}
	

	// ---------------- ActionListener interface -----------------

	
	@Override
	public final void actionPerformed(ActionEvent actionEvent) {
		// Sources are compared by identity; getDeleteButton returns the button the constructor
		// already created.
		if (actionEvent.getSource() == getDeleteButton()) {
			getRouteTable().deleteSelectedRoute();
		} else if (actionEvent.getSource() == enabledCheckBox) {
			// The checkbox means enabled, so its inverse is passed as the disabled flag: checking
			// it passes false.
			getRouteTable().setSelectedDisabled(!enabledCheckBox.isSelected());
		} else if (actionEvent.getSource() == onlyProjectCheckBox) {
			// The refresh runs before the preference is saved, so the table shows the new choice
			// at once.
			refreshAliases();
			SettingsManager.getInstance().setBoolSetting(PreferenceKeys.keyEditWindowProjectRouterOpenOnly, Boolean.valueOf(onlyProjectCheckBox.isSelected()));
		}
	}

	
	/**
	 * Starts disabled; onRouteSelected enables it once a route is selected.
	 */
	private JButton getDeleteButton() {
		if (deleteButton == null) {
			deleteButton = new JButton("Delete");
			deleteButton.setEnabled(false);
			deleteButton.addActionListener(this);
		}
		return deleteButton;
	}


	private JScrollPane getRouteScrollPane() {
		if (routeScrollPane == null) {
			routeScrollPane = new JScrollPane(getRouteTable());
			routeScrollPane.setAlignmentX(Container.LEFT_ALIGNMENT);
			// Scrolling moves 20 pixels per unit step and 50 pixels per block step.
			routeScrollPane.getVerticalScrollBar().setUnitIncrement(20);
			routeScrollPane.getVerticalScrollBar().setBlockIncrement(50);
		}
		return routeScrollPane; 
	}
	
	
	/**
	 * Package-private; RouteRefreshTask reaches the table through this getter.
	 */
	final RouterPanel getRouteTable() {
		if (routeTable == null) {
			routeTable = new RouterPanel();
			routeTable.addRouteListener(this);
		}
		return routeTable;
	}
	
	
	
	// ---------------- MIDI listener callbacks -----------------
	
	@Override
	public final void onOpen() {
		Constants.logDebug(getClass(), "OnMIDIDevListChanged()");
		// Only queues a refresh; the log text names a device-list change.
		scheduleAliasRefresh();
	}
	
	
	@Override
	public final void onMIDIAliasRenamed() {
		Constants.logDebug(getClass(), "onMIDIAliasRenamed()");
		scheduleAliasRefresh();
	}
	
	
	@Override
	public final void onClose() {
		Constants.logDebug(getClass(), "OnMIDIDevStateChanged()");
		scheduleAliasRefresh();
	}
	
	
	@Override
	public final void onRefresh() {
		Constants.logDebug(getClass(), "onMIDIRouteListChanged()");

		// Only routes are re-fetched here; unlike the other callbacks, aliases are not reloaded.
		SwingUtilities.invokeLater(new RouteRefreshTask(this));
	}


}
