/*
 * Key action that collapses its header as a user change, storing the new state without scrolling.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class ContractAction extends AbstractAction {
   private CollapsibleHeader header;

   ContractAction(CollapsibleHeader header) {
      this.header = header;
   }

   public final void actionPerformed(ActionEvent go) {
      this.header.setExpandedWith(false, false, true);
   }
}
