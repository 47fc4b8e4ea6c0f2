/*
 * Shows the translators of one preset as a single shared table of checkbox, name, incoming,
 * outgoing and options columns, with an extra add row after the last translator. Row data comes
 * from TranslatorJNI as five strings per translator, mapped to cells through BmtpFile in
 * setRowValues. The refresh, add and rename paths all use PresetTable's lead row, so a preset must
 * be selected there before they have any effect. Name edits are written back to the native layer
 * in editingStopped, and changes are announced through EditState events. Column widths are read
 * from SettingsManager when the table is built and written back by saveColumnWidths.
 */
package unnamed;

import com.selrimex.mt.jni.MTHighLevel;
import com.selrimex.mt.jni.TTransMidiAction;
import com.selrimex.mt.jni.TranslatorJNI;
import com.selrimex.mt.jni.VarOrNumber;
import com.selrimex.mt.swing.Constants;
import com.selrimex.mt.swing.TranslatorSelection;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.EventObject;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;

import lombok.SneakyThrows;

public final class TranslatorTable extends AddRowTable implements MouseListener
{
   /** The single list of translators for the selected preset */
   private static TranslatorTable instance;
   
   /** Get instance */
   public static TranslatorTable getInstance()
   {
      // The table is created on the first call; every caller shares it, so its presetIndex and
      // rows act as global state.
      if (instance == null) instance = new TranslatorTable();
      return instance;
   }

   /** the preset index to which we refer */
   public int presetIndex = -1;

   // we remember which column is which by their index
   private int toggleColumnIndex = 0;
   /**
    * These indexes must match the order of the addColumn calls and the five-slot row layout in
    * setRowValues; column 0, the checkbox, is written as a literal 0 in several places.
    */
   private int nameColumnIndex = 1;
   private int incomingColumnIndex = 2;
   private int outgoingColumnIndex = 3;
   private int optionsColumnIndex = 4;

   // this we need to save widths in the pref file
   private TableColumn incomingColumn;
   private TableColumn outgoingColumn;
   private TableColumn optionsColumn;

   private TranslatorTable()
   {
      // TranslatorTableModel makes column 0 Boolean, so it renders as a checkbox, and lets only
      // column 1, the name, be edited.
      super(PanelKind.TRIGGER, new TranslatorTableModel());

      model.addColumn(" "); // checkboxes
      // note: if you change the order of any column, you much change the constants - *ColumnIndex !
      model.addColumn("Name");
      model.addColumn("Incoming Trigger");
      model.addColumn("Outgoing Action");
      model.addColumn("Options");

      // valueColumn and buttonColumn are inherited fields used here for the checkbox and name
      // columns; saveColumnWidths relies on buttonColumn being the name column.
      DefaultTableColumnModel cm = (DefaultTableColumnModel)getColumnModel();
      valueColumn = cm.getColumn(0);
      buttonColumn = cm.getColumn(1);
      // note: if you change the order of any column, you much change the constants - *ColumnIndex !
      incomingColumn = cm.getColumn(2);
      outgoingColumn = cm.getColumn(3);
      optionsColumn = cm.getColumn(4);

      SettingsManager settings = SettingsManager.getInstance();
      // With auto-resize off, the stored widths are kept rather than redistributed; setting both
      // the preferred and the current width makes the stored value apply at once, while the
      // checkbox column stays fixed at 20.
      setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
      valueColumn.setPreferredWidth(20);
      valueColumn.setResizable(false);
      buttonColumn.setPreferredWidth(settings.getIntSetting(PreferenceKeys.keyCurrentColumnWidthName));
      buttonColumn.setWidth(settings.getIntSetting(PreferenceKeys.keyCurrentColumnWidthName));
      incomingColumn.setPreferredWidth(settings.getIntSetting(PreferenceKeys.keyCurrentColumnWidthIn));
      incomingColumn.setWidth(settings.getIntSetting(PreferenceKeys.keyCurrentColumnWidthIn));
      outgoingColumn.setPreferredWidth(settings.getIntSetting(PreferenceKeys.keyCurrentColumnWidthOut));
      outgoingColumn.setWidth(settings.getIntSetting(PreferenceKeys.keyCurrentColumnWidthOut));
      optionsColumn.setPreferredWidth(settings.getIntSetting(PreferenceKeys.keyCurrentColumnWidthOptions));
      optionsColumn.setWidth(settings.getIntSetting(PreferenceKeys.keyCurrentColumnWidthOptions));

      addMouseListener(this);
      setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

      EditMenuActions.bindKeyStrokes(this);
      // Space runs updateSelection(-1), which works on the lowest selected row.
      bindKey(KeyEvent.VK_SPACE, 0, "toggleActive", new ToggleActiveAction(this));

      loadIcons();

      setAddRow(true, "[Add Translator]");
      // No preset is loaded yet, so the add row is placed at index 0.
      ensureAddRow(0);
   }

