/*
 * Routes every edit of a watched Swing document to the shared key-stroke action's applyDelay call,
 * whether the edit is an insert, a removal or an attribute change.
 */
package unnamed;

import com.selrimex.mt.swing.optionsPanel.actions.KeyStrokeAction;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public final class KeyStrokeChangeListener
  implements DocumentListener
{
   private KeyStrokeAction keyStrokeAction= null;

   public KeyStrokeChangeListener(final KeyStrokeAction keyStrokeAction) {
      this.keyStrokeAction = keyStrokeAction;
   }

   /**
    * All three callbacks ignore the event details, so any document change re-applies the delay.
    */
   public final void changedUpdate(DocumentEvent e) { keyStrokeAction.applyDelay(); }
   public final void insertUpdate(DocumentEvent e) { keyStrokeAction.applyDelay(); }
   public final void removeUpdate(DocumentEvent e) { keyStrokeAction.applyDelay(); }
}
