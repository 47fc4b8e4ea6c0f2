package unnamed;

/** Listener for LogDocument events.
*/
public interface LogDocumentListener
{
	/** Raised before document is cleared.
	*/
	public void beforeClear(LogDocument doc);

	/** Raised after document has cleared.
	*/
	public void afterClear(LogDocument doc);


	/** Raised when text is about to be appended to document.
	*/
	public void beforeAppend(LogDocument doc, String text);

	/** Raised when text is appended to document.
	*/
	public void afterAppend(LogDocument doc, String text);


	/** Raised when document is about to be truncated, i.e. because it's too large.
	*/
	public void beforeTruncate(LogDocument doc);

	/** Raised when document has been truncated, i.e. because it's too large.
	*/
	public void afterTruncate(LogDocument doc);
}
