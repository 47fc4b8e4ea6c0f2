/*
 * Lists the View menu commands; each index equals its ordinal and fixes both the menu order and
 * the array slot.
 */
package unnamed;

public enum ViewAction {
    logWindow, eventMonitor, screenVisualizer, screenEditor, toggleSidePanel, viewProjectProperties, viewPresetProperties, viewGeneral, viewIncoming, viewRules, viewOutgoing, settingsWindow, midiSettings;

    public static final int count = values().length;
    public final int index;

    private ViewAction() {
        this.index = this.ordinal();
    }
}
