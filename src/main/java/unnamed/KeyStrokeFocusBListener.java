/*
 * Keeps the key-stroke action's rateEditing flag in step with focus on one component: it is true
 * while that component holds focus and false once focus leaves.
 */
package unnamed;

import com.selrimex.mt.swing.optionsPanel.actions.KeyStrokeAction;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

public final class KeyStrokeFocusBListener
  implements FocusListener
{
   private KeyStrokeAction keyStrokeAction= null;

   public KeyStrokeFocusBListener(final KeyStrokeAction keyStrokeAction) {
      this.keyStrokeAction = keyStrokeAction;
   }

   public final void focusGained(FocusEvent e) { keyStrokeAction.rateEditing = true; }
   public final void focusLost(FocusEvent e) { keyStrokeAction.rateEditing = false; }
}
