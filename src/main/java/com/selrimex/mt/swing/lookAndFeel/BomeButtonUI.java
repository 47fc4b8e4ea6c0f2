/*
 * Paints buttons with the app's box painter instead of Metal's filled look, widens narrow buttons
 * and draws focus as an outline. One shared instance serves every button. The platform check that
 * sets the text offset runs once, when that instance is first created.
 */
package com.selrimex.mt.swing.lookAndFeel;

import com.selrimex.mt.swing.Constants;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.metal.MetalButtonUI;

import unnamed.Painter;

/**
 * UI for {@link JButton}.
 *
 */
public class BomeButtonUI extends MetalButtonUI
{
    private static BomeButtonUI instance = null;
    private static boolean legacyText = false;

    public static ComponentUI createUI(JComponent c)
    {
        if (instance == null)
        {
            instance = new BomeButtonUI();
            legacyText = Constants.isMacOs();
        }
        return instance;
    }

    @Override
    public void installDefaults(AbstractButton b)
    {
        super.installDefaults(b);
        b.setContentAreaFilled(false);
        b.setOpaque(false);
        // Reads the prefix plus "select" key, e.g. Button.select for plain buttons; paint passes
        // this color to the box painter.
        selectColor = UIManager.getColor(getPropertyPrefix() + "select");

        b.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    }

    @Override
    public void update(Graphics g, JComponent c)
    {
        if (c.isOpaque())
        {
            g.setColor(c.getBackground());
            g.fillRect(0, 0, c.getWidth(), c.getHeight());
        }

        paint(g, c);
    }

    @Override
    public void paint(Graphics g, JComponent c)
    {
        Painter.paintButtonBox(g, (AbstractButton)c, selectColor, false, !c.isOpaque());

        super.paint(g, c);
    }

    @Override
    protected void paintText(Graphics g, AbstractButton b, Rectangle textRect, String text)
    {
        if (!legacyText)
        {
            // Outside macOS the text is drawn one pixel higher.
            textRect.y--;
        }
        super.paintText(g, b, textRect, text);
    }

    /**
     * Left empty so Metal's pressed-state fill is not drawn over the painted box.
     */
    @Override
    protected void paintButtonPressed(Graphics g, AbstractButton b)
    {

    }

    @Override
    public Dimension getPreferredSize(JComponent c)
    {
        Dimension d = super.getPreferredSize(c);
        // Buttons outside a tool bar get at least 50 pixels of width: a preferred width of 32
        // becomes 50, while 80 is kept.
        if (!Painter.isInToolBar(c) && d.width < 50)
        {
            d.width = 50;
        }
        return d;
    }

    @Override
    protected void paintFocus(Graphics g, AbstractButton b, Rectangle viewRect, Rectangle textRect,
            Rectangle iconRect)
    {
        Painter.drawOutline(g, getFocusColor(), viewRect.x, viewRect.y, viewRect.width,
            viewRect.height);
    }
}
