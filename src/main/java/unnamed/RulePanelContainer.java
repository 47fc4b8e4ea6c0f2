/*
 * Lays out the bottom panel's editors for a single rule. The host's ruleEditor sits in slot 0 when
 * the rule has a comparator, the handler for the rule's operation follows, and a separator closes
 * the list. Everything is hidden while the host's header is collapsed.
 */
package unnamed;

import com.selrimex.mt.swing.TranslatorSelection;
import com.selrimex.mt.swing.optionsPanel.rules.Rule;
import com.selrimex.mt.swing.optionsPanel.rules.Rule.Comparator;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Container that holds the different rule editor components.
 */
public final class RulePanelContainer extends JPanel {
    private RulesWizardPanel host;

	/**
	 * Guards against re-entry: a showRule call made while the content is being replaced is
	 * ignored.
	 */
	private volatile boolean updating = false;

	/**
	 * Creates the container for the given host.
	 */
    public RulePanelContainer(RulesWizardPanel host)
	{
	    super();
        this.host = host;
        RulePanelContainer container = this;
		container.setLayout(new ColumnLayout2(3, true, true));
		ThemeUtil.setBackgroundKey("Panel.background.darker", container);
	}

	/**
	 * Updates the enclosed components of the rule editor.
	 * @param rule rule object to show
	 * @param scrollVisible if true, we scroll this panel in the parent
	 */
    public final void showRule(Rule rule, boolean scrollVisible)
	{
		CollapsibleHeader titleButton;
		if ((titleButton = host.getTitleButton()).expanded) {
			// Updates are disabled while editors are filled, so filling their controls does not
			// write values back into the rule.
			if (!updating) {
				updating = true;
				EditState.getInstance().setUpdatesEnabled(false);
				try {
					TranslatorSelection selection = TranslatorSelection.getInstance();
					BaseRulePanel operationHandler;
					if (rule != null && selection.isTranslatorSelected()) {
						int index = 0;
						if (rule.getComparator() != Comparator.smcNone) {
							// A comparator other than none marks a conditional rule; it needs the
							// condition editor in slot 0, added only if that slot is not already
							// it.
							if ((getComponentCount() == 0) || (getComponent(0) != host.ruleEditor)) {
                                add(host.ruleEditor, 0);
							}
							host.ruleEditor.replaceContent(rule);
							index = 1;
						} else {
                            remove(host.ruleEditor);
						}
						if ((operationHandler = host.getOperationHandler(rule.getOperation())) != null) {
							// Components sitting between the condition slot and the handler are
							// removed until the handler is reached or none remain; the handler is
							// then appended if missing.
							while (getComponentCount() > index && getComponent(index) != operationHandler) {
								remove(index);
							}
							if (getComponentCount() <= index) {
								add(operationHandler);
							}
							// The handler learns whether a condition editor precedes it.
							operationHandler.conditional = (index > 0);
							operationHandler.replaceContent(rule);
						} else {
							// With no handler for the operation, everything after the condition
							// slot is removed, separator included, and a new separator is added
							// below.
							while (getComponentCount() > index) {
								remove(getComponentCount() - 1);
							}
						}
					} else {
						hideRule();
					}
					// Adds a closing separator when the last component is not already one.
					if ((getComponentCount() > 0) && !(getComponent(getComponentCount() - 1) instanceof HorizontalSeparator)) {
						add(new HorizontalSeparator(1));
					}
					setVisible(true);
					ComponentUtils.validateAncestors(this, 5);
					if (scrollVisible) {
                        ComponentUtils.scrollToVisible((JComponent) getParent(), true);
					}
				} finally {
					EditState.getInstance().setUpdatesEnabled(true);
					updating = false;
				}
			}
		} else {
			hideRule();
		}
	}

	public final void hideRule()
	{
		setVisible(false);
		removeAll();
		invalidate();
	}
}
