/*
 * Drop handler that accepts whatever MainWindow.canImport accepts and marks the drop as a copy. On
 * import it rechecks canImport, pulls a file from the transferable, and rejects it unless BmtpFile
 * recognises it and it exists on disk. An accepted file is opened as a project asynchronously
 * through AppController, so importData returns before loading finishes.
 */
package unnamed;

import com.selrimex.mt.swing.Constants;

/**
 * A 'TransferHandler' that opens a dropped project file.
 * Defers the checks back to methods in MainWindow.
 * 
 */
final class ScreenDropHandler extends javax.swing.TransferHandler
{
    private MainWindow owner;
    
    ScreenDropHandler(MainWindow owner)
    {
        super();
        this.owner = owner;
    }
    
    
    @Override
    public final boolean canImport(javax.swing.TransferHandler.TransferSupport support)
    {
        Constants.logDebug(MainWindow.class, "TransferHandler canImport");
        
        if (!MainWindow.canImport(support))
        {
            return false;
        }
        else
        {
            // Forcing COPY tells the drag source not to treat the drop as a move and remove its
            // file.
            support.setDropAction(javax.swing.TransferHandler.COPY);
            return true;
        }
    }
    
    @Override
    public final boolean importData(javax.swing.TransferHandler.TransferSupport support)
    {
        if (!this.canImport(support))
            return false;
        
        java.io.File file = MainWindow.extractDroppedFile(support.getTransferable());
        if (!BmtpFile.isBmtpFile(file))
            return false;
        
        if (!file.exists())
            return false;

        AppController.openProjectAsync(file, false, true);
        return true;
    }
}
