/*
 * Keeps the key-stroke action's delayEditing flag in step with focus on one component: it is true
 * while that component holds focus and false once focus leaves.
 */
package unnamed;

import com.selrimex.mt.swing.optionsPanel.actions.KeyStrokeAction;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

public final class KeyStrokeFocusCListener
  implements FocusListener
{
   private KeyStrokeAction keyStrokeAction= null;

   public KeyStrokeFocusCListener(final KeyStrokeAction keyStrokeAction) {
      this.keyStrokeAction = keyStrokeAction;
   }

   public final void focusGained(FocusEvent e) { keyStrokeAction.delayEditing = true; }
   public final void focusLost(FocusEvent e) { keyStrokeAction.delayEditing = false; }
}
