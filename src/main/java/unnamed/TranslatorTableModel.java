package unnamed;

import javax.swing.table.DefaultTableModel;

/** just a standard table model */
public final class TranslatorTableModel extends DefaultTableModel
{
   private static final long serialVersionUID = 1L;

   /**
    * editing: we only allow editing if it is the name column.
    */
   @Override
   public final boolean isCellEditable(int row, int column)
   {
      // Only column 1, the name, is editable; this must match nameColumnIndex in TranslatorTable.
      if (column == 1) return true;
      return false;
   }

   @Override
   public final Class<?> getColumnClass(int columnIndex)
   {
      // only the checkboxes are boolean...
      if (columnIndex == 0)
         return Boolean.class;
      else
         return String.class;
   }
}
