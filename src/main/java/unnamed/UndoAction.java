/*
 * Named action that calls undo on its UndoTextArea; nothing happens when no undo is available.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class UndoAction extends AbstractAction {
   private UndoTextArea textArea;

   UndoAction(UndoTextArea textArea, String name) {
      super(name);
      this.textArea = textArea;
   }

   public final void actionPerformed(ActionEvent e) {
      this.textArea.undo();
   }
}
