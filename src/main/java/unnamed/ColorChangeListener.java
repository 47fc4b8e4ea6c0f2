/*
 * Passed to the chooser dialog as its OK listener, it copies the shared chooser's current color
 * into the picker's selected color.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ColorChangeListener implements ActionListener {
    private ColorPicker picker;

    ColorChangeListener(ColorPicker picker) {
        this.picker = picker;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        this.picker.selectedColor = ColorPicker.chooser.getColor();
    }
}
