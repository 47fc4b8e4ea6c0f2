/*
 * Key action that makes the given translator table recompute its active state from the first
 * selected row, by passing -1.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/** Toggle active action for the table*/
final class ToggleActiveAction extends AbstractAction
{
   private TranslatorTable table;
   
   ToggleActiveAction(TranslatorTable table)
   {
      this.table = table;
   }
   
   @Override
   public final void actionPerformed(ActionEvent e)
   {
      table.updateSelection(-1);
   }
}
