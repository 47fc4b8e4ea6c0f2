/*
 * Builds and manages the application's main frame: a toolbar above a horizontal split pane whose
 * right side panel opens and closes with the editor state. The frame minimizes either to the
 * system tray or by iconifying, and restores from either. Entry points called from other threads
 * go through SwingUtilities.invokeLater, so frame state is changed only on the event dispatch
 * thread. The flags hiddenToTray, minimizedByApp and startupDone are shared between these paths.
 * The frame also keeps its last normal-state bounds for Boundable callers and accepts
 * drag-and-drop of a single file or file URL, which it opens as a project.
 */
package unnamed;

import com.selrimex.mt.jni.MTHighLevel;
import com.selrimex.mt.swing.Constants;

import java.awt.BorderLayout;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.io.File;
import java.net.URL;
import java.net.URLDecoder;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.WindowConstants;

public class MainWindow extends JFrame implements UpdateListener, ViewStateListener, CommandListener, Boundable, DropTargetListener, ComponentListener {
    private MainTabSplitPanel leftPanel;
    private EditScrollPositions rightPanel;
    private JSplitPane splitPane;
    /**
     * Width of the side panel recorded when it was last hidden; -1 means none is recorded yet, so
     * the stored preference or a third of the pane is used instead.
     */
    private int savedSideWidth = -1;
    private boolean sidePanelShown = false;
    private MainMenuBar menuBar;
    private MainToolBar toolBar;
    public boolean editorOpen = false;
    /**
     * The split pane's default divider size, cached at creation so it can be put back after hiding
     * sets the divider to 0.
     */
    private int dividerSize;
    DropTarget dropTarget;
    /**
     * Set when the app itself iconifies the frame; while true, notifyMinimizedToTray shows no
     * balloon.
     */
    boolean minimizedByApp;
    boolean hiddenToTray = false;
    boolean startupDone = false;
    /**
     * Last bounds seen while the extended state was 0 (normal), so maximized or iconified geometry
     * never overwrites it.
     */
    private Rectangle savedBounds = new Rectangle();
    private static DataFlavor urlFlavor = null;
    
    public final void initialize() {
        // Closing the window does nothing by default, so the frame is not disposed without other
        // handling.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        menuBar = MainMenuBar.getInstance();
        setJMenuBar(menuBar);
        toolBar = MainToolBar.getInstance();
        getContentPane().add(toolBar, BorderLayout.NORTH);
        getContentPane().add(getSplitPane(), BorderLayout.CENTER);
        setBounds(100, 100, 920, 610);
        Constants.setWindowIcons(this);
        addComponentListener(this);
        addWindowFocusListener(new WindowFocusHandler(this));
        if (!Constants.isMacOs()) {
            addWindowStateListener(new MainWindowStateListener(this));
        }
        updateTitle();
        EventDispatcher dispatcher = EventDispatcher.getInstance();
        // Registers for update events only after the UI is built, so onEvent can safely call
        // updateTitle.
        dispatcher.addListener(dispatcher.indexListeners, this);
    }

    final void notifyMinimizedToTray() {
        // A balloon appears only for a user-initiated minimize after startup with the notify
        // setting on.
        boolean notify = !this.minimizedByApp && SettingsManager.getInstance().getBoolSetting(PreferenceKeys.keyCurrentNotifyMinimizedToTray) && this.startupDone;
        if (notify) {
            MTHighLevel.displayTrayBalloon("Minimized to " + Constants.getTrayLabel() + ".");
        }
    }

