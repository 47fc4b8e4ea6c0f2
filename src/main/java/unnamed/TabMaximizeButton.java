/*
 * Button that, after its action listeners run, passes its fixed tab position to onMaximized of the
 * tab pane. That pane must be a SelectableTabPane, or the cast throws ClassCastException.
 */
package unnamed;

import com.selrimex.mt.swing.lookAndFeel.BomeTabbedPaneUI;

import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.plaf.UIResource;

public final class TabMaximizeButton extends JButton implements UIResource {
	
	private int tabIndex;
	
	private CloseButtonTabLayout layout;
	
	public TabMaximizeButton(CloseButtonTabLayout layout, int tabIndex) {
		super(BomeTabbedPaneUI.maximizeIcon);
		this.layout = layout;
		this.tabIndex = tabIndex;
		setToolTipText("Maximize this tab");
	}
	
	protected final void fireActionPerformed(ActionEvent e) {
		super.fireActionPerformed(e);
		
		SelectableTabPane tabPane = (SelectableTabPane)
				BomeTabbedPaneUI.getTabPaneComponent(layout.owner);
		tabPane.onMaximized(tabIndex);
	}
	
}
