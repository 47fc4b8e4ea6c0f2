/*
 * Editor for the no-op action type: it shows an explanatory label and a button that replaces the
 * selected translator's current action with a none action. refresh shows the button only when the
 * translator already holds an action of another type. execute runs on a button press: it writes
 * the none action through MTHighLevel, marks unsaved changes, then refreshes itself and the owner
 * so the button disappears.
 */
package unnamed;

import com.selrimex.mt.jni.MTHighLevel;
import com.selrimex.mt.jni.TTransAction;
import com.selrimex.mt.jni.TTransNoneAction;
import com.selrimex.mt.jni.TTransType;
import com.selrimex.mt.jni.TranslatorJNI;
import com.selrimex.mt.swing.TranslatorSelection;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;

public final class NoneActionPanel extends TransTypeAction implements ActionListener {

	/** Remove existing action Button */
	private JButton removeButton;
	private JLabel infoLabel;

	public NoneActionPanel(final boolean stateChoice) {
		super(stateChoice);
	}

	@Override
	public final TTransType getTransType() {
		return TTransType.ttNone;
	}

	@Override
	public final void buildContent() {

		this.setLayout(new ColumnLayout2(3, true, false));

		// The label is created once and reused on later builds; its wording depends on
		// stateChoice.
		if (this.infoLabel == null) {
			if (this.stateChoice)
				this.infoLabel = new CollapsibleLabel(
						"This special Incoming Action does not do anything.");
			else
				this.infoLabel = new CollapsibleLabel(
						true,
						true,
						"This special Outgoing Action does not do anything in response of an Incoming Action. It can be used to stop processing of Translators (set the \"Stop processing\" flag) or to test Incoming Actions.");
		}
		this.add(this.infoLabel);

		this.getRemoveButton().setMaximumSize(this.getRemoveButton().getPreferredSize());
		this.add(this.getRemoveButton());

		// Callback: remove button
		this.getRemoveButton().addActionListener(this);
	}

	@Override
	public final void actionPerformed(final ActionEvent e) {
		this.execute();
	}

	@Override
	public final void execute() {
		final TranslatorSelection selection = TranslatorSelection.getInstance();
		if (selection.isTranslatorSelected()) {
			final String[] actions = TranslatorJNI.getTranslator(selection.presetIndex,
					selection.translatorIndex);
			// Only a translator for which getTranslator returns a non-empty array is changed; a
			// null or empty result leaves everything untouched.
			if ((actions != null) && (actions.length > 0)) {
				MTHighLevel.createNoneTranslation(selection.presetIndex, selection.translatorIndex,
						this.stateChoice);

				// inform the panels that the model has changed
				EditState.getInstance().setUnsavedChanges(true);

				// make that button disappear
				this.refresh();
				this.owner.refresh();
			}
		}
	}

	@Override
	public final void refresh() {
		boolean flag = false;
		final TranslatorSelection selection = TranslatorSelection.getInstance();
		if (selection.isTranslatorSelected()) {
			final String[] actions = TranslatorJNI.getTranslator(selection.presetIndex,
					selection.translatorIndex);
			if ((actions != null) && (actions.length > 0)) {
				// Any failure reading the action leaves flag false, which hides the button; a null
				// action, or one already of the none type, hides it too.
				try {
					final TTransAction action = TranslatorJNI.getActionInstance(selection.presetIndex,
							selection.translatorIndex, this.stateChoice);
					if (action != null && !(action instanceof TTransNoneAction))
						flag = true;
				}
				catch (final Exception e) {
				}
			}
		}
		this.getRemoveButton().setVisible(flag);
	}

	@Override
	public final void applyContent(final Object otherTransAction) {
		// there should be nothing to show here
	}

	private JButton getRemoveButton() {
		if (this.removeButton == null) {
			this.removeButton = new JButton();
			this.removeButton.setText("Remove existing action");
		}
		return this.removeButton;
	}

}
