package unnamed;

import com.selrimex.mt.swing.Constants;
import com.selrimex.mt.swing.lookAndFeel.BomeLabelUI;

import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.plaf.LabelUI;

/** Label that can be collapsed to its first line and expanded again by clicking.
*/
public final class CollapsibleLabel extends JLabel implements MouseListener
{
	/** Whether label is in collapsed mode or not.
	*/
	public boolean collapsed = false;

	/** Whether the user can toggle the collapsed state by clicking.
	*/
	private boolean collapsible = false;

	/** Whether the label text needs wrapping, as reported by the label UI.
	*/
	public boolean pointerOver = false;

	/** Whether pointer is over label.
	*/
	public boolean hovered = false;

	/** Full text as last given to setText().
	 */
	public String fullText;


	/** No-argument constructor.
	*/
	public CollapsibleLabel()
	{
	}


	public CollapsibleLabel(String text)
	{
		this(false, false, text);
	}


	/** The alignment argument is ignored; the label is centered.
	*/
	public CollapsibleLabel(String text, int horizontalAlignment)
	{
		this(false, false, text, JLabel.CENTER);
	}


	/** Creates an empty label that is collapsible and initially collapsed; the arguments
		are ignored.
	*/
	public CollapsibleLabel(boolean collapsible, boolean collapsed)
		{ this(true, true, ""); }


	public CollapsibleLabel(boolean collapsible, boolean collapsed, String text)
		{this(collapsible, collapsed, text, JLabel.LEADING);}


	private CollapsibleLabel(boolean collapsible_, boolean collapsed_, String text,
		int horizontalAlignment)
	{
		super("", horizontalAlignment);

		collapsed = collapsed_;
		collapsible = collapsible_;
		setText(text);
		if (collapsible_) addMouseListener(this);
	}


	/** Collapsible labels show a hand cursor when their text needs wrapping.
	*/
	@Override
	public final void invalidate()
	{
		super.invalidate();
		if (collapsible)
		{
			LabelUI ui;
			if ((ui = getUI()) instanceof BomeLabelUI)
			{
				pointerOver = (((BomeLabelUI) ui).needsWrapping(this));
				if (pointerOver)
					setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
				else
					setCursor(Cursor.getDefaultCursor());
			}
		}
	}


	/** Sets the hover flag and repaints.
	*/
	private void setHovered(boolean hovered_)
	{
		hovered = hovered_;
		repaint();
	}


	/** Extends JLabel setter to invalidate the label and reset the text.
	*/
	@Override
	public final void setHorizontalAlignment(int newHorizontalAlignment)
	{
		super.setHorizontalAlignment(newHorizontalAlignment);
		setText(this.fullText);
		invalidate();
	}


	/** Returns text in summarized form, i.e. truncated at the first line break and
		stripped of some HTML tags.
	*/
	private static String summarize(String htmlText)
	{
		// Find the first line break: newline, <br> or <br/>
		int i = htmlText.indexOf('\n');
		// 1000 means "not found"; a break at index 1000 or beyond is therefore never cut.
		if (i < 0) i = 1000;
		int j = htmlText.indexOf("<br>");
		if (j < 0) j = 1000;
		int k = htmlText.indexOf("<br/>");
		if (k < 0) k = 1000;

		// Truncate if necessary
		int m = i < j ? i : j;
		// Cuts at the earliest of the three breaks; e.g. "a<br>b\nc" becomes "a".
		if ((m = m < k ? m : k) < 1000) htmlText = htmlText.substring(0, m);
		return (htmlText.replaceAll("<pre>", "").replaceAll("</pre>", "").replaceAll("<nobr>", "")
			.replaceAll("<html>", "").replaceAll("</html>", "")
			.replaceAll("<div style=\"text-align: center;\">", "")
			.replaceAll("<div style=\"text-align: right;\">", ""));
	}


