/*
 * Puts selected screen controls on the system clipboard in two forms, plain text lines and an
 * array of XML strings, and reads the XML form back. copyControls builds an instance from a list
 * of views and installs it as both clipboard content and owner. The static read methods fetch the
 * String array through the custom flavor. pasteControlsInto adds every entry to a screen, and
 * applyFirstControl applies only the first entry to an existing control.
 */
package com.selrimex.mt.swing.screens.editor;

import com.selrimex.mt.jni.screens.Screen;
import com.selrimex.mt.jni.screens.ScreenControl;
import com.selrimex.mt.swing.Constants;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.List;

import unnamed.ScreenControlView;

public final class ClipboardTransferScreenControl implements ClipboardOwner, Transferable
{
	// flavor
	private static DataFlavor screenControlFlavor = new DataFlavor(String[].class, "Screen Control data");
	private static final DataFlavor[] flavors = {
		DataFlavor.stringFlavor,
		screenControlFlavor
	};

	// data
	private String text;
	/**
	 * Index i holds the XML of list item i, or null when that item or its control was null, so
	 * positions line up with the selection.
	 */
	private String[] xmlControls;
	private static final String lineSeparator = System.getProperty("line.separator");

	/** Empty constructor. */
	public ClipboardTransferScreenControl()
	{
	}

	/** Creates the transferable from a list of selected screen control views. */
	private ClipboardTransferScreenControl(List scrSel)
	{
		StringBuffer buf = new StringBuffer(300);
		xmlControls = new String[scrSel.size()];
		ScreenControlView scrCV;
		ScreenControl scrC;
		// Null views or views without a control are skipped, so the text has fewer lines than the
		// list has items while the array keeps the full length.
		for (int i = 0; i < scrSel.size(); i++)
			if ((scrCV = (ScreenControlView)scrSel.get(i)) != null && (scrC = scrCV.getScreenControl()) != null)
			{
				// Each control gives one line, so three valid controls give three
				// separator-terminated lines in the text flavor.
				buf.append(scrC.toString4() + lineSeparator);
				xmlControls[i] = scrC.toXMLString();
			}
		text = buf.toString();
	}

	// ClipboardOwner methods.
	public final void lostOwnership(Clipboard clipboard, Transferable transferable)
	{
	}

	/** Actually copies the content to the clipboard.
	 *
	 * @return true on success, false on error, eg another application holds
	 * the clipboard.
	 */
	private boolean copyToClipboard()
	{
		try
		{
			Clipboard clip = Toolkit.getDefaultToolkit().getSystemClipboard();
			// The same object serves as data and owner, so clipboard requests reach
			// getTransferData below.
			clip.setContents(this, this);
			return true;
		}
		catch (IllegalStateException e)
		{
			Constants.logError(ClipboardTransferScreenControl.class, "Error setting screen control data to clipboard", e);
		}
		// Reached only when setContents threw, for example while the clipboard is held elsewhere.
		return false;
	}

	/** Places the supplied screen controls on the clipboard. */
	public static boolean copyControls(List scrSel)
	{
		ClipboardTransferScreenControl clip = new ClipboardTransferScreenControl(scrSel);
		return clip.copyToClipboard();
	}

	/** Reads the screen control XML strings from the clipboard.
	 *
	 * @return the XML strings, or null if there are none or on error.
	 */
	private static String[] readControlsFromClipboard()
	{
		Clipboard clip = Toolkit.getDefaultToolkit().getSystemClipboard();
		Transferable content = clip.getContents(null);
		// Content can be null on an empty clipboard; without the flavor check, plain text from
		// other programs would be read as controls.
		boolean hasFlavor = ((content != null) && content.isDataFlavorSupported(screenControlFlavor));

		if (hasFlavor)
		{
			try
			{
				Object control = content.getTransferData(screenControlFlavor);
				return (String[])control;
			}
			catch (UnsupportedFlavorException ex)
			{
				Constants.logError(ClipboardTransferScreenControl.class, "Error getting screen control data from clipboard", ex);
			}
			catch (IOException ex)
			{
				Constants.logError(ClipboardTransferScreenControl.class, "Error getting screen control data from clipboard", ex);
			}
		}
		return null;
	}

	/** Adds the screen controls on the clipboard to the given screen.
	 *
	 * @return the number of controls pasted.
	 */
	public static int pasteControlsInto(Screen screen)
	{
		String[] controls = readControlsFromClipboard();
		if (controls == null)
			return 0;
		int pasted = 0;

		// Null entries and controls the screen rejects are not counted; for example, entries {a,
		// null, b} with b rejected give 1.
		for (int i = 0; i < controls.length; i++)
			if (controls[i] != null && screen.addControlFromXMLString(controls[i], false))
				pasted++;
		// Screen change and redraw are fired only when at least one control was added, so an empty
		// or rejected paste leaves the screen untouched.
		if (pasted > 0)
		{
			screen.fireNativeScreenChange();
			screen.update();
		}
		return pasted;
	}

	public static boolean applyFirstControl(ScreenControl control)
	{
		if (control == null)
			return false;
		String[] controls = readControlsFromClipboard();
		// An absent, empty or blank first entry gives false without touching the control.
		if (controls == null || controls.length == 0 || controls[0] == null || controls[0].length() == 0)
			return false;
		return control.applyXMLString(controls[0], false, false, false, false, true);
	}

	public static boolean hasControlsOnClipboard()
	{
		Clipboard clip = Toolkit.getDefaultToolkit().getSystemClipboard();
		// Checks the flavor without fetching the data, which suits enabling a paste action.
		return clip.isDataFlavorAvailable(screenControlFlavor);
	}

	// Transferable methods.
	public final Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException
	{
		// Index 0 is plain text and index 1 the XML array, matching the order in flavors.
		if (flavor.equals(flavors[0]))
			return text;
		else if (flavor.equals(flavors[1]))
			return xmlControls;
		else
			throw new UnsupportedFlavorException(flavor);
	}

	public final DataFlavor[] getTransferDataFlavors()
	{
		// Returns a copy so callers cannot change the shared static array.
		return (DataFlavor[])flavors.clone();
	}

	public final boolean isDataFlavorSupported(DataFlavor flavor)
	{
		for (int i = 0; i < flavors.length; i++)
			if (flavor.equals(flavors[i]))
				return true;
		return false;
	}

} // class ClipboardTransferScreenControl
