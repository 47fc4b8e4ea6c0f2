package unnamed;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.ScrollPaneConstants;

/** A panel holding a split pane with the {@link AliasPanel} on the left
 * and the scrollable {@link TranslatorTable} on the right.
 */
public final class MainProjectPanel extends JPanel {
	/** The split pane between the left panel and the translator table. */
	private JSplitPane splitPane;
	
	/** The scroll pane that holds the TranslatorTable as its viewport view. */
	private JScrollPane scrollPane;
	
	/** The AliasPanel on the left side of the split pane. */
	private AliasPanel leftPanel;
	
	/** Creates the panel and puts the split pane in its center.
	*/
	public MainProjectPanel()
	{
		// The split pane fills the whole panel.
		this.setLayout(new BorderLayout());
		this.add(this.getSplitPane(), BorderLayout.CENTER);
	}

	/** This creates the splitPane instance if needed and sets its divider location
	* from the stored panel width, at least 30.
	* @return the split pane.
	*/
	public final JSplitPane getSplitPane() 
	{
		if (splitPane == null) 
		{
			splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, true, this.getLeftPanel(), this.getScrollPane());
			splitPane.setOpaque(true);
			// A stored width below 30 is raised to 30, so a missing or zero setting still leaves
			// the left panel visible.
			int main = SettingsManager.getInstance().getIntSetting(PreferenceKeys.keyCurrentMainProjectPanelWidth);
			if (main < 30)
				main = 30;
			splitPane.setDividerLocation(main);
			// Weight 0 gives any extra width to the table, keeping the left panel width fixed.
			splitPane.setResizeWeight(0.0);
		}
		return splitPane;
	}
	
	/** If needed, this creates the AliasPanel instance for the left side.
	* @see #getSplitPane()
	*/
	private AliasPanel getLeftPanel() 
	{
		if (leftPanel == null) {
			leftPanel = new AliasPanel();
		}
		return leftPanel;
	}
	
	/** This creates the scrollPane instance around the TranslatorTable if needed.<br>
	* It sets its border color, sets the popup menu, the focus listener and adds a double click listener.
	*/
	private JScrollPane getScrollPane() 
	{
		if (scrollPane == null) {
			// The table is a shared singleton, so this scroll pane should exist once.
			scrollPane = MainProjectPanel.createScrollPane(TranslatorTable.getInstance());

			// The dark line border is set only while the custom theme is applied; otherwise the
			// default border stays.
			if (AppMetalTheme.applied)
			{
				scrollPane.setBorder(BorderFactory.createLineBorder(AppMetalTheme.black));
			}
			
			// The edit popup and the focus listener are attached to the scroll pane too, so clicks
			// in the empty area below the rows also work.
			PopupMenuMouseListener.attach(MainMenuBar.getInstance().getEditPopup(), TranslatorTable.getInstance(), scrollPane);
			FocusOnPressListener.install(scrollPane, TranslatorTable.getInstance());
			scrollPane.addMouseListener(new DoubleClickListener(this));
		}
		return scrollPane;
	}

	/** Creates a new JScrollPane with the given component as its viewport view
	* and an empty panel in its upper right corner.
	* @param component the viewport view.
	*/
	private static JScrollPane createScrollPane(Component component)
	{
		JScrollPane scrollPane = new JScrollPane(component);
		// An empty panel fills the upper right corner so it matches the header background.
		scrollPane.setCorner(ScrollPaneConstants.UPPER_RIGHT_CORNER, new JPanel());
		return scrollPane;
	}

}
