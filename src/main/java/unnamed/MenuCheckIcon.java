/*
 * Paints a check mark for a selected menu item, using the menu text color when the item is enabled
 * and the disabled text color otherwise; an unselected item gets no painting.
 */
package unnamed;

import java.awt.Component;
import java.awt.Graphics;
import java.io.Serializable;

import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.JMenuItem;
import javax.swing.plaf.UIResource;

/** Icon for rendering checkbox menu item state.
*/
public final class MenuCheckIcon implements Serializable, Icon, UIResource
{
	/** Default constructor (package-level access).
	*/
	MenuCheckIcon(){}


	/** Paints menu item's check icon.
	*/
	@Override
	public final void paintIcon(Component c, Graphics g, int x, int y)
	{
		// The cast means this icon must only be painted on JMenuItem components, as any other
		// component raises ClassCastException.
		JMenuItem b = (JMenuItem) c;
		ButtonModel model = b.getModel();

		boolean selected = model.isSelected();
		boolean enabled = model.isEnabled();

		if (selected)
		{
			if (enabled) g.setColor(AppMetalTheme.menuText);
			else g.setColor(AppMetalTheme.disabledText);

			CheckBoxIcon.paintCheck(c, g, x, y, 13);
		}
	}


	@Override
	public final int getIconWidth()
		{return (10);}


	@Override
	public final int getIconHeight()
		{return (10);}
}
