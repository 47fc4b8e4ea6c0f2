package unnamed;

/**
 * Reloads the aliases of the given table model.
 */
final class ReloadAliasesTask2 implements Runnable {

    /**
     * Runnable used by onOpen to run reload on the event dispatch thread.
     */
    ReloadAliasesTask2(final AliasTableModel tableModel) {
    
        this.model = tableModel;
    }
	
    @Override
    public final void run() {
        
        model.reload();
    }
    
    private AliasTableModel model;
}
