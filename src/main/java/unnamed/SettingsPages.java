package unnamed;

/**
 * Fixed titles and intro texts for the settings pages. An empty second argument means the page has
 * no intro text.
 */
public final class SettingsPages {
    
    public static final ComponentUtils startUpPage = new ComponentUtils("Start-Up","");
    public static final ComponentUtils appearancePage = new ComponentUtils("Appearance","");
    public static final ComponentUtils optionsPage = new ComponentUtils("Options","");
    public static final ComponentUtils confirmPage = new ComponentUtils("Confirm","");
    public static final ComponentUtils virtualMidiPortsPage = new ComponentUtils("Virtual MIDI Ports",
                 "Here you can create virtual MIDI ports that you can use to send MIDI messages"
                    +" directly to other MIDI applications, and receive MIDI messages from other"
                    +" applications. Select the number of virtual ports you need.");
    public static final ComponentUtils serialPortsPage = new ComponentUtils("Serial Ports",
                "Here you can set the settings of your serial ports.");
    public static final ComponentUtils exportImportPage = new ComponentUtils("Export/Import",
                "Here you can export your settings to a file and load them back.");
    public static final ComponentUtils resetPage = new ComponentUtils("Reset",
                "Reset program settings to defaults.");
    /**
     * The intro text warns that when a preset uses several tablets, the mapping order may need
     * adjusting here.
     */
    public static final ComponentUtils tabletPage = new ComponentUtils("Tablet",
            "Here you can map tablets to specific indexes. If a Preset uses more than 1 Tablet,"
                + " it might be that the order of the tablets does not fit.");
    
}
