/*
 * Edits a preset change action, either incoming (stateChoice true, triggered when a preset is
 * activated or deactivated) or outgoing (activates or deactivates a preset). buildContent creates
 * two radio groups, one for activate or deactivate and one for the target (current, next or
 * previous, by name, by number), plus name and number combo boxes; this editor listens to every
 * control. Each event runs updateEnablement to sync enabled and visible state, then execute, which
 * turns the selection into a Type through getPresetType, checks the name or number, and stores it
 * with MTAPresetJNI.setPresetAction. applyContent does the reverse for a loaded action.
 * lastDeactivateOthersState carries the checkbox value across the moments when updateEnablement
 * forces it on.
 */
package unnamed;

import com.selrimex.mt.jni.MTAPresetJNI;
import com.selrimex.mt.jni.MTAPresetJNI.Type;
import com.selrimex.mt.jni.TTransType;
import com.selrimex.mt.jni.VarOrNumber;
import com.selrimex.mt.swing.Constants;
import com.selrimex.mt.swing.TranslatorSelection;
import com.selrimex.mt.swing.lookAndFeel.UpdatingComboboxUI;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.ComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * The Class PresetChangeEditor.<br>
 * This class allows to configure incoming and outgoing preset change actions.<br>
 *
 */
public final class PresetChangeEditor extends TransTypeAction implements ActionListener {
	
	/**
	 * Used in both modes; their button group makes them exclusive, and enableButton decides
	 * between the enable and disable variants of Type.
	 */
	private JRadioButton enableButton;
	private JRadioButton disableButton;
	// incoming only
	private JRadioButton currentPresetButton;
	
	// outgoing only
	private JRadioButton nextPresetButton;
	private JRadioButton previousPresetButton;
	/**
	 * Outgoing only; when ticked, activating by name or number yields pcNamed or pcNumbered
	 * instead of pcEnableNamed or pcEnableNumbered.
	 */
	private JCheckBox deactivateOthersCheck;
	
	// both directions
	private JRadioButton presetByNameButton;
	private JComboBox presetNameBox;
	private JRadioButton presetByNumberButton;
	private JComboBox presetNumberBox;
	/**
	 * Holds the user's checkbox choice while it is forced on for next or previous, so it can be
	 * restored when name or number is picked again; starts as true.
	 */
	private boolean lastDeactivateOthersState = true;

	/**
	 * Instantiates a new preset change editor.
	 *
	 * @param stateChoice true if this is in/state/preset, false if it is out/action/preset
	 */
	public PresetChangeEditor(boolean stateChoice) {
		// The flag is kept by TransTypeAction as the stateChoice field that the methods here
		// branch on.
		super(stateChoice);
	}
	
	@Override
	public final TTransType getTransType() {
		return TTransType.ttPresetChange;
	}
	
	/**
	 * Adds the button to both the group and the panel and registers this editor as its listener,
	 * so each click runs updateEnablement and then execute.
	 */
	private JRadioButton createRadioButton(String title, ButtonGroup group, JPanel panel) {
		JRadioButton button = new JRadioButton(title);
		group.add(button);
		button.addActionListener(this);
		panel.add(button);
		return button;
	}
	
	/**
	 * Besides returning the box, this adds it to the editor in a row indented by a 20-pixel strut,
	 * so the order of calls fixes the layout order; a null model gives an empty box, and a width
	 * of 0 or less leaves the maximum size unchanged.
	 */
	private JComboBox createComboBox(ComboBoxModel model, int width) {
		JComboBox comboBox;
		if (model != null)
			comboBox = new JComboBox(model);
		else
			comboBox = new JComboBox();
		comboBox.setEditable(true);
		comboBox.setUI(new UpdatingComboboxUI());
		comboBox.addActionListener(this);
		comboBox.setMaximumRowCount(20);
		ComponentUtils.setHeight(comboBox, 21);
		if (width > 0)
			comboBox.setMaximumSize(new Dimension(width, 21));
		comboBox.setAlignmentX(LEFT_ALIGNMENT);
		JPanel panel = PanelUtil.createSpacedPanel(3, true, false);
		panel.add(Box.createHorizontalStrut(20));
		panel.add(comboBox, "variable");
		add(panel);
		return comboBox;
	}
	
