/*
 * Cross button that, after its action listeners run, removes the tab at the position it was
 * created for. CloseButtonTabLayout reuses buttons by position, so that index follows whatever tab
 * is at that place.
 */
package unnamed;

import com.selrimex.mt.swing.lookAndFeel.BomeTabbedPaneUI;

import java.awt.event.ActionEvent;

import javax.swing.plaf.UIResource;

public final class TabCloseButton extends CrossButton implements UIResource {
	
	private int tabIndex;
	
	private CloseButtonTabLayout layout;
	
	public TabCloseButton(CloseButtonTabLayout layout, int tabIndex) {
		super();
		this.layout = layout;
		this.tabIndex = tabIndex;
		setToolTipText("Close this tab");
	}
	
	protected final void fireActionPerformed(ActionEvent e) {
		super.fireActionPerformed(e);
		
		BomeTabbedPaneUI.getTabPaneSource(layout.owner).remove(tabIndex);
	}
	
}
