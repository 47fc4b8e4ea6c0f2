package unnamed;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.UIManager;
import javax.swing.border.Border;

/** List cell renderer that adds padding or a selection border to cells.
*/
public final class SelectedCellRenderer extends DefaultListCellRenderer
{
	/** List item renderer: highlights items as they are selected.
	*/
	@Override
	public final Component getListCellRendererComponent(JList list_, Object value, int index, boolean isSelected_, boolean cellHasFocus)
	{
		JComponent rendererComponent = (JComponent) super.getListCellRendererComponent(list_, value, index, isSelected_, cellHasFocus);
		Border b = null;
		// If item is selected without focus, use the preset selection border
		if (isSelected_ && !cellHasFocus && AppMetalTheme.applied)
			b = (Border) UIManager.get("BomeList.selectedCellBorder");
		else
		{
			// Else, create a plain empty border
			b = BorderFactory.createEmptyBorder(0, 5, 0, 5);
			Border ibm_compoundBorder = rendererComponent.getBorder();
			// Keeps the default renderer's border (e.g. the focus border) outside the padding
			// instead of replacing it.
			if (ibm_compoundBorder != null) b = BorderFactory.createCompoundBorder(ibm_compoundBorder, b);
		} 
		rendererComponent.setBorder(b);
		return (rendererComponent);
	}
}
