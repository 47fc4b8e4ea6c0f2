package unnamed;

import com.selrimex.mt.jni.MIDI;

import java.awt.Component;
import java.awt.Font;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JComponent;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Table used for displaying MIDI Input or Output aliases.
 */
public final class AliasTable extends NavigationTable implements FocusListener {

    /**
     * The alias model of this table.
     */
    public AliasTableModel model = (AliasTableModel) getModel();

    public AliasTable(boolean input, AliasScope scope) {
    	super(new AliasTableModel(input, scope), null, null);

        setShowGrid(false);
        this.setShowVerticalLines(false);
        this.setShowHorizontalLines(false);

        DefaultTableColumnModel cols = (DefaultTableColumnModel) this.getColumnModel();

        // Column 0 holds the default checkbox and column 2 the port state; both are capped so the
        // port name column gets the rest.
        TableColumn col = cols.getColumn(0);
        col.setMaxWidth(20);
        col = cols.getColumn(2);
        col.setMaxWidth(100);

        this.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        // The header is drawn in its focused style only while the table has focus.
        this.addFocusListener(this);
        styleHeader(false);
    }
    
    /**
     * Returns the scope field value
     *
     * @return the alias scope
     */
    public final AliasScope getScope() {
        return model.scope;
    }

    /**
     * The AliasTable has no header component.
     *
     * @return null, since the AliasTable has no header component
     */
    @Override
    protected final JComponent getHeaderComponent() {
        return null;
    }

    /**
     * Selects the row corresponding to the given alias.
     *
     * @param alias alias of the row to be selected
     */
    public final void selectAlias(MIDI.Alias alias) {
        int index = model.indexOf(alias);
        if (index >= 0) {
            selectRow(index);
        }
    }

    /**
     * Gets the MIDI.Alias instance at the specified row index.
     *
     * @param row index of the row in the table
     * @return alias object at the specified row index
     */
    public final MIDI.Alias getAliasAt(int row) {
        final Object value;
        
        // Column 1 holds the MIDI.Alias itself; a negative row or any other value type yields null
        // rather than an exception.
        if (row >= 0 && (value = getValueAt(row, 1)) != null && value instanceof MIDI.Alias) {
            return (MIDI.Alias) value;
        } else {
            return null;
        }
    }

    /**
     * Prepares the specified renderer with respect to row and column in the table.
     * Non-device aliases are shown in italics, aliases that don't exist are disabled.
     *
     * @param renderer renderer to be used for rendering row and column in the table
     * @param row row of the cell to render
     * @param column column of the cell to render
     * @return component prepared for rendering
     */
    @Override
    public final Component prepareRenderer(final TableCellRenderer renderer, final int row, final int column) {
        
        final Component component = super.prepareRenderer(renderer, row, column);
        
        // Column 1 turns italic for non-device aliases and also whenever the row lies outside the
        // current alias list.
        if (column == 1 && !(model.aliases != null && row >= 0 && row < model.aliases.size()
                && ((MIDI.Alias) model.aliases.get(row)).isDeviceAlias())) {
            component.setFont(component.getFont().deriveFont(Font.ITALIC));
        }

        // Column 0 (the checkbox) stays enabled even for aliases that don't exist, so they can
        // still be set or cleared.
        component.setEnabled((model.aliases != null && row >= 0 && row < model.aliases.size()
                && ((MIDI.Alias) model.aliases.get(row)).exists()) || column == 0);
   
        return component;
    }

    /**
     * Focus gained event.
     */
    @Override
    public final void focusGained(FocusEvent e) {
        styleHeader(true);
    }

    /**
     * Focus lost event.
     */
    @Override
    public final void focusLost(FocusEvent e) {
        styleHeader(false);
    }
}
