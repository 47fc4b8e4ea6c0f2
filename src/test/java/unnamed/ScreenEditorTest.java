/*
 * Tests the Screen Editor window by clicking its toolbar buttons and sending mouse events to its
 * screen panel on the event thread, then polling ScreenManager and the editor's selection. The
 * class setup opens the editor once and every test shares it, so each test first makes its own
 * screen with newScreen: that helper clicks New Screen, types the name into the prompt and waits
 * until the count has grown by one and the new screen is selected. add picks a toolbar tool,
 * presses at a fraction of the panel's size and returns the control the selection then holds, so
 * the tests can check its type and position. The save and reload test reads the written file as
 * text and then reopens it.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selrimex.mt.jni.ProjectJNI;
import com.selrimex.mt.jni.screens.Screen;
import com.selrimex.mt.jni.screens.ScreenControl;
import com.selrimex.mt.jni.screens.ScreenManager;

import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JCheckBox;
import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The Screen Editor window: screens, controls from the toolbar, the Property Inspector, the clipboard and the grid.
 */
public class ScreenEditorTest
{
	/**
	 * Main window shared by all tests; the Screen Editor is opened on it in start.
	 */
	static MainWindow main;
	static ScreenEditor editor;

	@BeforeClass
	public static void start() throws Exception
	{
		main = TestProgram.start();
		TestProgram.onEdt(() -> {
			ViewActions.getAction(ViewAction.screenEditor).actionPerformed(new ActionEvent(main, 0, "Screen Editor"));
			return null;
		});
		// Taken after the action has run, so this is the instance the action opened.
		editor = ViewActions.getScreenEditor();
		TestProgram.waitFor(() -> editor.getContentPanel().isShowing(), "the Screen Editor");
	}

	static ScreenToolBar toolbar()
	{
		// Looked up afresh on each call rather than kept in a field.
		return TestProgram.find(editor.getContentPanel(), ScreenToolBar.class, t -> true);
	}

	static void tool(ToolbarCommand c) throws Exception
	{
		TestProgram.onEdt(() -> { toolbar().getButton(c).doClick(); return null; });
	}

