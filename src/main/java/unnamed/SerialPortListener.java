package unnamed;

import com.selrimex.mt.jni.SerialPortAction;

/** Notification of a serial port action. */
public interface SerialPortListener
{
  /** Called with a port name and the action on it. */
  void onPortEvent(String portName, SerialPortAction.Type portAction);
}
