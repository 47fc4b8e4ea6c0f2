/*
 * Bound to Escape in the serial port dialog, it calls submit(false), which skips validation,
 * records the dialog as not confirmed and closes it.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class SerialPortCancelListener implements ActionListener
{
	private SerialPortConfigDialog d;

	//--------------------------------------------------------------------------
	SerialPortCancelListener(final SerialPortConfigDialog d)
	{
		this.d = d;
	}

	//--------------------------------------------------------------------------
	@Override public final void actionPerformed(final ActionEvent evt)
	{
		d.submit(false);
	}
}
