/*
 * Builds the MIDI menu and runs its commands. Actions are created on first use into an array
 * indexed by MidiAction.index, and each is bound to the one shared MidiActions instance. A menu
 * item or shortcut therefore calls back into performAction, which maps the stored index back to
 * its enum constant. Commands either open views through ViewActions or call the native MIDI,
 * project and engine layers. engineEnabledCache holds the engine state last shown, so
 * updateEngineIcon swaps the toolbar panic icon only when that state changes.
 */
package unnamed;

import com.selrimex.mt.jni.MIDI;
import com.selrimex.mt.jni.MTHighLevel;
import com.selrimex.mt.jni.ProjectJNI;
import com.selrimex.mt.swing.Constants;
import com.selrimex.mt.swing.MidiTranslator;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JMenu;
import javax.swing.KeyStroke;

public final class MidiActions implements MenuActionHandler {
    /**
     * Null until initActions runs; after that it holds one action per MidiAction slot.
     */
    private static TranslatorAction[] actions;
    private static MidiActions instance;
    private static boolean engineEnabledCache;

    static {
        MidiActions.instance = new MidiActions();
        // Starts true, matching the stop icon registered for panicMidi, so updateEngineIcon
        // changes nothing until the engine is first reported disabled.
        MidiActions.engineEnabledCache = true;
    }

    private MidiActions() {
    }

