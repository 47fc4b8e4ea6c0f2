/*
 * Puts a list of presets on the system clipboard together with a text form, and reads such a list
 * back. An instance built from text and a list serves as both the clipboard contents and its
 * owner. copyToClipboard registers it, and the clipboard later asks it for either the string
 * flavor or the private list flavor. The static readFromClipboard and hasClipboardData work only
 * with the clipboard and the shared flavor, so reading needs no instance.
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

public final class ClipboardTransferPreset implements ClipboardOwner, Transferable
{
    /**
     * Returned for the string flavor; it stays null, as does data, when the no-argument
     * constructor is used.
     */
    private String text;
    private Data data;

    /**
     * A flavor built from a class and a name gets the Java serialized-object MIME type with Data
     * as its representation class, so it matches only this nested Data and not the translator's.
     */
    private static DataFlavor presetFlavor = new DataFlavor(Data.class,
        "MT Preset List");
    private static final DataFlavor[] flavors = new DataFlavor[] { DataFlavor.stringFlavor, presetFlavor };

    public ClipboardTransferPreset()
    {
    }

    public ClipboardTransferPreset(String text, ArrayList list)
    {
        this.text = text;
        // The ArrayList copy constructor copies the element references, so later changes to the
        // caller's list don't alter what goes on the clipboard.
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
        Transferable t = cb.getContents(null);
        boolean hasClipboardData = t != null && t.isDataFlavorSupported(presetFlavor);

        if (hasClipboardData)
        {
            try
            {
                Object o = t.getTransferData(presetFlavor);
                if (o instanceof Data)
                {
                    // The Data object itself becomes the result; any other object, or a read
                    // failure logged below, leaves the new empty list.
                    result = (Data)o;
                }
            }
            catch (UnsupportedFlavorException e)
            {
                Constants.logError(ClipboardTransferPreset.class,
                    "Error getting data from clipboard", e);
            }
            catch (IOException e)
            {
                Constants.logError(ClipboardTransferPreset.class,
                    "Error getting data from clipboard", e);
            }
        }

        return result;
    }

    @Override
    public final Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException
    {
        if (flavor.equals(DataFlavor.stringFlavor))
            return text;
        else if (flavor.equals(presetFlavor))
            return data;
        else
            throw new UnsupportedFlavorException(flavor);
    }

    @Override
    public final DataFlavor[] getTransferDataFlavors()
    {
        // A clone keeps callers from editing the shared static array.
        return (DataFlavor[])flavors.clone();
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
        return cb.isDataFlavorAvailable(presetFlavor);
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
