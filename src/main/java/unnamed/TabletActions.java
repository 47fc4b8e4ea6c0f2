/*
 * Builds the Tablet menu and runs its commands through one shared handler instance, with actions
 * stored lazily at TabletAction.index. The array is always allocated but is filled only when
 * TabletJNI.hasTablet() reports a tablet. Otherwise every slot stays null, getAction returns null
 * and createMenu yields an empty menu. The ignore constant is never registered.
 */
package unnamed;

import com.selrimex.mt.jni.TabletJNI;
import com.selrimex.mt.swing.Constants;
import com.selrimex.mt.swing.MidiTranslator;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.Icon;
import javax.swing.JMenu;
import javax.swing.KeyStroke;

public final class TabletActions implements MenuActionHandler {
    private static TranslatorAction[] actions;
    private static TabletActions instance;

    static {
        TabletActions.instance = new TabletActions();
    }

    private TabletActions() {
    }

    private static void initActions() {
        if (TabletActions.actions != null) {
            return;
        }
        // Allocated before the tablet check so later calls return early instead of probing for a
        // tablet again.
        actions = new TranslatorAction[TabletAction.count];
        if (!TabletJNI.hasTablet()) {
            return;
        }

        // The menu shortcut plus M captures; adding Shift releases.
        final KeyStroke shortCAT = KeyStroke.getKeyStroke(KeyEvent.VK_M, ToolbarIcons.menuShortcutMask);
        final KeyStroke shortRAT = KeyStroke.getKeyStroke(KeyEvent.VK_M, ToolbarIcons.menuShortcutMask | KeyEvent.SHIFT_DOWN_MASK);
        register(TabletAction.captureAllTablets, "Capture All Tablets", null, "Capture All Tablets for use with MIDI Translator", shortCAT);
        register(TabletAction.releaseAllTablets, "Release All Tablets", null, "Release all Tablets and do not use them with MIDI Translator", shortRAT);
        register(TabletAction.tabletMapping, "Tablet Mapping", null, "Change Tablet Mapping if you have multiple tablets", null);
        // Registered after tabletMapping but listed before it in the menu, because the menu
        // follows enum index and not registration order.
        register(TabletAction.viewVisualizer, "Tablet Screen Viusalizer", null, "Tablet Screen Viusalizer", null);
    }

    private static void register(final TabletAction ta, final String name, final Icon icon, final String desc, final KeyStroke ks) {
        TabletActions.actions[ta.index] = new TranslatorAction(TabletActions.instance, ta.index, name, null, desc, ks);
    }

    public static TranslatorAction getAction(final TabletAction id) {
        if (id == null) {
            return null;
        }
        initActions();
        // Null for a null id, for ignore, and for every action when no tablet is present.
        return TabletActions.actions[id.index];
    }

    public static JMenu createMenu() {
        initActions();

        final JMenu menu = new JMenu();
        menu.setText("Tablet");
        menu.setMnemonic('N');

        for (final TranslatorAction a : TabletActions.actions) {
            if (a != null) {
                menu.add(a.createMenuItem());
            }
        }
        return menu;
    }

    @Override
    public final void performAction(final TranslatorAction action, final ActionEvent e) {
        try {
            switch (TabletAction.values()[action.actionIndex]) {
                case releaseAllTablets: {
                    // Passes the same -1 argument as capture, with the flag false.
                    TabletJNI.setMappedTabletEnabled(-1, false);
                    break;
                }

                case viewVisualizer: {
                    VisualizerWindow.reopenLast();
                    break;
                }

                case tabletMapping: {
                    ViewActions.showSettingsDialog("Tablet");
                    break;
                }

                // captureAllTablets lands here, as does any other constant without its own case.
                default: {
                    TabletJNI.setMappedTabletEnabled(-1, true);
                    break;
                }
            }
        } catch (Throwable t) {
            Constants.logError(this.getClass(), "Error in tablet actions: " + t.getLocalizedMessage(), t);
            MidiTranslator.showError(null, "executing Tablet|" + action.getValue("Name") + ": ", t);
        }
    }
}
