/*
 * Check box UI, one instance shared by all check boxes, that adds a hover box behind the control
 * on top of the radio button UI. Rollover is turned on at install time so the model reports
 * hovering. paint then draws a box, pressed or not, or else fills the plain background, before the
 * inherited painting runs.
 */
package com.selrimex.mt.swing.lookAndFeel;

import java.awt.Graphics;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.LookAndFeel;
import javax.swing.plaf.ComponentUI;

import unnamed.Painter;

/**
 * UI for {@link JCheckBox}.
 *
 */
public class BomeCheckboxUI extends BomeRadiobuttonUI
{
    private static final BomeCheckboxUI INSTANCE = new BomeCheckboxUI();

    public static ComponentUI createUI(JComponent c)
    {
        return INSTANCE;
    }

    @Override
    public String getPropertyPrefix()
    {
        // Makes the installed defaults come from the CheckBox.* keys.
        return "CheckBox.";
    }

    @Override
    public void installDefaults(AbstractButton b)
    {
        super.installDefaults(b);
        ((JCheckBox)b).setBorderPaintedFlat(true);

        b.setContentAreaFilled(false);
        b.setOpaque(false);
        LookAndFeel.installProperty(b, "opaque", Boolean.FALSE);
        b.setRolloverEnabled(true);
    }

    @Override
    public synchronized void paint(Graphics g, JComponent c)
    {
        AbstractButton button = (AbstractButton)c;

        if (button.getModel().isRollover())
        {
            Painter.paintBoxDefault(g, 0, 0, c.getWidth(), c.getHeight(), true,
                button.getModel().isPressed());
        }
        else
        {
            g.setColor(c.getBackground());
            g.fillRect(0, 0, c.getWidth(), c.getHeight());
        }

        super.paint(g, c);
    }
}
