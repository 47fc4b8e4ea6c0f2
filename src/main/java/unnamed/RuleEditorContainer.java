/*
 * Stacks a horizontal separator above a DelayActionPanel and re-runs that panel's execute only
 * when the edit state holds a secondary action.
 */
package unnamed;

import com.selrimex.mt.jni.TTransAction;

import javax.swing.JPanel;

/**
 * Container with the rule editor and separator
 */
public final class RuleEditorContainer extends JPanel {
	DelayActionPanel ruleEditor;

	public RuleEditorContainer()
	{
		super();
		ThemeUtil.setBackgroundKey("Panel.background.darker", this);
		setLayout(new ColumnLayout2(3, true, true));
		add(new HorizontalSeparator());
		ruleEditor = new DelayActionPanel();
		ruleEditor.initPanel();
		add(ruleEditor);
	}

	public final void refreshTransAction()
	{
		TTransAction action;
		// With no secondary action there is nothing to execute, so the panel is left untouched.
		if ((action = EditState.getInstance().getSecondaryAction()) != null) {
			ruleEditor.execute();
		}
	}
}