    /**
     * Runs its body once, guarded by startupDone. Off macOS, a frame that starts iconified or
     * hidden goes to the tray when the tray icon is visible and the setting is on. On macOS, a
     * visible frame goes to the tray if the start-minimized setting is on.
     */
    public final void applyStartupState() {
        if (!this.startupDone) {
            // Bit 1 is Frame.ICONIFIED.
            boolean minimized = (getExtendedState() & 1) != 0;
            Constants.logDebug(MainWindow.class, "start-up done. minimized=" + minimized);
            if (!Constants.isMacOs()) {
                if (minimized || !isVisible()) {
                    boolean minimizeToTray = SettingsManager.getInstance().getBoolSetting(PreferenceKeys.keyCurrentMinimizeToTray);
                    if (MTHighLevel.isTrayIconVisible() && minimizeToTray) {
                        minimizeToTray();
                    }
                }
            } else if (!minimized && isVisible() && SettingsManager.getInstance().getBoolSetting(PreferenceKeys.keyCurrentStartMinimized)) {
                minimizeToTray();
            }
            this.startupDone = true;
        }
    }

    public final boolean isMinimized() {
        if ((getExtendedState() & 1) != 0) {
            return true;
        }
        return false;
    }

    public final void minimizeWindow() {
        if (SwingUtilities.isEventDispatchThread()) {
            doMinimize();
        } else {
            SwingUtilities.invokeLater(new ListRefreshTask(this));
        }
    }

    /**
     * Prefers the tray when an icon is visible, the setting is on and the platform is not macOS.
     * Otherwise the frame is first made visible, because iconifying needs a visible frame, and
     * then only the iconified bit is added so any maximized bits survive.
     */
    protected final void doMinimize() {
        boolean hasTrayIconSupport = true;
        if (!MTHighLevel.isTrayIconVisible() || !SettingsManager.getInstance().getBoolSetting(PreferenceKeys.keyCurrentMinimizeToTray) || Constants.isMacOs()) {
            hasTrayIconSupport = false;
        }
        if (hasTrayIconSupport) {
            minimizeToTray();
            return;
        }
        if (!isVisible()) {
            setVisible(true);
        }
        if (isVisible()) {
            int state = getExtendedState();
            int newState = state | 1;
            // Skips setExtendedState when already iconified, so minimizedByApp is not set without
            // a state change.
            if (state != newState) {
                this.minimizedByApp = true;
                setExtendedState(newState);
                Constants.logDebug(MainWindow.class, "minimize. state=" + getExtendedState());
            }
        }
    }

    public final void minimizeToTray() {
        if (SwingUtilities.isEventDispatchThread()) {
            doMinimizeToTray();
        } else {
            SwingUtilities.invokeLater(new RefreshRunnable(this));
        }
    }

    /**
     * With a tray icon, the frame and its application icon are hidden and hiddenToTray is recorded
     * for restoreWindow to undo. Without one, macOS just hides the frame, and other platforms fall
     * back to minimizeWindow. That cannot loop back here, because doMinimize rejects the tray when
     * no icon is visible.
     */
    protected final void doMinimizeToTray() {
        if (MTHighLevel.isTrayIconVisible()) {
            setVisible(false);
            Constants.logDebug(MainWindow.class, "hide app icon.");
            this.hiddenToTray = true;
            MTHighLevel.showApplicationIcon(false);
            notifyMinimizedToTray();
        } else if (Constants.isMacOs()) {
            setVisible(false);
        } else {
            minimizeWindow();
        }
    }

    public final void showWindow() {
        if (SwingUtilities.isEventDispatchThread()) {
            restoreWindow(true, true);
        } else {
            SwingUtilities.invokeLater(new ToggleRunnable(this));
        }
    }

    public final void restore(boolean bringToFront) {
        if (SwingUtilities.isEventDispatchThread()) {
            restoreWindow(true, false);
        } else {
            SwingUtilities.invokeLater(new ValueRunnable(this, true));
        }
    }

