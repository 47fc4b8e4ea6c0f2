/*
 * Sends every change to the preset comments document to PresetEditPanel.applyComments, whether it
 * is an insert, a removal or an attribute change, so the whole trimmed text is written back after
 * each edit.
 */
package unnamed;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

final class PresetCommentsListener implements DocumentListener
{
	private PresetEditPanel panel;

	PresetCommentsListener(PresetEditPanel panel)
	{
		this.panel = panel;
	}

	@Override
	public final void changedUpdate(DocumentEvent e)
	{
		panel.applyComments();
	}

	@Override
	public final void insertUpdate(DocumentEvent e)
	{
		panel.applyComments();
	}

	@Override
	public final void removeUpdate(DocumentEvent e)
	{
		panel.applyComments();
	}
}
