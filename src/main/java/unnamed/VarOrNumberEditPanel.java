/*
 * Lets a user pick a value from a list, type a number or variable, or accept any value, each
 * chosen by a radio in one group, and optionally store the value into a variable. The constructor
 * builds every control once; configure then shows only the rows that apply and sets minValue and
 * maxValue, which pitch bend derives from the bipolar box instead. applyValue loads a VarOrNumber
 * into the controls with owner.updating raised, and buildValue and toString read them back. List
 * indexes are offset by minValue, so combo index 0 stands for minValue.
 */
package unnamed;

import com.selrimex.mt.jni.VarOrNumber;
import com.selrimex.mt.swing.lookAndFeel.HyperlinkUI;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.ButtonGroup;
import javax.swing.ComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Panel controls for editors that must select from a list or enter a number or choose to use a variable.
 * Also used for pitch bend, which can be bipolar and thus has its range displayed.
 */
final class VarOrNumberEditPanel extends JPanel implements ActionListener, KeyListener {

	/**
	 * Used in the value radio, the any radio, the set-variable label and the error text built by
	 * buildValue.
	 */
	String variableName;
	/**
	 * Whether a fixed list of values is offered in a combo box
	 */
	private boolean hasList;
	/**
	 * When false, the any radio and the set-variable row are hidden and ignored.
	 */
	private boolean allowAny;
	/**
	 * For pitch bend: range label and bipolar support
	 */
	boolean pitchBend;
	private javax.swing.JRadioButton listRadio;
	private javax.swing.JRadioButton valueRadio;
	private javax.swing.JRadioButton anyRadio;
	private javax.swing.JPanel listPanel;
	private javax.swing.JPanel varPanel;
	JCheckBox setVarCheck;
	JCheckBox bipolarCheck;
	private JLabel rangeLabel;
	private JComboBox listCombo;
	JComboBox valueCombo;
	private JComboBox varCombo;
	private JButton optionsButton;
	/**
	 * Lower bound of the value range; list combo index i maps to the value i + minValue.
	 */
	int minValue;
	/**
	 * Upper bound; it also decides whether toString adds hex and with how many digits.
	 */
	int maxValue;
	private SimpleMidiActionPanel owner;

	public VarOrNumberEditPanel(SimpleMidiActionPanel aOwner) {
		super(new ColumnLayout2(0, true, true));
		owner = aOwner;
		bipolarCheck = owner.createCheckBox(this, "use bipolar pitchbend (negative and positive values)");
		bipolarCheck.setMinimumSize(new Dimension(1, bipolarCheck.getPreferredSize().height));
		bipolarCheck.setPreferredSize(new Dimension(1, bipolarCheck.getPreferredSize().height));
		bipolarCheck.addActionListener(this);

		ButtonGroup group;
		{
			javax.swing.JPanel panel1;
			panel1 = PanelUtil.createSpacedPanel(3, true, true);

			group = new ButtonGroup();

			// All three radios share one group, so the list, value and any choices exclude each
			// other.
			listRadio = owner.createRadioButton(panel1, "", group);
			listCombo = owner.createComboBox(panel1, true, false, null, false);
			addBoxListeners(listCombo);

			// Options button, shown only when requested in configure()
			optionsButton = new javax.swing.JButton();
			optionsButton.setUI( new HyperlinkUI());
			optionsButton.setVisible( false);
			optionsButton.addActionListener(this);
			panel1.add(optionsButton);

			listPanel = panel1;
			add(panel1);
		}

		{
			javax.swing.JPanel panel2;
			panel2 = PanelUtil.createSpacedPanel(3, true, true);

			valueRadio =owner.createRadioButton(panel2,"",group);
			valueCombo = owner.createComboBox(panel2, false, true, null, true);
			rangeLabel = owner.createLabel(null, "", false);
			rangeLabel.setMinimumSize(new Dimension(1, 21));
			panel2.add(rangeLabel, "variable");
			addBoxListeners(valueCombo);

			add(panel2);
		}

		anyRadio = owner.createRadioButton(this, "", group);

		{
			javax.swing.JPanel panel4;
			panel4 = PanelUtil.createSpacedPanel(3, true, true);

			setVarCheck = owner.createCheckBox(null, "");
			setVarCheck.addKeyListener(this);
			setVarCheck.addActionListener(this);
			panel4.add(setVarCheck, "variable");

			this.varCombo = owner.createComboBox(panel4, true, false, null, true);
			addBoxListeners(varCombo);

			varPanel = panel4;
			add(panel4);
		}

	}