    /**
     * Runs once: later calls find the array filled and return, so every public entry point can
     * call it before reading actions.
     */
    private static void initActions() {
        if (MidiActions.actions != null) {
            return;
        }
        // Sized by MidiAction.count so each constant has a slot; all eight are filled below.
        actions = new TranslatorAction[MidiAction.count];
        register(MidiAction.projectDefaultPorts, "Project Default MIDI Ports", null, "Edit the Project Default MIDI Ports", null);
        register(MidiAction.presetDefaultPorts, "Preset Default MIDI Ports", null, "Edit the Preset Default MIDI Ports...", null);
        register(MidiAction.virtualMidiPorts, "Virtual MIDI Ports...", null, "Go to the Virtual MIDI Ports Settings", null);
        register(MidiAction.midiRouter, "MIDI Router (MIDI Thru)", null, "Edit MIDI Thru connections in the MIDI Router", null);
        register(MidiAction.forceReloadMidi, "Rescan MIDI Devices", null, "Rescan the list of MIDI devices", null);
        register(MidiAction.editProjectAliases, "Edit Project Port Aliases", null, "Edit all MIDI Port Aliases " + "which are used in the current project", null);
        register(MidiAction.convertToSimpleMIDI, "Convert RAW MIDI to Simple MIDI", null, "For all RAW MIDI actions, convert to Simple MIDI in the current project", null);
        register(MidiAction.panicMidi, "Panic: stop/start all MIDI messages", ToolbarIcons.stopIcon, "Panic: stop all MIDI messages and reset MIDI devices and stop the engine (Shift+ESC)", KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, InputEvent.SHIFT_DOWN_MASK));
    }

    private static void register(final MidiAction id, final String name, final Icon icon, final String description, final KeyStroke shortcut) {
        // The slot and the stored actionIndex are both id.index, which is how performAction
        // recovers the command.
        MidiActions.actions[id.index] = new TranslatorAction(MidiActions.instance, id.index, name, icon, description, shortcut);
    }

    public static TranslatorAction getAction(final MidiAction id) {
        // A null id yields null without building the actions.
        if (id == null) {
            return null;
        }
        initActions();
        return MidiActions.actions[id.index];
    }

    public static JMenu createMenu() {
        initActions();

        final JMenu menu = new JMenu();
        menu.setMnemonic('M');
        menu.setText("MIDI");
        // Items appear in enum order. A separator after midiRouter and another after
        // convertToSimpleMIDI split them into three groups: the four port and router items, then
        // rescan, aliases and convert, then panic.
        for (final TranslatorAction a : MidiActions.actions) {
            if (a == null) {
                continue;
            }
            menu.add(a.createMenuItem());
            if (a.actionIndex == MidiAction.midiRouter.index) {
                menu.addSeparator();
            } else {
                if (a.actionIndex != MidiAction.convertToSimpleMIDI.index) {
                    continue;
                }
                menu.addSeparator();
            }
        }
        return menu;
    }

    @Override
    public final void performAction(final TranslatorAction action, final ActionEvent e) {
        try {
            // values()[actionIndex] maps back to the constant; an index outside the enum throws
            // and lands in the catch below.
            switch (MidiAction.values()[action.actionIndex]) {
                case projectDefaultPorts: {
                    ViewActions.showProjectProperties();
                    break;
                }

                case presetDefaultPorts: {
                    ViewActions.showPresetProperties();
                    break;
                }

                case virtualMidiPorts: {
                    ViewActions.showSettingsDialog("Virtual MIDI Ports");
                    break;
                }

                case midiRouter: {
                    ViewActions.showTab(PanelKind.PROJECT, 2);
                    break;
                }

                case forceReloadMidi: {
                    MIDI.refreshDevList(true);
                    break;
                }

                case editProjectAliases: {
                    // Only the no-aliases result is reported, as an info message.
                    if (AppController.pollAliasStatus() == AliasResult.NO_ALIASES_TO_EDIT) {
                        DialogHelper.showInfo("This project does not use any MIDI Port Aliases.");
                        break;
                    }
                    break;
                }

                case convertToSimpleMIDI: {
                    // The busy cursor is restored in finally, so every break and any exception
                    // from the native call still resets it.
                    MidiTranslator.showBusyCursor();
                    try {
                        final int n = ProjectJNI.convertProjectToSimpleMIDI();
                        // The returned count picks the outcome: negative is an error, zero means
                        // nothing was converted, and positive marks the project changed and
                        // reports it. For example, n = 3 gives "3 MIDI actions were successfully
                        // converted...".
                        if (n < 0) {
                            DialogHelper.showError("An error occurred before conversion to Simple MIDI.");
                            break;
                        }
                        if (n == 0) {
                            DialogHelper.showInfo("No MIDI action could be converted from RAW to Simple MIDI.");
                            break;
                        }
                        // Only after at least one conversion is the edit state flagged unsaved and
                        // the preset view redrawn.
                        EditState.getInstance().setUnsavedChanges(true);
                        EditState.getInstance().fireEvent(UpdateEvent.REDISPLAY_PRESET);
                        EditState.getInstance().refreshEditPanel();
                        if (n == 1) {
                            DialogHelper.showInfo("One MIDI action was successfully converted from RAW to Simple MIDI.");
                        } else {
                            DialogHelper.showInfo(n + " MIDI actions were successfully converted from RAW to Simple MIDI.");
                        }
                        break;
                    } finally {
                        MidiTranslator.showDefaultCursor();
                    }
                }

                case panicMidi: {
                    // Acts as a toggle: a running engine gets panic() and a stopped one is
                    // re-enabled; either way the icon is refreshed afterwards.
                    if (MTHighLevel.isEngineEnabled()) {
                        MTHighLevel.panic();
                    } else {
                        MTHighLevel.setEngineEnabled(true);
                    }
                    updateEngineIcon();
                    break;
                }
            }
        } catch (Throwable t) {
            Constants.logError(this.getClass(), "Error in MIDI actions: " + t.getLocalizedMessage(), t);
            // The message names the action by its "Name" value, the label passed at registration.
            MidiTranslator.showError(null, "executing MIDI|" + action.getValue("Name") + ": ", t);
        }
    }

    public static void updateEngineIcon() {
        // Worked case: with the cache true and the engine now disabled, the cache becomes false
        // and goIcon is shown; a second call with the engine still disabled does nothing.
        final boolean enableCurrent = MTHighLevel.isEngineEnabled();
        if (enableCurrent != MidiActions.engineEnabledCache) {
            MidiActions.engineEnabledCache = enableCurrent;
            final ImageIcon icon = enableCurrent ? ToolbarIcons.stopIcon : ToolbarIcons.goIcon;
            final MainToolBar mainToolBar = MainToolBar.getInstance();
            mainToolBar.panicButton.setIcon(icon);
        }
    }
}
