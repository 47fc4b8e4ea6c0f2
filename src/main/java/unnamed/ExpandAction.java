/*
 * Key action that expands its header as a user change, storing the new state and scrolling the
 * header into view.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class ExpandAction extends AbstractAction {
   private CollapsibleHeader header;

   ExpandAction(CollapsibleHeader header) {
      this.header = header;
   }

   public final void actionPerformed(ActionEvent go) {
      this.header.setExpandedWith(true, true, true);
   }
}
