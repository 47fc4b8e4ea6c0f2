/*
 * Defines a closed set of settings pages as constants, each pairing a category title with a
 * description text. The constructor is private and the class final, so the nine constants declared
 * here are the only instances.
 */
package unnamed;

public final class SettingsPages {
    
    /**
     * The start-up, appearance, options and confirm pages pass an empty string as their
     * description, unlike the later pages.
     */
    public static final SettingsPages startUpPage = new SettingsPages("Start-Up","");
    public static final SettingsPages appearancePage = new SettingsPages("Appearance","");
    public static final SettingsPages optionsPage = new SettingsPages("Options","");
    public static final SettingsPages confirmPage = new SettingsPages("Confirm","");
    public static final SettingsPages virtualMidiPortsPage = new SettingsPages("Virtual MIDI Ports",
                 "Here you can create virtual MIDI ports that you can use to send MIDI messages"
                    +" directly to other MIDI applications, and receive MIDI messages from other"
                    +" applications. Select the number of virtual ports you need.");
    public static final SettingsPages serialPortsPage = new SettingsPages("Serial Ports",
                "Here you can set the settings of your serial ports.");
    public static final SettingsPages exportImportPage = new SettingsPages("Export/Import",
                "Here you can export your settings to a file and load them back.");
    public static final SettingsPages resetPage = new SettingsPages("Reset",
                "Reset program settings to defaults.");
    public static final SettingsPages tabletPage = new SettingsPages("Tablet",
            "Here you can map tablets to specific indexes. If a Preset uses more than 1 Tablet,"
                + " it might be that the order of the tablets does not fit.");

    /**
     * Both fields are final and set once in the constructor, so a page's title and text never
     * change after class initialization.
     */
    public final String category;
    public final String description;

    private SettingsPages(String category, String description) {
        this.category = category;
        this.description = description;
    }
}
