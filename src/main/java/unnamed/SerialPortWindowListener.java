/*
 * On a title-bar close it calls closeDialog directly, bypassing submit, so confirmed keeps the
 * false value set before the dialog was shown.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class SerialPortWindowListener extends WindowAdapter
{
	private SerialPortConfigDialog d;

	//--------------------------------------------------------------------------
	SerialPortWindowListener(final SerialPortConfigDialog d)
	{
		this.d = d;
	}

	//--------------------------------------------------------------------------
	@Override public final void windowClosing(final WindowEvent evt)
	{
		d.closeDialog();
	}
}
