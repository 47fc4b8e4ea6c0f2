/*
 * Carries a list of translator data through the system clipboard, offered both as text and as a
 * private list flavor. Each instance holds one snapshot and acts as contents and owner once
 * copyToClipboard registers it; the clipboard then pulls the data through getTransferData. Reading
 * back goes through the static methods, which return an empty list when the clipboard holds
 * anything else.
 */
package com.selrimex.mt.swing.actions;

import com.selrimex.mt.swing.Constants;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;

public final class ClipboardTransferTranslator implements ClipboardOwner, Transferable
{
    private String text;
    private Data data;

    /**
     * Same MIME type as the preset flavor, but the representation class is this file's Data, so
     * the two flavors are not equal and one kind of list can't be pasted as the other.
     */
    private static DataFlavor translatorFlavor = new DataFlavor(Data.class,
        "Translator data");
    private static final DataFlavor[] flavors = new DataFlavor[] { DataFlavor.stringFlavor, translatorFlavor };

    public ClipboardTransferTranslator()
    {
    }

    public ClipboardTransferTranslator(String text, ArrayList list)
    {
        this.text = text;
        // Copying into Data takes the list's current elements and gives the object the class the
        // flavor expects.
        data = new Data(list);
    }

    @Override
    public final void lostOwnership(Clipboard board, Transferable transferable)
    {
    }

    public final void copyToClipboard()
    {
        Clipboard cb = Toolkit.getDefaultToolkit().getSystemClipboard();
        cb.setContents(this, this);
    }

    public static ArrayList readFromClipboard()
    {
        ArrayList result = new ArrayList();
        Clipboard cb = Toolkit.getDefaultToolkit().getSystemClipboard();
        // The standard clipboard does not use the requestor argument, so null is passed.
        Transferable t = cb.getContents(null);
        boolean hasClipboardData = t != null && t.isDataFlavorSupported(translatorFlavor);

        if (hasClipboardData)
        {
            try
            {
                Object o = t.getTransferData(translatorFlavor);
                if (o instanceof Data)
                {
                    result = (Data)o;
                }
            }
            catch (UnsupportedFlavorException e)
            {
                Constants.logError(ClipboardTransferTranslator.class,
                    "Error getting data from clipboard", e);
            }
            catch (IOException e)
            {
                Constants.logError(ClipboardTransferTranslator.class,
                    "Error getting data from clipboard", e);
            }
        }

        return result;
    }

    @Override
    public final Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException
    {
        // The two flavors are distinct, so the order of these checks doesn't change the result;
        // text or data is null for an instance made with the no-argument constructor.
        if (flavor.equals(translatorFlavor))
            return data;
        else if (flavor.equals(DataFlavor.stringFlavor))
            return text;
        else
            throw new UnsupportedFlavorException(flavor);
    }

    @Override
    public final DataFlavor[] getTransferDataFlavors()
    {
        // A fresh copy on each call keeps callers from editing the shared static flavors array.
        DataFlavor[] result = new DataFlavor[flavors.length];
        for (int i = 0; i < flavors.length; i++)
            result[i] = flavors[i];
        return result;
    }

    @Override
    public final boolean isDataFlavorSupported(DataFlavor flavor)
    {
        for (int i = 0; i < flavors.length; i++)
        {
            if (flavor.equals(flavors[i]))
                return true;
        }
        return false;
    }

    public static boolean hasClipboardData()
    {
        Clipboard cb = Toolkit.getDefaultToolkit().getSystemClipboard();
        return cb.isDataFlavorAvailable(translatorFlavor);
    }

    static class Data extends ArrayList implements Serializable
    {
        static final long serialVersionUID = 1L;

        public Data(ArrayList list)
        {
            super(list);
        }
    }
}
