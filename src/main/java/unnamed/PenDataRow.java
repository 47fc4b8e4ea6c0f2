/*
 * One row of the pen-data editor: add and remove buttons followed by combos for the data
 * parameter, the scale and the variable, laid out left to right. A click adds a row to the owning
 * PenDataActionEditor or removes this one from it, then notifies the owner's listener so the
 * translation is rebuilt. Removal relies on index matching the row's position in the owner's rows
 * list, and it shifts later rows to keep that true.
 */
package unnamed;

import com.selrimex.mt.jni.TTransTabletAction;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;

final class PenDataRow extends JPanel implements ActionListener {
    private JButton addButton;
    JButton removeButton;
    JComboBox dataTypeCombo;
    JComboBox scaleCombo;
    JComboBox variableCombo;
    int index;
    private PenDataActionEditor owner;

    public PenDataRow(PenDataActionEditor owner, int index) {
        this.owner = owner;
        this.index = index;
        this.setLayout(new RowLayout(3));
        this.setBorder(BorderFactory.createEmptyBorder());
        this.setBackground(owner.getBackground());
        // The helper methods add each component to the panel as they create it, so creation order
        // is display order: plus, minus, type, scale, variable.
        this.addButton = this.createButton("+");
        this.removeButton = this.createButton("-");
        // The combos list the values from TTransTabletAction; the selected position is the code
        // PenDataActionEditor sends.
        this.dataTypeCombo = this.createCombo(new DefaultComboBoxModel<String>(TTransTabletAction.getAllPenDataParameters()));
        this.scaleCombo = this.createCombo(new DefaultComboBoxModel<String>(TTransTabletAction.getAllPenDataScales()));
        this.variableCombo = this.createCombo(new VariableNameListModel());
    }

    private JButton createButton(String label) {
        JButton button = new JButton(label);
        ComponentUtils.setFixedSize(button, 21, 21);
        button.addActionListener(this);
        this.add(button);
        return button;
    }

    private JComboBox createCombo(ComboBoxModel model) {
        // No width cap, no fixed height and this row as listener; the height and a width of the
        // natural size plus 2 are set right after.
        JComboBox combo = TabletActionEditor.createCombo(model, 0, this, false);
        this.add(combo, "variable");
        int width = combo.getPreferredSize().width + 2;
        ComponentUtils.setHeight(combo, 21);
        combo.setMaximumSize(new Dimension(width, 21));
        return combo;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == this.addButton) {
            this.owner.addRow();
            this.owner.revalidate();
        } else if (e.getSource() == this.removeButton) {
            // Removes the row at this row's index from both the panel and the list, which is this
            // row itself as long as the indices are kept in step.
            this.owner.remove((Component)this.owner.rows.get(this.index));
            this.owner.rows.remove(this.index);
            // rows after the removed one move up by one
            for (int i = this.index; i < this.owner.rows.size(); ++i) {
                PenDataRow r = (PenDataRow)this.owner.rows.get(i);
                // For example removing index 1 of 4 rows renumbers the rows that were at 2 and 3
                // to 1 and 2.
                r.index = r.index - 1;
            }
            this.owner.updateRemoveButtons();
            this.owner.revalidate();
        }
        // The row also listens to its own combos, so every combo change and every add or remove
        // ends here and makes the owner's listener store the action.
        if (this.owner.listener != null) {
            this.owner.listener.panelChanged(this.owner);
        }
    }
}
