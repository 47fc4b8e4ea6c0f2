/*
 * Edits a comment rule line through one text field whose document listener calls apply on every
 * edit. apply prefixes the text with "//" when needed and hands the line to the native rule
 * parser. loadRule shows an existing comment without its leading "//" and hides the whole panel
 * when the label is blank. loadRule uses the labels and the row panel that buildContent creates,
 * so buildContent has to run first.
 */
package unnamed;

import com.selrimex.mt.jni.RulesJNI;
import com.selrimex.mt.swing.TranslatorSelection;
import com.selrimex.mt.swing.optionsPanel.rules.Rule;

import java.awt.Dimension;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public final class CommentRulePanel extends BaseRulePanel
{
  private JLabel      nameLabel,
                      titleLabel,
                      infoLabel;
  private JTextField  commentField;
  private JPanel      panel;


  public CommentRulePanel(RulesWizardPanel context)
  {
    super(context);
    initPanel();
  }


  @Override
  public void buildContent()
  {
    if (titleLabel == null)
    {
      titleLabel = new JLabel("Comment");
      ComponentUtils.setFontSize(titleLabel, 1);
    }
    add(titleLabel);

    panel = PanelUtil.createSpacedPanel(3, true, false);
    if (nameLabel == null)
    {
      nameLabel = new JLabel("Name:");
      ComponentUtils.makeBold(nameLabel);
    }
    panel.add(nameLabel);
    getTextField().setMinimumSize(new Dimension(0,0));
    panel.add(getTextField(), "variable");
    ComponentUtils.setHeight(panel, 21);
    // The field may shrink to zero width but grows no wider than 300 pixels.
    getTextField().setMaximumSize(new Dimension(300, 0));
    panel.setAlignmentX(0.0f);
    add(panel);
    if (infoLabel == null)
    {
      infoLabel = new CollapsibleLabel("A comment is free-form text for documentation. They are ignored when executing the rules.");
    }
    add(infoLabel);
  }


  @Override
  protected void loadRule(Rule rule)
  {
    String label = rule.getLabel();
    int i = 0;
    // Skips leading characters up to and including the space character, not only plain blanks.
    while ((i < label.length()) && (label.charAt(i) <= ' '))
    {
      i++;
    }
    String trimmed = label.substring(i);
    boolean isEmpty = trimmed.isEmpty();
    if (!isEmpty)
    {
      if (trimmed.startsWith("//"))
      {
        label = trimmed.substring(2);
      }
      // Setting the text fires the document listener, which calls apply.
      ComponentUtils.setTextPreservingCaret(getTextField(), label);
    }
    // A blank or whitespace-only label leaves the field text untouched and hides the title, the
    // row and the info label.
    titleLabel.setVisible(!isEmpty);
    panel.setVisible(!isEmpty);
    infoLabel.setVisible(!isEmpty);
  }


  @Override
  public void refresh()
  {
    // Clearing the field also fires removeUpdate, which calls apply.
    getTextField().setText("");
  }


  @Override
  void apply(boolean doUserFeedback)
  {
    EditState editState = EditState.getInstance();
    if (!editState.isUpdatesEnabled()) return;
    // Comments are only written as plain lines; a conditional comment is refused.
    if (conditional) return;  // no conditional comments!
    TranslatorSelection translatorSelection = TranslatorSelection.getInstance();
    if (!translatorSelection.isTranslatorSelected()) return;
    int stepMathIndex = getStepIndex();

    String str = getTextField().getText();
    if (str == null) str = "";
    // Example: "note" is sent as "//note"; "  //note" already starts with the marker after
    // trimming and is sent unchanged.
    if (!str.trim().startsWith("//")) str = "//" + str;
    RulesJNI.parseLine(translatorSelection.presetIndex, translatorSelection.translatorIndex,
                       stepMathIndex, str);
    commitStep();
    refresh2();
    editState.setUnsavedChanges(true);
  }


  private JTextField getTextField()
  {
    if (commentField == null)
    {
      commentField = new JTextField();
      commentField.setEditable(true);
      commentField.getDocument().addDocumentListener(new CommentDocumentListener(this));
    }
    return commentField;
  }
}