	/**
	 * A mouse press on the screen, at that fraction of its size.
	 */
	static void press(double x, double y, int button) throws Exception
	{
		// The fractions are turned into pixels of the panel and cast down; for example x = 0.43 on
		// a 500 px wide panel gives 215.
		TestProgram.onEdt(() -> {
			ScreenPanel panel = editor.getModel();
			panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0,
					(int) (x * panel.getWidth()), (int) (y * panel.getHeight()), 1, false, button));
			return null;
		});
	}

	static Screen newScreen(String name) throws Exception
	{
		// The count is read before the click so the wait can expect exactly one more screen.
		int count = TestProgram.onEdt(() -> ScreenManager.instance().getCount());
		// Posted because the name prompt would block the event thread until typeAnswer types the
		// name and presses OK.
		SwingUtilities.invokeLater(() -> toolbar().getButton(ToolbarCommand.NEW_SCREEN).doClick());
		TestProgram.typeAnswer(name, "OK");
		TestProgram.waitFor(() -> ScreenManager.instance().getCount() == count + 1 && editor.getSelectedScreen() != null
				&& name.equals(editor.getSelectedScreen().getName()), "the new screen " + name);
		return TestProgram.onEdt(() -> editor.getSelectedScreen());
	}

	static ScreenControl add(ToolbarCommand c, double x, double y) throws Exception
	{
		// The tool is clicked only when its button is not already selected.
		if (!TestProgram.onEdt(() -> toolbar().getButton(c).isSelected()))
			tool(c);
		press(x, y, MouseEvent.BUTTON1);
		// applySelection is called before the control is read, so the result is the control the
		// press just placed.
		return TestProgram.onEdt(() -> editor.applySelection().getSelectedControl());
	}

	@Test
	public void newScreenWithEveryControlOfTheToolbarAndItsPropertiesIsSavedWithTheProject() throws Exception
	{
		Screen screen = newScreen("Main");
		ToolbarCommand[] adds = { ToolbarCommand.REGION, ToolbarCommand.BUTTON, ToolbarCommand.KNOB, ToolbarCommand.SLIDER, ToolbarCommand.IMAGECONTROL,
				ToolbarCommand.LABEL, ToolbarCommand.TEXTFIELD, ToolbarCommand.XYAREA, ToolbarCommand.IMAGE };
		// Control i is placed at 0.1 × i on both axes, from 0 up to 0.8 for the ninth.
		for (int i = 0; i < adds.length; i++)
			add(adds[i], 0.1 * i, 0.1 * i);
		// SELECT leaves the adding mode before the Property Inspector is used.
		tool(ToolbarCommand.SELECT);
		TestProgram.onEdt(() -> {
			assertEquals(adds.length, screen.getControlCount());
			for (int i = 0; i < adds.length; i++)
				assertEquals(adds[i].controlType, screen.getControl(i).getType());
			// the label, chosen in the control list of the Property Inspector, gets a caption and is disabled there
			TestProgram.find(editor.getContentPanel(), PropertyInspector.class, p -> true).controlBox.setSelectedItem(screen.getControl(5));
			// Only the parameter editor that is showing is taken, which is the one for the control
			// chosen in controlBox.
			JTextField caption = TestProgram.find(TestProgram.find(editor.getContentPanel(), ScreenParamEditor.class,
					e -> e.param == ScreenControl.Param.CAPTION && e.isShowing()), JTextField.class, f -> true);
			caption.setText("Play");
			JCheckBox disabled = TestProgram.find(TestProgram.find(editor.getContentPanel(), ScreenParamEditor.class,
					e -> e.param == ScreenControl.Param.DISABLED && e.isShowing()), JCheckBox.class, f -> true);
			disabled.doClick();
			return null;
		});
		File f = new File("target/tscreens/main.bmtp").getAbsoluteFile();
		f.getParentFile().mkdirs();
		TestProgram.onEdt(() -> ProjectJNI.saveProject(f.getPath()));
		String text = new String(Files.readAllBytes(f.toPath()));
		// The file text is the failure message, so a missing entry can be seen in the report.
		assertTrue(text, text.contains("Name=Main") && text.contains("Caption=Play") && text.contains("Disabled=1"));
		TestProgram.onEdt(() -> {
			// The unsaved flag is cleared before New is run, and the wait below then expects a
			// project with no screens.
			EditState.getInstance().setUnsavedChanges(false);
			AppController.getAction(ProjectAction.newProject).actionPerformed(new ActionEvent(main, 0, "New"));
			return null;
		});
		TestProgram.waitFor(() -> ScreenManager.instance().getCount() == 0, "no screens in a new project");
		TestProgram.onEdt(() -> AppController.loadProject(f, false, true, false, null));
		TestProgram.waitFor(() -> ScreenManager.instance().getScreenByName("Main") != null
				&& ScreenManager.instance().getScreenByName("Main").getControlCount() == adds.length, "the screen of the reopened project");
		TestProgram.onEdt(() -> {
			// Index 5 is still the label after the reload, because the controls come back in their
			// saved order.
			ScreenControl label = ScreenManager.instance().getScreenByName("Main").getControl(5);
			assertEquals("Play", label.getStringValue(ScreenControl.Param.CAPTION));
			assertTrue(label.getBooleanValue(ScreenControl.Param.DISABLED));
			return null;
		});
	}

	@Test
	public void reopenedEditorStillShowsTheScreenItShowedWhenClosed() throws Exception
	{
		newScreen("First");
		newScreen("Second");
		// Closed through setShown rather than a window button; the same view action as in start
		// then reopens it.
		TestProgram.onEdt(() -> { editor.setShown(false); return null; });
		TestProgram.waitFor(() -> !editor.getContentPanel().isShowing(), "the closed Screen Editor");
		TestProgram.onEdt(() -> {
			ViewActions.getAction(ViewAction.screenEditor).actionPerformed(new ActionEvent(main, 0, "Screen Editor"));
			return null;
		});
		TestProgram.waitFor(() -> editor.getContentPanel().isShowing(), "the reopened Screen Editor");
		// Second was the last screen made, so it was selected when the editor closed.
		assertEquals("Second", TestProgram.onEdt(() -> editor.getSelectedScreen().getName()));
	}

	@Test
	public void copyPasteDuplicateCutAndDeleteControlsThenTheScreen() throws Exception
	{
		Screen screen = newScreen("Clip");
		add(ToolbarCommand.BUTTON, 0.2, 0.2);
		tool(ToolbarCommand.SELECT);
		ToolbarCommand[] steps = { ToolbarCommand.COPY, ToolbarCommand.PASTE, ToolbarCommand.DUPLICATE, ToolbarCommand.CUT, ToolbarCommand.PASTE };
		// Expected counts after each step: copy 1 control with 1 selected, paste 2/1, duplicate
		// 3/1, cut 2/0, paste 3/1.
		int[] counts = { 1, 2, 3, 2, 3 }, selected = { 1, 1, 1, 0, 1 };
		for (int i = 0; i < steps.length; i++) {
			tool(steps[i]);
			int n = counts[i], sel = selected[i];
			// n and sel are copied into locals so the lambda can use them inside the loop.
			TestProgram.waitFor(() -> screen.getControlCount() == n && editor.applySelection().getSelectionCount() == sel, n + " controls after " + steps[i]);
		}
		TestProgram.onEdt(() -> {
			for (int i = 0; i < 3; i++)
				assertEquals(ScreenControl.Type.BUTTON, screen.getControl(i).getType());
			return null;
		});
		// Posted because a Yes/No confirmation opens; the selected pasted control is deleted,
		// leaving 2.
		SwingUtilities.invokeLater(() -> toolbar().getButton(ToolbarCommand.DELETE).doClick());
		TestProgram.answer("Yes");
		TestProgram.waitFor(() -> screen.getControlCount() == 2, "the deleted control");
		int count = TestProgram.onEdt(() -> ScreenManager.instance().getCount());
		SwingUtilities.invokeLater(() -> toolbar().getButton(ToolbarCommand.DELETE_SCREEN).doClick());
		TestProgram.answer("Yes");
		// The screen is gone when the count drops by one and the name Clip is no longer found.
		TestProgram.waitFor(() -> ScreenManager.instance().getCount() == count - 1 && ScreenManager.instance().getScreenByName("Clip") == null, "the deleted screen");
	}

	@Test
	public void controlsSnapToTheGridSizeOfTheContextMenu() throws Exception
	{
		newScreen("Grid");
		// A right press opens the panel's context menu.
		press(0.5, 0.5, MouseEvent.BUTTON3);
		JMenuItem ten = TestProgram.onEdt(() -> {
			// Every open window is searched, because the menu item with the text 10 may sit in a
			// window of its own.
			for (java.awt.Window w : java.awt.Window.getWindows()) {
				JMenuItem item = TestProgram.find(w, JMenuItem.class, m -> "10".equals(m.getText()));
				if (item != null) return item;
			}
			return null;
		});
		TestProgram.onEdt(() -> { ten.doClick(); return null; });
		ScreenControl snapped = add(ToolbarCommand.KNOB, 0.43, 0.43);
		TestProgram.onEdt(() -> {
			// With grid size 10, a knob pressed at 0.43 lands at X 0.4.
			assertEquals(0.4, snapped.getX(), 1e-9);
			return null;
		});
		// SNAP turns snapping off, so the second knob keeps roughly the pressed position: within
		// 0.01 of 0.43 and more than 0.01 away from 0.4.
		tool(ToolbarCommand.SNAP);
		ScreenControl free = add(ToolbarCommand.KNOB, 0.43, 0.43);
		TestProgram.onEdt(() -> {
			assertEquals(0.43, free.getX(), 0.01);
			assertTrue(Math.abs(free.getX() - 0.4) > 0.01);
			return null;
		});
	}
}
