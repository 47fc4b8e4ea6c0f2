/*
 * Key action that flips its header: collapsing without scrolling, or expanding with the header
 * scrolled into view; both store the state.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class ToggleAction extends AbstractAction {
   private CollapsibleHeader header;

   ToggleAction(CollapsibleHeader header) {
      this.header = header;
   }

   public final void actionPerformed(ActionEvent go) {
      if (this.header.expanded) {
         this.header.setExpandedWith(false, false, true);
      } else {
         this.header.setExpandedWith(true, true, true);
      }

   }
}
