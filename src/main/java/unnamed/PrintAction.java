/*
 * A Swing action labelled Print that asks its window to print the selected screen. Its isEnabled
 * override makes it report enabled even after setEnabled(false).
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class PrintAction extends AbstractAction {
    private VisualizerWindow window;

    public PrintAction(VisualizerWindow window) {
        super("Print");
        this.window = window;
    }

    @Override
    public final void actionPerformed(ActionEvent ev) {
        window.printSelected();
    }

    @Override
    public final boolean isEnabled() {
        return true;
    }
}
