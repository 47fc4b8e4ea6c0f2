/*
 * Builds a column with an optional combo box, optionally preceded by a title, then a message label
 * and a separator below it. Callers set or clear the message through showMessage and its warning
 * and error wrappers. The label and separator are shown or hidden to match, and enclosing layouts
 * are revalidated only when that visibility changes.
 */
package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

/**
 * Panel with an optional title label and combo box, followed by a
 * message label.
 */
public class LabeledRow extends JPanel {

    private JComboBox combo;
    private JLabel messageLabel;
    private JLabel titleLabel;
    private JComponent messagePanel;
    private JPanel titlePanel;
    private boolean leading;
    private boolean withCombo;

    public LabeledRow(boolean leading, String title) {
        this(leading, true, title);
    }

    public LabeledRow(boolean leading, boolean withCombo, String title) {
        super();
        this.leading = leading;
        this.withCombo = withCombo;

        if (withCombo) {
            // An empty or null title adds no label, and the combo is then added straight to the
            // row.
            if (title != null && title.length() > 0) {
                JLabel titleLabel = new JLabel(title);
                titleLabel.setVerticalAlignment(SwingConstants.CENTER);
                this.titleLabel = titleLabel;
            }
            JComboBox combo = new JComboBox(new SortedComboBoxModel());
            combo.setMaximumRowCount(20);
            combo.setAlignmentX(0.0f);
            Font f = combo.getFont();
            // Combo text is one point larger than the default font.
            combo.setFont(f.deriveFont(f.getSize2D() + 1.0f));
            this.combo = combo;
        }

        // The placeholder text is present while setNarrowWidth runs and is cleared right after.
        JLabel messageLabel = new CollapsibleLabel("(nothing)");
        ComponentUtils.setNarrowWidth(messageLabel);
        messageLabel.setText("");
        this.messageLabel = messageLabel;

        ThemeUtil.applyColorKey("Panel.background.darker", this);

        this.setLayout(new ColumnLayout2(3, true, true));

        if (this.withCombo) {
            int h = 23;
            this.combo.setMinimumSize(new Dimension(0, h));
            this.combo.setPreferredSize(new Dimension(150, h));
            if (this.titleLabel != null) {
                // Title and combo share a spaced panel; the title is held at 21 pixels, two less
                // than the 23-pixel combo.
                this.titlePanel = PanelUtil.createSpacedPanel(3, true, false);
                this.titlePanel.add(this.titleLabel, "variable");
                PanelUtil.setFixedHeight(this.titleLabel, h - 2);
                this.titlePanel.add(this.combo, "variable");
                this.add(this.titlePanel, "variable");
            } else {
                this.add(this.combo, "variable");
            }
        }
        this.add(this.messageLabel);
        this.messagePanel = new HorizontalSeparator();
        // Rows without a combo start with the separator hidden; showMessage shows it only while a
        // message is visible.
        this.messagePanel.setVisible(this.withCombo);
        this.add(this.messagePanel);
    }

    public final void clearMessage() {
        this.showMessage(null, "");
    }

    public final void showWarning(String text) {
        // Warning and error colors are fetched from UIManager on first use and then cached for all
        // rows.
        if (warnColor == null) {
            warnColor = (Color) UIManager.get("User.warn");
        }
        this.showMessage(warnColor, text);
    }

    private static Color defaultColor = null;
    private static Color warnColor = null;
    private static Color errorColor = null;

    public final void showError(String text) {
        if (errorColor == null) {
            errorColor = (Color) UIManager.get("User.error");
        }
        this.showMessage(errorColor, text);
    }

    final void showMessage(Color color, String text) {
        boolean wasVisible = this.messageLabel.isVisible();
        // Null or empty text hides the label; a null color falls back to the theme's menu text
        // color.
        boolean doShow = text != null && text.length() > 0;

        if (doShow) {
            if (color == null) {
                color = AppMetalTheme.menuText;
            }
            this.messageLabel.setForeground(color);
            this.messageLabel.setText(text);
        } else {
            this.messageLabel.setText("");
        }

        // A visibility flip also updates the separator and revalidates ancestors; changing only
        // text or color does not.
        if (doShow != wasVisible) {
            this.messageLabel.setVisible(doShow);
            this.messagePanel.setVisible(this.withCombo || doShow);
            ComponentUtils.validateAncestors(this, 3);
        }
    }

    public final boolean isMessageHidden() {
        if (!this.messageLabel.isVisible()) {
            return true;
        }
        return false;
    }

    public final JComboBox getCombo() {
        // With assertions off, a row built without a combo returns null here.
        assert this.withCombo;
        return this.combo;
    }
}
