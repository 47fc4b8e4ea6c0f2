package com.selrimex.mt.swing.lookAndFeel;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicCheckBoxMenuItemUI;

/**
 * Check box menu item that shares the menu highlight painting.
 */
public class BomeMenuUI$BomeCheckBoxMenuItemUI extends BasicCheckBoxMenuItemUI
{
    public static ComponentUI createUI(JComponent c)
    {
        return new BomeMenuUI$BomeCheckBoxMenuItemUI();
    }

    @Override
    protected void paintBackground(Graphics g, JMenuItem menuItem, Color bgColor)
    {
        // Uses the passed color for the highlight, unlike menus, which use the theme color.
        BomeMenuUI.paintItemBackground(g, menuItem, bgColor);
    }
}
