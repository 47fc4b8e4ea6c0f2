/*
 * Editor panel for a timer translation action. An editable combo box holds the timer name, and
 * choosing or entering a name creates a trigger timer action for the selected preset and
 * translator. Known timer names live in a static cache shared by all instances. The cache is
 * filled on demand from the native side and marked stale after each creation.
 */
package unnamed;

import com.selrimex.mt.jni.TTransTimerAction;
import com.selrimex.mt.jni.TTransType;
import com.selrimex.mt.swing.Constants;
import com.selrimex.mt.swing.TranslatorSelection;
import com.selrimex.mt.swing.lookAndFeel.UpdatingComboboxUI;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

public final class TimerActionPanel
  extends TransTypeAction
  implements ActionListener
{
  private JComboBox timerNameBox= null;
  /**
   * Shared by all panels; the names are reloaded only after a reset or when the array is still
   * null.
   */
  private static boolean timerNamesLoaded = false;
  private static String[] timerNames= null;

  public TimerActionPanel() { super(true); }

  @Override
  public final TTransType getTransType() { return TTransType.ttTimer; }

  @Override
  public final void buildContent() {
    setLayout(new ColumnLayout2(3, true, true));

    JLabel timerNameLabel = new JLabel("Timer name:");
    add(timerNameLabel);

    timerNameBox= new JComboBox();
    // The box is editable, so a new timer name can be typed as well as picked from the list.
    timerNameBox.setEditable(true);
    timerNameBox.setUI(new UpdatingComboboxUI());
    timerNameBox.setMaximumRowCount(20);
    ComponentUtils.setHeight(timerNameBox, 21);
    timerNameBox.setMaximumSize(new Dimension(300, 21));
    timerNameBox.setAlignmentX((float)0.0);
    timerNameBox.addActionListener(this);
    add(timerNameBox, "variable");
  }

  @Override
  public final void actionPerformed(ActionEvent e) {
    execute();
  }

  @Override
  public final void execute() {
    if (EditState.getInstance().isUpdatesEnabled()) {
      final TranslatorSelection sel = TranslatorSelection.getInstance();
      if (sel.isTranslatorSelected()) {
        try {
          Constants.logInfo( getClass(), "Create Timer Translation ");
          // Typed editor text takes precedence; the selected item is consulted only if that text
          // is null.
          String name = ((JTextField)timerNameBox.getEditor().getEditorComponent()).getText();
          if (name == null) {
            name = (String)timerNameBox.getSelectedItem();
          }
          // An empty or missing name shows a prompt in the owner's header and creates nothing.
          if (name== null || name.length()== 0) {
            owner.updateHeaderText("please enter or select a timer name");
            return;
          }
          TTransTimerAction.setTimerAction(
            sel.presetIndex,
            sel.translatorIndex,
            name,
            TTransTimerAction.TTransTimerType.tttTrigger,
            null,
            null,
            null);
          EditState.getInstance().setUnsavedChanges(true);
          owner.clear();
          // Marks the cached names stale, so the next refresh reloads them, including the one just
          // created.
          resetTimerNamesCache();
        } catch(final Exception ex) {
          owner.updateHeaderText("error updating timer action");
        }
      }
    }
  }

  static synchronized void refreshTimerNames(final JComboBox box) {
    // Loads from the native side when names were never loaded, were reset, or the last load gave
    // null; otherwise the cached array is reused. If the query throws, the flag stays unset and
    // the next call retries.
    if(!timerNamesLoaded || timerNames == null) {
      // Updates are suppressed only around the native query and always re-enabled in finally.
      EditState.getInstance().setUpdatesEnabled(false);
      try {
        timerNames = TTransTimerAction.getTimerNames();
      } finally {
        EditState.getInstance().setUpdatesEnabled(true);
      }
      timerNamesLoaded = true;
    }
    if(box!= null) {
      // A fresh model is installed on every call, replacing whatever the box showed.
      box.setModel(new DefaultComboBoxModel(timerNames));
    }
  }

  static synchronized void resetTimerNamesCache() { timerNamesLoaded = false; }

  @Override
  public final void applyContent(Object action) {
    // Updates are suppressed while the box is filled, and re-enabled even if the cast or lookup
    // fails.
    EditState.getInstance().setUpdatesEnabled(false);
    try {
      final TTransTimerAction actionT = (TTransTimerAction)action;
      refreshTimerNames(timerNameBox);
      timerNameBox.setSelectedItem(actionT.getName());
    } finally {
      EditState.getInstance().setUpdatesEnabled(true);
    }
  }

  @Override
  public final void refresh() { refreshTimerNames(timerNameBox); }
}
