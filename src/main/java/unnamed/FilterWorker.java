package unnamed;

import com.selrimex.mt.swing.Constants;

import java.util.concurrent.ExecutionException;

import javax.swing.SwingWorker;
import javax.swing.text.AbstractDocument;
import javax.swing.text.Element;

/**
 * processes filter operations in background.
 */
final class FilterWorker extends SwingWorker
{
    /** the revision of the filter string the worker is filtering. */
    private int filterRevision;

    /** the model the worker works on. */
    private InputModel model;

    /**
     * constructor.
     * @param theModel the model
     * @param theFilterRevision the revision of the filter string the worker is filtering
     */
    public FilterWorker(final InputModel theModel, final int theFilterRevision)
    {
        model          = theModel;
        filterRevision = theFilterRevision;
    }

    /**
     * filters the lines until the result matches the current filter string and document.
     * @return the filtered root element, or null if there are no pending requests
     */
    private AbstractDocument.BranchElement filterLines()
    {
        InputModel localModel = model;
        AbstractDocument.BranchElement elem =
                (AbstractDocument.BranchElement) localModel.getDefaultRootElement();
        AbstractDocument.BranchElement documentRoot =
                (AbstractDocument.BranchElement) localModel.document.getDefaultRootElement();

        // the index of the line to start filtering from
        int startindex = 0;

        // Each pass filters from startindex for the noted revision, then re-checks model and
        // document under the model lock; it repeats until the result covers the last line for the
        // current revision, so edits made while filtering are never dropped.
        while (true)
        {
            // Done outside the lock so the model is not held during the scan; the result is
            // validated afterwards.
            int lastindex = localModel.findStart(elem, startindex, filterRevision);

            synchronized (localModel)
            {
                int lastLine = documentRoot.getElementCount() - 1;

                // check if last match was for last line
                boolean wasLastLine = lastindex == lastLine;

                // A mismatch means the filter string changed during the scan, so every line must
                // be filtered again.
                boolean isMatchRequestValid = filterRevision == localModel.revision;

                boolean isPendingListEmpty = localModel.pending.isEmpty();

                // With no pending requests the result is cleared and null is returned, which
                // done() takes as nothing to apply.
                if (isPendingListEmpty)
                {
                    // nothing to filter for: clear the result
                    localModel.filteredLines = null;
                    elem                     = null;
                    localModel.filteredCount = 0;
                }
                else
                {
                    // Validity is tested first: a changed filter string restarts at line 0 even
                    // when the last line was reached.
                    if (!wasLastLine || !isMatchRequestValid)
                    {
                        if (!isMatchRequestValid)
                        {
                            startindex = 0;
                            Constants.logDebug(getClass(),
                                               "  - filter string changed: refilter all lines.");
                        }
                        else if (!wasLastLine)
                        {
                            // The scan ran past the document's end, so lines were removed and
                            // earlier results may be stale.
                            if (lastLine < lastindex)
                            {
                                Constants
                                        .logDebug(getClass(),
                                                  "  - lines got deleted: refilter all lines.");
                                startindex = 0;
                            }
                            else
                            {
                                Constants.logDebug(getClass(), "  - lines got added: add "
                                                               + "filtered lines from line " + startindex
                                                               + ".");
                                // Only lines were appended: the existing result stays valid and
                                // filtering resumes where the last pass stopped.
                                startindex = lastindex;
                            }
                        }

                        // note down the new filter
                        filterRevision = localModel.revision;
                        // The revision is re-read under the lock above, so the next pass filters
                        // for the newest string.
                        continue;
                    }

                    // Reached only when the match covers the last line for the current revision.
                    localModel.filteredCount = lastindex;
                }
            }

            return elem;
        }
    }

    /**
     * processes the result of a finished background worker and notifies the listener.
     * @see SwingWorker#done()
     */
    @Override
    protected final void done()
    {
        try
        {
            Element nextPending;

            // A null result means the filter was cleared, so no result is applied.
            if ((nextPending = (Element) get()) != null)
            {
                Constants.logDebug(getClass(),
                                   "  - worker: found " + nextPending.getElementCount()
                                   + " lines. calling listener.");
                model.applyFilterResult();
            }
        }
        catch (InterruptedException ig)
        {
            ;
        }
        catch (ExecutionException eig)
        {
            ;
        }

        // The listener is notified on every completion, including empty, interrupted or failed
        // runs.
        InputModel localModel = model;
        if (localModel.listener != null)
        {
            localModel.listener.onItemChanged(localModel);
        }
    }

    /** {@inheritDoc}
     * @see SwingWorker#doInBackground() */
    @Override
    protected final Object doInBackground()
    {
        return filterLines();
    }
}
