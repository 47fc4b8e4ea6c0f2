/*
 * Swing editor panel for one MIDI port event (when the panel is a state choice) or one MIDI port
 * action, built from a type combo, a description label, an input/output radio pair with one alias
 * combo each, and, in action mode only, an editable "assign to" combo. User changes arrive in
 * actionPerformed, which refreshes the description, keeps the radio in step with the combo last
 * used, swaps the assign combo's model, and then calls execute. execute validates through
 * checkInput and writes the settings through MTAMIDIPortJNI for the selected translator.
 * applyContent loads a stored MTAMIDIPortJNI back into the controls. The fields stay null until
 * buildContent runs, and the helpers check for that.
 */
package unnamed;

import com.selrimex.mt.jni.MIDI;
import com.selrimex.mt.jni.MTAMIDIPortJNI;
import com.selrimex.mt.jni.MTAMIDIPortJNI.TypeIn;
import com.selrimex.mt.jni.MTAMIDIPortJNI.TypeOut;
import com.selrimex.mt.jni.TTransType;
import com.selrimex.mt.swing.Constants;
import com.selrimex.mt.swing.TranslatorSelection;
import com.selrimex.mt.swing.lookAndFeel.UpdatingComboboxUI;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JRadioButton;

public final class MidiPortActionPanel extends TransTypeAction implements ActionListener
{
	private JComboBox typeCombo;
	private JLabel descriptionLabel;
	private JRadioButton inputRadio;
	private JComboBox inputAliasCombo;
	private JRadioButton outputRadio;
	private JComboBox outputAliasCombo;
	private JLabel assignLabel;
	private JComboBox assignCombo;
	private MidiAliasModel inputModel;
	private MidiAliasModel outputModel;
	
	/**
	 * Order must match TypeIn, since the combo index is used as the enum ordinal
	 * and typeIn.code as the index.
	 */
	private static final String[] inputEventNames = 
	{ 
		"MIDI port is plugged in", 
		"MIDI port is unplugged", 
		"MIDI port is opened",
		"MIDI port got closed", 
		"MIDI port open error"
	};

	/**
	 * Index-aligned with inputEventNames, because updateDescription looks the text up by the type
	 * combo's selected index; the last entry gains an extra sentence only when
	 * Constants.isWindows() is true.
	 */
	private static final String[] eventDescriptions =
	{
		"This event will be triggered whenever a MIDI port " +
			"is plugged in or becomes visible.",
		"This event will be triggered whenever a MIDI port " +
			"is unplugged or removed.",
		"This event will be triggered when the given MIDI port " +
			"is used by this project, or its MIDI routes.",
		"This event is triggered when a previously used MIDI port " +
			"is unplugged or not used anymore, and its resources are released.",
		"This event is triggered when a MIDI port is used in this project but failed to open." + 
		(Constants.isWindows() ? " A typical scenario is that an exclusive MIDI INPUT port is " +
		"already used by another application." : "")
	};
	
	/**
	 * Order must match TypeOut; index 0 to 2 map to values()[0..2].
	 */
	private static final String[] actionNames = 
	{ 
		"Assign MIDI Port Alias", 
		"Unassign MIDI Port Alias", 
		"Restart a MIDI Port" 
	};

	/**
	 * Index-aligned with actionNames for the same lookup in updateDescription.
	 */
	private static final String[] actionDescriptions =
	{
		"Assign a MIDI Port to an alias when this action is executed.",
		"Unassign this MIDI Port Alias, any MIDI messages sent to it will not be delivered.",
		"Close the MIDI Port and restart it. Used for working with flaky MIDI devices or drivers."
	};	
	
	public MidiPortActionPanel(boolean stateChoice)
	{
		super(stateChoice);
	}

	@Override
	public final TTransType getTransType()
	{
		return TTransType.ttMIDIPort;
	}

