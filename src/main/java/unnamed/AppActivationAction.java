/*
 * Edits a native application-activation entry of the selected translator: either an action that
 * focuses an application, or, in state-choice mode, a trigger fired when an application gains or
 * loses focus. buildContent lays out an explanatory label, the Activated/Deactivated radio pair
 * (state-choice mode only) and an editable application combo, whose list is reloaded from the
 * native side each time its popup opens. Every radio or combo action event calls execute, which
 * checks the input and writes it straight through MTAAppActivationJNI, so there is no separate
 * apply step. applyContent and refresh load a stored entry or the defaults into the same widgets.
 */
package unnamed;

import com.selrimex.mt.jni.MTAAppActivationJNI;
import com.selrimex.mt.jni.MTAAppActivationJNI.Type;
import com.selrimex.mt.jni.TTransType;
import com.selrimex.mt.swing.Constants;
import com.selrimex.mt.swing.TranslatorSelection;
import com.selrimex.mt.swing.lookAndFeel.UpdatingComboboxUI;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * Editor for application activation actions and for triggers on application
 * activation or deactivation.
 */
public final class AppActivationAction extends TransTypeAction implements
		ActionListener, PopupMenuListener {
	/**
	 * Created only in state-choice mode, so every use of the radio buttons is guarded by
	 * isStateChoice.
	 */
	private JRadioButton activatedButton;
	private JRadioButton deactivatedButton;
	private JComboBox appCombo;

	public AppActivationAction(boolean stateChoice) {
		super(stateChoice);
	}

	@Override
	public final TTransType getTransType() {
		return TTransType.ttActiveApp;
	}

	private JRadioButton createRadio(String label, ButtonGroup group,
			JPanel pane) {
		JRadioButton button;

		button = new JRadioButton(label);
		group.add(button);
		button.addActionListener(this);
		pane.add(button);
		return button;
	}

	@Override
	public final void buildContent() {
		CollapsibleLabel label;
		JPanel pane;

		setLayout(new ColumnLayout2(3, true, false));

		if (isStateChoice()) {
			add(new CollapsibleLabel(
					"This action is triggered when the specified application"
							+ " will get activated (i.e., receives focus), or "
							+ "deactivated (i.e., loses focus)."));
		} else {
			add(new CollapsibleLabel(
					"This action tries to activate (focus) the "
							+ "specified application. "));
		}

		if (stateChoice) {
			ButtonGroup group;

			group = new ButtonGroup();
			pane = new JPanel(new GridColumnLayout(0, 1, 0));
			activatedButton = createRadio("Activated", group, pane);
			deactivatedButton = createRadio("Deactivated", group, pane);
			ComponentUtils.makeBold(activatedButton);
			ComponentUtils.makeBold(deactivatedButton);
			add(pane);
			add(new HorizontalSeparator());
		}

		label = new CollapsibleLabel("Application Name:");
		ComponentUtils.makeBold(label);
		add(label);

		JComboBox combo;

		// The model stores the selection apart from the name list, so a typed name that is not in
		// the list still stays selected.
		appCombo = new JComboBox(new AppListModel());
		appCombo.setEditable(true);
		appCombo.setUI(new UpdatingComboboxUI());
		appCombo.addPopupMenuListener(this);

		combo = appCombo;
		combo.setBorder(BorderFactory.createEmptyBorder(0, 20, 0, 0));
		PanelUtil.setFieldSize(combo, 300);
		combo.addActionListener(this);
		combo.setAlignmentX(LEFT_ALIGNMENT);
		combo.setMaximumRowCount(20);
		add(combo, "variable");

		add(new CollapsibleLabel(true, true,
				"Note: you can use %-encoded variables and */? wildcards)"
						+ "<br/>\n" + ExecuteFilePanel.getVariableHelp()));
	}

	@Override
	public final void execute() {
		TranslatorSelection selection;
		// Activate is the default; it is kept for plain actions and when Activated is chosen.
		Type type = Type.activate;
		Object item;
		String name;

		if (!EditState.getInstance().isUpdatesEnabled()) {
			return;
		}

		// If neither radio button is selected, nothing is written and the header asks for a
		// choice.
		if (isStateChoice()) {
			if (deactivatedButton.isSelected()) {
				type = Type.deactivate;
			} else if (!activatedButton.isSelected()) {
				owner.updateHeaderText("select activate or deactivate");
				return;
			}
		}

		item = appCombo.getSelectedItem();
		// The editable combo can yield typed text, so an empty string is rejected just like null.
		if ((item == null) || item.toString().isEmpty()) {
			owner.updateHeaderText("enter/select an application name");
			return;
		}
		name = item.toString();

		selection = TranslatorSelection.getInstance();
		// If no translator is selected, the edit is dropped without any message.
		if (selection.isTranslatorSelected()) {
			try {
				Constants.logInfo(getClass(), "update app activation action");
				int p = selection.presetIndex;
				MTAAppActivationJNI.setAction(p, selection.translatorIndex, 0,
						isStateChoice(), type, name);
				EditState.getInstance().setUnsavedChanges(true);

				owner.clear();
			} catch (Exception e) {
				owner.updateHeaderText("error: " + e.getLocalizedMessage());
			}
		}
	}

	@Override
	public final void applyContent(Object act) {
		MTAAppActivationJNI actionNativeApi = (MTAAppActivationJNI) act;

		// setSelectedItem can fire an action event that reaches execute, which then writes the
		// entry again unless EditState updates are disabled.
		appCombo.setSelectedItem(actionNativeApi.getAppName());

		if (isStateChoice()) {
			activatedButton
					.setSelected(actionNativeApi.getType() == Type.activate);
			deactivatedButton
					.setSelected(actionNativeApi.getType() == Type.deactivate);
		}
	}

	@Override
	public final void refresh() {
		// An empty name with Activated selected are the defaults; execute would reject the empty
		// name until the user enters one.
		appCombo.setSelectedItem("");

		if (isStateChoice()) {
			activatedButton.setSelected(true);
			deactivatedButton.setSelected(false);
		}
	}

	@Override
	public final void actionPerformed(ActionEvent event) {
		// Both radio buttons and the combo share this listener, so any change is written at once.
		execute();
	}

	@Override
	public final void popupMenuWillBecomeVisible(PopupMenuEvent e) {
		AppListModel model = (AppListModel) (appCombo.getModel());
		// The list is fetched anew each time the popup opens, so it reflects the native list at
		// that moment.
		model.applicationNames = MTAAppActivationJNI.getApplicationList();
	}

	@Override
	public final void popupMenuCanceled(PopupMenuEvent e) {
	}

	@Override
	public final void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
	}

}
