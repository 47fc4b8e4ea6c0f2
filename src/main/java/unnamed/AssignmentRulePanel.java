/*
 * Edits an assignment rule: two editable combos hold the target variable on the left and a
 * variable or number on the right. buildContent lays out the title, the combo row and a help
 * label, then attaches listeners that call apply on every selection. apply turns both selections
 * into VarOrNumber values and writes them through MTHighLevel, either as a plain assignment or,
 * when the inherited conditional flag is set, as the THEN part of a conditional rule. loadRule
 * fills the combos from an existing Rule.
 */
package unnamed;

import com.selrimex.mt.jni.MTHighLevel;
import com.selrimex.mt.jni.VarOrNumber;
import com.selrimex.mt.swing.TranslatorSelection;
import com.selrimex.mt.swing.lookAndFeel.UpdatingComboboxUI;
import com.selrimex.mt.swing.optionsPanel.rules.Rule;
import com.selrimex.mt.swing.optionsPanel.rules.Rule.Operation;

import java.awt.Dimension;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public final class AssignmentRulePanel extends BaseRulePanel
{
  /**
   * Both combos are created lazily by their getters, so always reach them through getLeftCombo and
   * getRightCombo.
   */
  private JComboBox leftCombo,
                    rightCombo;
  private JLabel    titleLabel,
                    equalsLabel,
                    infoLabel;

  public AssignmentRulePanel(RulesWizardPanel context)
  {
    super(context);
    initPanel();
  }


  @Override
  public void buildContent()
  {
    // Defaults are set before the listeners are attached at the end of this method, so these
    // selections do not trigger apply.
    getLeftCombo().setSelectedIndex(1);
    getRightCombo().setSelectedItem("0");

    if (titleLabel == null)
    {
      titleLabel = new JLabel("Assignment");
      ComponentUtils.setFontSize(titleLabel, 1);
    }
    add(titleLabel);

    JPanel rowPanel = PanelUtil.createSpacedPanel(3, true, false);
    // A zero minimum size lets the combo shrink with the row instead of forcing the row wider.
    getLeftCombo().setMinimumSize(new Dimension(0, 0));
    rowPanel.add(getLeftCombo(), "variable");
    if (equalsLabel == null)
    {
      equalsLabel = new JLabel("=");
      ComponentUtils.setFontSize(equalsLabel, 2);
    }
    rowPanel.add(equalsLabel);
    getRightCombo().setMinimumSize(new Dimension(0, 0));
    rowPanel.add(getRightCombo(), "variable");
    // The row is pinned to 21 pixels high and left-aligned so it lines up with the title and info
    // label.
    PanelUtil.setFixedHeight(rowPanel, 21);
    rowPanel.setAlignmentX(0.0f);
    add(rowPanel);
    if (infoLabel == null)
    {
      infoLabel = new CollapsibleLabel
              ("The variable that you choose on the left side will be set to the fixed value or the value of the variable that you choose on the right side.");
    }
    add(infoLabel);

    // The two listeners end up making the same apply(true) call, so a change on either side
    // rewrites the whole rule.
    getLeftCombo().addActionListener(new AssignmentLeftListener(this));
    getRightCombo().addActionListener(new AssignmentRightListener(this));
  }


  @Override
  void apply(boolean doUserFeedback)
  {
    // User updates?
    EditState editState = EditState.getInstance();
    // Nothing is written while EditState has user updates disabled or no translator is selected.
    if (!editState.isUpdatesEnabled()) return;
    // Translator selection?
    TranslatorSelection translatorSelection = TranslatorSelection.getInstance();
    if (!translatorSelection.isTranslatorSelected()) return;
    int stepMathIndex = getStepIndex();

    // Both operands are built before the null check; a failed conversion has already put its
    // message in the header.
    VarOrNumber leftVal = buildVarOrNumber(true), rightVal = buildVarOrNumber(false);
    if ((leftVal == null) || (rightVal == null))
    {
      // Error messages already displayed in buildVarOrNumber().
      return;
    }
    // In the conditional case, resolveOperands must succeed first: its leftValue and rightValue
    // are the IF comparands, while leftVal and rightVal are the assignment target and source. The
    // trailing false, 0 and empty string fill the argument slots that an assignment does not use.
    if (conditional)
    {
      if (!resolveOperands()) return;
      MTHighLevel.setRuleConditional(translatorSelection.presetIndex, translatorSelection.translatorIndex,
                                     stepMathIndex, context.ruleEditor.getComparator().ordinal(),
                                     Operation.smoAssign.ordinal(),
                                     leftValue.isVar(), leftValue.getNumberOrIndex(),
                                     rightValue.isVar(), rightValue.getNumberOrIndex(),
                                     leftVal.isVar(), leftVal.getNumberOrIndex(),
                                     rightVal.isVar(), rightVal.getNumberOrIndex(),
                                     false, 0, "");
    }
    else
    {
      MTHighLevel.setRuleAssigment(translatorSelection.presetIndex, translatorSelection.translatorIndex,
                                   stepMathIndex, leftVal.isVar(), leftVal.getNumberOrIndex(),
                                   rightVal.isVar(), rightVal.getNumberOrIndex());
    }
    // The new rule is committed before refresh2 and before the unsaved-changes flag is set, so the
    // refreshed view shows the stored step.
    commitStep();
    refresh2();
    editState.setUnsavedChanges(true);
  }


  @Override
  protected void loadRule(Rule rule)
  {
    // operand1 goes to the left (target) combo and operand2 to the right (source) combo.
    getLeftCombo().setSelectedItem(rule.getOperand1());
    getRightCombo().setSelectedItem(rule.getOperand2());
  }


  @Override
  public void refresh()
  {
  }

  /**
   * The left side uses the three-argument constructor with true and a "left operand" label, the
   * right side the two-argument one. If the constructor throws IllegalArgumentException, its
   * message is shown in the owner's header and null is returned.
   */
  private VarOrNumber buildVarOrNumber(boolean isLeft)
  {
    VarOrNumber val = null;
    try
    {
      val = isLeft? new VarOrNumber(getLeftCombo().getSelectedItem(), true, "left operand")
                  : new VarOrNumber(getRightCombo().getSelectedItem(), "rule operand");
    }
    catch (IllegalArgumentException iae)
    {
      owner.updateHeaderText(iae.getLocalizedMessage());
    }
    return val;
  }


  private JComboBox getLeftCombo()
  {
    if (leftCombo == null)
    {
      // Editable, so the user can type a number or a name that is not in the variable list; up to
      // 20 rows show without scrolling.
      leftCombo = new JComboBox(new VariableNameListModel());
      leftCombo.setEditable(true);
      leftCombo.setUI(new UpdatingComboboxUI());
      leftCombo.setMaximumRowCount(20);
    }
    return leftCombo;
  }

  private JComboBox getRightCombo()
  {
    if (rightCombo == null)
    {
      rightCombo = new JComboBox(new VariableNameListModel());
      rightCombo.setEditable(true);
      rightCombo.setUI(new UpdatingComboboxUI());
      rightCombo.setMaximumRowCount(20);
    }
    return rightCombo;
  }
}
