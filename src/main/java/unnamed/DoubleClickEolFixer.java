/*
 * Mouse listener that collapses a double-click selection to its start when the selection is only a
 * newline.
 */
package unnamed;

import com.selrimex.mt.swing.Constants;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class DoubleClickEolFixer extends MouseAdapter {
   private UndoTextArea textArea;

   DoubleClickEolFixer(UndoTextArea textArea) {
      this.textArea = textArea;
   }

   public final void mouseClicked(MouseEvent evt) {
      if (evt.getClickCount() == 2) {
         String selText = this.textArea.getSelectedText();
         // The null check covers an empty selection, and char code 10 is the line feed.
         if (selText != null && selText.length() == 1 && selText.charAt(0) == 10) {
            Constants.logDebug(this.getClass(), "Fixing being able to select the EOL char #10 with a double-click.");
            this.textArea.setSelectionEnd(this.textArea.getSelectionStart());
         }
      }

   }
}
