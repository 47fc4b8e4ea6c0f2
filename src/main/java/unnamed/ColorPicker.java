/*
 * Shows a modal color dialog centred on the owner and returns the chosen color. If the dialog
 * closes without OK, the starting color comes back. One chooser is shared by every picker, while
 * each picker builds its own dialog once and reuses it. The modal setVisible call blocks until the
 * dialog closes; pickColor then disposes it and reads selectedColor, which the OK listener may
 * have replaced.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Window;

import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.UIManager;

/**
 * Modal color chooser dialog which positions itself relative to its owner.
 */
public final class ColorPicker {
    private JDialog dialog;
    static JColorChooser chooser;
    Color selectedColor;
    private Container owner;

    public ColorPicker(Container owner) {
        this.owner = owner;
    }

    public final synchronized Color pickColor(Color currentColor) {
        Point loc = this.owner.getLocationOnScreen();
        Dimension dim = this.owner.getSize();
        // Offsets are half of the 450x307 dialog size, so an owner at (100,100) sized 800x600
        // gives a dialog at (275,247).
        int x = loc.x + dim.width / 2 - 225;
        int y = loc.y + dim.height / 2 - 153;

        if (this.dialog == null) {
            if (chooser == null) {
                this.createChooser();
            }
            Container parent;
            if (this.owner == null) {
                parent = null;
            } else {
                parent = this.owner;
                // Climbs to the first Window ancestor, or to the top-most container when none is a
                // Window.
                for (; parent.getParent() != null; ) {
                    if ((parent = parent.getParent()) instanceof Window) {
                        break;
                    }
                }
            }
            this.dialog = JColorChooser.createDialog(
                    parent, "Choose Color",
                    true, chooser, new ColorChangeListener(this), null);
            this.dialog.setResizable(false);
        } else {
            // Re-adds the shared chooser, since another picker's dialog may have become its
            // parent.
            this.dialog.getContentPane().add(chooser, BorderLayout.CENTER);
        }
        this.dialog.setBounds(x, y, 450, 307);

        this.selectedColor = currentColor;
        chooser.setColor(currentColor);

        this.dialog.setVisible(true);
        if (dialog.isModal()) {
            this.dialog.dispose();
        }

        return this.selectedColor;
    }

    private synchronized void createChooser() {
        UIManager.put("TabbedPaneUI", "javax.swing.plaf.metal.MetalTabbedPaneUI");
        chooser = new JColorChooser(Color.white);
        chooser.setPreviewPanel(new PreviewPanel());
        UIManager.put("TabbedPaneUI", "com.selrimex.mt.swing.lookAndFeel.BomeTabbedPaneUI");
    }

}
