/*
 * Panel for an action whose type cannot be edited: it shows a fixed warning and the detected
 * action type, and never writes anything back to the action. buildContent creates its two labels
 * once and adds them again on later builds. applyContent fills the type label, so it needs
 * buildContent to have run first because typeLabel starts as null. execute and refresh do nothing.
 */
package unnamed;

import com.selrimex.mt.jni.MTHighLevel;
import com.selrimex.mt.jni.TTransType;
import com.selrimex.mt.jni.TTransUnknownAction;

import javax.swing.JLabel;

/** A panel for editing Unsupported TMIDIActions */
public final class UnsupportedActionPanel extends TransTypeAction {
  private JLabel messageLabel = null;
  private JLabel typeLabel = null;

  /// constructor ///
  
  public UnsupportedActionPanel(boolean incoming) {
    super(incoming);
  }
  
  /** {@inheritDoc} */
  @Override
  public final TTransType getTransType() {
    return TTransType.ttUnknown;
  }

  /** {@inheritDoc} */
  @Override
  public final void buildContent() {
    // Create required controls
    setLayout(new ColumnLayout2(3, true, false));
    
    // Create a label stating that the action is not supported
    if(messageLabel == null) {
      // stateChoice selects the incoming or outgoing wording. The text is built only on the first
      // build, because the label is kept and reused.
      String text = stateChoice ?
            "This Incoming Action is not supported in this version of MIDI Translator, "
        +   "or the Incoming specification in the project  file is corrupt. "
        +   "If you choose a different Incoming Action, this unsupported action specification "
        +   "will be lost upon saving."
        : "This Outgoing Action is not supported in this version of MIDI Translator, "
        +   "or the Outgoing specification in the project file is corrupt. "
        +   "If you choose a different Outgoing Action, this unsupported action specification "
        +   "will be lost upon saving.";
      messageLabel = new CollapsibleLabel(true, true, text);
    }
    add(messageLabel);
    // The label is kept across buildContent calls, so the bold styling is applied only once.
    if(typeLabel == null) {
      typeLabel = new CollapsibleLabel();
      ComponentUtils.makeBold(typeLabel);
    }
    add(typeLabel);
  }

  /** {@inheritDoc} */
  @Override
  public final void execute() {
    // Unsupported actions don't need to be updated
  }

  /** {@inheritDoc} */
  @Override
  public final void applyContent(Object content) {
    // Try and work out the action
    String actionType = "unknown action";
    // Any other content, including null, keeps the fallback text "unknown action".
    if(content != null && content instanceof TTransUnknownAction) {
      TTransUnknownAction action = (TTransUnknownAction) content;
      // The export string is mapped back to a transfer type. A null result keeps the fallback
      // text.
      TTransType type = MTHighLevel.getTTransTypeActionTypeFromMagic(action.getExportString());
      if(type != null) {
        actionType = type.toString();
      }
    }
    // Update the label
    typeLabel.setText("Unsupported Action Type: " + actionType);
  }

  /** {@inheritDoc} */
  @Override
  public final void refresh() {
  }
}
