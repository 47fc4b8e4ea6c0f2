/*
 * Settings page with two actions: resetting all program settings and removing every MIDI alias.
 * buildUi creates both buttons and registers this panel as their listener, and actionPerformed
 * tells them apart by comparing the event source with the two button fields, so buildUi has to run
 * before any click can be handled. Both actions ask for confirmation first and show any
 * exception's localized message instead of letting it escape. loadValue and saveValue do nothing
 * because the page holds no stored value.
 */
package unnamed;

import com.selrimex.mt.jni.MIDI;
import com.selrimex.mt.jni.MTHighLevel;
import com.selrimex.mt.swing.MidiTranslator;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.JButton;

/**
 * Implements the settings panel for resetting settings and removing MIDI aliases.
 */
public final class AliasSettingsPanel extends SettingEditor implements ActionListener {

    /**
     * Builds the UI with the reset and the MIDI alias removal buttons.
     */
    @Override
    public final void buildUi() {
        setLayout(new ColumnLayout2(0, true, true));
        // Both buttons are collected here so that the equalizeWidths call at the end can give them
        // a common width; the list has to be complete before that call.
        List shortBtns = new ArrayList(2);

        add(new CollapsibleLabel("Click this button to reset all settings."));

        resetButton = new JButton("Reset All");
        resetButton.addActionListener(this);
        add(resetButton);
        shortBtns.add(resetButton);

        // Spacing between the reset group and the alias-removal group.
        add(Box.createVerticalStrut(10));
    
        add(new CollapsibleLabel("Click this button to remove all MIDI aliases.")); 
        add(new CollapsibleLabel("Note: opening a project file with MIDI alias definitions will create those aliases."));
        
        removeButton = new JButton("Remove MIDI Aliases");
        removeButton.addActionListener(this);
        add(removeButton);
        shortBtns.add(removeButton);

        add(Box.createVerticalStrut(3));

        ComponentUtils.equalizeWidths(shortBtns, 6, true, true);
    }


    /**
     * Does not load any values, since there aren't any to capture.
     */
    @Override
    public final void loadValue() {}

    /**
     * Handles button clicks.
     */
    @Override
    public final void actionPerformed(ActionEvent e) {

        // Identity comparison against the fields assigned in buildUi.
        if (e.getSource() == resetButton) {
            
            if (DialogHelper.askConfirm("Do you really want to reset all program settings to defaults?")) {
                
                try {
                    ViewActions.hideSettingsDialog();
                    SettingsManager mgr = SettingsManager.getInstance();
                    mgr.pendingProjectFile = "";
                    // The file is emptied in place and then imported by absolute path, so the same
                    // location serves for both the write and the read.
                    final File f = new File(MTHighLevel.getSettingsFilenameForWriting());
                    // The settings file is emptied and then imported again, which reloads
                    // defaults.
                    new FileOutputStream(f).close();
                    mgr.importSettings(f.getAbsolutePath());
                } catch (Exception ex) {
                    
                    MidiTranslator.showMessage(ex.getLocalizedMessage());
                }
            }
        } else if (e.getSource() == removeButton) {
            
            boolean question;
            
            // The question mentions closing the project only when a non-empty project is open,
            // because a successful removal discards the current project.
            if (MTHighLevel.isProjectNonEmpty()) {
                question = DialogHelper.askConfirm("Do you really want to close the current project file and then remove all MIDI aliases?");
            } else {
                question = DialogHelper.askConfirm("Do you really want to remove all MIDI aliases?");
            }
        	
            if (question) {
        	
                try {
        		    int removed = MIDI.removeAllAliases();
                    
        		    // The project is discarded only if at least one alias was actually removed; a
        		    // count of zero leaves it open.
        		    if ( removed > 0 ) {
        			    AppController.discardProject(true, true);
                    }
                    
                    // The message follows the count: 0 reports nothing to remove, 1 uses the
                    // singular text, and any other value is inserted into the text, e.g. 5 gives
                    // "Successfully removed 5 aliases.".
                    if (removed == 0) {
                        DialogHelper.showInfo("There has not been any alias to remove.");
                    } else if (removed == 1) {
                        DialogHelper.showInfo("The one existing alias has been removed.");
                    } else {
        	            DialogHelper.showInfo("Successfully removed " + removed + " aliases.");
                    }
                    
                } catch (Exception ex) {
                    
                    MidiTranslator.showMessage(ex.getLocalizedMessage());
                }
            }
        }
    }

    /**
     * Currently, there's no option value to save.
     */
    @Override
    public final void saveValue() {}

    private JButton resetButton;
    private JButton removeButton;
}
