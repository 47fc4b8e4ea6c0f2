/*
 * Text area with undo and redo backed by an UndoManager, plus key bindings and a context menu for
 * clipboard commands and undo. Edits reach the manager through undoableEditHappened, but only
 * while undoEnabled is true. setText pauses recording and then discards the history, so text set
 * in code cannot be undone. The no-argument constructor wires all of this. The Document
 * constructor creates no manager, turns undo off and adds only the double-click fixer, so undo and
 * redo there return false.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.Document;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoManager;

public class UndoTextArea extends JTextArea implements ActionListener, PopupMenuListener, UndoableEditListener {
   private UndoManager undoManager;
   /**
    * Gate checked by canUndo, canRedo, recording and menu visibility.
    */
   private boolean undoEnabled = true;
   /**
    * When true, setText pauses recording and clears the history.
    */
   private boolean resetUndoOnSetText = true;
   private AbstractAction undoAction;
   private AbstractAction redoAction;
   /**
    * Kept so their visibility and enabled state can be updated each time the menu opens.
    */
   private JMenuItem undoMenuItem;
   private JMenuItem redoMenuItem;

   public UndoTextArea() {
      integrateUndoSupport();
   }

   public UndoTextArea(Document undoManager, boolean undoEnabled) {
      super(undoManager);
      this.undoEnabled = false;
      this.addMouseListener(new DoubleClickEolFixer(this));
   }

   public final void fireTabSizeChange() {
      Integer existingTabSize = Integer.valueOf(this.getTabSize());
      // Fires with a made-up old value of size + 1, because property change support drops events
      // whose old and new values are equal; listeners then re-apply the current tab size.
      this.firePropertyChange("tabSize", Integer.valueOf(existingTabSize.intValue() + 1), existingTabSize);
   }

   /**
    * False when undo is off or no manager exists.
    */
   private boolean canRedo() {
      if (this.undoEnabled) {
         if (this.undoManager != null && this.undoManager.canRedo()) {
            return true;
         }
      }

      return false;
   }

   private boolean canUndo() {
      if (this.undoEnabled) {
         if (this.undoManager != null && this.undoManager.canUndo()) {
            return true;
         }
      }

      return false;
   }

   public final void discardUndoHistory() {
      if (this.undoManager != null) {
         this.undoManager.discardAllEdits();
      }

   }

   public final boolean undo() {
      if (this.canUndo()) {
         try {
            this.undoManager.undo();
            return true;
         } catch (CannotUndoException ex) {
            // A refused undo is swallowed, and the method returns false.
            ;
         }
      }

      return false;
   }

   public final boolean redo() {
      if (this.canRedo()) {
         try {
            this.undoManager.redo();
            return true;
         } catch (CannotRedoException ex) {
            ;
         }
      }

      return false;
   }

   public void undoableEditHappened(UndoableEditEvent e) {
      if (this.undoEnabled) {
         if (this.undoManager != null) {
            // Each document edit is recorded as one step.
            this.undoManager.addEdit(e.getEdit());
            return;
         }
      }

   }

   public void setText(String initialText) {
      boolean undoWas = this.undoEnabled;
      if (this.resetUndoOnSetText) {
         // Recording is off during the replace, so its remove and insert edits are not stored; the
         // earlier history is then discarded.
         this.undoEnabled = false;
      }

      super.setText(initialText);
      if (this.resetUndoOnSetText) {
         this.undoEnabled = undoWas;
         this.discardUndoHistory();
      }

   }

   public void actionPerformed(ActionEvent go) {
      String goCommand = go.getActionCommand();
      // Commands are the literals passed to createMenuItem, so == matches the identical interned
      // strings.
      if (goCommand == "selectAll") {
         this.selectAll();
      } else if (goCommand == "copy") {
         this.copy();
      } else if (goCommand == "cut") {
         this.cut();
      } else if (goCommand == "paste") {
         this.paste();
      } else if (goCommand == "undo") {
         this.undo();
      } else if (goCommand == "redo") {
         this.redo();
      }

   }

   private void integrateUndoSupport() {
      this.undoManager = new UndoManager();
      // Keeps at most 1000 edits; older ones are dropped.
      this.undoManager.setLimit(1000);
      this.getDocument().addUndoableEditListener(this);
      // Condition 0 is WHEN_FOCUSED, so the keys work only while the area has focus.
      InputMap inputMap = this.getInputMap(0);
      ActionMap actionMap = this.getActionMap();
      this.undoAction = new UndoAction(this, "Undo");
      this.redoAction = new RedoAction(this, "Redo");
      // Z and Y with the platform menu modifier taken from ToolbarIcons.menuShortcutMask.
      KeyStroke undo = KeyStroke.getKeyStroke(KeyEvent.VK_Z, ToolbarIcons.menuShortcutMask);
      KeyStroke redo = KeyStroke.getKeyStroke(KeyEvent.VK_Y, ToolbarIcons.menuShortcutMask);
      // Keystrokes map to command names, and the names map to actions in the action map.
      inputMap.put(undo, "undo");
      inputMap.put(redo, "redo");
      actionMap.put("undo", this.undoAction);
      actionMap.put("redo", this.redoAction);
      JPopupMenu menu = new JPopupMenu();
      menu.add(this.createMenuItem("Select All", "selectAll"));
      menu.add(this.createMenuItem("Cut", "cut"));
      menu.add(this.createMenuItem("Copy", "copy"));
      menu.add(this.createMenuItem("Paste", "paste"));
      menu.add(this.undoMenuItem = this.createMenuItem("Undo", "undo"));
      menu.add(this.redoMenuItem = this.createMenuItem("Redo", "redo"));
      menu.addPopupMenuListener(this);
      // The component popup menu opens on the platform's popup trigger.
      this.setComponentPopupMenu(menu);
   }

   private JMenuItem createMenuItem(String label, String actionCommand) {
      JMenuItem menuItem = new JMenuItem(label);
      menuItem.setActionCommand(actionCommand);
      menuItem.addActionListener(this);
      return menuItem;
   }

   public void popupMenuWillBecomeVisible(PopupMenuEvent evt) {
      // Undo items are hidden when undo is off, and are enabled according to the current history
      // each time the menu opens.
      this.undoMenuItem.setVisible(this.undoEnabled);
      this.redoMenuItem.setVisible(this.undoEnabled);
      this.undoMenuItem.setEnabled(this.canUndo());
      this.redoMenuItem.setEnabled(this.canRedo());
   }

   public void popupMenuWillBecomeInvisible(PopupMenuEvent evt) {
   }

   public void popupMenuCanceled(PopupMenuEvent evt) {
   }
}