    /**
     * Undoes each kind of hiding in turn (tray, invisibility, iconification), optionally
     * maximizes, and brings the app forward. doRefresh records whether anything changed, which
     * decides the final balloon call.
     */
    protected final void restoreWindow(boolean bringToFront, boolean forceMaximize) {
        boolean doRefresh = false;
        if (this.hiddenToTray) {
            Constants.logDebug(getClass(), "show app icon");
            MTHighLevel.showApplicationIcon(true);
            this.hiddenToTray = false;
            doRefresh = true;
        }
        if (!isVisible()) {
            Constants.logDebug(getClass(), "set visible");
            setVisible(true);
            doRefresh = true;
        }
        // bit 1 = iconified, bits 6 = maximized in both directions
        int state = getExtendedState();
        if ((state & 1) != 0) {
            Constants.logDebug(getClass(), "Un-Iconify");
            state &= -2;
        }
        // Maximizes only when neither maximized bit is set, so a frame maximized in one direction
        // is left alone.
        if (forceMaximize && (state & 6) == 0) {
            Constants.logDebug(getClass(), "Force Maximize");
            state |= 6;
        }
        if (state != getExtendedState()) {
            setExtendedState(state);
            doRefresh = true;
        }
        if (bringToFront) {
            Constants.logDebug(getClass(), "bring to front");
            MTHighLevel.bringApplicationToFront();
            repaint();
            doRefresh = true;
        }
        if (doRefresh) {
            MTHighLevel.displayTrayBalloon("");
        }
    }

    /**
     * Opening computes the panel width from the saved width, then the stored preference, then a
     * third of the pane. It is clamped to at least 60 and then to at most width minus 60, so the
     * upper bound wins on narrow panes. Example: width 900 with nothing saved gives 300 and a
     * divider at 600; width 100 gives 33, raised to 60, then cut to 40.
     */
    public final void setSidePanelOpen(boolean isEditor) {
        boolean isChange = this.editorOpen != isEditor;
        this.editorOpen = isEditor;
        int width = getSplitPane().getWidth();
        // A width of 0 means the pane is not laid out yet; componentResized retries while
        // sidePanelShown is still false.
        if (width != 0 && (isChange || !this.sidePanelShown)) {
            if (isEditor) {
                int newWidth = this.savedSideWidth;
                if (this.savedSideWidth <= 0) {
                    newWidth = SettingsManager.getInstance().getIntSetting(PreferenceKeys.keyCurrentMainEditorPanelWidth);
                }
                if (newWidth <= 0) {
                    newWidth = width / 3;
                }
                if (newWidth < 60) {
                    newWidth = 60;
                }
                if (newWidth >= width - 60) {
                    newWidth = width - 60;
                }
                getRightPanel().setVisible(true);
                // The divider is measured from the left, so the right panel gets width minus
                // location.
                getSplitPane().setDividerLocation(width - newWidth);
                getSplitPane().setDividerSize(this.dividerSize);
                this.sidePanelShown = true;
                return;
            }
            if (this.sidePanelShown) {
                // Records the current panel width before hiding so reopening restores it.
                // sidePanelShown stays true, so later calls without a change do nothing.
                this.savedSideWidth = width - getSplitPane().getDividerLocation();
            }
            getRightPanel().setVisible(false);
            getSplitPane().setDividerSize(0);
        }
    }

    /**
     * Returns -1 before the panel has ever been shown, the live width while the editor is open,
     * and the saved width after it was closed.
     */
    public final int getSidePanelWidth() {
        if (!this.sidePanelShown) {
            return -1;
        }
        if (this.editorOpen) {
            return getSplitPane().getWidth() - getSplitPane().getDividerLocation();
        }
        return this.savedSideWidth;
    }

    public final MainTabSplitPanel getLeftPanel() {
        if (this.leftPanel == null) {
            this.leftPanel = new MainTabSplitPanel();
        }
        return this.leftPanel;
    }

    public final EditScrollPositions getRightPanel() {
        if (this.rightPanel == null) {
            this.rightPanel = new EditScrollPositions();
        }
        return this.rightPanel;
    }

