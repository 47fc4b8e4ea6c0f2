/*
 * Edits the IF part of a conditional rule: two editable comparand combos, a comparator combo and a
 * THEN operation combo. Combo changes call applyOperation, which finds the panel for the selected
 * operation, marks it conditional and lets that panel write the full rule. Only a change of the
 * operation combo also reloads the current line and shows the parsed rule in the bottom panel.
 * buildComparand and getComparator expose the current IF selections as values.
 */
package unnamed;

import com.selrimex.mt.jni.RulesJNI;
import com.selrimex.mt.jni.VarOrNumber;
import com.selrimex.mt.swing.lookAndFeel.UpdatingComboboxUI;
import com.selrimex.mt.swing.optionsPanel.rules.Rule;
import com.selrimex.mt.swing.optionsPanel.rules.Rule.Comparator;
import com.selrimex.mt.swing.optionsPanel.rules.Rule.Operation;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.Box;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public final class IfConditionRulePanel extends BaseRulePanel
{
  private JComboBox comparand1Combo,
                    comparatorCombo,
                    comparand2Combo,
                    operationCombo;
  private JLabel    ifLabel,
                    thenLabel;


  public IfConditionRulePanel(RulesWizardPanel context)
  {
    super(context);
    initPanel();
  }


  @Override
  public void buildContent()
  {
    getComparand1Combo().setSelectedIndex(1);
    getComparand2Combo().setSelectedItem("0");
    // Only comparators whose isConditional() is true are offered, in the order of
    // Comparator.comparators; index 1 is then the default.
    for (Comparator c : Comparator.comparators)
      if (c.isConditional()) getComparatorCombo().addItem(c);
    getComparatorCombo().setSelectedIndex(1);
    getOperationCombo().setSelectedIndex(0);
    getComparand1Combo().setMinimumSize(new Dimension(0,0));
    getComparand2Combo().setMinimumSize(new Dimension(0,0));
    getOperationCombo().setMinimumSize(new Dimension(0,0));
    JPanel rowPanel = PanelUtil.createSpacedPanel(3, true, false);
    // IF gets the THEN label's fixed size, so the first combo in each row starts at the same x
    // position.
    if (ifLabel == null)
    {
      ifLabel = new JLabel("IF");
      ComponentUtils.setFontSize(ifLabel, 1);
      Dimension prefSize = getThenLabel().getPreferredSize();
      ComponentUtils.setFixedSize(ifLabel, prefSize.width, prefSize.height);
    }
    rowPanel.add(ifLabel);
    rowPanel.add(getComparand1Combo(), "variable");
    rowPanel.add(getComparatorCombo());
    rowPanel.add(getComparand2Combo(), "variable");
    PanelUtil.setFixedHeight(rowPanel, 21);
    rowPanel.setAlignmentX(0.0f);
    add(rowPanel);
    add(Box.createVerticalStrut(3));
    rowPanel = PanelUtil.createSpacedPanel(3, true, false);
    rowPanel.add(getThenLabel());
    rowPanel.add(getOperationCombo(), "variable");
    PanelUtil.setFixedHeight(rowPanel, 21);
    rowPanel.setAlignmentX(0.0f);
    add(rowPanel);
    add(Box.createVerticalStrut(3));
    // The whole panel's height is fixed once both rows and struts are added.
    ComponentUtils.setFixedHeight((Component) this);
    // Listeners are attached after the default selections above, so building the panel does not
    // trigger applyOperation.
    getOperationCombo().addActionListener(new IfOperationListener(this));
    getComparand1Combo().addActionListener(new IfComparand1Listener(this));
    getComparand2Combo().addActionListener(new IfComparand2Listener(this));
    getComparatorCombo().addActionListener(new IfComparatorListener(this));
  }


  @Override
  protected void loadRule(Rule rule)
  {
    // The operation is selected first; the comparand and comparator selections that follow each
    // fire applyOperation.
    getOperationCombo().setSelectedItem(rule.getTransStepMathOpForCombo());
    getComparand1Combo().setSelectedItem(rule.getComparand1());
    getComparand2Combo().setSelectedItem(rule.getComparand2());
    getComparatorCombo().setSelectedItem(rule.getComparator());
  }


  @Override
  public void refresh()
  {
  }


  /**
   * Intentionally empty: rules are written by the selected operation panel through applyOperation.
   */
  @Override
  void apply(boolean doUserFeedback)
  {
  }


  public final void applyOperation(boolean reloadRule)
  {
    // user update?
    if (!EditState.getInstance().isUpdatesEnabled()) return;
    Operation oldOperation = (Operation)getOperationCombo().getSelectedItem();
    // The operation panel is refreshed to its blank state, switched to conditional and asked to
    // apply. It reads the comparator through context.ruleEditor and the comparands through
    // resolveOperands when it writes the rule.
    BaseRulePanel operationPanel = context.getOperationHandler(oldOperation);
    if (operationPanel != null)
    {
      operationPanel.refresh();
      operationPanel.conditional = true;
      operationPanel.apply(true);
    }
    // Only operation changes pass true: the current line is reloaded from the rules panel, marked
    // unsaved, and the rule parsed from its text is shown in the bottom panel.
    if (reloadRule)
    {
      context.getRulesPanel().loadRuleLine(context.getRulesPanel().getCurrentLine(), false);
      EditState.getInstance().setUnsavedChanges(true);
      context.getBottomPanel().showRule(RulesJNI.getRule(context.getRulesPanel().getCurrentLineText()), true);
    }
  }


  /**
   * Builds and returns a VarOrNumber object corresponding to the current selection
   * in one of the "if" comboboxes.
   * If an error occurred it will be reported to the user and null is returned.
   */
  public final VarOrNumber buildComparand(boolean getFirst)
  {
    // The combos are editable, so the selection may be a list item or typed text; toString turns
    // either into the text to parse.
    Object comparand = getFirst? getComparand1Combo().getSelectedItem() : getComparand2Combo().getSelectedItem();
    // No selection and no typed text: report it in the header and return null.
    if (comparand == null)
    {
      owner.updateHeaderText("IF condition: variable or number expected");
      return null;
    }

    VarOrNumber val = null;
    try
    {
      val = new VarOrNumber(comparand.toString(), "IF condition");
    }
    catch (IllegalArgumentException iae)
    {
      owner.updateHeaderText(iae.getLocalizedMessage());
    }
    return val;
  }


  /**
   * The combo holds only the Comparator items added in buildContent, so the cast holds; it returns
   * null when nothing is selected.
   */
  public final Comparator getComparator()
  {
    return (Comparator)getComparatorCombo().getSelectedItem();
  }


  private JLabel getThenLabel()
  {
    if (thenLabel == null)
    {
      thenLabel = new JLabel("THEN");
      ComponentUtils.setFontSize(thenLabel, 1);
      // Six pixels of padding over the preferred text width and a fixed 21-pixel height that
      // matches the rows.
      int width = thenLabel.getPreferredSize().width;
      ComponentUtils.setFixedSize(thenLabel,
                                  width + 6,
                                  21);
    }
    return thenLabel;
  }


  private JComboBox getComparand1Combo()
  {
    if (comparand1Combo == null)
    {
      comparand1Combo = new JComboBox(new VariableNameListModel());
      comparand1Combo.setEditable(true);
      comparand1Combo.setUI(new UpdatingComboboxUI());
      comparand1Combo.setMaximumRowCount(20);
    }
    return comparand1Combo;
  }


  private JComboBox getComparand2Combo()
  {
    if (comparand2Combo == null)
    {
      comparand2Combo = new JComboBox(new VariableNameListModel());
      comparand2Combo.setEditable(true);
      comparand2Combo.setUI(new UpdatingComboboxUI());
      comparand2Combo.setMaximumRowCount(20);
    }
    return comparand2Combo;
  }


  private JComboBox getComparatorCombo()
  {
    if (comparatorCombo == null)
    {
      comparatorCombo = new JComboBox();
      comparatorCombo.setMaximumRowCount(20);
      ComponentUtils.setFontSize(comparatorCombo, 2);
    }
    return comparatorCombo;
  }


  private JComboBox getOperationCombo()
  {
    if (operationCombo == null)
    {
      // Items come from Operation.ruleOperations, which is why applyOperation can cast the
      // selection to Operation.
      operationCombo = new JComboBox(Operation.ruleOperations);
      operationCombo.setMaximumRowCount(20);
    }
    return operationCombo;
  }
}
