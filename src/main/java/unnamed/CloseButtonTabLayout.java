/*
 * Lays out the tab pane as usual, then places a 15 x 15 close button and a maximize button in the
 * top right corner of every tab, and takes buttons off the pane for positions past the last tab.
 */
package unnamed;

import com.selrimex.mt.swing.lookAndFeel.BomeTabbedPaneUI;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.plaf.metal.MetalTabbedPaneUI;

public final class CloseButtonTabLayout extends MetalTabbedPaneUI.TabbedPaneLayout {
	
	private ArrayList closeButtons = new ArrayList();
	
	private ArrayList maximizeButtons = new ArrayList();
	
	final BomeTabbedPaneUI owner;
	
	public CloseButtonTabLayout(BomeTabbedPaneUI tabUI) {
		tabUI.super();
		owner = tabUI;
	}
	
	public final void layoutContainer(Container c) {
		super.layoutContainer(c);
	
		int i;
		// The lists only grow, with one button per tab position bound to that index, so buttons
		// are reused when tabs come back.
		while (BomeTabbedPaneUI.getTabPane(owner).getTabCount() > closeButtons.size()) {
			closeButtons.add(new TabCloseButton(this, closeButtons.size()));
		}
		while (BomeTabbedPaneUI.getOwnerTabPane(owner).getTabCount() > maximizeButtons.size()) {
			maximizeButtons.add(new TabMaximizeButton(this, maximizeButtons.size()));
		}
		
		Rectangle tabRect = new Rectangle();
        
        for (i = 0; i < BomeTabbedPaneUI.getParentTabPane(owner).getTabCount(); i++) {
            tabRect = BomeTabbedPaneUI.getTabBoundsOf(owner, i, tabRect);
			 
			JButton buttonTest = (JButton)closeButtons.get(i);
			JButton maximize = (JButton)maximizeButtons.get(i);
			
			// For a tab at x 100 with width 80, the close button lands at x 160 and the maximize
			// button at x 142, 3 px to its left.
			buttonTest.setLocation(tabRect.x + tabRect.width - 15 - 5, tabRect.y + 5);
			buttonTest.setSize(15, 15);
            BomeTabbedPaneUI.getTabbedPane(owner).add(buttonTest);
			
			maximize.setLocation(tabRect.x + tabRect.width - 15 - 15 - 5 - 3, tabRect.y + 5);
			maximize.setSize(15, 15);
            BomeTabbedPaneUI.getTabPaneView(owner).add(maximize);
        }
		
		// Starts at the tab count, so only buttons of positions that no longer have a tab are
		// removed.
		for ( ; i < closeButtons.size(); i++) {
			BomeTabbedPaneUI.getTabPaneHost(owner).remove((Component)closeButtons.get(i));
			BomeTabbedPaneUI.getTabPaneRef(owner).remove((Component)maximizeButtons.get(i));
		}
	}
	
}