   @Override
   protected final void onSelectionChanged(ListSelectionEvent e)
   {
      // Any selection change, including one made in code, fires TRANSLATOR_SELECTED.
      EditState.getInstance().fireEvent(UpdateEvent.TRANSLATOR_SELECTED);
   }

   /**
    * inserts a new translator at the given row
    *
    * @param row the row
    */
   @SneakyThrows
   public final void addTranslator(int row)
   {
      // This local presetIndex, taken from PresetTable's lead row, hides the field of the same
      // name.
      int presetIndex = PresetTable.getInstance().getLeadRowIndex();

      // Open editors in both tables are removed without committing before rows are rebuilt.
      if (isEditing()) removeEditor();
      if (PresetTable.getInstance().isEditing()) PresetTable.getInstance().removeEditor();

      // With no preset selected, a first preset is created when the list is empty and index 0 is
      // used; if presets exist but none is selected, an exception is thrown.
      if (presetIndex == -1)
      {
         if (PresetTable.getInstance().rowCount() == 0)
            PresetTable.getInstance().addNewPreset();
         else
            throw new Exception("No preset selected!");

         presetIndex = 0;
      }
      // row is the insert position; the native call returns the new translator's index, and the
      // new translator starts enabled.
      int translatorIndex = TranslatorJNI.addTranslator(presetIndex, row, "New Translator");
      TranslatorJNI.setTranslatorEnabled(presetIndex, translatorIndex, true);
      
      // With icons enabled, each new translator gets a default Note On action and an empty
      // translation.
      if (Constants.iconsEnabled)
      {
         // add a default Note On action
         TTransMidiAction.createSimpleMIDIAction(null, presetIndex, translatorIndex, true,
                                                 TTransMidiAction.SimpleType.NoteOn, new VarOrNumber("0", ""), new VarOrNumber("64", ""),
                                                 new VarOrNumber("0", ""), 0, 0, 16, null, null, null);
         
         // add an empty translation
         MTHighLevel.createNoneTranslation(presetIndex, translatorIndex, false);
      }

      // check if it was already selected
      boolean wasSelected = getSelectionModel().isSelectedIndex(translatorIndex);

      // Inserting shifts later translators down, so rows from the new index to the end are
      // rewritten; maxRow -1 means the last translator, so inserting at 2 with a count of 5
      // refreshes rows 2 to 4.
      refreshRows(translatorIndex, -1);

      // An index that is already selected would not change the selection, so TRANSLATOR_SELECTED
      // is fired directly instead.
      if (!wasSelected)
         selectRange(translatorIndex, translatorIndex);
      else
         EditState.getInstance().fireEvent(UpdateEvent.TRANSLATOR_SELECTED);

      EditState.getInstance().setUnsavedChanges(true);
   }