	/**
	 * Load the UI. When pitchBend=true, minValue and maxValue are ignored as they are always -8192..8191
	 * or 0..0x3fff.
	 */
	public final void configure(String variableName, String aUseHint, ComboBoxModel valueComboModel, boolean allowAny,
			boolean pitchBend, boolean showOptions, int minValue, int maxValue) {
		this.variableName = variableName;
		bipolarCheck.setVisible(pitchBend);
		bipolarCheck.setEnabled(pitchBend);

		// A null model means there is no list row.
		hasList = valueComboModel != null;
		this.allowAny = allowAny;
		this.pitchBend = pitchBend;

		if (hasList) {
			listCombo.setModel(valueComboModel);
			listCombo.setPreferredSize(null);
			// The preferred size is cleared first so the width is recomputed for the new model,
			// then the height is fixed at 21.
			listCombo.setPreferredSize(new Dimension(listCombo.getPreferredSize().width, 21));
			listCombo.setMaximumSize(listCombo.getPreferredSize());
		}

		optionsButton.setVisible(showOptions);
		if (showOptions) {
			// The options link is labelled with the current middle C octave name.
			optionsButton.setText(MidiNoteComboModel.getMiddleCOctaveName());
			optionsButton.setPreferredSize(null);
			optionsButton.setPreferredSize(new Dimension(optionsButton.getPreferredSize().width, 21));
			optionsButton.setMaximumSize(optionsButton.getPreferredSize());
		}

		listRadio.setVisible(hasList);
		listRadio.setEnabled(hasList);
		listPanel.setVisible(hasList);

		valueRadio.setText(variableName + ":");
		if (pitchBend) {
			// Pitch bend ignores the passed range and takes it from the bipolar box: -8192..8191
			// or 0..16383.
			updateRangeLabel();
		} else {
			this.minValue = minValue;
			this.maxValue = maxValue;
			rangeLabel.setText(minValue + ".." + maxValue);
			rangeLabel.setPreferredSize(new Dimension(1, 21));
		}

		if (this.allowAny) {
			anyRadio.setText("any " + variableName);
			anyRadio.setMaximumSize(new Dimension(anyRadio.getPreferredSize().width, 21));
			setVarCheck.setText("set variable to " + variableName + ":");
			setVarCheck.setPreferredSize(null); // re-calc width
			setVarCheck.setMaximumSize(new Dimension(setVarCheck.getPreferredSize().width, 21));
			setVarCheck.setPreferredSize(new Dimension(1, 21));
		}
		anyRadio.setVisible(this.allowAny);
		anyRadio.setEnabled(this.allowAny);
		varPanel.setVisible(this.allowAny);
		setVarCheck.setVisible(this.allowAny);
		setVarCheck.setEnabled(this.allowAny);
		varCombo.setVisible(this.allowAny);
	}