	@Override
	public final void buildContent()
	{
		setLayout(new ColumnLayout2(3, true, false));
		
		if(isStateChoice())
		{
			add(createLabel("This MIDI Port event is triggered when..."));
		}
		else 
		{
			add(createLabel("When this MIDI Port action is executed..."));
		}
		
		//-- type --

		String[] names = (isStateChoice() ? inputEventNames : actionNames);
		// typeCombo must be assigned before addCombo runs, because addCombo compares against this
		// field to choose the narrower width.
		typeCombo = new JComboBox(new DefaultComboBoxModel(names));
		// The index is set before addCombo attaches the listener, so this initial selection never
		// reaches actionPerformed.
		typeCombo.setSelectedIndex(0);
		addCombo(typeCombo, false);

		descriptionLabel = createLabel(""); 
		add(descriptionLabel, "variable");

		add(new HorizontalSeparator());

		//-- input port --
		
		ButtonGroup buttonGroup = new ButtonGroup();

		// Both radios share one ButtonGroup, so selecting one clears the other; neither is
		// selected until refresh or applyContent selects one.
		inputRadio = createRadio(isStateChoice() ? 
			"MIDI Input Port" : 
			"MIDI Input Alias", buttonGroup);
		add(inputRadio, "variable");

		// The input and output alias models differ only in the first constructor argument.
		inputAliasCombo = new JComboBox(new MidiAliasModel(true, false, false, true));
		inputAliasCombo.setRenderer(new MidiAliasCellRenderer());
		addCombo(inputAliasCombo, true);

		//-- output port --
		
		outputRadio = createRadio(isStateChoice() ? 
			"MIDI Output Port" : 
			"MIDI Output Alias", buttonGroup);
		add(outputRadio, "variable");

		outputAliasCombo = new JComboBox(new MidiAliasModel(false, false, false, true));
		outputAliasCombo.setRenderer(new MidiAliasCellRenderer());
		addCombo(outputAliasCombo, true);
		
		//-- input/output port --

		if(!isStateChoice())
		{
			assignLabel = createLabel("Assign to this port:");
			add(assignLabel, "variable");

			// Two models are kept so syncAssignModel can swap the assign combo between them to
			// match the selected radio.
			inputModel = new MidiAliasModel(true, false, false, false);
			inputModel.allowRawSelection = true;
			
			outputModel = new MidiAliasModel(false, false, false, false);
			outputModel.allowRawSelection = true;
			
			assignCombo = new JComboBox(inputModel);
			// Editable, so a port name can be typed as well as picked; getAssignTo reads it
			// through toString.
			assignCombo.setEditable(true);
			assignCombo.setUI(new UpdatingComboboxUI());
			assignCombo.setRenderer(new MidiAliasCellRenderer());

			addCombo(assignCombo, true);
		}
	}

	/**
	 * Returns null in action mode, before buildContent, or when the selected index is -1 or not
	 * below TypeIn.count; otherwise the index is used as the ordinal, e.g. index 2 gives
	 * TypeIn.values()[2].
	 */
	private TypeIn getTypeIn()
	{
		TypeIn typeIn = null;
		
		if(isStateChoice() && typeCombo != null)
		{
			int typeIndex = typeCombo.getSelectedIndex();

			if(typeIndex >= 0 && typeIndex < TypeIn.count)
			{
				typeIn = TypeIn.values()[typeIndex];
			}
		}
		
		return typeIn;
	}
	
	/**
	 * Mirror of getTypeIn: it returns null in event mode and maps the index onto TypeOut.values().
	 */
	private TypeOut getTypeOut()
	{
		TypeOut typeOut = null;

		if(!isStateChoice() && typeCombo != null)
		{
			int typeIndex = typeCombo.getSelectedIndex();

			if(typeIndex >= 0 && typeIndex < TypeOut.count)
			{
				typeOut = TypeOut.values()[typeIndex];
			}
		}
		
		return typeOut;
	}
	
	/**
	 * With the input radio unselected this reads the output combo, so the output alias is returned
	 * even when neither radio is selected; the casts need both models to hold only MIDI.Alias
	 * items.
	 */
	private MIDI.Alias getSelectedAlias()
	{
		if(inputRadio == null)
		{
			return null;
		}
		
		return inputRadio.isSelected() ? 
			(MIDI.Alias)inputAliasCombo.getSelectedItem() : 
			(MIDI.Alias)outputAliasCombo.getSelectedItem();
	}
	
	/**
	 * Never returns null: event mode, no selection or empty text all give "", which checkInput
	 * tests with isEmpty.
	 */
	private String getAssignTo()
	{
		if(!isStateChoice() && assignCombo != null)
		{
			Object selectedItem = assignCombo.getSelectedItem();
			if(selectedItem != null)
			{
				String assignText = selectedItem.toString();
				if(assignText != null && !assignText.isEmpty())
				{
					return assignText;
				}
			}
		}
		
		return "";
	}
	
	private void updateDescription()
	{
		if(typeCombo == null || descriptionLabel == null)
		{
			return;
		}

		String[] descriptions = (isStateChoice() ? eventDescriptions : actionDescriptions);
		int typeIndex = typeCombo.getSelectedIndex();
		// A selection outside the description array leaves the previous text in place.
		if(typeIndex < 0 || typeIndex >= descriptions.length)
		{
			return;
		}

		descriptionLabel.setText(descriptions[typeIndex]);
	}
	
