package com.selrimex.mt.swing.lookAndFeel;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicListUI;

/**
 * UI for {@link JList}.
 *
 */
public class BomeListUI extends BasicListUI
{
    /**
     * One UI instance shared by all lists, created on first use.
     */
    private static BomeListUI instance = null;

    public static ComponentUI createUI(JComponent c)
    {
        if (instance == null)
        {
            instance = new BomeListUI();
        }
        return instance;
    }
}
