package unnamed;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.print.PageFormat;

import javax.print.PrintService;
import javax.swing.JCheckBox;

/**
* A print setup panel for tablet maps with an extra option
* to enlarge the printout by 4.5%.
* @see PrintSetupPanel
*/
public final class PrintEnlargePanel extends PrintSetupPanel
{
	/** the checkbox indicating whether tablet map should be enlarged by 4.5% */
	private JCheckBox enlargeCheckBox;
	/** the owning {@link TabletCatalog} */
	private TabletCatalog parent;
	
	/** 
	* Creates a new PrintEnlargePanel for the given TabletCatalog.
	* @param parent the TabletCatalog.
	*/
	protected PrintEnlargePanel(TabletCatalog parent)
	{
		super(parent);
		this.parent = parent;
	}
									 
	/** 
	* This method creates the controls.
	* @param prnServices an array of print services supported in this system.
	*/
	@Override
	public final void buildControls(PrintService[] prnServices)
	{
		super.buildControls(prnServices);
		// The checkbox is created after the superclass controls so it is added last to the panel.
		enlargeCheckBox = new JCheckBox("Enlarge by 4.5% (may be necessary for some tablets)");
		enlargeCheckBox.setBackground(getBackground());
		enlargeCheckBox.addActionListener(this);
		add(enlargeCheckBox);
	}
	
	/** 
	* This method places the item onto the page.<br>
	* If the {@link #enlargeCheckBox} is selected, the scale is set to 1.045;<br>
	* otherwise the scale is set to 1.0.
	* @param item the item to be printed.
	* @param page the Component on which to draw the item.
	* @param pf the PageFormat of the page where to draw the item.
	*/
	@Override
	public final void place(PrintItem item, Component page, PageFormat pf)
	{
		// The 4.5% enlargement is applied by setting the scale before the superclass places the
		// item, so the superclass sees the chosen scale.
		if (enlargeCheckBox.isSelected())
			item.scale = 1.045;
		else
			item.scale = 1.0;
		super.place(item, page, pf);
	}

	/** 
	* Enables the {@link #enlargeCheckBox} unless the selected size is the
	* full page, then lets the superclass refresh its controls.
	*/
	@Override
	public final void updateCenterCheck()
	{
		// Enlarging is disabled only for the default size, the full page, which always fills the page.
		enlargeCheckBox.setEnabled(getSelectedScreen() != parent.defaultPaperSize);
		super.updateCenterCheck();
	}
	
	/** 
	* This method responds to user interface events.<br>
	* If the {@link #enlargeCheckBox} is checked or unchecked,
	* {@link #refresh()} is called. The event is then passed on to the superclass.
	* @param event the ActionEvent
	*/
	@Override
	public final void actionPerformed(ActionEvent event)
	{
		// Toggling the checkbox refreshes the preview at once; every event, including this one,
		// still reaches the superclass.
		if (event.getSource() == enlargeCheckBox )
			refresh();
		super.actionPerformed(event);
	}

}
