/*
 * Edits a label rule, the named destination that jumps point at. The editable combo box offers the
 * existing target names read from the native layer, and the panel listens to the box itself, so
 * each action calls apply. apply writes the chosen name as the label rule for the current line,
 * then reloads that line, refreshes the owner and flags unsaved changes. Nothing is written while
 * updates are disabled, while the conditional flag is set, or when no translator is selected.
 */
package unnamed;

import com.selrimex.mt.jni.MTHighLevel;
import com.selrimex.mt.swing.TranslatorSelection;
import com.selrimex.mt.swing.lookAndFeel.UpdatingComboboxUI;
import com.selrimex.mt.swing.optionsPanel.rules.Rule;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

@SuppressWarnings("serial")
public final class LabelRulePanel extends BaseRulePanel implements
		ActionListener {

	private JLabel titleLabel;

	private JLabel nameLabel;

	private JLabel hintLabel;

	private JComboBox labelNameBox;

	public LabelRulePanel(RulesWizardPanel rulesWizardPanel) {
		super(rulesWizardPanel);
		initPanel();
	}

	@Override
	public final void buildContent() {
		if (titleLabel == null) {
			titleLabel = new JLabel("Label");
			ComponentUtils.setFontSize(titleLabel, 1);
		}
		add(titleLabel);
		final JPanel labelRow = PanelUtil.createSpacedPanel(3, true, false);
		if (nameLabel == null) {
			nameLabel = new JLabel("Name:");
			ComponentUtils.makeBold(nameLabel);
		}
		labelRow.add(nameLabel);
		getLabelNameBox().setMinimumSize(new Dimension(0, 0));
		labelRow.add(getLabelNameBox(), "variable");
		ComponentUtils.setHeight(labelRow, 21);
		getLabelNameBox().setMaximumSize(new Dimension(300, 0));
		getLabelNameBox().addActionListener(this);
		labelRow.setAlignmentX(0);
		add(labelRow);
		if (hintLabel == null)
			hintLabel = new CollapsibleLabel(
					"Labels are destinations of jumps. They are identified by the name.");
		add(hintLabel);
	}

	@Override
	final void apply(boolean newvalue) {
		// Unlike the go-to panel there is no conditional form here: with the conditional flag set,
		// the call does nothing.
		if (EditState.getInstance().isUpdatesEnabled() && !this.conditional) {
			final TranslatorSelection sel = TranslatorSelection.getInstance();
			if (sel.isTranslatorSelected()) {
				final int stepMathIndex = getStepIndex();
				// Text typed into the editable box is accepted as the label name; a null selection
				// becomes the empty string before the native call.
				String labelName = (String) getLabelNameBox().getSelectedItem();
				if (labelName == null)
					labelName = "";
				MTHighLevel.setRuleLabel(sel.presetIndex, sel.translatorIndex,
						stepMathIndex, labelName);
				commitStep();
				refresh2();
				EditState.getInstance().setUnsavedChanges(true);
			}
		}
	}

	public final void actionPerformed(ActionEvent e) {
		apply(true);
	}

	@Override
	protected final void loadRule(Rule rule) {
		final TranslatorSelection sel = TranslatorSelection.getInstance();
		// Offers the same getGoTos names as the go-to panel. Selecting the rule's label below
		// fires an ActionEvent, so apply runs here too and writes only if updates are enabled.
		final String[] targets = MTHighLevel.getGoTos(sel.presetIndex,
				sel.translatorIndex);
		getLabelNameBox().removeAllItems();
		for (int i = 0; i < targets.length; i++) {
			getLabelNameBox().addItem(targets[i]);
		}
		getLabelNameBox().setSelectedItem(rule.getLabel());
	}

	@Override
	public final void refresh() {
		getLabelNameBox().removeAllItems();
	}

	/**
	 * Created lazily so all callers share one box; editable so that a new label name can be typed.
	 */
	private JComboBox getLabelNameBox() {
		if (labelNameBox == null) {
			labelNameBox = new JComboBox();
			labelNameBox.setEditable(true);
			labelNameBox.setUI(new UpdatingComboboxUI());
			labelNameBox.setMaximumRowCount(20);
		}
		return labelNameBox;
	}

}