	/* (non-Javadoc)
	 * @see unnamed.TransTypeAction#buildContent()
	 */
	@Override
	public final void buildContent() {
		this.setLayout(new ColumnLayout2(1, true, false));
		
		if (stateChoice) {
			add(new CollapsibleLabel(true, true, "This Incoming action will be triggered when a preset is activated or deactivated. That happens when the user checks or unchecks the preset, when the preset change Outgoing Action is used, or at load time of the project file for all initially active presets."));
		} else {
			add(new CollapsibleLabel(true, true, "This Outgoing Action will activate or deactivate the selected preset. If you want to switch to one preset and deactivate all others, select \"deactivate all other presets\". Note that presets marked \"always active\" will not be deactivated in that case."));
		}
		
		// let the user enable or disable (or switch to one preset)
		ButtonGroup group = new ButtonGroup();
		JPanel panel = new JPanel(new GridColumnLayout(0, 1, 0));
		if (stateChoice) {
			enableButton = createRadioButton("Preset is Activated", group, panel);
			disableButton = createRadioButton("Preset is Deactivated", group, panel);
		} else {
			enableButton = createRadioButton("Activate Preset", group, panel);
			disableButton = createRadioButton("Deactivate Preset", group, panel);
		}
		ComponentUtils.makeBold(enableButton);
		ComponentUtils.makeBold(disableButton);
		add(panel);
		add(new HorizontalSeparator());
		
		// selector
		group = new ButtonGroup();
		// A separate group keeps the target choice independent of activate or deactivate; these
		// buttons are added straight to the editor, between the combo box rows.
		if (stateChoice) {
			// the current preset is only selectable in the incoming action
			currentPresetButton = createRadioButton("Current preset", group, this);
		} else {
			// for the outgoing action only
			nextPresetButton = createRadioButton("Next preset", group, this);
			previousPresetButton = createRadioButton("Previous preset", group, this);
		}
		
		// by name
		presetByNameButton = createRadioButton("Preset by name:", group, this);
		// Created right after its button so it appears beneath it, capped at 200 by 21 pixels.
		presetNameBox = createComboBox(new PresetNameListModel(), 200);
		
		// by number
		presetByNumberButton = createRadioButton("Preset by number:", group, this);
		if (stateChoice)
			presetByNumberButton.setToolTipText("<html>The preset number is 0-based, i.e. if the first preset is selected, it will<br>  have number 0.</html>");
		else
			presetByNumberButton.setToolTipText("<html>Changing a preset by number is 0-based., i.e. the first preset <br>is selected with number 0. If the number is negative or higher than <br> the number of presets, nothing happens.</html>");
		
		// Uses the variable name list, so either a variable or a typed number can be entered;
		// execute converts the text through VarOrNumber.
		presetNumberBox = createComboBox(new VariableNameListModel(), 100);
		
		// In incoming mode the checkbox is never created and stays null, which is why
		// getPresetType and applyContent check it for null.
		if (!stateChoice) {
			deactivateOthersCheck = new JCheckBox("Deactivate all other presets (except for always active)");
			deactivateOthersCheck.addActionListener(this);
			add(deactivateOthersCheck);
		}
	}
	
	@Override
	public final void actionPerformed(ActionEvent e) {
		// updateEnablement runs first because it may force or restore the checkbox, which
		// getPresetType reads inside execute.
		updateEnablement();
		execute();
	}
	
