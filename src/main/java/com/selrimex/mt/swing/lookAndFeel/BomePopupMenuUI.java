package com.selrimex.mt.swing.lookAndFeel;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicPopupMenuUI;

/**
 * UI for popup menus: the basic popup with the theme's background and rounded border
 * (PopupMenu.background, PopupMenu.border).
 *
 */
public class BomePopupMenuUI extends BasicPopupMenuUI
{
    /**
     * Swing calls this factory for each popup menu once the look and feel maps PopupMenuUI to this
     * class, so each menu gets its own UI instance.
     */
    public static ComponentUI createUI(JComponent c)
    {
        return new BomePopupMenuUI();
    }
}
