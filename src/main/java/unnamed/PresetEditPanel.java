/*
 * Edits the selected preset's name, its active flag, its flag for being skipped by next/previous
 * switching, and its comments. One lazily created instance handles both directions. Checkbox
 * clicks arrive in actionPerformed, and text edits come through PresetNameListener and
 * PresetCommentsListener into applyName and applyComments, which write to the preset through
 * PresetJNI. In the other direction, onEvent fills the widgets from the model with write-back
 * switched off, so that filling is not echoed back as edits. The direct PresetJNI writes act only
 * while a preset is selected.
 */
package unnamed;

import com.selrimex.mt.jni.PresetJNI;
import com.selrimex.mt.swing.TranslatorSelection;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public final class PresetEditPanel extends EditorContainer
implements ActionListener
{
	
	// Members
	private JTextField nameField = null;
	private JCheckBox activeCheckBox = null;
	private JCheckBox ignoreCheckBox = null; 
	private JTextArea commentsArea = null;


	private PresetEditPanel()
	{
		// Build user interface
		setLayout(new ColumnLayout2(true, true));
		ThemeUtil.applyThemeColor("Panel.background.darker", this);
		
		add(new CollapsibleLabel("Preset Name:"));
		
		{
			nameField = new JTextField();
			ComponentUtils.setNarrowWidth(nameField);
			nameField.setMaximumSize(new Dimension(400, nameField.getPreferredSize().height));
			nameField.setAlignmentX(Component.LEFT_ALIGNMENT);
			add(nameField, "variable");
			add(Box.createVerticalStrut(5));
		}

		{
			activeCheckBox = new JCheckBox();
			activeCheckBox.setText("Active");
			PanelUtil.setFixedHeight(activeCheckBox, 21);
			add(activeCheckBox);
		}
		
		{
			ignoreCheckBox = new JCheckBox();
			ignoreCheckBox.setText("Ignore for Next/Previous Preset switching(\"always active\")");
			ignoreCheckBox.setSelected(false);
			ComponentUtils.setNarrowWidth(ignoreCheckBox);
			// The minimum height is taken from the name field's preferred height, so this checkbox
			// row stays as tall as the text field when the panel is narrowed.
			ignoreCheckBox.setMinimumSize(new Dimension(0, nameField.getPreferredSize().height));
			add(ignoreCheckBox, "variable");
			CollapsibleLabel lb = new CollapsibleLabel(true, true, "Ignored presets are not considered for the \"Next Preset\" and \"Previous Preset\" outgoing actions. This can be handy to have an \"always active\" preset.");
			lb.setBorder(BorderFactory.createEmptyBorder(0, 20, 5, 0));
			add(lb);
		}
		
		{
			commentsArea = new JTextArea();
			commentsArea.setWrapStyleWord(true);
			commentsArea.setLineWrap(true);
			// Setting both traversal key sets to null makes the area inherit its container's focus
			// keys, so Tab moves focus instead of being typed into the comments.
			commentsArea.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, null);
			commentsArea.setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, null);
			JScrollPane scroll = new JScrollPane(commentsArea);
			add(new CollapsibleLabel("Comments:"));
			add(scroll);
			scroll.setPreferredSize(new Dimension(10, 100));
			// The grip lets the user resize the comments area. Its height is stored under the same
			// preference key that the Comments row of ProjectPropertiesPanel uses.
			add(new SplitPaneGrip(scroll, AssociatePlacement.UNDER_ASSOCIATE, 4, PreferenceKeys.keyEditWindowProjectSizeComments));
		}
		
		// Listeners are attached only after every widget has been built and configured.
		activeCheckBox.addActionListener(this);
		ignoreCheckBox.addActionListener(this);
		nameField.getDocument().addDocumentListener(new PresetNameListener(this));
		commentsArea.getDocument().addDocumentListener(new PresetCommentsListener(this));
		PanelUtil.applyBackground(this);		
	}
	
	/**
	 * Builds the panel on the first call and returns that same instance on every later call.
	 */
	public final static PresetEditPanel getInstance()
	{
		if (instance == null)
			instance = new PresetEditPanel();
		return instance;
	}
	private static PresetEditPanel instance = null;
	
	@Override
	public final void actionPerformed(ActionEvent e)
	{
		// The active flag is changed through EditMenuActions. The ignore flag is written straight
		// to the selected preset and marks unsaved changes only when a preset is selected.
		if (e.getSource()==activeCheckBox)
		{
			// Set active or inactive
			EditMenuActions.setActive(SelectionTarget.Preset, activeCheckBox.isSelected());
		}

		else if (e.getSource()==ignoreCheckBox)
		{
			TranslatorSelection o = TranslatorSelection.getInstance();
			if (o.hasPresetSelected())
			{
				PresetJNI.setAlwaysActive(o.presetIndex, ignoreCheckBox.isSelected());
				EditState.getInstance().setUnsavedChanges(true);
			}
		}
	}

	/**
	 * Renames the selected preset to the field's full text after every edit. Unsaved changes and
	 * the PRESET_RENAMED_FROM_PROPERTIES event follow only when renamePreset returns true.
	 */
	final void applyName()
	{
		// This check skips the write while onEvent is filling the field, so loading a preset never
		// renames it to the name it already has.
		if (EditState.getInstance().isUpdatesEnabled())
		{
			TranslatorSelection o = TranslatorSelection.getInstance();
			if (o.hasPresetSelected())
			{
				if (PresetJNI.renamePreset(o.presetIndex, nameField.getText()))
				{	
					EditState.getInstance().setUnsavedChanges(true);
					EditState.getInstance().fireEvent(UpdateEvent.PRESET_RENAMED_FROM_PROPERTIES);
				}
			}
		}
	}
	
	final void applyComments()
	{
		if (EditState.getInstance().isUpdatesEnabled())
		{
			TranslatorSelection o = TranslatorSelection.getInstance();
			if (o.hasPresetSelected())
			{
				// Only the trimmed text is stored, while the area keeps the text as typed. For
				// example, "  note \n" is saved as "note".
				PresetJNI.setComments(o.presetIndex, commentsArea.getText().trim());
				EditState.getInstance().setUnsavedChanges(true);
			}
		}
	}
	
	@Override
	public final void onEvent(UpdateEvent e)
	{
		// PRESET_STATE_CHANGED refreshes the checkboxes and only those text widgets that do not
		// have focus, so text being typed is left alone. The other three events overwrite both
		// texts.
		if (e==UpdateEvent.PRESET_SELECTED || e==UpdateEvent.PRESET_RENAMED_FROM_LIST || e==UpdateEvent.EDITPANEL_CHANGED || e==UpdateEvent.PRESET_STATE_CHANGED)
		{
			EditState o = EditState.getInstance();
			if (o.currentPanel==PanelKind.PRESET)
			{
				boolean updateAll = !(e==UpdateEvent.PRESET_STATE_CHANGED);
				// setUpdatesEnabled(false) switches write-back off while the fields are
				// filled from the model, and the finally block turns it back on even if a JNI call
				// throws.
				EditState.getInstance().setUpdatesEnabled(false);
				try
				{
					TranslatorSelection selection = TranslatorSelection.getInstance();
					if (selection.hasPresetSelected())
					{
						if (updateAll || !nameField.isFocusOwner())
							ComponentUtils.setTextPreservingCaret(nameField, PresetJNI.getPresetName(selection.presetIndex));
						if (updateAll || !commentsArea.isFocusOwner())
							ComponentUtils.setTextPreservingCaret(commentsArea, PresetJNI.getComments(selection.presetIndex));
						activeCheckBox.setSelected(PresetJNI.isPresetActive(selection.presetIndex));
						ignoreCheckBox.setSelected(PresetJNI.isAlwaysActive(selection.presetIndex));
					}
					// With no preset selected, the section is hidden and all four widgets are
					// disabled.
					section.setVisible(selection.hasPresetSelected());
					boolean presetSelected = TranslatorSelection.getInstance().hasPresetSelected();
					activeCheckBox.setEnabled(presetSelected);
					ignoreCheckBox.setEnabled(presetSelected);
					nameField.setEnabled(presetSelected);
					commentsArea.setEnabled(presetSelected);
					// The clearing happens while updates are disabled, so applyName and
					// applyComments do not write empty text to the model.
					if (!presetSelected)
					{
						nameField.setText("");
						commentsArea.setText("");
					}
				} finally
				{
					EditState.getInstance().setUpdatesEnabled(true);
				}
			}
		}
	}
}