   /**
    * sets the values for one row
    */
   private void setRowValues(int row, String[] values)
   {
      // With no values given, the translator is read from the native layer for the lead preset
      // row; if nothing comes back, or the row is negative, the row is left as it is.
      if (values == null || values.length == 0) values = TranslatorJNI.getTranslator(PresetTable.getInstance().getLeadRowIndex(), row);
      if (values == null || values.length == 0) return;
      if (row < 0) return;

      // BmtpFile splits the five strings into the enabled flag, name, description, comment and
      // notes, which fill columns 0 to 4.
      BmtpFile bmtp = new BmtpFile(values);

      Object[] rowData = new Object[5];
      rowData[0] = bmtp.enabled;
      rowData[nameColumnIndex] = indexedLabel(row, bmtp.name);
      rowData[incomingColumnIndex] = bmtp.description;
      rowData[outgoingColumnIndex] = bmtp.comment;
      rowData[optionsColumnIndex] = bmtp.notes;

      // An existing row is overwritten cell by cell; otherwise rowData is appended as a new row.
      if (row < getRowCount())
         for (int i = 0; i < 5; ++i)
         {
            model.setValueAt(rowData[i], row, i);
         }
      else
      {
         // row is not available! let's see if we need to add some
         while (row < getRowCount() - 1)
         {
            model.addRow((Object[])null);
         }
         model.addRow(rowData);
      }
   }

   public final void refreshTranslator(int index)
   {
      // Nothing happens for a negative index or when no preset is selected.
      if (index >= 0)
      {
         int presetIndex = PresetTable.getInstance().getLeadRowIndex();
         if (presetIndex >= 0)
         {
            String[] bmtpArray = TranslatorJNI.getTranslator(presetIndex, index);
            setRowValues(index, bmtpArray);
         }
      }
   }

   public final void refresh()
   {
      // Integer.MAX_VALUE is clamped to the last translator, so every row is reloaded.
      refreshRows(0, Integer.MAX_VALUE);
   }

   /** Refreshes the table values, internally switches minimum and
    * maximum, if required. */
   public final void refreshRows(int minRow, int maxRow)
   {
      int presetIndex = PresetTable.getInstance().getLeadRowIndex();
      int presetTranslatorCount;
      // Without a selected preset, the add row is hidden and nothing else is refreshed.
      if (presetIndex < 0) { setHasAddRow(false); return; }
      presetTranslatorCount = TranslatorJNI.getTranslatorCount(presetIndex);

      // Trace with a count of 5 and arguments 7 and 3: the bounds swap to 3 and 7, then maxRow is
      // clamped to 4, so rows 3 and 4 are reloaded. With a count of 0, the bounds end up as 0 and
      // -1, so the loop does not run.
      if (maxRow < 0)
         maxRow = presetTranslatorCount - 1;
      if (minRow > maxRow)
      {
         int temp = minRow;
         minRow = maxRow;
         maxRow = temp;
      }
      if (maxRow >= presetTranslatorCount)
         maxRow = presetTranslatorCount - 1;
      if (minRow < 0) minRow = 0;

      for (int i = minRow; i <= maxRow; ++i) setRowValues(i, null);
      // After the loop, the add row is turned back on and placed after the last translator.
      setHasAddRow(true);
      ensureAddRow(presetTranslatorCount);
   }

   public final String getTranslatorName(int row)
   {
      // Negative rows and the add row give "", and other rows give the name cell's text trimmed.
      if (row < 0 || isAddRow(row)) return "";
      return ((String)model.getValueAt(row, nameColumnIndex)).trim();
   }

   /**
    * The checkbox column has a fixed width, so only the other four widths are stored.
    */
   public final void saveColumnWidths(SettingsManager settings)
   {
      // buttonColumn = name
      settings.setIntSetting(PreferenceKeys.keyCurrentColumnWidthName, buttonColumn.getWidth());
      settings.setIntSetting(PreferenceKeys.keyCurrentColumnWidthIn, incomingColumn.getWidth());
      settings.setIntSetting(PreferenceKeys.keyCurrentColumnWidthOut, outgoingColumn.getWidth());
      settings.setIntSetting(PreferenceKeys.keyCurrentColumnWidthOptions, optionsColumn.getWidth());
   }

   ///////////////////////////////////////////////////////////////////////////

