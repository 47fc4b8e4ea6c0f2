/*
 * Preview for the color chooser: a fixed 50x50 square filled entirely with its foreground color.
 * The empty border does not shrink the fill, which covers the whole panel.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

final class PreviewPanel extends JPanel {

    PreviewPanel() {
        this.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    }

    @Override
    public final Dimension getPreferredSize() {
        return new Dimension(50, 50);
    }

    @Override
    public final Dimension getMinimumSize() {
        return this.getPreferredSize();
    }

    @Override
    public final void paintComponent(Graphics g) {
        g.setColor(this.getForeground());
        g.fillRect(0, 0, this.getWidth(), this.getHeight());
    }
}
