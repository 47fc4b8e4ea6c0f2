/*
 * Edits a log rule for the current rule line through one text field. Each document change calls
 * apply, which writes the field's text to the native layer, reloads the line, refreshes the owner
 * and flags unsaved changes, unless updates are disabled or no translator is selected. loadRule
 * and refresh also set the text, which fires document events and so reaches apply too.
 */
package unnamed;

import com.selrimex.mt.jni.MTHighLevel;
import com.selrimex.mt.swing.TranslatorSelection;
import com.selrimex.mt.swing.optionsPanel.rules.Rule;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JTextField;

@SuppressWarnings("serial")
public final class LogRulePanel extends BaseRulePanel implements
		ActionListener {

	private JTextField logField;

	public LogRulePanel(RulesWizardPanel rulesWizardPanel) {
		super(rulesWizardPanel);
		initPanel();
	}

	@Override
	public final void buildContent() {
		final JLabel logLabel = new JLabel("Log");
		ComponentUtils.setFontSize(logLabel, 1);
		add(logLabel);
		// The field is recreated on every buildContent, unlike the lazily created boxes of the
		// other panels. apply, loadRule and refresh need buildContent to have run first, because
		// logField is null until then.
		logField = new JTextField();
		logField.setEditable(true);
		logField.setMinimumSize(new Dimension(0, 0));
		logField.getDocument().addDocumentListener(
				new LogDocumentListener2(this));
		add(logField, "variable");
		ComponentUtils.setHeight(logField, 21);
		add(new CollapsibleLabel(
				"The log rule will print the text to the log window. You can embed variables with % notation, e.g. %ga% to print the value of the variable ga."));
	}

	@Override
	final void apply(boolean newvalue) {
		if (EditState.getInstance().isUpdatesEnabled()) {
			final TranslatorSelection sel = TranslatorSelection.getInstance();
			if (sel.isTranslatorSelected()) {
				final int stepmathIndex = getStepIndex();
				String text = logField.getText();
				if (text == null)
					text = "";
				MTHighLevel.setRuleLog(sel.presetIndex, sel.translatorIndex,
						stepmathIndex, text);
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
		// setText replaces existing text as a removal followed by an insertion, so apply can run
		// twice here; the edit-state check decides whether either of those calls writes anything.
		logField.setText(rule.getLabel());
	}

	@Override
	public final void refresh() {
		// Clearing the field fires a removeUpdate when text was present, which also routes through
		// apply.
		logField.setText("");
	}
}