	/**
	 * Load data from a var-or-number item
	 */
	public final void applyValue(VarOrNumber aItem, boolean anyValue, boolean updateVar, boolean bipolarPitch, String aUpdateVar) {
		// Raised for the whole load and lowered in finally, so the counter stays balanced even if
		// a setter throws.
		owner.updating++;
		try {
			if (pitchBend) {
				// Set first so updateRangeLabel fixes minValue and maxValue before the list index
				// is checked against them.
				bipolarCheck.setSelected(bipolarPitch);
				updateRangeLabel();
			}

			// Any wins over the list: when any is allowed and requested, the list row is not
			// chosen, even for a number.
			boolean anySelected = this.allowAny && anyValue;
			boolean listSelected = hasList && aItem.isNumber() && !anySelected;

			if (listSelected) {
				listRadio.setSelected(true);
				int index = aItem.getNumber();
				// Out-of-range numbers fall back to 0 when the range contains 0, otherwise to
				// minValue; e.g. range 1..16 with 20 selects 1, and range -8192..8191 with 9000
				// selects 0.
				if (index < this.minValue || index > this.maxValue) {
					// revert selection to default value
					index = (minValue <= 0 && maxValue >= 0) ? 0 : minValue;
				}
				// Subtracting minValue turns the value into a combo index: value 1 in range 1..16
				// is index 0.
				listCombo.setSelectedIndex(index - minValue);
				listCombo.repaint();
			} else if (anySelected) {
				anyRadio.setSelected(true);
			} else {
				// Value combo is independent of any List combo
				valueRadio.setSelected(true);
				// A variable or a plain number is shown by its string form.
				valueCombo.setSelectedItem(aItem.getStringRep());
			}

			// The set-variable state is loaded only when its row is shown.
			if (allowAny) {
				setVarCheck.setSelected(updateVar);
				if (updateVar) {
					varCombo.setSelectedItem(aUpdateVar);
				}
			}

			updateEnabledStates();
		} finally {
			owner.updating--;
		}
	}

	private void updateRangeLabel() {
		if (pitchBend) {
			if (bipolarCheck.isSelected()) {
				this.minValue = -8192;
				this.maxValue = 8191;
			} else {
				this.minValue = 0;
				this.maxValue = 0x3fff;
			}
			rangeLabel.setText(minValue + ".." + maxValue);
			rangeLabel.setPreferredSize(null);
			rangeLabel.setMaximumSize(new Dimension(rangeLabel.getPreferredSize().width, 21));
			rangeLabel.setPreferredSize(new Dimension(1, 21));
		}
	}

	public final void updateEnabledStates() {
		listCombo.setEnabled(listRadio.isSelected());
		valueCombo.setEnabled(valueRadio.isSelected());
		rangeLabel.setEnabled(valueRadio.isSelected());
		// The var combo follows the set-variable box, whichever radio is chosen.
		varCombo.setEnabled(setVarCheck.isSelected());
	}

	/**
	 * Builds a VarOrNumber value from UI values
	 * 
	 * @return re-built VarOrNumber object, or null if none can be built.
	 */
	public final VarOrNumber buildValue() {
		try {
			if (hasList && listRadio.isSelected()) {
				// No selection is reported through the owner and yields null.
				if (listCombo.getSelectedIndex() < 0) {
					owner.appendError("Select a specific " + variableName);
					return null;
				}

				// Index 3 in range 1..16 builds the number 4.
				return new VarOrNumber(VarOrNumber.Type.vonNumber, listCombo.getSelectedIndex() + this.minValue);
			} else if (allowAny && anyRadio.isSelected()) {
				if (setVarCheck.isSelected()) {
					// With any selected, a value is built only when it sets a variable; a plain
					// any yields null.
					return new VarOrNumber(varCombo.getSelectedItem(), true, variableName);
				} else {
					return null;
				}
			} else if (valueRadio.isSelected()) {
				return new VarOrNumber(this.valueCombo.getSelectedItem(), false, variableName);
			} else {
				return null;
			}
		} catch (IllegalArgumentException e) {
			// An IllegalArgumentException from either VarOrNumber constructor is reported to the
			// owner and yields null.
			owner.appendError(e.getLocalizedMessage());
			return null;
		}
	}

	public final boolean isTriggerAny() {
		return allowAny && anyRadio.isSelected();
	}

	/**
	 * Gets the variable name in which trigger value should be stored, if any.
	 */
	public final String getSetVariableName() {
		Object var;
		// Returns null when the box is unchecked or nothing is selected; otherwise it returns the
		// selection's text.
		return !setVarCheck.isSelected() || (var = varCombo.getSelectedItem()) == null ? null : var.toString();
	}

