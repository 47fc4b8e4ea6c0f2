/*
 * Tests the main window: the side panel and the View menu's section actions, the shortcuts that
 * step through presets, F6 and F8 typed with real key presses, and minimizing and restoring.
 * start() adds two presets so there is a second row to step to; all tests share them. The helpers
 * view() and key() call the bound actions directly. key() reads the root pane's
 * WHEN_IN_FOCUSED_WINDOW binding, so it tests the binding but not focus. Only the F6/F8 test uses
 * a Robot, because it depends on real focus moving between components.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Robot;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

public class MainWindowTest
{
	static MainWindow main;

	@BeforeClass
	public static void start() throws Exception
	{
		main = TestProgram.start();
		TestProgram.onEdt(() -> {
			PresetTable.getInstance().addNewPreset();
			PresetTable.getInstance().addNewPreset();
			return null;
		});
	}

	static void view(ViewAction a)
	{
		// Fires the View action as its menu item would, with the enum name as the command.
		ViewActions.getAction(a).actionPerformed(new ActionEvent(main, 0, a.name()));
	}

	static void key(int code, int modifiers)
	{
		JComponent root = main.getRootPane();
		// If the stroke is not bound, name and then a are null, and the test fails at the
		// actionPerformed call.
		Object name = root.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).get(KeyStroke.getKeyStroke(code, modifiers));
		Action a = root.getActionMap().get(name);
		a.actionPerformed(new ActionEvent(root, 0, String.valueOf(name)));
	}

	@Test
	public void theSidebarOpensAtTheSectionOfTheViewMenu() throws Exception
	{
		TestProgram.onEdt(() -> {
			// The start state is read first because other tests may leave the panel open; the
			// toggle must flip whatever it was.
			boolean open = main.editorOpen;
			view(ViewAction.toggleSidePanel);
			assertEquals(!open, main.getRightPanel().isShowing());
			// A section action opens the panel even when it is closed, and sets the current panel
			// kind.
			view(ViewAction.viewPresetProperties);
			assertTrue(main.getRightPanel().isShowing());
			assertEquals(PanelKind.PRESET, EditState.getInstance().currentPanel);
			view(ViewAction.viewIncoming);
			return null;
		});
		// Waited for because the Incoming tab may become visible only after later event-queue
		// work.
		TestProgram.waitFor(() -> main.getRightPanel().getIncomingTab().isShowing(), "the Incoming section");
		TestProgram.onEdt(() -> {
			assertEquals(PanelKind.TRIGGER, EditState.getInstance().currentPanel);
			view(ViewAction.viewProjectProperties);
			assertEquals(PanelKind.PROJECT, EditState.getInstance().currentPanel);
			return null;
		});
	}

	@Test
	public void keysStepThroughThePresets() throws Exception
	{
		// The platform's menu shortcut key plus Shift: N moves from row 0 to row 1, and M moves
		// back to row 0.
		int mask = ToolbarIcons.menuShortcutMask;
		TestProgram.onEdt(() -> {
			PresetTable presets = PresetTable.getInstance();
			presets.getSelectionModel().setSelectionInterval(0, 0);
			key(KeyEvent.VK_N, mask | KeyEvent.SHIFT_DOWN_MASK);
			assertEquals(1, presets.getSelectedRow());
			key(KeyEvent.VK_M, mask | KeyEvent.SHIFT_DOWN_MASK);
			assertEquals(0, presets.getSelectedRow());
			return null;
		});
	}

	static void press(Robot robot, int... keys)
	{
		// Keys are released in reverse order, so a modifier stays down for the whole chord:
		// press(Ctrl, F8) presses Ctrl, then F8, releases F8, then Ctrl.
		for (int k : keys) robot.keyPress(k);
		for (int i = keys.length - 1; i >= 0; i--) robot.keyRelease(keys[i]);
	}

	/**
	 * Clicks the selected translator in that column as the user does, which also focuses the window
	 * without a window manager. Two clicks in a row go to different columns, else they make a double
	 * click.
	 */
	static void clickTranslator(Robot robot, int column) throws Exception
	{
		TranslatorTable table = TranslatorTable.getInstance();
		Point p = TestProgram.onEdt(() -> {
			// The selected row's cell in that column; the click lands 5 pixels inside its top-left
			// corner.
			Point q = table.getCellRect(table.getSelectedRow(), column, true).getLocation();
			SwingUtilities.convertPointToScreen(q, table);
			return q;
		});
		robot.mouseMove(p.x + 5, p.y + 5);
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		// Waits until the click has given the table the focus, since the following key press goes
		// to the focus owner.
		TestProgram.waitFor(() -> table.isFocusOwner(), "the focused translator table");
	}

	@Test
	public void f6AndF8WinOverTheKeysOfSwingsTablesAndSplitPanes() throws Exception
	{
		// Gives the translator table a selected row for clickTranslator to click.
		TestProgram.newTranslator();
		Robot robot = new Robot();
		// A 50 ms gap after each Robot event lets the window react between presses.
		robot.setAutoDelay(50);
		clickTranslator(robot, 1);
		press(robot, KeyEvent.VK_F6);
		// F6 from the translator table must move the focus into the properties sidebar.
		TestProgram.waitFor(() -> SwingUtilities.isDescendingFrom(KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner(), main.getRightPanel()), "F6 to the properties sidebar");
		press(robot, KeyEvent.VK_F8);
		// Opening the Log window shows the information dialog first; answering it lets the window
		// appear.
		TestProgram.answer("OK");
		TestProgram.waitFor(() -> ViewActions.getLogWindow().shown, "F8 in the sidebar to open the Log window");
		// Column 2 differs from the last click's column 1, so the two clicks are not taken as a
		// double click.
		clickTranslator(robot, 2);
		press(robot, KeyEvent.VK_CONTROL, KeyEvent.VK_F8);
		TestProgram.waitFor(() -> ViewActions.getLogWindow().getTextArea().isFocusOwner(), "Ctrl+F8 to focus the Log window");
		clickTranslator(robot, 1);
		press(robot, KeyEvent.VK_F8);
		// The same F8 that opened the window closes it when the translator table has the focus.
		TestProgram.waitFor(() -> !ViewActions.getLogWindow().shown, "F8 in the translator table to close the Log window");
	}

	@Test
	public void minimizeAndRestore() throws Exception
	{
		TestProgram.onEdt(() -> { main.minimizeWindow(); return null; });
		// Minimizing finishes asynchronously, so the state is polled before restoring.
		TestProgram.waitFor(() -> main.isMinimized(), "the minimized window");
		TestProgram.onEdt(() -> { main.restore(true); return null; });
		TestProgram.waitFor(() -> !main.isMinimized() && main.isShowing(), "the restored window");
		// A final read on the event thread confirms the state once the wait has passed.
		assertFalse(TestProgram.onEdt(() -> main.isMinimized()));
	}
}
