package com.selrimex.mt.swing.actions;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Distinct list type so presets and translator data get separate flavors.
 */
class ClipboardTransferPreset$Data extends ArrayList implements Serializable
{
    static final long serialVersionUID = 1L;

    public ClipboardTransferPreset$Data(ArrayList list)
    {
        super(list);
    }
}
