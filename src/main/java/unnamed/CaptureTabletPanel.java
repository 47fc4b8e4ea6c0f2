/*
 * Shows a pair of mutually exclusive Capture and Release radio buttons. A click on either one
 * reports whether Capture is now selected to every CaptureToggleListener registered through
 * addListener. Clicks are dropped while EditState has updates disabled or before any listener has
 * been added.
 */
package unnamed;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public final class CaptureTabletPanel
  extends JPanel
  implements ActionListener
{
  private ButtonGroup
    radioGroup;
  JRadioButton
    captureButton,
    releaseButton;
  private List
    listeners = null;

  public CaptureTabletPanel ()
  {
    super ();

    setLayout (new FlowLayout (FlowLayout.LEFT));
    ThemeUtil.applyUiColor ("Panel.background.darker", this);
    radioGroup = new ButtonGroup ();
    captureButton = new JRadioButton ("Capture Tablet");
    releaseButton = new JRadioButton ("Release Tablet");
    radioGroup.add (captureButton);
    radioGroup.add (releaseButton);
    captureButton.addActionListener (this);
    releaseButton.addActionListener (this);
    add (captureButton);
    add (releaseButton);
  }

  @Override
  public final void actionPerformed (ActionEvent e)
  {
    if (EditState.getInstance ().isUpdatesEnabled () == false)
      return;
    if (listeners == null)
      return;

    CaptureToggleListener
      listener;
    // Walks the list backwards and rechecks the size on each pass, so a list that shrank during a
    // callback is not read past its end.
    for (int index = listeners.size () - 1; index >= 0; index--)
    {
      if (index < listeners.size ())
      {
        listener = (CaptureToggleListener) listeners.get (index);
        // Both buttons pass the Capture button's state, so a click on Release reports false.
        listener.captureChanged (captureButton.isSelected ());
      }
    }
  }

  public final synchronized void addListener (CaptureToggleListener listener)
  {
    // The list is created on the first registration, so actionPerformed returns early at the null
    // check until then.
    if (listeners == null)
      listeners = new ArrayList ();

    if (listeners.contains (listener) == false)
      listeners.add (listener);
  }
}