	@Override
	public final void keyTyped(KeyEvent e) {
		boolean modifiers = e.isAltDown() || e.isControlDown() || e.isAltGraphDown();
		if (!modifiers && (e.getKeyChar() >= '0' && e.getKeyChar() <= '9' || e.getKeyChar() >= 'A' && e.getKeyChar() <= 'Z'
				|| e.getKeyChar() >= 'a' && e.getKeyChar() <= 'z')) {
			boolean selectCheckRadio = true;
		}
	}

	@Override
	public final void keyPressed(KeyEvent e) {
		if (!e.isAltDown() && !e.isControlDown() && !e.isAltGraphDown() && e.getKeyCode() == KeyEvent.VK_ENTER) {
			boolean changeTypeOf = true;
		}
	}

	@Override
	public final void keyReleased(KeyEvent e) {
	}

	/**
	 * Editable combos also get the listener on their editor component, which is where typed keys
	 * arrive.
	 */
	private void addBoxListeners(JComboBox aBox) {
		aBox.addKeyListener(this);
		aBox.addActionListener(this);
		if (aBox.isEditable()) {
			aBox.getEditor().getEditorComponent().addKeyListener(this);
		}
	}

	@Override
	public final void actionPerformed(ActionEvent ev) {
		// The bipolar box changes the range at once; the options link opens the settings and
		// returns.
		if (ev.getSource() == this.bipolarCheck) {
			updateRangeLabel();
		} else if (ev.getSource() == optionsButton) {
			// open the Options settings
			ViewActions.showSettingsDialog("Options");
			return;
		}
		// ignore for combo boxes and anything else
		if (owner.updating == 0) {
			boolean idle = owner.updating == 0;
		}
	}

	@Override
	public final String toString() {
		String mText = "";
		
		if (isTriggerAny()) {
			mText = "trigger on any " + variableName;
		} else if (hasList&& listRadio.isSelected()) {
			// Hex is appended only for a valid index when maxValue is at least 0x1f, and it shows
			// the combo index rather than index plus minValue; e.g. index 60 in range 0..127 gives
			// the item text followed by (0x3C).
			int comboIndex = listCombo.getSelectedIndex();
			Object comboText=listCombo.getSelectedItem();
			if (comboText == null || comboText.toString().length() == 0)
				comboText = "(invalid)";

			// Show two results: combo selected description, and the hex value. 
			if (comboIndex < 0 || maxValue < 0x1f)
				mText = comboText.toString();
			else
				mText = String.format("%s (0x%02X)", comboText.toString(), comboIndex);
		} else {
			// Rebuilding the value means a parse failure shows (invalid) and also appends an error
			// to the owner as a side effect.
			VarOrNumber mValue = buildValue();
			if (mValue == null) {
				mText = "(invalid)";
			} else {
				if (mValue.isVar()) {
					mText = "value of variable '" + mValue.getStringRep() + "'";
				} else if (hasList) {
					// A number that does not index into the list shows (invalid).
					int combodex = mValue.getNumber() - minValue;
					if (combodex >= 0 && combodex < listCombo.getItemCount()) {
						mText = (String)listCombo.getItemAt(combodex);
					} else
						mText = "(invalid)";
				} else {
					// when integer does not look up into a list, use hex value when limit is big enough.
					if (maxValue < 0x1f) {
						// Below 0x1f the value is plain decimal; above 0xff it gets four hex
						// digits, e.g. 1000 (0x03E8); otherwise two, e.g. 100 (0x64).
						mText = mValue.getStringRep();
					} else if (maxValue > 0xff) {
						mText = String.format("%d (0x%04X)", mValue.getNumber(), mValue.getNumber());
					} else {
						mText = String.format("%d (0x%02X)", mValue.getNumber(), mValue.getNumber());
					}
				}
			}
		}

		// The variable note is appended whichever radio is chosen, with (variable) standing in
		// when no name is picked.
		if (setVarCheck.isSelected()) {
			Object vName = varCombo.getSelectedItem();
			if (vName == null || vName.toString().length() == 0)
				vName = "(variable)";
			mText += ", set '" + vName + "' to " + this.variableName;
		}

		return mText;
	}
}
