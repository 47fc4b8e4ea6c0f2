/*
 * Label UI shared by all labels that adds painting and sizing for two custom label types. Boxed
 * labels get a box, and a dimmed foreground while inactive. Collapsible labels get a hover box
 * and, when expanded, a preferred height found by laying out their content within the current
 * width. The static rectangles are scratch space for that layout and are zeroed before each use.
 */
package com.selrimex.mt.swing.lookAndFeel;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.metal.MetalLabelUI;

import unnamed.AppMetalTheme;
import unnamed.BoxedLabel;
import unnamed.CollapsibleLabel;
import unnamed.Painter;

/**
 * BomeLabelUI paints the background (if any) of BoxedLabel and
 * CollapsibleLabel components.
 */
public class BomeLabelUI extends MetalLabelUI
{
    private static BomeLabelUI INSTANCE = new BomeLabelUI();
    private static Rectangle textRect = new Rectangle();
    private static Rectangle iconRect = new Rectangle();
    private static Rectangle viewRect = new Rectangle();
    private static Insets EMPTY_INSETS = new Insets(0, 0, 0, 0);

    public static ComponentUI createUI(JComponent c)
    {
        return INSTANCE;
    }

    @Override
    public void paint(Graphics g, JComponent c)
    {
        if (c instanceof BoxedLabel)
        {
            BoxedLabel label = (BoxedLabel)c;
            if (label.boxed)
            {
                Painter.paintComponentBox(g, c, false, label.rollover, label.pressed, true);
            }
            if (!label.active)
            {
                // The normal color is saved once, the first time the label paints as inactive:
                // e.g. black is saved and the disabled color set, and when the label is active
                // again and still shows that color, black is put back.
                if (label.normalForeground == null)
                    label.normalForeground = c.getForeground();
                c.setForeground(AppMetalTheme.disabledText);
            }
            else
            {
                if (c.getForeground().equals(AppMetalTheme.disabledText))
                    c.setForeground(label.normalForeground);
            }
        }
        else if (c instanceof CollapsibleLabel)
        {
            CollapsibleLabel label = (CollapsibleLabel)c;
            if (label.pointerOver && label.hovered)
            {
                Painter.paintComponentBox(g, c, false, false, false, true);
            }
        }

        super.paint(g, c);
    }

    @Override
    public Dimension getPreferredSize(JComponent c)
    {
        JLabel label = (JLabel)c;
        if (label instanceof CollapsibleLabel)
        {
            if (!((CollapsibleLabel)label).collapsed)
            {
                String text = label.getText();
                Icon icon = (label.isEnabled()) ? label.getIcon() : label.getDisabledIcon();
                Insets insets = label.getInsets(EMPTY_INSETS);
                Font font = label.getFont();

                int dx = insets.left + insets.right;
                int dy = insets.top + insets.bottom;

                // With no icon and either no text or text without a font, the size is the insets
                // alone; the next branch is reached only with an icon, so its size can be read.
                if ((icon == null) && ((text == null) || ((text != null) && (font == null))))
                {
                    return new Dimension(dx, dy);
                }
                else if ((text == null) || ((icon != null) && (font == null)))
                {
                    return new Dimension(icon.getIconWidth() + dx, icon.getIconHeight() + dy);
                }
                else
                {
                    FontMetrics fm = label.getFontMetrics(font);
                    textRect.height = textRect.width = textRect.y = textRect.x = 0;
                    iconRect.height = iconRect.width = iconRect.y = iconRect.x = 0;

                    // The height is set to Short.MAX_VALUE so only the label's current width
                    // limits the layout.
                    viewRect.x = dx;
                    viewRect.y = dy;
                    viewRect.width = label.getWidth();
                    viewRect.height = Short.MAX_VALUE;

                    layoutCL(label, fm, text, icon, viewRect, textRect, iconRect);
                    int minY = Math.min(textRect.y, iconRect.y);
                    int maxY = Math.max(textRect.y + textRect.height, iconRect.y + iconRect.height);
                    // The height spans from the top of text or icon to the bottom of either: text
                    // at y 0 with height 30, an icon at y 5 with height 16 and insets of 2 on
                    // every side give 54 by 34.
                    Dimension d = new Dimension(50, maxY - minY);
                    d.width += dx;
                    d.height += dy;
                    return d;
                }
            }
            // Collapsed labels keep the standard height but ask for only 10 pixels of width.
            Dimension d = super.getPreferredSize(c);
            d.width = 10;
            return d;
        }
        return super.getPreferredSize(c);
    }

    public final boolean needsWrapping(CollapsibleLabel label)
    {
        // An HTML line break forces wrapping; otherwise the base UI's unwrapped size is compared
        // with the current size, and overflow in either direction needs wrapping.
        if (label.fullText.contains("<br"))
            return true;

        Dimension d = super.getPreferredSize(label);
        if (d.width <= label.getWidth() && d.height <= label.getHeight())
            return false;

        return true;
    }

    @Override
    public Dimension getMaximumSize(JComponent c)
    {
        JLabel label = (JLabel)c;
        if (label instanceof CollapsibleLabel && ((CollapsibleLabel)label).collapsed)
        {
            // A collapsed label's maximum is its standard preferred size, so layouts don't stretch
            // it.
            return super.getPreferredSize(c);
        }
        return super.getMaximumSize(c);
    }
}
