/*
 * Edits one simple MIDI action, either an input trigger or an output, for whichever SimpleType is
 * chosen. showAction sets which rows are visible and fills them from an existing action. It raises
 * `updating` while it does this, so the change events it causes are ignored. Later edits in the
 * check boxes, radio buttons and combo boxes reach actionPerformed, which calls commitAction.
 * commitAction reads every field, checks ranges, packs the option bits into one flags int and
 * builds the action for the selected preset and translator. Errors are gathered into errorText and
 * shown through the callback's header. When there are none, the header is cleared and the project
 * is marked as having unsaved changes.
 */
package unnamed;

import com.selrimex.mt.jni.TTransMidiAction;
import com.selrimex.mt.jni.TTransMidiAction.SimpleType;
import com.selrimex.mt.jni.VarOrNumber;
import com.selrimex.mt.swing.Constants;
import com.selrimex.mt.swing.TranslatorSelection;
import com.selrimex.mt.swing.lookAndFeel.UpdatingComboboxUI;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public final class SimpleMidiActionPanel extends JPanel implements ActionListener {
	private CollapsibleLabel description;
	private CollapsibleHeader channelRow;
	private VarOrNumberEditPanel channelField;
	private CollapsibleHeader nrpnRow;
	private JPanel nrpnPanel;
	private JComboBox paramMsbBox;
	private JComboBox paramLsbBox;

	private VarOrNumberEditPanel value1Field;
	private VarOrNumberEditPanel value2Field;
	private CollapsibleHeader value1Row;
	private CollapsibleHeader value2Row;


	/**
	 * True when the panel edits an input trigger. Only then can the "trigger on any" and "set
	 * variable" flag bits be set by showAction.
	 */
	private boolean isInput;
	/**
	 * The type last shown or committed. actionPerformed commits again with this type, so
	 * showAction must run before the first user edit.
	 */
	private SimpleType simpleType;
	/**
	 * The action returned by the last commit. It is passed back into createSimpleMIDIAction on the
	 * next commit, and it becomes null when no translator is selected.
	 */
	private TTransMidiAction action;
	private AbstractTranslatorPanel callback;
	/**
	 * Builds the rows in a fixed order: description, channel, NRPN parameter, MPE choice, value 1,
	 * value 2 and HUI choice. `updating` starts at 1 through its initializer, so events fired
	 * while the rows are being built never commit.
	 */
	public SimpleMidiActionPanel(final boolean input, AbstractTranslatorPanel callback) {
		super(new ColumnLayout2(3, true, true));

		try {

			simpleType = SimpleType.NoteOn;
			this.callback = callback;
			this.isInput = input;

			description = new CollapsibleLabel();
			this.add(description);

			{
				channelField = new VarOrNumberEditPanel(this);
				channelRow = createRow(this, channelField, "Channel:", input ? PreferenceKeys.keyMIDIInActionChannelExpanded : PreferenceKeys.keyMIDIOutActionChannelExpanded);
				// Sixteen entries, from "0 - Channel 1" to "15 - Channel 16". The item's leading
				// number matches the 0..15 range given to configure below.
				String[] data = new String[16];
				for (int i = 0; i < 16; i++) {
					data[i] = (i) + " - Channel " + (i + 1);
				}
				DefaultComboBoxModel channelsModel = new DefaultComboBoxModel<>(data);
				// Channel uses this list as its model, has neither pitch-bend nor unlimited
				// options, and accepts 0 to 15.
				channelField.configure("channel", "Select the MIDI channel.", channelsModel, input, false, false, 0, 15);


				indent(channelField);
				this.add(channelField);


				nrpnPanel = PanelUtil.createPanelWithGap(3);

				nrpnRow = createRow(this, nrpnPanel, "NRPN Parameter:", input ? PreferenceKeys.keyMIDIInActionNRPNExpanded : PreferenceKeys.keyMIDIOutActionNRPNExpanded);
				JPanel msbPanel = PanelUtil.createSpacedPanel(3, true, true);
				JLabel paramLabel = createLabel(msbPanel, "Parameter MSB:", false);
				paramMsbBox = createComboBox(msbPanel, true, true, "0", false);
				createLabel(msbPanel, "0..127", false);
				indent(msbPanel);
				nrpnPanel.add(msbPanel);

				JLabel lsbLabel;
				{
					JPanel lsbPanel = PanelUtil.createSpacedPanel(3, true, true);
					lsbLabel = createLabel(lsbPanel, "Parameter LSB:", false);
					paramLsbBox = createComboBox(lsbPanel, true, true, "0", false);
					createLabel(lsbPanel, "0..127", false);
					indent(lsbPanel);
					nrpnPanel.add(lsbPanel);
				}
				this.add(nrpnPanel);
				// Both parameter labels get the MSB label's preferred width plus 3 pixels, so the
				// two combo boxes start at the same x position.
				Dimension labelMinSize = paramLabel.getPreferredSize();
				labelMinSize.width += 3;
				paramLabel.setMinimumSize(labelMinSize);
				lsbLabel.setMinimumSize(labelMinSize);

				mpePanel = new RadioPairPanelAlt(this);
				add(mpePanel);


				{

					value1Field = new VarOrNumberEditPanel(this);
					value1Row = createRow(this, value1Field, "Value 1", input ? PreferenceKeys.keyMIDIInActionValue1Expanded : PreferenceKeys.keyMIDIOutActionValue1Expanded);
					// These starting values of 60 and 127 match the defaults that showAction
					// applies when it is given no action.
					value1Field.valueCombo.setSelectedItem("60");

					indent(value1Field);

					this.add(value1Field);
				}
				{
					value2Field = new VarOrNumberEditPanel(this);

					value2Row = createRow(this, value2Field, "Value 2", input ? PreferenceKeys.keyMIDIInActionValue2Expanded : PreferenceKeys.keyMIDIOutActionValue2Expanded);
					value2Field.valueCombo.setSelectedItem("127");

					indent(value2Field);
					this.add(value2Field);
				}
				huiPanel = new RadioPairPanel(this);
				add(huiPanel);
			}
		} finally {
			// This runs even if building fails. It sets the counter to exactly 0 instead of
			// decrementing it, which enables commits from here on.
			updating = 0;
		}

	}


	/**
	 * The header toggles the given content. Its trailing summary label is bold and one point
	 * smaller than the header font, and its expansion state is tied to the preference key. The
	 * panel listens to the header, but actionPerformed returns early for header events, so
	 * expanding or collapsing never commits.
	 */
	private CollapsibleHeader createRow(JComponent p, JComponent content, String text, PreferenceKeys listener) {
		CollapsibleHeader row;
		row = new CollapsibleHeader(content, text, 1, true);
		Font f = row.getFont();
		row.getTrailingLabel().setFont(f.deriveFont(Font.BOLD, f.getSize() - 1));
		row.setLabelForced(true);
		row.setExpansionListener(listener);
		ComponentUtils.setHeight(row, 21);
		row.addActionListener(this);
		if (p != null) p.add(row);
		return row;
	}


	/**
	 * Shifts the component 20 pixels to the right with an empty left border, so it sits under its
	 * header.
	 */
	private void indent(JComponent component) {
		component.setBorder(BorderFactory.createEmptyBorder(0, 20, 0, 0));
	}


	/**
	 * Adds the label to p only when p is not null, so the caller may place it itself.
	 */
	final JLabel createLabel(JComponent p, String text, boolean aligned) {
		JLabel label = new JLabel(text);
		if (p != null) {
			p.add(label);
		}
		return label;
	}


	/**
	 * The check box height is fixed at 21 through its minimum and maximum sizes, while its width
	 * may grow. Its clicks reach actionPerformed, which refreshes the enabled states and then
	 * commits.
	 */
	final JCheckBox createCheckBox(JComponent p, String text) {
		JCheckBox checkBox;
		checkBox = new JCheckBox(text);
		checkBox.setMinimumSize(new Dimension(1, 21));
		checkBox.setMaximumSize(new Dimension(Integer.MAX_VALUE, 21));
		checkBox.addActionListener(this);
		if (p != null) p.add(checkBox);
		return checkBox;
	}


	/**
	 * g must not be null, since the button is added to it before anything else.
	 */
	final JRadioButton createRadioButton(JComponent p, String text, ButtonGroup g) {
		JRadioButton radioButton;
		radioButton = new JRadioButton(text);
		radioButton.setMaximumSize(new Dimension(Integer.MAX_VALUE, 21));
		g.add(radioButton);
		radioButton.addActionListener(this);
		if (p != null) p.add(radioButton);
		return radioButton;
	}

	/**
	 * Builds a combo box that uses this panel as its listener and has no explicit model.
	 */
	public final JComboBox createComboBox(JComponent p, boolean variableWidth, final boolean editable, final Object value, boolean vars) {
		return buildComboBox(p, this, variableWidth, editable, value, vars, null);
	}


	/**
	 * The model is picked by precedence: a variable-name list when vars is set, otherwise the
	 * given model, otherwise an empty model. A given value is selected directly when the box is
	 * editable or has a model. Otherwise it is added as the only item and then selected. For
	 * example, createComboBox(msbPanel, true, true, "0", false) is editable, so "0" is selected as
	 * typed text.
	 */
	static JComboBox buildComboBox(JComponent p, ActionListener listener, boolean variableWidth, final boolean editable, final Object value, boolean vars, ComboBoxModel model) {
		JComboBox combo;

		if (vars) combo = new JComboBox<>(new VariableNameListModel());
		else if (model != null) combo = new JComboBox<>(model);
		else combo = new JComboBox<>();

		combo.setEditable(editable);
		if (editable) {
			combo.setUI(new UpdatingComboboxUI());
		}
		if (value != null) {
			if (editable || vars || model != null) {
				combo.setSelectedItem(value);
			} else {
				// in non-editable, non-variable case...
				combo.addItem(value);
				combo.setSelectedIndex(0);
			}
		}
		combo.setMinimumSize(new Dimension(1, 21));

		combo.setMaximumSize(new Dimension(60, 21));

		if (listener != null) {
			combo.addActionListener(listener);
		}
		combo.setMaximumRowCount(20);

		if (p != null) {
			// With variable width, the preferred width of 1 plus the "variable" constraint let the
			// layout stretch the box. Otherwise the natural width is kept and the height forced to
			// 21.
			if (variableWidth) {
				combo.setPreferredSize(new Dimension(1, 21));
				p.add(combo, "variable");
			} else {
				combo.setPreferredSize(new Dimension((int) combo.getPreferredSize().getWidth(), 21));
				p.add(combo);
			}
		} else combo.setPreferredSize(new Dimension((int) combo.getPreferredSize().getWidth(), 21));
		return combo;
	}


	/**
	 * Non-zero while the UI is being built or updated, so action events are ignored.
	 */
	volatile int updating = 1;

	/**
	 * Upper-cases only the first character: "channel" gives "Channel", "x" gives "X" and "" gives
	 * "".
	 */
	private String capitalize(String x) {
		if (x.length() <= 1) return x.toUpperCase();
		return x.substring(0, 1).toUpperCase() + x.substring(1);
	}

	private RadioPairPanel huiPanel;
	private RadioPairPanelAlt mpePanel;


	/**
	 * Raises `updating` so that selections made here do not commit. Flag bits read from the
	 * action: 1 and 2 for channel trigger-any and set-variable, 4 and 8 for value 1, 0x10 and 0x20
	 * for value 2, and 0x100 marking a pitch bend that is not bipolar. With a null action, flags
	 * are 0 and the defaults are channel 0, value 1 = 60 and value 2 = 127.
	 */
	public final void showAction(final TTransMidiAction a, SimpleType t) {
		updating++;
		try {
			simpleType = t;
			if (t.description.length() > 0) {
				description.setText(t.description);
				description.setVisible(true);
			} else description.setVisible(false);
			int flags = a == null ? 0 : a.getSimpleFlags();

			// channel
			boolean channelVisible = t.channelMessage && (!t.equals(SimpleType.MPE));
			channelRow.setVisible(channelVisible);
			if (channelVisible) {
				// Outputs never get these options, because both checks require isInput.
				boolean channelAllowTriggerAny = (isInput) && (0 != (flags & 1));
				boolean channelAllowSetVar = (isInput) && (0 != (flags & 2));
				channelField.applyValue(
					(a == null) ? new VarOrNumber(false, 0) : a.getSimpleChannel(),
					channelAllowTriggerAny, channelAllowSetVar, false, (!channelAllowSetVar || a == null) ? null : a.getSimpleChannelSetVar());
			}

			// NRPN parameter
			boolean nrpnVisible = t.isRPNorNRPN();

			nrpnRow.setVisible(nrpnVisible);
			if (nrpnVisible) {
				nrpnRow.setText(t.rpn ? "RPN Parameter:" : "NRPN Parameter:");
				if (a != null) {
					paramMsbBox.setSelectedItem(a.getSimpleParamMSB());
					paramLsbBox.setSelectedItem(a.getSimpleParamLSB());
				}
			}

			mpePanel.setVisible(t.equals(SimpleType.MPE));
			if (t.equals(SimpleType.MPE)) {
				// For MPE the channel value is passed to the MPE row instead of the channel row,
				// which stays hidden.
				mpePanel.setRPN50ZoneChannel(a == null ? new VarOrNumber(false, 0) : a.getSimpleChannel());
			}

			// first param
			boolean value1Visible = t.hasFirstParam && (!t.equals(SimpleType.HUI));

			value1Row.setVisible(value1Visible);
			if (value1Visible) {
				boolean value1AllowUnlimit = false;
				boolean value1Pitchbend = false;
				boolean bipolar = false;
				int min = 0;
				int max = 127;
				MidiNoteComboModel value1Model = null;
				boolean value1AllowTriggerAny = (isInput) && (0 != (flags & 4));
				boolean value1AllowSetVar = (isInput) && (0 != (flags & 8));
				// Types not listed keep the range 0..127. Note-based types use a note-name model
				// and allow the unlimited option. The MPE case has no break, so it falls into
				// default, which only breaks.
				switch (t) {
					case NoteOn:
						value1Model = new MidiNoteComboModel();
						value1AllowUnlimit = true;
						min = 0;
						max = 127;
						break;
					case NoteOff:
						value1Model = new MidiNoteComboModel();
						value1AllowUnlimit = true;
						min = 0;
						max = 127;
						break;
					case PolyphonicKeyPressure:
						value1Model = new MidiNoteComboModel();
						value1AllowUnlimit = true;
						min = 0;
						max = 127;
						break;
					case ControlChange14:
						min = 0;
						max = 31;
						break;
					case BankChange:
						min = 0;
						max = 16383;
						break;
					case NRPN14:
						min = 0;
						max = 16383;
						break;
					case RPN14:
						min = 0;
						max = 16383;
						break;
					case MTC_QuarterFrame:
						min = 0;
						max = 7;
						break;
					case SongPositionPointer:
						min = 0;
						max = 16383;
						break;
					case MPE:
						min = 0;
						max = 15;
						value1Model = new ZoneChannelComboModel();
					default:
						break;
				}
				// Bipolar display is on unless bit 0x100 is set. For example, flags 0x104 give
				// bipolar false, and flags 0x4 give bipolar true.
				if (t == SimpleType.PitchBend) {
					value1Pitchbend = true;
					bipolar = 0 == (flags & 0x100);
				}
				value1Row.setText(capitalize(t.firstParamName) + ":");
				value1Field.configure(t.firstParamName, t.firstParamDescription, value1Model, isInput, value1Pitchbend, value1AllowUnlimit, min, max);

				value1Field.applyValue(
					(a == null) ? new VarOrNumber(false, 60) : a.getSimpleValue1(),
					value1AllowTriggerAny, value1AllowSetVar, bipolar, (!value1AllowSetVar || a == null) ? null : a.getSimpleValue1SetVar());
			}

			// second param
			boolean value2Visible = t.hasSecondParam;

			value2Row.setVisible(value2Visible);
			if (value2Visible) {
				int min = 0;
				int max = 127;
				boolean value2AllowTriggerAny = (isInput) && (0 != (flags & 0x10));
				boolean value2AllowSetVar = (isInput) && (0 != (flags & 0x20));
				// NoteOn's second value starts at 1 rather than 0. ControlChange14 widens it to
				// 0..16383, and MTC_QuarterFrame allows 0..15.
				switch (t) {
					case NoteOn:
						min = 1;
						max = 127;
						break;
					case NoteOff:
						min = 0;
						max = 127;
						break;
					case ControlChange14:
						min = 0;
						max = 16383;
						break;
					case MTC_QuarterFrame:
						min = 0;
						max = 15;
						break;
					default:
						break;
				}
				value2Row.setText(capitalize(t.secondParamName) + ":");
				value2Field.configure(t.secondParamName, t.secondParamDescription, null, isInput, false, false, min, max);

				value2Field.applyValue(
					(a == null) ? new VarOrNumber(false, 127) : a.getSimpleValue2(),
					value2AllowTriggerAny, value2AllowSetVar, false, (!value2AllowSetVar || a == null) ? null : a.getSimpleValue2SetVar());
			}

			// HUI has no value-1 row; its radio pair stores value 1 instead.
			huiPanel.setVisible(t.equals(SimpleType.HUI));
			if (t.equals(SimpleType.HUI)) {
				huiPanel.setHUIPing(a == null ? new VarOrNumber(false, 0) : a.getSimpleValue1());
			}
			refreshSummary();

		} finally {
			this.updating--;
		}

	}


	/**
	 * Writes the summary that each header shows beside its title. An empty or missing selection
	 * reads "(none)", so for example the NRPN header shows "Parameter MSB=(none) LSB=5".
	 */
	private void refreshSummary() {
		channelRow.setTrailingText(channelField.toString());

		Object msbItem;
		if ((msbItem = paramMsbBox.getSelectedItem()) == null || (msbItem.toString().length() == 0)) msbItem = "(none)";
		Object lsbItem;
		if ((lsbItem = paramLsbBox.getSelectedItem()) == null || (lsbItem.toString().length() == 0)) lsbItem = "(none)";

		nrpnRow.setTrailingText("Parameter MSB=" + msbItem + " LSB=" + lsbItem);

		value1Row.setTrailingText(value1Field.toString());
		value2Row.setTrailingText(value2Field.toString());
	}


	/**
	 * Reset to null at the start of each commit and built up by appendError. A non-empty value
	 * after validation decides whether the header shows an error.
	 */
	private String errorText;


	/**
	 * Joins messages into sentences. "A" then "B" gives "A. B", and "A." then "B" also gives "A.
	 * B" because no second period is added.
	 */
	public final void appendError(String s) {
		if ((errorText == null) || (errorText.length() == 0)) errorText = s;
		else if (!errorText.endsWith(".")) {
			errorText += ". " + s;
		} else {
			errorText += " " + s;
		}
	}


	/**
	 * Only literal numbers are checked, inclusively against the field's minValue and maxValue.
	 * Fields set to trigger on any value, and variables, pass unchecked. For example, channel 16
	 * against 0..15 appends "Channel is out of range."
	 */
	private void checkRange(VarOrNumberEditPanel f, VarOrNumber t) {
		if (f == null || t == null) return;
		if (f.isTriggerAny()) return;
		if (t.isNumber()) {
			// is a number
			int value = t.getNumber();
			if ((value >= f.minValue) && (value <= f.maxValue)) return;
			// thevalue is a number but outside the range
			appendError(capitalize(f.variableName) + " is out of range.");
		} else {
			// is a variable
			// TODO we could check if the variable is in the valid range.
		}
	}


	/**
	 * Returns the previous action unchanged while updates are disabled, and null when no
	 * translator is selected. Otherwise the action is rebuilt even when validation errors were
	 * found. The errors only decide whether the header shows them or the unsaved-changes flag is
	 * set.
	 */
	public final TTransMidiAction commitAction(final SimpleType type) {
		if (!EditState.getInstance().isUpdatesEnabled()) return action;
		Constants.logDebug(getClass(), "Commit simple MIDI action");
		TranslatorSelection ts;
		if ((ts = TranslatorSelection.getInstance()).isTranslatorSelected()) {

			simpleType = type;
			errorText = null;


			int flags = 0;
			VarOrNumber myChannelValue = null;

			// CHANNEL
			String channelSetVariableName = null;
			// MPE takes its channel from the radio pair: 15 when the second button is selected,
			// else 0. The channel flag bits stay clear in this case.
			if (type == SimpleType.MPE) {
				myChannelValue = mpePanel.secondRadio != null && mpePanel.secondRadio.isSelected() ? new VarOrNumber(false, 15) : new VarOrNumber(false, 0);
			} else {
				myChannelValue = channelField.buildValue();
				//flags
				flags |= channelField.isTriggerAny() ? 1 : 0;
				flags |= channelField.setVarCheck.isSelected() ? 2 : 0;
				if (simpleType.channelMessage) {
					checkRange(channelField, myChannelValue);
					channelSetVariableName = channelField.getSetVariableName();
					// if setVarCheck is checked but no var name, show warning
					if ((channelField.setVarCheck.isSelected()) && ((channelSetVariableName == null) || (channelSetVariableName.length() == 0))) {
						appendError("You need to enter a variable to be set for channel.");
					}
				}
			}
			// NRPN PARAMETER
			int paramMSBValue = 0;
			int paramLSBValue = 0;
			// MSB and LSB are read only while the NRPN content is visible; otherwise both are sent
			// as 0. An IllegalArgumentException, which includes NumberFormatException, becomes a
			// single error. An MSB parsed before the failure keeps its value.
			if (nrpnPanel.isVisible()) {
				try {
					Object item;
					if ((item = paramMsbBox.getSelectedItem()) != null) {
						paramMSBValue = VarOrNumber.parseNumber(item.toString());
						if ((paramMSBValue < 0) || (paramMSBValue > 127)) {
							appendError("Parameter MSB is out of range.");
						}
					}
					if ((item = paramLsbBox.getSelectedItem()) != null) {
						paramLSBValue = VarOrNumber.parseNumber(item.toString());
						if ((paramLSBValue < 0) || (paramLSBValue > 127)) {
							appendError("Parameter LSB is out of range.");
						}
					}
				} catch (IllegalArgumentException ex) {
					appendError("Enter valid numbers for parameter MSB and LSB.");
				}
			}
			// VALUE1
			String value1SetVariableName = null;
			VarOrNumber myValue1Value = null;
			// HUI maps the radio pair to value 1: 1 for the second button, else 0. Bits 4, 8 and
			// 256 are not set for HUI.
			if (simpleType.equals(SimpleType.HUI)) {
				myValue1Value = huiPanel.secondRadio != null && huiPanel.secondRadio.isSelected() ? new VarOrNumber(false, 1) : new VarOrNumber(false, 0);
			} else {
				myValue1Value = value1Field.buildValue();

				//flags
				flags |= value1Field.isTriggerAny() ? 4 : 0;
				flags |= value1Field.setVarCheck.isSelected() ? 8 : 0;
				// Bit 256 (0x100) is the same bit that showAction reads back to decide the bipolar
				// check.
				flags |= ((value1Field.pitchBend && (!value1Field.bipolarCheck.isSelected())) ? 256 : 0);

				if (simpleType.hasFirstParam) {
					checkRange(value1Field, myValue1Value);
					value1SetVariableName = value1Field.getSetVariableName();
					// if setVarCheck is checked but no var name, show warning
					if ((value1Field.setVarCheck.isSelected()) && ((value1SetVariableName == null) || (value1SetVariableName.length() == 0))) {
						appendError("You need to enter a variable to be set for " + value1Field.variableName);
					}
				}
			}
			// VALUE2
			VarOrNumber myValue2Value = value2Field.buildValue();
			//flags
			flags |= value2Field.isTriggerAny() ? 16 : 0;
			// The value-2 bits 16 and 32 are taken from the field even for types without a second
			// parameter. Only the range and variable-name checks depend on hasSecondParam.
			flags |= value2Field.setVarCheck.isSelected() ? 32 : 0;

			String value2SetVariableName = null;
			if (simpleType.hasSecondParam) {
				checkRange(value2Field, myValue2Value);
				value2SetVariableName = value2Field.getSetVariableName();
				// if setVarCheck is checked but no var name, show warning
				if ((value2Field.setVarCheck.isSelected()) && ((value2SetVariableName == null) || (value2SetVariableName.length() == 0))) {
					appendError("You need to enter a variable to be set for " + value2Field.variableName);
				}
			}
			// The previous action is passed in along with every field value, flag and set-variable
			// name. This call happens whether or not errors were collected.
			action = TTransMidiAction.createSimpleMIDIAction(action, ts.presetIndex, ts.translatorIndex, isInput, simpleType,
				myChannelValue,
				myValue1Value, myValue2Value, paramMSBValue, paramLSBValue, flags, channelSetVariableName, value1SetVariableName, value2SetVariableName);
			if (errorText != null && errorText.length() > 0) {
				callback.updateHeaderText(errorText);
			} else {
				callback.clear();
				EditState es;
				(es = EditState.getInstance()).setUnsavedChanges(true);
			}
			refreshSummary();
		} else action = null;

		return action;
	}


	/**
	 * Store the new MIDI action after a child component changed.
	 *
	 * @param event Event sent from child GUI component.
	 */
	@Override
	public final void actionPerformed(final java.awt.event.ActionEvent event) {
		// Ignores events while building or showing. Header toggles only expand or collapse. Check
		// boxes and radio buttons can change which inputs are enabled, so the enabled states are
		// refreshed before committing.
		if (updating != 0) return;
		Object src;
		if ((src = event.getSource()) instanceof CollapsibleHeader) return;
		if ((src instanceof JCheckBox) || (src instanceof JRadioButton)) refreshFields();

		commitAction(simpleType);
		EditState.getInstance().refreshProjectView();
	}


	/**
	 * Lets each value field recompute which of its controls are enabled after an option changed.
	 */
	public final void refreshFields() {
		channelField.updateEnabledStates();
		value1Field.updateEnabledStates();
		value2Field.updateEnabledStates();

	}

}