    private JSplitPane getSplitPane() {
        if (this.splitPane == null) {
            // Orientation 1 is JSplitPane.HORIZONTAL_SPLIT with continuous layout. A resize weight
            // of 1.0 gives all extra space to the left panel, so the side panel keeps its width
            // when the frame resizes.
            this.splitPane = new JSplitPane(1, true, getLeftPanel(), getRightPanel());
            this.splitPane.setResizeWeight(1.0d);
            this.splitPane.setBackground(AppMetalTheme.windowBackground);
            this.dividerSize = this.splitPane.getDividerSize();
            // Matte border drawn in the background color gives 4 pixels of padding on the left and
            // bottom.
            this.splitPane.setBorder(BorderFactory.createMatteBorder(0, 4, 4, 0, this.splitPane.getBackground()));
        }
        return this.splitPane;
    }

    private void updateTitle() {
        String projectName = AppController.getProjectName();
        String titleStr = projectName + " - " + MTHighLevel.getAppFullName();
        if (EditState.getInstance().hasUnsavedChanges) {
            titleStr = titleStr + " *";
        }
        setTitle(titleStr);
    }

    @Override
    public void componentHidden(ComponentEvent event) {
    }

    @Override
    public void componentMoved(ComponentEvent event) {
        // Extended state 0 is Frame.NORMAL; moves made while maximized or iconified do not replace
        // savedBounds.
        if (getExtendedState() == 0) {
            this.savedBounds = getBounds();
        }
    }

    @Override
    public void componentResized(ComponentEvent event) {
        // Completes an open deferred because the pane had zero width.
        if (!this.sidePanelShown) {
            setSidePanelOpen(this.editorOpen);
        }
        if (getExtendedState() == 0) {
            this.savedBounds = getBounds();
        }
    }

    @Override
    public void componentShown(ComponentEvent event) {
    }

    @Override
    public final void onEvent(UpdateEvent type) {
        if (type == UpdateEvent.PROJECT_HAS_CHANGES_CHANGE || type == UpdateEvent.PROJECT_RENAMED) {
            updateTitle();
        }
    }

    /**
     * Created lazily and cached. If construction throws, the field stays null and later calls
     * retry, while isUrlFlavor compares against null and returns false.
     */
    private static DataFlavor getUrlFlavor() {
        if (urlFlavor == null) {
            try {
                urlFlavor = new DataFlavor("application/x-java-url; class=java.net.URL");
            } catch (ClassNotFoundException e1) {
                if (Constants.debugEnabled) {
                    e1.printStackTrace();
                }
            }
        }
        return urlFlavor;
    }

    private static boolean isUrlFlavor(DataFlavor flavor) {
        if (flavor == null) {
            return false;
        }
        return flavor.equals(getUrlFlavor());
    }