   @Override
   public final void editingStopped(ChangeEvent e)
   {
      // get old name before the editor writes the new value
      TableCellEditor cellEditor = getCellEditor();
      // Before super.editingStopped commits the edit, the old name is read from the native layer.
      // row stays -1 unless an editor is open on a row below rowCount(), and oldName stays ""
      // unless the name column is being edited.
      int row = -1;
      String oldName = "";
      if (cellEditor != null)
      {
         if (editingRow < this.rowCount())
         {
            row = editingRow;
            if (editingColumn == nameColumnIndex)
            {
               String editorValue = (String)cellEditor.getCellEditorValue();
               oldName = TranslatorJNI.getTranslatorName(presetIndex, row);
            }
         }
      }

      // The superclass writes the editor's value into the model, so getTranslatorName then returns
      // the new text.
      super.editingStopped(e);

      // Only a changed name is renamed natively, marked unsaved and announced, using
      // TranslatorSelection's preset index; the cell is then rewritten in the indexed label form
      // either way.
      if (row >= 0)
      {
         String newName = getTranslatorName(row);
         if (!oldName.equals(newName))
         {
            TranslatorSelection ts = TranslatorSelection.getInstance();
            Constants.logDebug(this.getClass(),
                               "Renamed preset " + ts.presetIndex + " translator " + row + " to " + newName);
            TranslatorJNI.renameTranslator(ts.presetIndex, row, newName);
            EditState.getInstance().setUnsavedChanges(true);
            EditState.getInstance().fireEvent(UpdateEvent.TRANSLATOR_RENAMED_FROM_LIST);
            EditState.getInstance().selectEditPanel(PanelKind.TRIGGER);
         }
         setValueAt(indexedLabel(row, newName), row, nameColumnIndex);
      }
   }

   ///////////////////////////////////////////////////////////////////////////

   public final void loadTranslators(int presetIndex, boolean force, int newIndexToSelect)
   {
      // A negative preset index falls back to TranslatorSelection's preset, and rows are rebuilt
      // only when the preset differs from the current one or force is set.
      if (presetIndex < 0) presetIndex = TranslatorSelection.getInstance().presetIndex;

      if (this.presetIndex != presetIndex || force)
      {
         this.presetIndex = presetIndex;

         int rowIndex = 0;
         // get preset from model
         String[] translators = TranslatorJNI.getTranslators(presetIndex);

         // The native array is flat, with five strings per translator; for example, 15 strings
         // give 3 rows copied from offsets 0, 5 and 10 through the reused temp buffer.
         if (translators != null)
         {
            // make sure it is the correct length!
            if (translators.length % 5 != 0)
               throw new RuntimeException("internal error! Not the correct count of values " +
                                          "@see MTHighLevel.cpp::getTranslators");

            // The row count is set before filling, so setRowValues overwrites rows in place
            // instead of appending them.
            model.setRowCount(translators.length / 5);
            String[] temp = new String[5];
            for (int i = 0; i < translators.length; i += 5, ++rowIndex)
            {
               // copy values
               for (int j = 0; j < temp.length; ++j)
                  temp[j] = translators[j + i];

               setRowValues(rowIndex, temp);
            }

            // re-set extra "add" row
            setHasAddRow(true);
            // Here the add row position comes from the lead preset row's translator count, not
            // from the presetIndex argument.
            ensureAddRow(TranslatorJNI.getTranslatorCount(PresetTable.getInstance().getLeadRowIndex()));
         }
         else
         {
            model.setRowCount(0); // empty
            // Without translator data the table is emptied, and an add row is shown only for a
            // valid preset index.
            setHasAddRow(presetIndex >= 0);
            ensureAddRow(TranslatorJNI.getTranslatorCount(presetIndex));
         }

         // rowIndex counts the rows loaded; any loaded rows lead to selecting newIndexToSelect, or
         // row 0 when that is -1, and no rows clear the selection.
         if (rowIndex > 0)
         {
            if (newIndexToSelect != -1)
            {
               selectRange(newIndexToSelect, newIndexToSelect);
            }
            else
            {
               // select first translator
               selectRange(0, 0);
            }
         }
         else
            selectRange(-1, -1); // no selection

         TranslatorSelection.getInstance().updateSelection();
      }
   }
   
