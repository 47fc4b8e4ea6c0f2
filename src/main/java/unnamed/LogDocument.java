package unnamed;

import com.selrimex.mt.swing.Constants;

import javax.swing.text.AbstractDocument;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.PlainDocument;

/** PlainDocument with utilities for appending, truncating and clearing text.
*/
public class LogDocument extends PlainDocument
{
	private LogDocumentListener listener;


	public LogDocument(){}


	public LogDocument(Content c)
	{
		super(c);
	}


	/** @return Document's Content object.
	*/
	public final Content getDocumentContent()
	{
		return (super.getContent());
	}


	/** Appends text to the end of the document.
	*/
	public final void appendText(String text)
	{
		if (listener != null) listener.beforeAppend(this, text);

		try
		{
			insertString(getLength(), text, null);
		}
		catch (BadLocationException bl) {}

		if (listener != null) listener.afterAppend(this, text);
	}


	/** Removes the oldest text when the document grows over 5 MiB characters.
		The argument is not used.
		@return True if document was truncated, false if not.
	*/
	public final boolean truncateIfLarge(int maxChars)
	{
		int docLength = getLength();
		if (docLength > 5242880)
		{
			if (listener != null) listener.beforeTruncate(this);

			try
			{
				// Drop the first 40% of the text and mark the cut
				remove(0, (docLength * 40) / 100);
				insertString(0, "[truncated]\n", null);
				Constants.logDebug(getClass(), "Truncated document to " + getLength() + " chars");
			}
			catch (BadLocationException bl){}
			if (listener != null) listener.afterTruncate(this);
			return (true);
		}
		return (false);
	}


	/** Removes all of the document's contents.
	 */
	public final synchronized void clearText()
	{
		if (listener != null) listener.beforeClear(this);
		try
		{
			remove(0, getLength());
		}
		catch (BadLocationException bl) {}
		if (listener != null) listener.afterClear(this);
	}


	/** Extends PlainDocument method to return an empty string if given
		offset or length overruns actual document length.
	*/
	@Override
	public String getText(int offset, int length)
		throws BadLocationException
	{
		// Returns "" rather than throwing when the range is empty or reaches the end; note that a
		// range ending exactly at the content end also yields "".
		return ((length > 0) && (offset < getContent().length() - length))
			? getContent().getString(offset, length)
			: "";
	}


	/** Returns text from element.
	*/
	public final String getElementText(Element e)
	{
		if (e != null)
		{
			int offset = e.getStartOffset();
			// The end offset includes the content's trailing newline, so the returned text can
			// include it.
			int length = e.getEndOffset() - offset;
			try
			{
				return (getContent().getString(offset, length));
			}
			catch (BadLocationException bl) {}
		}
		return ("");
	}


	public final void setListener(LogDocumentListener listen)
	{
		listener = listen;
	}
}
