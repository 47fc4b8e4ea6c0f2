/*
 * Sends every insert, removal or attribute change in the preset name document to
 * PresetEditPanel.applyName, so each keystroke renames the selected preset.
 */
package unnamed;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

final class PresetNameListener implements DocumentListener
{
	private PresetEditPanel panel;

	PresetNameListener(PresetEditPanel panel)
	{
		this.panel = panel;
	}

	@Override
	public final void changedUpdate(DocumentEvent e)
	{
		panel.applyName();
	}

	@Override
	public final void insertUpdate(DocumentEvent e)
	{
		panel.applyName();
	}

	@Override
	public final void removeUpdate(DocumentEvent e)
	{
		panel.applyName();
	}
}
