/*
 * Shows a screen control as a text field filling the panel. The font is scaled to the control's
 * height, the background comes from the control color and the text from its caption. Each
 * base-class update hook is extended to reapply the matching part, and mouse events on the field
 * are forwarded to the panel.
 */
package unnamed;

import com.selrimex.mt.jni.screens.ScreenControl;

import java.awt.Font;

import javax.swing.JTextField;

public final class TextFieldPanel extends ScreenControlView {

    private JTextField textField;
    private ForwardingMouseListener mouseForwarder = new ForwardingMouseListener(this);

    public TextFieldPanel(ScreenControl sc) {
        super(sc);

        this.textField = new JTextField();
        this.textField.addMouseListener(mouseForwarder);
        this.textField.setEnabled(this.enabled);
        this.add(this.textField);

        updateFont();
        updateBackground();
        updateBorder();
    }

    private void updateFont() {
        // textField stays null until the constructor assigns it, so this and the other helpers
        // skip any earlier call.
        if (this.textField != null && super.screenControl != null) {
            // Example: a parent 600 high and a control height of 0.05 give 24-point text; results
            // below 6 use 6.
            double fontSize = super.parentSize.height * super.screenControl.getHeight() - 6.0;
            if (fontSize < 6.0) {
                fontSize = 6.0;
            }
            Font font = this.textField.getFont().deriveFont((float) fontSize);
            this.textField.setFont(font);
            // The field is resized to the panel on every update, keeping forwarded mouse
            // coordinates aligned.
            this.textField.setBounds(0, 0, this.getWidth(), this.getHeight());
        }
    }

    private void updateBackground() {
        if (this.textField != null) {
            this.textField.setBackground(super.color);
        }
    }

    private void updateBorder() {
        if (this.textField != null) {
            ComponentUtils.setTextPreservingCaret(this.textField, super.caption);
        }
    }

    @Override
    public final void setEnabledState(boolean enable) {
        super.setEnabledState(enable);
        if (this.textField != null) {
            this.textField.setEnabled(enable);
        }
    }

    @Override
    protected final void updateBounds(boolean updateHandles) {
        super.updateBounds(updateHandles);
        this.updateFont();
    }

    @Override
    protected final void updateColors(boolean updatePrimaryColors) {
        super.updateColors(updatePrimaryColors);
        updateBackground();
    }

    @Override
    protected final void updateCaption(boolean updateWindowTitle) {
        super.updateCaption(updateWindowTitle);
        updateBorder();
    }
}