	/**
	 * The assign row is shown only for TypeOut.outAssign; the model is resynced only when the
	 * visibility actually flips. assignLabel is non-null here because it is created together with
	 * assignCombo.
	 */
	private void updateAssignVisibility()
	{
		if(assignCombo == null)
		{
			return;
		}
		
		boolean assignVisible = getTypeOut() == TypeOut.outAssign;
		if(assignVisible != assignCombo.isVisible())
		{
			assignCombo.setVisible(assignVisible);
			assignLabel.setVisible(assignVisible);
			
			syncAssignModel();
		}
	}
	
	/**
	 * Swapping the model drops the selection, so the current item (picked or typed) is read first
	 * and put back into the new model. With neither radio selected the model is left unchanged.
	 */
	private void syncAssignModel()
	{
		if(inputRadio == null || outputRadio == null || assignCombo == null)
		{
			return;
		}
		
		if(inputRadio.isSelected())
		{
			if(assignCombo.getModel() != inputModel)
			{
				Object selectedItem = assignCombo.getSelectedItem();
				assignCombo.setModel(inputModel);
				assignCombo.setSelectedItem(selectedItem);
			}
		}
		else if(outputRadio.isSelected())
		{
			if(assignCombo.getModel() != outputModel)
			{
				Object selectedItem = assignCombo.getSelectedItem();
				assignCombo.setModel(outputModel);
				assignCombo.setSelectedItem(selectedItem);
			}
		}
	}
	
	@Override
	public final void actionPerformed(ActionEvent action)
	{
		if(action.getSource() == typeCombo)
		{
			// The description is refreshed before the updates check, so it follows the type combo
			// even while updates are disabled.
			updateDescription();
		}

		if(!EditState.getInstance().isUpdatesEnabled())
		{
			return;
		}

		boolean updateAssign = false;
		if(action.getSource() == inputRadio ||
				action.getSource() == outputRadio)
		{
			updateAssign = true;
		}

		// Picking an alias in either combo selects that combo's radio, so getSelectedAlias reads
		// the combo the user just touched.
		if(action.getSource() == inputAliasCombo &&
				!inputRadio.isSelected())
		{
			inputRadio.setSelected(true);
			updateAssign = true;
		}
		if(action.getSource() == outputAliasCombo &&
				!outputRadio.isSelected())
		{
			outputRadio.setSelected(true);
			updateAssign = true;
		}
		
		// The model swap matters only when the assign row is in use.
		if(updateAssign &&
				getTypeOut() == TypeOut.outAssign)
		{
			syncAssignModel();
		}

		// Visibility is updated after execute, so a newly chosen outAssign type shows the assign
		// row in the same event.
		execute();
		updateAssignVisibility();
	}

	/**
	 * Checks run in a fixed order: type, then the assign text (only for outAssign), then the
	 * alias. Only the first failure is written to the owner's header, and the header is left
	 * untouched on success.
	 */
	private boolean checkInput()
	{
		if(isStateChoice())
		{
			if(getTypeIn() == null)
			{
				owner.setHeaderText("select a MIDI Port action type");
				return false;
			}
		}
		else 
		{
			TypeOut typeOut = getTypeOut();
			if(typeOut == null)
			{
				owner.setHeaderText("select a MIDI Port action type");
				return false;
			}
			
			if(typeOut == TypeOut.outAssign)
			{
				String assignTo = getAssignTo();
				if(assignTo.isEmpty())
				{
					owner.setHeaderText("select or enter the MIDI port to be assigned");
					return false;
				}
			}
		}
		
		MIDI.Alias useAlias = getSelectedAlias();
		if(useAlias == null || useAlias == MIDI.Alias.NO_ASSIGNMENT)
		{
			owner.setHeaderText("select a MIDI Port");
			return false;
		}
		
		return true;
	}
	