    /**
     * An exception on one flavor is swallowed and the scan moves on to the next, so a single bad
     * flavor does not reject the drag.
     */
    private static boolean hasDroppableFlavor(DataFlavor[] flavors) {
        for (DataFlavor dataFlavor : flavors) {
            try {
                if (isUrlFlavor(dataFlavor)) {
                    return true;
                }
                if (dataFlavor.isFlavorJavaFileListType()) {
                    return true;
                }
            } catch (Exception e) {
                if (Constants.debugEnabled) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    static boolean canImport(TransferHandler.TransferSupport support) {
        if (support.isDataFlavorSupported(getUrlFlavor())) {
            return true;
        }
        if (support.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
            return true;
        }
        return false;
    }

    public static File extractDroppedFile(Transferable transferable) {
        String url = null;
        try {
            if (transferable.isDataFlavorSupported(getUrlFlavor())) {
                Object urlObj = transferable.getTransferData(getUrlFlavor());
                if (urlObj != null && (urlObj instanceof URL)) {
                    url = ((URL) urlObj).toString();
                }
            } else if (transferable.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
                Object o = transferable.getTransferData(DataFlavor.javaFileListFlavor);
                if (o instanceof List) {
                    List list = (List) o;
                    if (list.size() > 0) {
                        return (File) list.get(0);
                    }
                }
            }
        } catch (Exception e1) {
            if (Constants.debugEnabled) {
                e1.printStackTrace();
            }
        }
        if (url == null) {
            for (DataFlavor flavor : transferable.getTransferDataFlavors()) {
                try {
                    if (isUrlFlavor(flavor)) {
                        Object urlObj2 = transferable.getTransferData(flavor);
                        if (urlObj2 instanceof URL) {
                            url = ((URL) urlObj2).toString();
                        }
                    }
                } catch (Exception e3) {
                    if (Constants.debugEnabled) {
                        e3.printStackTrace();
                    }
                }
            }
        }
        if (url == null || !url.startsWith("file://")) {
            return null;
        }
        // strip the "file://" scheme and an optional "localhost" host
        String temp = url.substring(7);
        try {
            // '+' is escaped first because URLDecoder turns '+' into a space. Example:
            // "localhost/tmp/a%20b+c" decodes to "localhost/tmp/a b+c", and the host strip below
            // leaves "/tmp/a b+c". If decoding throws, only %20 sequences are replaced.
            temp = URLDecoder.decode(temp.replace("+", "%2B"), "UTF-8");
        } catch (Exception e2) {
            temp = temp.replace("%20", " ");
        }
        if (temp.startsWith("localhost")) {
            temp = temp.substring(9);
        }
        return new File(temp);
    }

    @Override
    public void dragEnter(DropTargetDragEvent event) {
        if (hasDroppableFlavor(event.getCurrentDataFlavors())) {
            // Action 1 is DnDConstants.ACTION_COPY. The file is extracted here only to log whether
            // the drag is recognized; acceptance does not depend on it.
            event.acceptDrag(1);
            File file = extractDroppedFile(event.getTransferable());
            if (BmtpFile.isBmtpFile(file) && file.exists()) {
                Constants.logDebug(MainWindow.class, "dragEnter: " + file);
            } else {
                Constants.logDebug(MainWindow.class, "dragEnter: is File (or URL), but we don't know what it is.");
            }
        } else {
            Constants.logDebug(MainWindow.class, "dragEnter: is not a file");
            event.rejectDrag();
        }
    }

    @Override
    public void dragOver(DropTargetDragEvent dtde) {
    }

    @Override
    public void dropActionChanged(DropTargetDragEvent dtde) {
    }

    @Override
    public void dragExit(DropTargetEvent dte) {
    }

    @Override
    public void drop(DropTargetDropEvent event) {
        if (hasDroppableFlavor(event.getCurrentDataFlavors())) {
            // Action 3 is ACTION_COPY_OR_MOVE. The drop is accepted before reading transfer data,
            // because the drag-and-drop API allows getTransferData during a drop only after
            // acceptDrop.
            event.acceptDrop(3);
            File file = extractDroppedFile(event.getTransferable());
            if (BmtpFile.isBmtpFile(file) && file.exists()) {
                AppController.openProjectAsync(file, false, true);
                event.dropComplete(true);
                return;
            }
        }
        // Reached for unsupported flavors and for files that are missing or not recognized, so the
        // source is always told the drop finished.
        event.dropComplete(false);
    }

    @Override
    public final void onCommand(int command) {
        // Commands may arrive on any thread and are handled later on the event dispatch thread.
        SwingUtilities.invokeLater(new TaskRunnable(this, command));
    }

    @Override
    public final Rectangle getBounds2() {
        // While maximized or iconified, returns the remembered normal bounds so callers persist
        // the restorable geometry.
        if (getExtendedState() == 0) {
            return getBounds();
        }
        return this.savedBounds;
    }

    @Override
    public final void setBounds2(Rectangle bounds) {
        this.savedBounds = bounds;
    }

    @Override
    public final void onNotification(InstanceMessage type) {
        // Other instance messages are ignored; only a second launch without arguments triggers
        // work on the event dispatch thread.
        if (type == InstanceMessage.OtherInstanceStartedNoArgs) {
            SwingUtilities.invokeLater(new ApplyRunnable(this));
        }
    }
}
