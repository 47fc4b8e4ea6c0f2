package unnamed;

import java.awt.Font;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

/**
 * The {@link ProjectEditWindow} shows the name of the current project in a single-row table.
 *
 */
public final class ProjectEditWindow extends AddRowTable implements MouseListener
{
   /** The single view for the ONLY project */
   private static ProjectEditWindow instance;
   
   /** Get instance */
   public static ProjectEditWindow getInstance()
   {
      // Created on first call; every later call returns the same table.
      if (instance == null) instance = new ProjectEditWindow();
      return instance;
   }

   private ProjectEditWindow()
   {   
      // ReadOnlyTableModel is passed in, so the project name cannot be edited in place.
      super(PanelKind.PROJECT, new ReadOnlyTableModel());

      model.addColumn("projectName");

      setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

      // emphasize name
      Font f = getFont();
      setFont(new Font(f.getName(), Font.BOLD, f.getSize() + 1));

      EditMenuActions.bindKeyStrokes(this);

      addMouseListener(this);
      
      hoverIcon("Untitled Project");
   }

   @Override
   public final void onEvent(UpdateEvent event)
   {
      // Base handling runs first; a rename then rewrites the row with the name currently held by
      // AppController.
      super.onEvent(event);
      if (event == UpdateEvent.PROJECT_RENAMED)
         hoverIcon(AppController.getProjectName());
   }

   /** shows the given project name in the single row and selects it */
   private void hoverIcon(String name)
   {
      // Reuses the row once it exists, so repeated renames never add a second row. The leading
      // space pads the name away from the cell edge.
      if (model.getRowCount() == 1)
         model.setValueAt(" " + name, 0, 0);
      else
         model.addRow(new Object[] { " " + name });
      
      // Reselects row 0 after every update so the one project always shows as selected.
      selectFirstRow();
   }
   
   private void selectFirstRow()
   {
      ListSelectionModel m = getSelectionModel();
      m.setSelectionInterval(0, 0);
   }
   
   // ------------------------------------------------------
   
   @Override
   public final void mouseClicked(MouseEvent e)
   {
      // only for left mouse
      if (SwingUtilities.isLeftMouseButton(e))
      {
         // Only a left double click opens the project tab; single clicks do nothing here.
         if (e.getClickCount() == 2)
            // just show the tab ;)
            ViewActions.showTab(PanelKind.PROJECT, -1);
      }
   }

   @Override
   public final void mousePressed(MouseEvent e) { }
   @Override
   public final void mouseReleased(MouseEvent e) { }
   @Override
   public final void mouseEntered(MouseEvent e) { }
   @Override
   public final void mouseExited(MouseEvent e){ }   
}
