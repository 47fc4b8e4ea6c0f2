package com.selrimex.mt.swing.lookAndFeel;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicMenuItemUI;

/**
 * Plain menu item that uses the shared menu highlight painting.
 */
public class BomeMenuUI$BomeMenuItemUI extends BasicMenuItemUI
{
    public static ComponentUI createUI(JComponent c)
    {
        return new BomeMenuUI$BomeMenuItemUI();
    }

    @Override
    protected void paintBackground(Graphics g, JMenuItem menuItem, Color bgColor)
    {
        // The highlight color comes from the caller, not the theme menu color.
        BomeMenuUI.paintItemBackground(g, menuItem, bgColor);
    }
}