	/** Stores the full text and shows it either summarized (when collapsed) or as
		escaped HTML that keeps a few formatting tags and the label alignment.
	*/
	@Override
	public final void setText(String htmlText_)
	{
		fullText = htmlText_;

		// Reads the field once so the branch checks below use one consistent value.
		boolean collapsed = this.collapsed;
		String str = fullText;
		int horizontalAlignment = this.getHorizontalAlignment();

		boolean isPlain = !str.startsWith("<html>");
		// Always the negation of isPlain; the two flags are kept separate only for readability of
		// the conditions.
		boolean isHTML = !isPlain && str.startsWith("<html>");

		String realText = str;
		if (!str.isEmpty())
		{
			// Collapsed plain text and expanded HTML text are passed on unchanged
			// (apart from summarizing)
			if ((!collapsed || !isPlain) && (collapsed || !isHTML))
			{
				realText = isHTML ? str.substring(6) : str;

				if (collapsed)
					realText = summarize(realText);
				else
				{
					// Wrap plain text as HTML
					String preText = "<html>";

					// Trailing alignment is treated as right
					if (horizontalAlignment == JLabel.TRAILING)
						horizontalAlignment = JLabel.RIGHT;
					// Label alignment center
					if (horizontalAlignment == JLabel.CENTER)
						preText += "<div style=\"text-align: center;\">";
					// Label alignment right
					else if (horizontalAlignment == JLabel.RIGHT)
						preText += "<div style=\"text-align: right;\">";
					StringBuilder sb = new StringBuilder();
					String[] tags = {"<br>", "<br/>", "<b>", "</b>", "<i>", "</i>",
						"<nobr>", "<nobr/>", "<strong>", "</strong>", "<pre>", "</pre>"};

					// Start building string
					sb.ensureCapacity(Math.max(16, str.length() + 10));
					// Iterates over str, not realText, so expanded plain text is escaped in full.
					for (int i = 0; i < str.length(); ++i)
					{
						char c = str.charAt(i);

						// Escape characters that have a meaning in HTML
						// and non-ASCII characters
						if (c == '"') sb.append("&quot;");
						else if (c == '<')
						{
							// Tags in the allowed list are passed through
							boolean pass = true;
							for (String tag : tags)
							{
								boolean found;
								// Bounds check keeps substring from overrunning near the end of
								// the text.
								if ((i + tag.length() <= str.length())
									&& str.substring(i, i+tag.length()).equalsIgnoreCase(tag))
								{
									found = true;
								}
								else found = false;

								if (found)
								{
									sb.append(tag);
									pass = false;
									// Skips the rest of the tag; the loop's ++i then moves past
									// its last character.
									i += tag.length()-1;
									break;
								}
							}
							// Any other '<' is escaped
							if (pass) sb.append("&lt;");
						}
						else if (c == '>') sb.append("&gt;");
						else if (c == '&') sb.append("&amp;");
						else if (c > 127) {sb.append("&#").append((int) c).append(';');}
						else sb.append(c);
					}
					// Render string
					realText = preText + sb.toString();
				}
			}
			else if (collapsed) realText = summarize(realText);
		}
		super.setText(realText);
	}


	/** Mouse listener implementation. When component is clicked, it toggles its collapsed state
		and refreshes its layout.
	*/
	@Override
	public final void mouseClicked(MouseEvent e)
	{
		collapsed = !collapsed;
		Constants.logDebug(this.getClass(), "Collapsed: " + collapsed);
		setText(fullText);
		// Cleared here so invalidate() recomputes whether the new text needs wrapping.
		pointerOver = false;
		invalidate();
		// Revalidates up to 6 ancestor levels so the containers resize to the new label height.
		ComponentUtils.validateAncestors(this, 6);
	}

	@Override
	public final void mousePressed(MouseEvent e){}

	@Override
	public final void mouseReleased(MouseEvent e){}

	/** Marks the label as hovered unless the left mouse button is held.
	*/
	@Override
	public final void mouseEntered(MouseEvent e){if (!SwingUtilities.isLeftMouseButton(e)) setHovered(true);}

	@Override
	public final void mouseExited(MouseEvent e){setHovered(false);}
}