	@Override
	public final void execute()
	{
		// checkInput runs before the updates check, so its header hints appear even when updates
		// are disabled and nothing is written.
		if(!checkInput() || !EditState.getInstance().isUpdatesEnabled())
		{
			return;
		}
		
		TypeIn typeIn = getTypeIn();
		TypeOut typeOut = getTypeOut();
		MIDI.Alias portAlias = getSelectedAlias();
		String assignTo = "";
		// Only outAssign sends a non-empty assignTo; the other action types send "".
		if(typeOut == TypeOut.outAssign)
		{
			assignTo = getAssignTo();
		}
		TranslatorSelection selection = TranslatorSelection.getInstance();
		// Nothing is written unless a translator is selected, and then the unsaved flag stays
		// unchanged.
		if(selection.isTranslatorSelected())
		{
			try
			{
				if(isStateChoice())
				{
					Constants.logInfo(getClass(), "Set incoming MIDI Port Action");
					MTAMIDIPortJNI.setIncomingAction(selection.presetIndex, 
						selection.translatorIndex, 0, typeIn, portAlias);
				}
				else
				{
					Constants.logInfo(getClass(), "Set outgoing MIDI Port Action");
					MTAMIDIPortJNI.setOutgoingAction(selection.presetIndex, 
						selection.translatorIndex, 0, typeOut, portAlias, assignTo);
				}
				
				// Reached only when the JNI call did not throw; on an exception the unsaved flag
				// is not set and the owner only gets an error header.
				EditState.getInstance().setUnsavedChanges(true);
				owner.clear();
			}
			catch(Exception e)
			{
				owner.setHeaderText("error updating the action");
			}
		}
	}

	@Override
	public final void applyContent(Object contentObject)
	{
		// The setters below fire actionPerformed through the attached listeners, and whether that
		// writes back depends on EditState's updates flag.
		MTAMIDIPortJNI midiPort = (MTAMIDIPortJNI)contentObject;
		
		MIDI.Alias selectedAlias = midiPort.getPortAlias();
		// isMidiIn is tested first, so an alias that reports both directions is shown under the
		// input radio; a null alias leaves the radios and combos unchanged.
		if(selectedAlias != null && inputRadio != null && selectedAlias.isMidiIn())
		{
			inputRadio.setSelected(true);
			inputAliasCombo.setSelectedItem(selectedAlias);
		}
		else if(selectedAlias != null && outputRadio != null && selectedAlias.isMidiOut())
		{
			outputRadio.setSelected(true);
			outputAliasCombo.setSelectedItem(selectedAlias);
		}
		
		if(isStateChoice())
		{
			TypeIn typeIn = midiPort.getTypeIn();
			if(typeCombo != null && typeIn != null)
			{
				typeCombo.setSelectedIndex(typeIn.code);
			}
		}
		else
		{
			TypeOut typeOut = midiPort.getTypeOut();
			if(typeCombo != null && typeOut != null)
			{
				typeCombo.setSelectedIndex(typeOut.code);
			}
			if(assignCombo != null)
			{
				// The model is synced to the radio chosen above before the text is set, so the
				// stored port lands in the matching model; types other than outAssign clear the
				// field with "".
				syncAssignModel();
				String assignTo = "";
				if(typeOut == TypeOut.outAssign)
				{
					assignTo = midiPort.getAssignTo();
				}
				assignCombo.setSelectedItem(assignTo);
			}
		}
		
		updateDescription();
		// Called for its header hints only; its result is ignored.
		checkInput();
		updateAssignVisibility();
	}

	@Override
	public final void refresh()
	{
		// Resets the radio to input and clears the assign text, while the type and alias combos
		// keep their selections.
		if(inputRadio != null)
		{
			inputRadio.setSelected(true);
		}
		if(!isStateChoice() && assignCombo != null)
		{
			assignCombo.setSelectedItem("");
		}
		
		updateDescription();
	}
	
	private JRadioButton createRadio(String label, ButtonGroup buttonGroup)
	{
		JRadioButton radio = new JRadioButton(label);

		buttonGroup.add(radio);
		// The panel listens to its own radios, so clicking one reaches actionPerformed.
		radio.addActionListener(this);

		ComponentUtils.makeBold(radio);
		
		return radio;
	}

	private JLabel createLabel(String text)
	{
		JLabel label = new CollapsibleLabel(text);
		label.setMinimumSize(new Dimension(10, 1)); // allow to shrink!
		return label;
	}

	/**
	 * Type combo 150 wide, all others 300; indent adds a 20-pixel empty left border that replaces
	 * the combo's own border.
	 */
	private void addCombo(JComboBox combo, boolean indent)
	{
		int comboSize = 300;
		if(combo == typeCombo)
		{
			comboSize = 150;
		}
		
		if(indent)
		{
			combo.setBorder(BorderFactory.createEmptyBorder(0, 20, 0, 0));
		}
		
		PanelUtil.setFieldSize(combo, comboSize);
		combo.addActionListener(this);
		combo.setAlignmentX(JComboBox.LEFT_ALIGNMENT);
		combo.setMaximumRowCount(20);
		
		add(combo, "variable");
	}
}
