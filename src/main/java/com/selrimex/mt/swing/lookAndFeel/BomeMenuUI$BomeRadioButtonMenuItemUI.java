package com.selrimex.mt.swing.lookAndFeel;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicRadioButtonMenuItemUI;

/**
 * Radio button menu item that shares the menu highlight painting.
 */
public class BomeMenuUI$BomeRadioButtonMenuItemUI extends BasicRadioButtonMenuItemUI
{
    public static ComponentUI createUI(JComponent c)
    {
        return new BomeMenuUI$BomeRadioButtonMenuItemUI();
    }

    @Override
    protected void paintBackground(Graphics g, JMenuItem menuItem, Color bgColor)
    {
        // The passed color is used for the highlight, as for the other menu item UIs.
        BomeMenuUI.paintItemBackground(g, menuItem, bgColor);
    }
}
