/*
 * Menu item UI that installs no keyboard actions, so the item's accelerator is not bound; painting
 * comes from BomeMenuItemUI.
 */
package com.selrimex.mt.swing.lookAndFeel;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;

public class BomeMenuItemNoAcceleratorUI extends BomeMenuUI.BomeMenuItemUI
{
    public static ComponentUI createUI(JComponent c)
    {
        return new BomeMenuItemNoAcceleratorUI();
    }

    @Override
    protected void installKeyboardActions()
    {
    }
}