   @Override
   public final void onEvent(UpdateEvent event)
   {
      super.onEvent(event);

      // A rename made in the properties panel reloads only the selected translator's row, while
      // REDISPLAY_PRESET reloads every row.
      if(event == UpdateEvent.TRANSLATOR_RENAMED_FROM_PROPERTIES)
      {
         TranslatorSelection ts = TranslatorSelection.getInstance();
         if(ts.isTranslatorSelected())
            refreshTranslator(ts.translatorIndex);            
      }
      else
         if(event==UpdateEvent.REDISPLAY_PRESET)
         {
            refresh();
         }
   }


   @Override
   public final boolean editCellAt(int row, int column, EventObject e)
   {
      // Only when editing actually starts in the name column is the editor focused and its text
      // selected.
      boolean result = super.editCellAt(row, column, e);
      // select text, but only when editing the name property
      if (column == nameColumnIndex && result)
      {
         Component editor = getEditorComponent();
         focusAndSelect(editor);
      }
      return result;
   }


   public final void updateSelection(int row)
   {
      // A negative row means the lowest selected row. If the add row was clicked, the edit menu is
      // told to select a preset later with -1. Otherwise the edit menu's active toggle is set to
      // the opposite of the checkbox, so a checked row gives setActive(Translator, false).
      if (row < 0) row = selectionModel.getMinSelectionIndex();

      if (isAddRow(row)) EditMenuActions.selectPresetLater(-1);

      boolean isActive = false;
      if (!(row < 0 | isAddRow(row))) isActive = (Boolean)model.getValueAt(row, 0);

      EditMenuActions.setActive(SelectionTarget.Translator, !isActive);
   }

   // -----------------------------------------------------------------

   @Override
   public final void mouseClicked(MouseEvent e)
   {
      // check for checkbox clicks
      int row = rowAtPoint(e.getPoint());
      // r is the checkbox cell of the clicked row, used to tell whether the click landed in column
      // 0.
      if (row < 0) return;
      Rectangle r = this.getCellRect(row, 0, false);

      TranslatorSelection ts = TranslatorSelection.getInstance();
      // Without a selected preset, PresetTable's last row is selected again before the click is
      // handled.
      if (!ts.hasPresetSelected())
      {
         int lastRow = PresetTable.getInstance().lastRow;
         PresetTable.getInstance().selectPreset(lastRow, lastRow, false);
      }

      // A click on the add row goes no further than the edit menu call.
      if (isAddRow(row))
      {
         EditMenuActions.selectPresetLater(-1);
         return;
      }

      if (e.getX() >= r.x && e.getX() < (r.x + r.width)) updateSelection(row);
      
      // A double left-click on a translator opens the trigger tab.
      if (ts.hasPresetSelected() && ts.isTranslatorSelected())
      {
            if (SwingUtilities.isLeftMouseButton(e))
            {
               if (e.getClickCount() == 2)
               {
                  // just show the tab ;)
                  ViewActions.showTab(PanelKind.TRIGGER, -1);
               }
            }
      }
   }

   @Override
   public final void mouseEntered(MouseEvent e) { }
   @Override
   public final void mouseExited(MouseEvent e) { }
   @Override
   public final void mousePressed(MouseEvent e)
   {
      int row = rowAtPoint(e.getPoint());
      // A right-click or popup trigger selects the row only if it is not already selected, so an
      // existing multiple selection is kept for the popup.
      if (row < 0) return;

      if (e.isPopupTrigger() || SwingUtilities.isRightMouseButton(e))
      {
         // check selection (we want to at least select that row on right click)
         ListSelectionModel m = getSelectionModel();
         if (!m.isSelectedIndex(row)) m.setSelectionInterval(row, row);
      }
   }
   @Override
   public final void mouseReleased(MouseEvent e) { }

   /**
    * passes the row on to the edit menu actions
    */
   @Override
   public final void setCellValue(int row, int colIndex)
   {
      // The row is handed on to the edit menu's delayed preset selection.
      EditMenuActions.selectPresetLater(row);
   }
}
