/*
 * Handles double clicks on the scroll pane that MainProjectPanel attaches it to. A left double
 * click shows the TRIGGER tab when a translator is selected, or adds a translator otherwise. Only
 * mouseClicked does anything.
 */
package unnamed;

import com.selrimex.mt.swing.MidiTranslator;
import com.selrimex.mt.swing.TranslatorSelection;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.SwingUtilities;

final class DoubleClickListener implements MouseListener 
{
	private MainProjectPanel panel;
	
	DoubleClickListener(MainProjectPanel panel)
	{
		this.panel = panel;
	}
	
	@Override
	public final void mouseClicked(MouseEvent e)
	{
		// Only a left-button click with a click count of exactly 2 acts, so single and triple
		// clicks are ignored.
		if (SwingUtilities.isLeftMouseButton(e) && e.getClickCount() == 2) 
		{
			TranslatorSelection s = TranslatorSelection.getInstance();
			if (s.isTranslatorSelected())
			{
				ViewActions.showTab(PanelKind.TRIGGER, -1);
			}
			else
			{
				// Any Throwable from adding a translator is shown to the user as a message and not
				// rethrown.
				try
				{
					TranslatorTable t = TranslatorTable.getInstance();
					t.addTranslator(-1);
				}
				catch (Throwable t)
				{
					MidiTranslator.showMessage(t.getLocalizedMessage());
				}
			}	
		}
	}
	
	@Override
	public final void mouseEntered(MouseEvent e)
	{}
	@Override
	public final void mouseExited(MouseEvent e)
	{}
	@Override
	public final void mousePressed(MouseEvent e)
	{}
	@Override
	public final void mouseReleased(MouseEvent e)
	{}
	
}
