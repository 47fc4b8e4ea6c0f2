/*
 * Bound to Enter in the serial port dialog, it calls submit(true), so the key acts like clicking
 * OK, validation and error prompt included.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class SerialPortOkListener implements ActionListener
{
	private SerialPortConfigDialog d;

	//--------------------------------------------------------------------------
	SerialPortOkListener(final SerialPortConfigDialog d)
	{
		this.d = d;
	}

	//--------------------------------------------------------------------------
	@Override public final void actionPerformed(final ActionEvent evt)
	{
		d.submit(true);
	}
}
