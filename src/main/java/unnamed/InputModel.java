package unnamed;

import java.util.ArrayList;
import java.util.List;

import javax.swing.text.AbstractDocument;
import javax.swing.text.Element;

/**
 * The log seen through the quick filter: a document over the same content as the log document
 * whose lines are only the log lines that contain the filter text. A FilterWorker collects the
 * lines in the background; applyFilterResult makes them the lines of this document. While the
 * filter text is empty the model is not active.
 */
public final class InputModel extends LogDocument implements LogDocumentListener {
	/** the unfiltered log */
	public final LogDocument document;
	/** raised whenever the filter text changes or log lines are removed */
	public int revision;
	/** set by FilterWorker: number of log lines the last result covers */
	public int filteredCount;
	/** the matching lines, as elements of this document; null when there is no result */
	public List filteredLines;
	/** filter requests since the last applied result */
	public List pending = new ArrayList();
	public ItemChangeListener listener;
	/** the filter text */
	public String text = "";
	/** revision filteredLines was collected for */
	private int filteredRevision;
	/** number of log lines filteredLines covers */
	private int scanned;

	public InputModel(LogController controller, LogDocument source) {
		// Shares the log's content, so log line elements keep valid offsets in this document.
		super(source.getDocumentContent());
		document = source;
		listener = controller;
		source.setListener(this);
	}

	public boolean isActive() {
		return text.length() > 0;
	}

	/**
	 * Sets the filter text and filters the log again. The same text again does nothing unless
	 * force is set.
	 */
	public void setInput(String filter, boolean force) {
		if (filter == null) filter = "";
		if (force || !filter.equals(text)) {
			synchronized (this) {
				text = filter;
				revision++;
			}
			requestFilter();
		}
	}

	/**
	 * Starts a FilterWorker unless one is already working on pending requests. While the model is
	 * not active the requests are dropped, and a running worker then ends without a result.
	 */
	private void requestFilter() {
		int rev;
		synchronized (this) {
			if (!isActive()) {
				pending.clear();
				return;
			}
			// A non-empty queue means a worker is already running; its applyFilterResult then
			// filters again.
			boolean running = !pending.isEmpty();
			pending.add(text);
			if (running) return;
			// Taken under the lock, so the worker's result counts only for this revision.
			rev = revision;
		}
		new FilterWorker(this, rev).execute();
	}

	/**
	 * Collects the log lines that contain the filter text, from the first line not yet collected
	 * for this revision, into filteredLines (as children of root). Runs in the worker thread.
	 * Returns the number of log lines collected so far, which is the index of the empty last line
	 * of the log once all are done.
	 */
	public int findStart(AbstractDocument.BranchElement root, int startIndex, int rev) {
		int from;
		String filter;
		synchronized (this) {
			// A new revision discards earlier lines, and scanning starts again from the first log
			// line.
			if (filteredLines == null || rev != filteredRevision) {
				filteredLines = new ArrayList();
				filteredRevision = rev;
				scanned = 0;
			}
			from = scanned;
			filter = text;
		}
		List found = new ArrayList();
		int to;
		document.readLock();
		try {
			Element lines = document.getDefaultRootElement();
			// The last line element is the empty last line and is not scanned: with 3 elements, to
			// is 2.
			to = lines.getElementCount() - 1;
			for (int i = from; i < to; i++) {
				Element line = lines.getElement(i);
				// Plain case-sensitive substring match.
				if (document.getElementText(line).indexOf(filter) >= 0) {
					found.add(new StaticLeafElement(this, root, line));
				}
			}
		} finally {
			document.readUnlock();
		}
		synchronized (this) {
			// Dropped if the filter changed meanwhile or another worker got there first.
			if (rev == revision && rev == filteredRevision && scanned == from && filteredLines != null) {
				filteredLines.addAll(found);
				scanned = to;
			}
			return scanned;
		}
	}

	/**
	 * Makes the collected lines the lines of this document (in the event thread) and tells the
	 * listener, and filters again if the log or the filter changed after the worker's last check.
	 */
	public void applyFilterResult() {
		List lines;
		boolean again;
		synchronized (this) {
			// A result from an older revision is shown as no lines.
			lines = (filteredLines == null || filteredRevision != revision) ? new ArrayList()
					: new ArrayList(filteredLines);
			pending.clear();
			// Filter again if the text changed or lines were appended after the worker's last
			// scan.
			again = filteredRevision != revision
					|| scanned < document.getDefaultRootElement().getElementCount() - 1;
		}
		setLines(lines);
		listener.onItemAdded(this);
		if (again) requestFilter();
	}

	private void setLines(List lines) {
		AbstractDocument.BranchElement root = (AbstractDocument.BranchElement) getDefaultRootElement();
		// A branch element needs at least one child.
		if (lines.isEmpty()) lines.add(new StaticLeafElement(this, root, 0, 0));
		writeLock();
		try {
			// All children are replaced in one step, under the write lock.
			root.replace(0, root.getElementCount(), (Element[]) lines.toArray(new Element[lines.size()]));
		} finally {
			writeUnlock();
		}
	}

	/**
	 * Removed log text moves all offsets, so the lines found so far are dropped.
	 */
	private void restart() {
		synchronized (this) {
			// Raising the revision makes a running worker's findStart drop what it found.
			revision++;
		}
		// Clears the shown lines at once, before the new result arrives.
		setLines(new ArrayList());
		requestFilter();
	}

	public void afterAppend(LogDocument doc, String text) {
		requestFilter();
	}

	public void afterClear(LogDocument doc) {
		restart();
	}

	public void afterTruncate(LogDocument doc) {
		restart();
	}

	public void beforeAppend(LogDocument doc, String text) {}

	public void beforeClear(LogDocument doc) {}

	public void beforeTruncate(LogDocument doc) {}
}