	/**
	 * Update enablement.
	 */
	private void updateEnablement() {
		// Each combo box is enabled only while its own selector button is selected.
		presetNameBox.setEnabled(presetByNameButton.isSelected());
		presetNumberBox.setEnabled(presetByNumberButton.isSelected());
		if (!stateChoice) {
			// in outgoing preset change actions, the following elements are only visible when activating, not for deactivation
			nextPresetButton.setVisible(enableButton.isSelected());
			previousPresetButton.setVisible(enableButton.isSelected());
			deactivateOthersCheck.setVisible(enableButton.isSelected());
			// With next or previous chosen (or no target yet) the checkbox is forced on and
			// disabled; its value is saved only on the change from enabled to disabled, so a
			// second event does not overwrite the saved choice with the forced true.
			if (!presetByNameButton.isSelected() && !presetByNumberButton.isSelected()) {
				// without name or number, the other presets are always deactivated
				if (deactivateOthersCheck.isEnabled()) {
					// save status
					lastDeactivateOthersState = deactivateOthersCheck.isSelected();
					deactivateOthersCheck.setEnabled(false);
				}
				deactivateOthersCheck.setSelected(true);
			} else if (!deactivateOthersCheck.isEnabled()) {
				// restore last state
				deactivateOthersCheck.setSelected(lastDeactivateOthersState);
				// Picking name or number again restores the saved value and re-enables the box;
				// the isEnabled test makes this happen once per transition.
				deactivateOthersCheck.setEnabled(true);
			}
		}
	}
	
	/**
	 * Returns null until activate or deactivate is chosen, and when no selector matches. The order
	 * of checks is current (incoming), next or previous (outgoing, activating), then name, then
	 * number.
	 */
	private Type getPresetType() {
		if ((enableButton != null) && (disableButton != null)) {
			if (!(enableButton.isSelected() || disableButton.isSelected()))
				return null;
			if (stateChoice && (currentPresetButton != null) && currentPresetButton.isSelected()) {
				if (enableButton.isSelected())
					return Type.pcEnableCurrent;
				else
					return Type.pcDisableCurrent;
			}
			// Next and previous count only when activating; if one is still selected after
			// switching to Deactivate, the name and number checks fail as well and null is
			// returned.
			if (!stateChoice && enableButton.isSelected()) {
				if ((nextPresetButton != null) && nextPresetButton.isSelected())
					return Type.pcNext;
				if ((previousPresetButton != null) && previousPresetButton.isSelected())
					return Type.pcPrevious;
			}
			// Example: outgoing, Activate, by name with the checkbox ticked gives pcNamed; with it
			// clear, pcEnableNamed; Deactivate by name gives pcDisableNamed. Incoming mode never
			// yields pcNamed or pcNumbered.
			if ((presetByNameButton != null) && presetByNameButton.isSelected()) {
				if (enableButton.isSelected()) {
					if (!stateChoice && (deactivateOthersCheck != null) && deactivateOthersCheck.isSelected())
						return Type.pcNamed;
					return Type.pcEnableNamed;
				}
				return Type.pcDisableNamed;
			}
			if ((presetByNumberButton != null) && presetByNumberButton.isSelected()) {
				if (enableButton.isSelected()) {
					if (!stateChoice && (deactivateOthersCheck != null) && deactivateOthersCheck.isSelected())
						return Type.pcNumbered;
					return Type.pcEnableNumbered;
				}
				return Type.pcDisableNumbered;
			}
		}
		return null;
	}
	
	/* (non-Javadoc)
	 * @see unnamed.TransTypeAction#execute()
	 */
	@Override
	public final void execute() {
		// ignore if the window is refreshed
		if (!EditState.getInstance().isUpdatesEnabled())
			return;
		TranslatorSelection selection = TranslatorSelection.getInstance();
		if (!selection.isTranslatorSelected())
			return;
		try {
			Constants.logInfo(getClass(), "Update Preset Change Translation ");
			// Without a type the user is asked to choose one and nothing is stored.
			Type type = getPresetType();
			if (type == null) {
				owner.updateHeaderText("Please select a preset change type.");
				return;
			}
			// The name stays empty and varNum null unless their selector is chosen, so current,
			// next and previous actions are stored with neither.
			String presetName = "", number = "";
			VarOrNumber varNum = null;
			if ((presetByNameButton != null) && presetByNameButton.isSelected()) {
				// Editable combo boxes can return null or untrimmed text; null is treated as
				// empty, and trimming makes whitespace-only input count as missing.
				String s = (String)presetNameBox.getSelectedItem();
				if (s == null)
					s = "";
				presetName = s.trim();
				if (presetName.isEmpty()) {
					owner.updateHeaderText("Please select a preset.");
					return;
				}
			}
			if (presetByNumberButton.isSelected()) {
				String s = (String)presetNumberBox.getSelectedItem();
				if (s == null)
					s = "";
				number = s.trim();
				if (number.isEmpty()) {
					owner.updateHeaderText("Please enter a preset number.");
					return;
				}
				// Any exception thrown from here, including one from this conversion, ends in the
				// catch below and is reported in the header.
				varNum = new VarOrNumber(number, "preset number");
			}
			// Only reached after every check passed, so incomplete input never changes the stored
			// action or the unsaved flag.
			MTAPresetJNI.setPresetAction(stateChoice, selection.presetIndex, selection.translatorIndex, 0, type, presetName, varNum);
			EditState.getInstance().setUnsavedChanges(true);
			owner.clear();
		} catch (Exception e) {
			// On failure nothing is marked unsaved, and the message is shown to the user.
			owner.updateHeaderText("invalid preset change action: " + e.getLocalizedMessage());
		}
	}
	
