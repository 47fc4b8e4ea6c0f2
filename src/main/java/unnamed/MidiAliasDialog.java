package unnamed;

import com.selrimex.mt.jni.MIDI;
import com.selrimex.mt.jni.MTHighLevel;
import com.selrimex.mt.swing.Constants;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ComboBoxEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;

/**
 * Modal dialog shared by all callers through one instance; each public entry point clears the
 * rows, fills them, shows the dialog and clears them again on every exit path.
 */
public class MidiAliasDialog extends JDialog implements ActionListener
{
    private static MidiAliasDialog instance;
    private JLabel messageLabel;
    private JButton okButton;
    private JButton cancelButton;
    private boolean okPressed;
    private JScrollPane scrollPane;
    private JPanel rowsPanel;
    public static Color background;
    private int singleWidth;
    private int windowWidth;
    private int windowHeight;
    /**
     * Holds AliasRow objects; row 0 drives the single-row create and edit flows.
     */
    private ArrayList rows = new ArrayList();

    private MidiAliasDialog(Window owner)
    {
        super(owner, "MIDI Port Settings", Dialog.ModalityType.APPLICATION_MODAL);

        // Create the content pane that contains all the components.
        JPanel contentPane = new JPanel(new ColumnLayout2(0));
        // Kept static so rows can match the dialog's background colour.
        background = contentPane.getBackground();

        // Add the message on top, and a separator below that in the content pane.
        messageLabel = new CollapsibleLabel("Title");
        messageLabel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        contentPane.add(messageLabel);
        contentPane.add(new JSeparator(SwingConstants.HORIZONTAL));
        contentPane.add(Box.createVerticalStrut(5));

        rowsPanel = PanelUtil.createPanelWithGap(0);
        scrollPane = new JScrollPane(rowsPanel,
            JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
            JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        scrollPane.setBorder(null);
        rowsPanel.setBackground(background);

        // Only the scroll pane takes the "variable" slot, so resizing grows or shrinks the rows
        // while message and buttons keep their height.
        contentPane.add(scrollPane, "variable");
        contentPane.add(Box.createVerticalStrut(5));
        contentPane.add(new JSeparator(SwingConstants.HORIZONTAL));
        okButton = new JButton("OK");
        cancelButton = new JButton("Cancel");

        // Create the panel on the bottom of the dialog with the buttons.
        JPanel buttonPanel = PanelUtil.createSpacedPanel(3, true, false);
        buttonPanel.setBackground(contentPane.getBackground());
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        // Determine the maximum width of the two buttons.
        int maxWidth = Math.max(
            okButton.getPreferredSize().width,
            cancelButton.getPreferredSize().width);
        int height = okButton.getPreferredSize().height;

        // Make the OK button fixed-size.
        okButton.addActionListener(this);
        ComponentUtils.setFixedSize(okButton, maxWidth, height);

        // Make the Cancel button fixed-size.
        cancelButton.addActionListener(this);
        ComponentUtils.setFixedSize(cancelButton, maxWidth, height);

        // Add the horizontal glue that grows bigger when the window is being resized.
        buttonPanel.add(Box.createHorizontalGlue(), "variable");

        // Add the two fixed-width buttons.
        buttonPanel.add(okButton);
        buttonPanel.add(Box.createHorizontalStrut(5));
        buttonPanel.add(cancelButton);
        contentPane.add(buttonPanel);

        setContentPane(contentPane);

        // Set dialog size.
        setMinimumSize(new Dimension(150, 150));
        setSize(300, 250);

        // Register keyboard short keys.
        getRootPane().registerKeyboardAction(new DialogCancelListener(this),
            KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
        getRootPane().registerKeyboardAction(new DialogOkListener(this),
            KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);

        // Set the enclosing application icon.
        Constants.setWindowIcons(this);

        // Close the dialog when its window is closed.
        addWindowListener(new DialogCloseListener(this));
        // Sizes are read once here and written back after each showing, so the last user size is
        // reused next time.
        singleWidth = SettingsManager.getInstance().getIntSetting(PreferenceKeys.keyAliasWindowWidthSingle);
        windowWidth = SettingsManager.getInstance().getIntSetting(PreferenceKeys.keyAliasWindowWidth);
        windowHeight = SettingsManager.getInstance().getIntSetting(PreferenceKeys.keyAliasWindowHeight);
    }

    /**
     * Set the window title.
     * We override the default implementation to append the application name.
     */
    @Override
    public void setTitle(String title)
    {
        // Every title, including the one passed to the super constructor, gets the application
        // name appended.
        super.setTitle(title + " - " + MTHighLevel.getAppFullName());
    }

    private static MidiAliasDialog getInstance()
    {
        if (instance == null)
        {
            // Find the parent window of the dialog.
            Window window = null;
            
            // On Windows no window is shown just to parent the dialog; elsewhere a parent may be
            // shown first.
            if (Constants.isWindows())
            {
                window = DialogHelper.findParentWindow();
            }
            else
            {
                window = DialogHelper.findParentWindowOrShow();
            }
            
            // The owner is fixed at first use and kept for all later calls.
            instance = new MidiAliasDialog(window);
        }
        return instance;
    }
    
    static void setEditorText(JComboBox comboBox, String text)
    {
        // Set the text of the combo box's text field editor, if it has one.
        ComboBoxEditor editor = comboBox.getEditor();
        Component component;

        if (editor != null &&
            (component = editor.getEditorComponent()) instanceof JTextField)
        {
            JTextField field = (JTextField) component;
            ComponentUtils.setTextPreservingCaret(field, text);
        }
    }

    /** Returns the text entered by the user in the name field. */
    private String getFirstRowText()
    {
        if (rows.size() > 0)
        {
            AliasRow rowAlias = (AliasRow) rows.get(0);
            // An editable name combo may hold typed text not yet committed as its selected item,
            // so the editor field is read directly.
            if (rowAlias.namePanel.isVisible()
                && rowAlias.nameCombo.isEditable())
            {
                // If the name row is visible and the combo box is editable,
                // the user may have entered an alias name that does not exist yet.
                String text = "";
                JComboBox combo = rowAlias.nameCombo;
                ComboBoxEditor editor = combo.getEditor();
                Component component;
                
                if (editor != null && (component = editor.getEditorComponent()) instanceof JTextField)
                {
                    text = ((JTextField) component).getText();
                }
                
                return text;
            }
            else
            {
                // No name row, or not editable. Use the text from the combo box.
                Object selected = rowAlias.nameCombo.getSelectedItem();
                // A null selection falls through to the empty string.
                if (selected != null) return selected.toString();
            }
        }
        return "";
    }

    /** Returns the device alias selected in the first row. */
    private MIDI.Alias getSelectedAlias()
    {
        if (rows.size() > 0)
        {
            AliasRow rowAlias = (AliasRow) rows.get(0);

            Object selection = null;
            // The input combo wins; the output combo is consulted only when there is no input
            // selection.
            if (rowAlias.hasInputCombo()) selection = rowAlias.inputCombo.getSelectedItem();
            if (selection == null && rowAlias.hasOutputCombo()) selection = rowAlias.outputCombo.getSelectedItem();
            
            // A non-alias selection, or none, counts as NO_ASSIGNMENT.
            if (selection instanceof MIDI.Alias)
            {
                return (MIDI.Alias) selection;
            }
            else
            {
                return MIDI.Alias.NO_ASSIGNMENT;
            }
        }
        else
        {
            return MIDI.Alias.NO_ASSIGNMENT;
        }
    }
    
    /** Update the components of all rows, show the dialog, and return whether the user pressed OK. */
    private boolean updateAndShow(String title, String message)
    {
        int numRows = rows.size();
        
        // With no rows nothing is shown and the result is Cancel.
        if (numRows == 0) return false;
        
        // Tell each row whether it is the last one.
        boolean isLast;
        for (int i = 0; i < numRows; ++i)
        {
            isLast = i == (numRows - 1);
    
            AliasRow rowAlias = (AliasRow) rows.get(i);
            rowAlias.setLast(isLast);
        }
        
        // Set the window title and message.
        setTitle(title);
        messageLabel.setText(message);
        
        if (numRows == 1)
        {
            // Single-row version.
            pack();
            // Single-row mode keeps the packed height plus one button height but uses the
            // remembered width, e.g. pack height 180 and button 25 give 205.
            setSize(singleWidth, getHeight() + okButton.getHeight());
        }
        else
        {
            // Multi-row version. Use the dimensions of the multi-row window.
            setSize(windowWidth, windowHeight);
        }
        
        // Center on parent.
        ComponentUtils.centerOnParent((Component) this);

        // Give focus to the first field.
        if (rows.size() > 0)
        {
            AliasRow rowAlias = (AliasRow) rows.get(0);
            
            // If the name row is visible, focus on it.
            if (rowAlias.namePanel.isVisible())
            {
                rowAlias.nameCombo.requestFocusInWindow();
            }
            // Otherwise, if there's an input combo box, focus on it.
            else if (rowAlias.hasInputCombo())
            {
                rowAlias.inputCombo.requestFocusInWindow();
            }
            // Otherwise, if there's an output combo box, focus on it.
            else if (rowAlias.hasOutputCombo())
            {
                rowAlias.outputCombo.requestFocusInWindow();
            }
        }
        
        return showAndGetResult();
    }

    private boolean showAndGetResult()
    {
        // Make sure this dialog is not showing, return false if it is.
        if (isVisible()) return false;
        
        // Reset so closing the window without a button reads as Cancel.
        okPressed = false;
        
        // Show the dialog, blocks until the user closes the dialog.
        setVisible(true);
        
        // Only the size of the current mode is updated, so single-row and multi-row sizes are
        // remembered separately.
        if (rows.size() == 1)
        {
            // Remember single-row width.
            singleWidth = getWidth();
        }
        else
        {
            // Remember dimensions for multi-row version.
            windowWidth = getWidth();
            windowHeight = getHeight();
        }
        
        // Save the new dimensions in the preferences.
        SettingsManager.getInstance().setIntSetting(PreferenceKeys.keyAliasWindowWidthSingle, singleWidth);
        SettingsManager.getInstance().setIntSetting(PreferenceKeys.keyAliasWindowWidth, windowWidth);
        SettingsManager.getInstance().setIntSetting(PreferenceKeys.keyAliasWindowHeight, windowHeight);

        // Disposing after each showing releases native resources; the instance stays reusable.
        dispose();
        
        return okPressed;
    }
    
    private void clearRows()
    {
        rowsPanel.removeAll();
        rows.clear();
    }

    /** Create a new MIDI alias and return it, or null if the user pressed Cancel. */
    public static MIDI.Alias createAlias(boolean isMidiIn, String deviceName, MIDI.Alias selection)
    {
        // Set up a single row for the new alias, show the dialog,
        // and create the alias if the user pressed OK.
        MidiAliasDialog dialog = MidiAliasDialog.getInstance();
        // clearRows empties the list, so a fresh row is always created below.
        dialog.clearRows();
        if (dialog.rows.size() == 0)
        {
            dialog.rows.add(new AliasRow());
        }
        AliasRow rowAlias = (AliasRow) dialog.rows.get(0);
        rowAlias.createMode = true;
        rowAlias.nameEditable = true;
        rowAlias.midiIn = isMidiIn;
        rowAlias.deviceName = deviceName;
        
        // Remember the current selection.
        if (isMidiIn)
        {
            rowAlias.inputAlias = selection;
        }
        else
        {
            rowAlias.outputAlias = selection;
        }
        dialog.rowsPanel.add(rowAlias);
        String type = isMidiIn ? "MIDI Input" : "MIDI Output";
        boolean result = dialog.updateAndShow(
            MessageFormat.format("Create New {0} Alias.", type),
            MessageFormat.format("Please enter the name of the new {0} Alias:", type));

        MIDI.Alias newAlias;

        // Loop until the user has created a new alias or cancelled out.
        while (result)
        {
            // Make sure the alias name is valid and not already in use.
            // If it is not, display an error dialog and show the dialog again.
            String aliasName = dialog.getFirstRowText().trim();
            
            if (!MIDI.isValidAliasName(aliasName))
            {
                DialogHelper.showError("Please enter a valid alias name (do not include a quote: \").");
            }
            else if (MIDI.midiAliasExists(aliasName, isMidiIn, true))
            {
                DialogHelper.showError("An alias of this name already exists. Please type a different MIDI port alias name.");
            }
            else if ((newAlias = MIDI.getAliasByName(aliasName, isMidiIn, true)) == null)
            {
                DialogHelper.showError("An error occured creating this MIDI port alias. Please choose a different name.");
            }
            else
            {
                // Alias successfully created.
                // Set its device.
                EditState.getInstance().setUnsavedChanges(true);
                MIDI.Alias device = dialog.getSelectedAlias();

                if (newAlias.setDevice(device))
                {
                    // The device was set, exit this function.
                    dialog.clearRows();
                    return newAlias;
                }
                
                DialogHelper.showError("An error occured setting the device. Please select a different device.");
            }
            
            // If we made it this far, we encountered an error.
            // Show the dialog again.
            result = dialog.showAndGetResult();
        }
        
        // If we made it here, the dialog was exited with the Cancel button.
        dialog.clearRows();
        return null;
    }

    /**
     * Open the MIDI alias dialog to display the alias and allow the user
     * to change its name and device.
     *
     * @param alias The alias of interest.
     * @return Whether the user changed the alias name or device, or pressed OK to accept it unchanged.
     *         Returns false if the user pressed Cancel or if the given alias is null.
     */
    public static boolean editAlias(MIDI.Alias alias)
    {
        // Initialize the fields for the given alias, show the dialog,
        // and return whether the user pressed OK or Cancel.
        MidiAliasDialog dialog = MidiAliasDialog.getInstance();

        // Returns before any row is touched, so a null alias leaves the dialog as it was.
        if (alias == null) return false;
        dialog.clearRows();
        if (dialog.rows.size() == 0)
        {
            dialog.rows.add(new AliasRow());
        }
        AliasRow rowAlias = (AliasRow) dialog.rows.get(0);
        rowAlias.setAlias(alias, true);
        dialog.rowsPanel.add(rowAlias);

        // Since editAlias can receive either an input or an output,
        // branch on the input type to set values correctly.
        String type = alias.isMidiIn() ? "MIDI Input" : "MIDI Output";
        boolean result = dialog.updateAndShow(
            MessageFormat.format("Edit {0} Alias", type),
            MessageFormat.format("Please rename the {0} Alias, and select the MIDI device:", type));

        // Loop until the MIDI port alias has been renamed or device changed, or the user pressed Cancel.
        while (result)
        {
            // Did the user change the name?
            String newName = dialog.getFirstRowText();
            String oldName = alias.getAliasName();
            boolean changedName = !newName.equals(oldName);

            // Did the user change the device (or leave the selection empty)?
            String oldDeviceName = alias.getDevName();
            MIDI.Alias newDevice = dialog.getSelectedAlias();
            // Counted as a change unless the device name matches and a real device is selected, so
            // picking NO_ASSIGNMENT or NONE_DONT_ASK always reapplies.
            boolean changedDevice =
                !(oldDeviceName.equals(newDevice.getDevName()) &&
                    !newDevice.equals(MIDI.Alias.NO_ASSIGNMENT) &&
                    !newDevice.equals(MIDI.Alias.NONE_DONT_ASK));
            
            if (newName.trim().length() == 0)
            {
                DialogHelper.showError("Invalid alias name. Please enter a different name.");
            }
            else if (!MIDI.isValidAliasName(newName))
            {
                DialogHelper.showError("Invalid alias name, may not contain a quote (\"). Please enter a different name.");
            }
            else if (changedName && !alias.rename(newName))
            {
                DialogHelper.showError("An error occured setting the MIDI port alias name. Please enter a different name.");
            }
            else if (changedDevice && !alias.setDevice(newDevice))
            {
                DialogHelper.showError("An error occured setting the device. Please select a different device.");
            }
            else
            {
                // Only a name change marks unsaved edits; a device change alone does not.
                if (changedName)
                {
                    // Mark the unsaved changes.
                    EditState.getInstance().setUnsavedChanges(true);
                }
                dialog.clearRows();
                return true;
            }

            // Return to the alias dialog.
            result = dialog.showAndGetResult();
        }
        
        // If we made it here, the dialog was exited with the Cancel button.
        dialog.clearRows();
        return false;
    }

    /**
     * Returns an AliasResult enum, which describes if the user changed MIDI port aliases,
     * did not change aliases, or pressed cancel.
     */
    public static AliasResult editAllAliases(boolean restoreOnCancel)
    {
        MidiAliasDialog dialog = MidiAliasDialog.getInstance();
        
        // Refused while open, because updateAndShow would otherwise show a second modal loop.
        if (dialog.isVisible())
        {
            Constants.logError(MidiAliasDialog.class, "Trying to show AliasDialog while it's already showing!!");
            return AliasResult.DIALOG_ALREADY_VISIBLE;
        }
        
        // Get the list of aliases.
        List aliases = MIDI.getAliasList(true, true, true, false, false, true, false, true);

        if (aliases.size() == 0)
        {
            return AliasResult.NO_ALIASES_TO_EDIT;
        }
        else
        {
            Constants.logDebug(MidiAliasDialog.class, "Showing AliasDialog with " + aliases.size() + " aliases.");
        }

        int numAliases = aliases.size();
        
        dialog.clearRows();
        
        // Create a HashMap to store which aliases already have a row in the dialog.
        HashMap aliasHash = new HashMap();

        MIDI.Alias currentAlias, otherAlias;
        int rowsIndex = 0;
        
        // Create a row for each alias, or for each in/out pair of aliases.
        for (int i = 0; i < numAliases; i++)
        {
            currentAlias = (MIDI.Alias) aliases.get(i);
            // Skips aliases already placed as the partner in an earlier in/out pair.
            if (aliasHash.containsKey(currentAlias)) continue;
            
            // Exclude device aliases and auto aliases from being listed.
            if (currentAlias.isDeviceAlias() || currentAlias.isAutoAlias()) continue;

            String portName;

            boolean rowHasTwins = false;

            // See if this row needs to create a new panel.
            AliasRow rowAlias;
            // Rows are reused by index when present, but clearRows above empties the list, so new
            // rows are made here.
            if (dialog.rows.size() <= rowsIndex)
            {
                rowAlias = new AliasRow();
                dialog.rows.add(rowAlias);
            }
            else
            {
                rowAlias = (AliasRow) dialog.rows.get(rowsIndex);
            }

            // Increment the row count.
            rowsIndex++;
                
            // Go through the remaining aliases to find the in/out pair of the current alias.
            for (int k = i + 1; k < numAliases; k++)
            {
                otherAlias = (MIDI.Alias) aliases.get(k);
                
                if (!currentAlias.isInOutPairWith(otherAlias)) continue;

                // The current and the other alias form an in/out pair.
                // Initialize the panel row with both of them.

                // Indicate that row has a twin.
                rowHasTwins = true;

                portName = MIDI.getNormalizedMIDIPortName(currentAlias.getAliasName(), currentAlias.isMidiIn());

                // Configure rowAlias.
                rowAlias.createMode = false;
                rowAlias.nameEditable = false;
                // Whichever of the pair comes first in the list, input and output are stored in
                // their fixed slots.
                if (currentAlias.isMidiOut())
                {
                    rowAlias.inputAlias = otherAlias;
                    rowAlias.outputAlias = currentAlias;
                }
                else
                {
                    rowAlias.inputAlias = currentAlias;
                    rowAlias.outputAlias = otherAlias;
                }
                rowAlias.portName = portName;

                // Add the other alias to the HashMap so it is not
                // used in any other row.
                aliasHash.put(otherAlias, null);

                // Break out of the loop to get a new value for aliases[i].
                break;
            }

            // If the row has no twin, show the single alias.
            if (!rowHasTwins)
            {
                rowAlias.setAlias(currentAlias, false);
            }
            
            // Add the row to the dialog.
            dialog.rowsPanel.add(rowAlias);
        }

        // Show the dialog, and return whether the user pressed OK.
        boolean result = dialog.updateAndShow("Select MIDI Devices", "Please select the MIDI devices:");
        boolean devicesAssigned = false;

        while (result)
        {
            // Go through the rows and attempt to assign the selected devices.
            boolean errorEncountered = false;

            // All rows are tried even after a failure, so one error dialog can appear per failing
            // row.
            for (Object alias : dialog.rows)
            {
                boolean success;
                AliasRow rowAlias = (AliasRow) alias;
                
                if (!rowAlias.createMode)
                {
                    Object object;
                    if (rowAlias.hasInputCombo()
                        && (object = rowAlias.inputCombo.getSelectedItem()) instanceof MIDI.Alias
                        && !rowAlias.inputAlias.setDevice((MIDI.Alias) object))
                    {
                        success = false;
                    }
                    else if (rowAlias.hasOutputCombo()
                        && (object = rowAlias.outputCombo.getSelectedItem()) instanceof MIDI.Alias
                        && !rowAlias.outputAlias.setDevice((MIDI.Alias) object))
                    {
                        success = false;
                    }
                    else
                    {
                        success = true;
                    }
                }
                else
                {
                    success = true;
                }
                
                if (success)
                {
                    devicesAssigned = true;
                    continue;
                }
                
                // Error setting the device of rowAlias.
                // Show the message dialog, and remember the error.
                errorEncountered = true;
                DialogHelper.showError("An error occured setting the device of '" + rowAlias.portName + "'<br>Please select a different device.");
            }

            // If no error was encountered, we're done.
            // If an error was encountered, show the dialog again.
            if (!errorEncountered)
            {
                dialog.clearRows();
                
                // Port state is refreshed whenever devices were assigned.
                MidiNames.refreshCache(true);
                
                return AliasResult.ALIASES_CHANGED;
            }
            else
            {
                // Show the dialog again after an error was encountered.
                Constants.logDebug(MidiAliasDialog.class, "Showing AliasDialog again");
                result = dialog.showAndGetResult();
            }
        }
        
        // If we made it here, the user cancelled the operation.
        dialog.clearRows();
        // The restoreOnCancel flag is not read here; Cancel reports whether devices were already assigned.
        if (devicesAssigned)
        {
            MidiNames.refreshCache(true);
            return AliasResult.ALIASES_CHANGED;
        }
        return AliasResult.NO_ALIASES_CHANGED;
    }

    /**
     * Close the dialog and remember user action.
     * Called by the button and key listeners.
     *
     * @param pressedOk Calling this function with true indicates that
     *        the user clicked the OK button; otherwise, the user cancelled.
     */
    public final void finish(boolean pressedOk)
    {
        // Must be set before close, since closing returns control to showAndGetResult, which reads
        // it.
        okPressed = pressedOk;
        close();
    }

    /**
     * Close the dialog.
     */
    public final void close()
    {
        setVisible(false);
        dispose();
    }

    @Override
    public void actionPerformed(ActionEvent event)
    {
        // Check for which button the user pressed.
        if (event.getSource() instanceof JButton)
        {
            // Any button other than OK, that is Cancel, finishes as cancelled.
            finish(okButton == event.getSource());
        } 
    }
}

// EOF
