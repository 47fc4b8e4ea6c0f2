package unnamed;

import com.selrimex.mt.jni.MIDI;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * One row of MidiAliasDialog: the name of an alias (or of an in/out pair of aliases) and the MIDI
 * device of its input and/or output. MidiAliasDialog sets the fields; setLast then builds the
 * components from them.
 */
public final class AliasRow extends JPanel
{
    /** the row creates a new alias; inputAlias or outputAlias then only gives the device to preselect */
    public boolean createMode;
    /**
     * Also decides whether the Name line or a fixed Port label is shown.
     */
    public boolean nameEditable;
    /** in create mode: whether the new alias is a MIDI input */
    public boolean midiIn;
    /** in create mode: the initial name */
    public String deviceName;
    /**
     * The alias name shown when the row is not in create mode.
     */
    public String portName;
    public MIDI.Alias inputAlias;
    public MIDI.Alias outputAlias;
    public JComboBox nameCombo;
    public JComboBox inputCombo;
    public JComboBox outputCombo;
    /** the name line; shown only when the name can be edited */
    public JComponent namePanel;

    public AliasRow()
    {
        // One column with any number of lines, 3 pixels apart.
        super(new GridLayout(0, 1, 0, 3));
    }

    /**
     * Shows one existing alias.
     */
    public void setAlias(MIDI.Alias alias, boolean nameEditable)
    {
        // An existing alias has one direction, so only one alias field is set and the row shows
        // one device combo.
        createMode = false;
        this.nameEditable = nameEditable;
        midiIn = alias.isMidiIn();
        portName = alias.getAliasName();
        inputAlias = midiIn ? alias : null;
        outputAlias = midiIn ? null : alias;
    }

    public boolean hasInputCombo()
    {
        // In create mode the direction comes from midiIn; otherwise from which alias fields are
        // set, so a row holding a pair shows both combos.
        return createMode ? midiIn : inputAlias != null;
    }

    public boolean hasOutputCombo()
    {
        return createMode ? !midiIn : outputAlias != null;
    }

    /**
     * Builds the components of the row; all rows but the last get a line below them.
     */
    public void setLast(boolean last)
    {
        // removeAll comes first, so calling setLast again rebuilds the row instead of adding a
        // second set of lines.
        removeAll();
        setBackground(MidiAliasDialog.background);
        setBorder(BorderFactory.createCompoundBorder(
            BorderFactory.createMatteBorder(0, 0, last ? 0 : 1, 0, Color.GRAY),
            BorderFactory.createEmptyBorder(5, 10, 5, 10)));

        String name = createMode ? deviceName : portName;
        // The combo holds only the current name, with null shown as "". When it is editable, the
        // new name is typed into it.
        nameCombo = new JComboBox(new Object[] { name == null ? "" : name });
        nameCombo.setEditable(nameEditable);
        namePanel = createLine("Name:", nameCombo);
        // The name line is always added and only hidden, so namePanel is set for every row.
        namePanel.setVisible(nameEditable);
        add(namePanel);
        if (!nameEditable)
        {
            add(createLine("Port:", new JLabel(name)));
        }
        if (hasInputCombo())
        {
            inputCombo = createDeviceCombo(true, inputAlias);
            add(createLine("MIDI Input:", inputCombo));
        }
        if (hasOutputCombo())
        {
            outputCombo = createDeviceCombo(false, outputAlias);
            add(createLine("MIDI Output:", outputCombo));
        }
    }

    private static JComponent createLine(String label, JComponent component)
    {
        JPanel line = new JPanel(new BorderLayout(5, 0));
        line.setOpaque(false);
        JLabel l = new JLabel(label);
        l.setPreferredSize(new Dimension(80, l.getPreferredSize().height));
        line.add(l, BorderLayout.WEST);
        line.add(component, BorderLayout.CENTER);
        return line;
    }

    /**
     * The MIDI devices of one direction, after the two "no device" entries, with the device of the
     * given alias selected.
     */
    private static JComboBox createDeviceCombo(boolean in, MIDI.Alias alias)
    {
        JComboBox combo = new JComboBox();
        combo.addItem(MIDI.Alias.NO_ASSIGNMENT);
        combo.addItem(MIDI.Alias.NONE_DONT_ASK);
        // NONE_DONT_ASK is preselected only for an alias that has no device and must not ask for
        // one. Any other alias without a device gets NO_ASSIGNMENT.
        Object selected = (alias != null && alias.getDevName().isEmpty() && alias.dontQueryForDevice())
            ? MIDI.Alias.NONE_DONT_ASK : MIDI.Alias.NO_ASSIGNMENT;
        // Inputs only for an input row, outputs only for an output row.
        for (Iterator i = MIDI.getAliasList(in, !in, true, true, true, false, false, true).iterator(); i.hasNext();)
        {
            MIDI.Alias device = (MIDI.Alias) i.next();
            combo.addItem(device);
            // Device names are compared ignoring case, and the last match wins. If nothing
            // matches, the selection stays on NO_ASSIGNMENT.
            if (alias != null && !alias.getDevName().isEmpty() && device.getDevName().equalsIgnoreCase(alias.getDevName()))
            {
                selected = device;
            }
        }
        combo.setSelectedItem(selected);
        return combo;
    }
}