	/* (non-Javadoc)
	 * @see unnamed.TransTypeAction#applyContent(java.lang.Object)
	 */
	@Override
	public final void applyContent(Object content) {
		// Does nothing before buildContent has created the buttons.
		if ((enableButton != null) && (disableButton != null)) {
			MTAPresetJNI presetAction = (MTAPresetJNI)content;
			Type type = presetAction.getType();
			JRadioButton targetButton = null;
			boolean isEnable = true;
			boolean doDeactivateOthers = false;
			// Mirrors getPresetType: the four exclusive types (next, previous, named, numbered)
			// set doDeactivateOthers, and the disable types clear isEnable. For a type not listed,
			// no target is selected and Activate is chosen.
			switch (type) {
				case pcNext:
					targetButton = nextPresetButton;
					doDeactivateOthers = true;
					break;
				case pcPrevious:
					targetButton = previousPresetButton;
					doDeactivateOthers = true;
					break;
				case pcNamed:
					targetButton = presetByNameButton;
					doDeactivateOthers = true;
					break;
				case pcNumbered:
					targetButton = presetByNumberButton;
					doDeactivateOthers = true;
					break;
				case pcEnableNamed:
					targetButton = presetByNameButton;
					break;
				case pcEnableNumbered:
					targetButton = presetByNumberButton;
					break;
				case pcDisableNamed:
					isEnable = false;
					targetButton = presetByNameButton;
					break;
				case pcDisableNumbered:
					isEnable = false;
					targetButton = presetByNumberButton;
					break;
				case pcEnableCurrent:
					targetButton = currentPresetButton;
					break;
				case pcDisableCurrent:
					isEnable = false;
					targetButton = currentPresetButton;
					break;
				default:
					break;
			}
			if (deactivateOthersCheck != null)
				deactivateOthersCheck.setSelected(doDeactivateOthers);
			// The saved state is synced as well, so a later restore in updateEnablement does not
			// bring back an older choice.
			lastDeactivateOthersState = doDeactivateOthers;
			if (targetButton != null) {
				targetButton.setSelected(true);
				// Only the value box that belongs to the selected target is filled in; the other
				// keeps its current content.
				if (targetButton == presetByNameButton)
					presetNameBox.setSelectedItem(presetAction.getPresetName());
				if (targetButton == presetByNumberButton)
					presetNumberBox.setSelectedItem(presetAction.getNumberedPresetString());
			}
			enableButton.setSelected(isEnable);
			disableButton.setSelected(!isEnable);
			// setSelected on radio buttons fires no action events, so enabled and visible state is
			// updated explicitly here.
			updateEnablement();
		}
	}

	/* (non-Javadoc)
	 * @see unnamed.TransTypeAction#refresh()
	 */
	@Override
	public final void refresh() {
		// reset to first selection
		presetNameBox.setSelectedItem("");
		// Resets to Activate with the first available target: the current preset in incoming mode,
		// by name in outgoing mode.
		enableButton.setSelected(true);
		if (currentPresetButton != null) {
			currentPresetButton.setSelected(true);
			return;
		}
		if (presetByNameButton != null)
			presetByNameButton.setSelected(true);
	}
}
