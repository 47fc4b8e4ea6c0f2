/*
 * Routes every edit of a watched Swing document to the shared key-stroke action's applyRate call,
 * whether the edit is an insert, a removal or an attribute change.
 */
package unnamed;

import com.selrimex.mt.swing.optionsPanel.actions.KeyStrokeAction;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public final class KeyStrokeEditListener
  implements DocumentListener
{
   private KeyStrokeAction keyStrokeAction= null;

   public KeyStrokeEditListener(final KeyStrokeAction keyStrokeAction) {
      this.keyStrokeAction = keyStrokeAction;
   }

   /**
    * Each callback ignores the event details and re-applies the rate.
    */
   public final void changedUpdate(DocumentEvent e) { keyStrokeAction.applyRate(); }
   public final void insertUpdate(DocumentEvent e) { keyStrokeAction.applyRate(); }
   public final void removeUpdate(DocumentEvent e) { keyStrokeAction.applyRate(); }
}
