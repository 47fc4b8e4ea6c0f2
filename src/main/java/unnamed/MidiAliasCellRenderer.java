package unnamed;

import com.selrimex.mt.jni.MIDI;

import java.awt.Component;
import java.awt.Font;

import javax.swing.JList;

/**
 * Custom list cell renderer for MIDI alias entries.
 * Renders device aliases in the standard font and other aliases in italic,
 * and disables the cell if the alias is unplugged.
 */
public final class MidiAliasCellRenderer extends PaddedListCellRenderer
{
  @Override
  public final Component getListCellRendererComponent(JList list, Object value, int index, boolean selected, boolean focused)
  {

    // The padding border and selection colours are set here before the alias-specific changes.
    Component renderPane = super.getListCellRendererComponent(list, value, index, selected, focused);

    if (value instanceof MIDI.Alias)
    {
      MIDI.Alias a = (MIDI.Alias) value;
      // Non-device aliases are drawn in italics; values that are not aliases keep the default
      // font.
      if (!a.isDeviceAlias()) renderPane.setFont(renderPane.getFont().deriveFont(Font.ITALIC));
      // Disabled only when unplugged; the renderer is not set back to enabled here.
      if (a.isUnplugged()) renderPane.setEnabled(false);
    }
    return renderPane;
  }
}
