package com.selrimex.mt.swing.actions;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * List subclass giving translator data its own type for the flavor check.
 */
class ClipboardTransferTranslator$Data extends ArrayList implements Serializable
{
    static final long serialVersionUID = 1L;

    public ClipboardTransferTranslator$Data(ArrayList list)
    {
        super(list);
    }
}
