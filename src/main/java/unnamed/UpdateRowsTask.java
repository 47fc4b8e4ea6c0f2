package unnamed;

/**
 * Refreshes all rows of the given table model.
 */
final class UpdateRowsTask implements Runnable {

    /**
     * Runnable used by onClose to repaint all rows on the event dispatch thread.
     */
    UpdateRowsTask(final AliasTableModel tableModel) {
    
        this.model = tableModel;
    }
	
    @Override
    public final void run() {
        
        model.fireAliasesUpdated();
    }
    
    private AliasTableModel model;

}
