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
     * Each list receives its own UI.
     */
    public static ComponentUI createUI(JComponent c)
    {
        return new BomeListUI();
    }
}
