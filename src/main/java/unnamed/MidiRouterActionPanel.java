/*
 * Swing editor panel for one MIDI router action: a type combo filled directly with the TypeOut
 * constants, a description taken from the selected constant, and source (input alias) and
 * destination (output alias) combos. Each combo event goes to actionPerformed, which updates the
 * description and, when EditState allows updates, calls execute. execute validates through
 * checkInput and sends type, source and destination through MTAMIDIRouterJNI for the selected
 * translator, then marks unsaved changes. applyContent selects the stored router's values in the
 * combos. Unlike the port panel, execute tests the updates flag before checkInput.
 */
package unnamed;

import com.selrimex.mt.jni.MIDI;
import com.selrimex.mt.jni.MTAMIDIRouterJNI;
import com.selrimex.mt.jni.MTAMIDIRouterJNI.TypeOut;
import com.selrimex.mt.jni.TTransType;
import com.selrimex.mt.swing.Constants;
import com.selrimex.mt.swing.TranslatorSelection;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;

public final class MidiRouterActionPanel extends TransTypeAction implements ActionListener
{
	private JComboBox typeCombo;
	private JLabel descriptionLabel;
	private JComboBox sourceCombo;
	private JComboBox destinationCombo;
	
	public MidiRouterActionPanel(boolean stateChoice)
	{
		super(stateChoice);
	}

	@Override
	public final TTransType getTransType()
	{
		return TTransType.ttMIDIRouter;
	}

	@Override
	public final void buildContent()
	{
		setLayout(new ColumnLayout2(3, true, false));
		
		// The items are the TypeOut constants themselves, so getTypeOut's index lookup and
		// applyContent's setSelectedItem both resolve to the same constants.
		typeCombo = new JComboBox(TypeOut.values());
		typeCombo.setSelectedIndex(0);
		addCombo(typeCombo, false);

		//-- description --
		
		descriptionLabel = createLabel(""); 
		add(descriptionLabel, "variable");

		add(new HorizontalSeparator());

		//-- source/destination --
		
		add(createLabel("Route Source:"), "variable");

		sourceCombo = new JComboBox(new MidiAliasModel(true, false, false, true));
		sourceCombo.setRenderer(new MidiAliasCellRenderer());
		addCombo(sourceCombo, true);

		add(createLabel("Route Destination:"), "variable");

		destinationCombo = new JComboBox(new MidiAliasModel(false, false, false, true));
		destinationCombo.setRenderer(new MidiAliasCellRenderer());
		addCombo(destinationCombo, true);
	}

	/**
	 * In state-choice mode this returns null, so checkInput stops at its first check there.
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
	
	private MIDI.Alias getSource()
	{
		// Cast requires the model to hold only MIDI.Alias items.
		return (MIDI.Alias)sourceCombo.getSelectedItem();
	}
	
	/**
	 * Returns null when nothing is selected; the cast needs the model to hold only MIDI.Alias
	 * items.
	 */
	private MIDI.Alias getDestination()
	{
		return (MIDI.Alias)destinationCombo.getSelectedItem();
	}
	
	private void updateDescription()
	{
		if(typeCombo == null || descriptionLabel == null)
		{
			return;
		}

		// The combo holds TypeOut constants, so the selected item carries its own description
		// text.
		TypeOut typeOut = (TypeOut)typeCombo.getSelectedItem();
		if(typeOut == null)
		{
			return;
		}
		
		descriptionLabel.setText(typeOut.description);
	}
	
	@Override
	public final void actionPerformed(ActionEvent action)
	{
		if(action.getSource() == typeCombo)
		{
			updateDescription();
		}
		
		if(!EditState.getInstance().isUpdatesEnabled())
		{
			return;
		}

		execute();
	}

	/**
	 * Checks type, source, then destination, and writes only the first failure to the owner's
	 * header.
	 */
	private boolean checkInput()
	{
		if(getTypeOut() == null)
		{
			owner.setHeaderText("select a MIDI Router action type");
			return false;
		}

		MIDI.Alias source = getSource();
		if(source == null || source == MIDI.Alias.NO_ASSIGNMENT)
		{
			owner.setHeaderText("select a source port");
			return false;
		}

		MIDI.Alias destination = getDestination();
		if(destination == null || destination == MIDI.Alias.NO_ASSIGNMENT)
		{
			owner.setHeaderText("select a destination port");
			return false;
		}
		
		return true;
	}
	
	@Override
	public final void execute()
	{
		// Tested before checkInput, so while updates are disabled no header hint is written
		// either.
		if(!EditState.getInstance().isUpdatesEnabled())
		{
			return;
		}
		
		if(!checkInput())
		{
			return;
		}
		
		TypeOut typeOut = getTypeOut();
		MIDI.Alias source = getSource();
		MIDI.Alias destination = getDestination();
 
		TranslatorSelection selection = TranslatorSelection.getInstance();
		// Without a selected translator nothing is written and the unsaved flag is not set.
		if(selection.isTranslatorSelected())
		{
			try
			{
				Constants.logInfo(getClass(), "Set outgoing MIDI Router Action");
				MTAMIDIRouterJNI.setOutgoingAction(selection.presetIndex, 
					selection.translatorIndex, 0, typeOut, source, destination);
				
				EditState.getInstance().setUnsavedChanges(true);
				// Reached only when the JNI call did not throw; an exception leaves only the error
				// header.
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
		MTAMIDIRouterJNI midiRouter = (MTAMIDIRouterJNI)contentObject;
		
		// Only typeCombo is checked, since all three combos are created together in buildContent.
		if(typeCombo != null)
		{
			typeCombo.setSelectedItem(midiRouter.getTypeOut());
			sourceCombo.setSelectedItem(midiRouter.getSource());
			destinationCombo.setSelectedItem(midiRouter.getDestination());
		}
		
		updateDescription();
		// Run for its header hints; the result is ignored.
		checkInput();
	}

	@Override
	public final void refresh()
	{
		// Refreshes only the description; the combo selections stay as they are.
		updateDescription();
	}
	
	private JLabel createLabel(String text)
	{
		JLabel label = new CollapsibleLabel(text);
		label.setMinimumSize(new Dimension(10, 1)); // allow to shrink!
		return label;
	}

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
