/*
 * Gives menus and the plain, check box and radio button menu items one background painter. Each
 * UI's paintBackground hands over to paintItemBackground, which fills the item's background and
 * adds a highlight box for hovered, armed or selected items. Menus use the theme's menu background
 * as the highlight color, while items use the color Swing passes in. Every createUI returns a new
 * instance, one per component.
 */
package com.selrimex.mt.swing.lookAndFeel;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.ButtonModel;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicCheckBoxMenuItemUI;
import javax.swing.plaf.basic.BasicMenuItemUI;
import javax.swing.plaf.basic.BasicMenuUI;
import javax.swing.plaf.basic.BasicRadioButtonMenuItemUI;

import unnamed.AppMetalTheme;
import unnamed.Painter;

/**
 * UI for menus.
 *
 */
public class BomeMenuUI extends BasicMenuUI
{
    public static ComponentUI createUI(JComponent c)
    {
        return new BomeMenuUI();
    }

    @Override
    protected void paintBackground(Graphics g, JMenuItem menuItem, Color bgColor)
    {
        // The bgColor passed in is ignored; menus always use the theme's menu background for the
        // highlight.
        paintItemBackground(g, menuItem, AppMetalTheme.menuBackground);
    }

    /**
     * Draws a background using the generic painting code, e.g. whenever
     * hovering over a menu item. This is used by the menu and menu item UIs.
     */
    public static void paintItemBackground(Graphics g, JMenuItem menuItem, Color bgColor)
    {
        ButtonModel model = menuItem.getModel();
        // The caller's color is restored at the end, so later painting with this graphics starts
        // from it.
        Color oldColor = g.getColor();
        int menuWidth = menuItem.getWidth();
        int menuHeight = menuItem.getHeight();

        // The whole item is cleared to its own background first, so a highlight from an earlier
        // paint is covered.
        g.setColor(menuItem.getBackground());

        g.fillRect(0, 0, menuWidth, menuHeight);

        // highlight rolled-over or armed items, and selected menus
        boolean paintMenuItem =
            model.isRollover() || model.isArmed()
                || (menuItem instanceof JMenu && model.isSelected());
        // Disabled items are never highlighted; the box is inset 2 pixels at the sides and 1 at
        // top and bottom, so a 120 by 22 item gets a 116 by 20 box at 2,1.
        if (menuItem.isEnabled() && paintMenuItem)
        {
            Painter.paintBoxByState(g, 2, 1, menuWidth - 4, menuHeight - 2, menuItem.getBackground(), bgColor,
                bgColor, true, model.isPressed(), true, model.isSelected());
        }

        // restore old color
        g.setColor(oldColor);
    }

    public static class BomeCheckBoxMenuItemUI extends BasicCheckBoxMenuItemUI
    {
        public static ComponentUI createUI(JComponent c)
        {
            return new BomeCheckBoxMenuItemUI();
        }

        @Override
        protected void paintBackground(Graphics g, JMenuItem menuItem, Color bgColor)
        {
            BomeMenuUI.paintItemBackground(g, menuItem, bgColor);
        }
    }

    public static class BomeMenuItemUI extends BasicMenuItemUI
    {
        public static ComponentUI createUI(JComponent c)
        {
            return new BomeMenuItemUI();
        }

        @Override
        protected void paintBackground(Graphics g, JMenuItem menuItem, Color bgColor)
        {
            BomeMenuUI.paintItemBackground(g, menuItem, bgColor);
        }
    }

    public static class BomeRadioButtonMenuItemUI extends BasicRadioButtonMenuItemUI
    {
        public static ComponentUI createUI(JComponent c)
        {
            return new BomeRadioButtonMenuItemUI();
        }

        @Override
        protected void paintBackground(Graphics g, JMenuItem menuItem, Color bgColor)
        {
            BomeMenuUI.paintItemBackground(g, menuItem, bgColor);
        }
    }
}
