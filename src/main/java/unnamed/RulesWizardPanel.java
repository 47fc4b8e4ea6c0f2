/*
 * Builds the rules wizard editor: a rule list panel, a collapsible header, a container for the
 * current rule's editor and an operation chooser, plus a map from each rule Operation to the panel
 * that edits it. The child components are created lazily by getters that call one another, so the
 * first getRulesPanel call also creates the header and the chooser. onEvent resets or reloads the
 * rules when the project, translator, preset or edit panel changes, and it suspends EditState
 * updates while doing so. onActivated writes the current message's rules string into the section
 * header. actionPerformed redraws or hides the rule when the header is toggled.
 */
package unnamed;

import com.selrimex.mt.jni.TTransMsg;
import com.selrimex.mt.swing.TranslatorSelection;
import com.selrimex.mt.swing.optionsPanel.rules.Rule.Operation;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.SwingConstants;

public class RulesWizardPanel
	extends AbstractTranslatorPanel
	implements ActionListener
{
	private RuleEditorPanel   rulesPanel;
	private RulePanelContainer  bottomPanel;
	public IfConditionRulePanel  ruleEditor;
	private CollapsibleHeader titleButton;
	private OperationChooserPanel  titlePanel;
	
	/**
	 * Keyed by Operation. The arithmetic and bitwise operations all share one
	 * ExpressionRulePanel instance, so state held in that panel is common to all of them.
	 */
	private HashMap operationHandlers;
	
	/**
	 * Constructor
	 */
	public RulesWizardPanel()
	{
		super(new LabeledRow(true, false, null), null, null);

		ExpressionRulePanel expressionPanel = new ExpressionRulePanel(this);
		
		// The map is sized to the operation count, and the assert after the puts compares the two,
		// so an Operation added without a put here makes the sizes differ when assertions are on.
		operationHandlers = new HashMap(Operation.allOperations.length);
		operationHandlers.put(Operation.smoAssign, new AssignmentRulePanel(this));
		operationHandlers.put(Operation.smoPlus, expressionPanel);
		operationHandlers.put(Operation.smoMinus, expressionPanel);
		operationHandlers.put(Operation.smoMultiply, expressionPanel);
		operationHandlers.put(Operation.smoDivide, expressionPanel);
		operationHandlers.put(Operation.smoOR, expressionPanel);
		operationHandlers.put(Operation.smoAND, expressionPanel);
		operationHandlers.put(Operation.smoXOR, expressionPanel);
		operationHandlers.put(Operation.smoMOD, expressionPanel);
		operationHandlers.put(Operation.smoSHL, expressionPanel);
		operationHandlers.put(Operation.smoSHR, expressionPanel);
		operationHandlers.put(Operation.smoGoto, new GoToRulePanel(this));
		operationHandlers.put(Operation.smoLabel, new LabelRulePanel(this));
		operationHandlers.put(Operation.smoComment, new CommentRulePanel(this));
		operationHandlers.put(Operation.smoError, new ErrorRulePanel(this));
		operationHandlers.put(Operation.smoLog, new LogRulePanel(this));
		// Both skip operations use the same panel class, and only the boolean argument tells them
		// apart.
		operationHandlers.put(Operation.smoSkipNextRule, new SkipRulePanel(this, false));
		operationHandlers.put(Operation.smoSkipNext2Rules, new SkipRulePanel(this, true));
		operationHandlers.put(Operation.smoExecuteTranslator, new ExitRulePanel(this));
		operationHandlers.put(Operation.smoDontExecuteTranslator, new ExitRulesPanel(this));
		assert operationHandlers.size() == Operation.allOperations.length;
		
		this.ruleEditor = new IfConditionRulePanel(this);
		
		// getTitleButton copies this panel's current background into the header when it creates
		// it, so any background this sets must be in place before the getters below run.
		ThemeUtil.applyThemeColor("Panel.background.darker", this);
		
        /*
         * Assemble the Rules Wizard
         */
        add(getRulesPanel());
        // getRulesPanel on the line above has already created the header and the chooser, so these
        // calls return existing instances and only fix the order in which the children are added.
        add(getTitleButton());
        add(getBottomPanel());
        add(getTitlePanel());
	}
	
	public final RuleEditorPanel getRulesPanel()
	{
		// Creating the rules panel calls getTitleButton, which in turn creates the title panel, so
		// one call builds all three components.
		if (this.rulesPanel == null)
		{
			this.rulesPanel = new RuleEditorPanel(this);
			this.rulesPanel.setLabel(getTitleButton().getTrailingLabel());
		}
		return this.rulesPanel;
	}

	public final RulePanelContainer getBottomPanel()
	{
		if (this.bottomPanel == null)
		{
			this.bottomPanel = new RulePanelContainer(this);
			// The 19-pixel left inset matches the title panel's border so that both rows line up.
			this.bottomPanel.setBorder(BorderFactory.createEmptyBorder(1, 19, 1, 0));
		}
		return this.bottomPanel;
	}
	
	public final CollapsibleHeader getTitleButton()
	{
		if (this.titleButton == null)
		{
			// The header is given the chooser panel and its caption when it is constructed.
			this.titleButton = new CollapsibleHeader(getTitlePanel(), "Rules Wizard Editor");
			ComponentUtils.setHeight(this.titleButton, 21);
			// The header's expanded state is tied to this preference key.
			this.titleButton.setExpansionListener(PreferenceKeys.keyEditWindowIsRulesWizardExpanded);
			// Registering this panel is what routes the header's toggles to actionPerformed.
			this.titleButton.addActionListener(this);
			this.titleButton.setBackground(getBackground());
			this.titleButton.setLabelForced(true);
			this.titleButton.getTrailingLabel().setHorizontalAlignment(SwingConstants.RIGHT);
		}
		return this.titleButton;
	}

	public final OperationChooserPanel getTitlePanel()
	{
		if (this.titlePanel == null)
		{
			this.titlePanel = new OperationChooserPanel();
			this.titlePanel.setBorder(BorderFactory.createEmptyBorder(1, 19, 1, 0));
		}
		return this.titlePanel;
	}
	
	public final BaseRulePanel getOperationHandler(Operation operation)
	{
		// An operation with no entry yields null, and every stored value must be a BaseRulePanel
		// or this cast fails.
		return (BaseRulePanel)this.operationHandlers.get(operation);
	}
	

	// overridden
	public final void onEvent(UpdateEvent eventID)
	{
		super.onEvent(eventID);

		if (eventID == UpdateEvent.PROJECT_SELECTED)
		{
			/*
			 * Reset the current rules
			 */
			RuleEditorPanel rulesPane = this.rulesPanel;
			// A project change only marks the loaded translator and section as unknown (-1) and
			// reloads nothing. The field is non-null here because the constructor called
			// getRulesPanel.
			rulesPane.loadedTranslator = -1;
			rulesPane.loadedSection = -1;
		}
		
		else if (eventID == UpdateEvent.TRANSLATOR_SELECTED
				 || eventID == UpdateEvent.PRESET_SELECTED
				 || eventID == UpdateEvent.EDITPANEL_CHANGED)
		{
			// Calls setUpdatesEnabled(false) here and always calls setUpdatesEnabled(true) in finally,
			// even if loading throws.
			EditState.getInstance().setUpdatesEnabled(false);
			try
			{
				// Any rule shown in the bottom container is hidden before the rules are reloaded.
				this.bottomPanel.hideRule();
				TranslatorSelection ts = TranslatorSelection.getInstance();
				if (eventID == UpdateEvent.TRANSLATOR_SELECTED)
				{
					// Only a translator change clears the editor; preset and edit-panel changes
					// keep its contents.
					this.rulesPanel.clearEditor();
				}
				this.rulesPanel.loadRules();
				if (ts.isTranslatorSelected())
				{
					this.clear();
				}
				// The section stays hidden whenever no translator is selected.
				this.section.setVisible(ts.isTranslatorSelected());
				// Refreshes the header text once the new rules are loaded.
				onActivated();
			}
			finally
			{
				EditState.getInstance().setUpdatesEnabled(true);
			}
		}
	}
	
	// overridden
	public final void onActivated()
	{
		String title = "";
		TTransMsg msg = EditState.getInstance().getMessage();
		// With no current message the header text is left empty.
		if (msg == null)
		{
			title = "";
		}
		else
		{
			title = msg.getRulesDisplayString();
		}
		this.section.header.setText(title);
	}

	// implement ActionListener interface
	public void actionPerformed(ActionEvent event)
	{
		if (event.getSource() == this.titleButton)
        {
            // When the header is expanded the rule display is redrawn, and when it is collapsed
            // the bottom container hides the rule.
            if (this.titleButton.expanded)
            {
                if (this.bottomPanel != null && this.titleButton != null)
                {
                	RuleEditorPanel rulesPane = getRulesPanel();
                	rulesPane.updateRuleDisplay();
                }
            }
            else
            {
            	getBottomPanel().hideRule();
            }
        }
	}

}
