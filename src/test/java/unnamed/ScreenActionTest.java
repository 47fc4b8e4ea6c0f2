/*
 * Tests the screen features by driving the running program's Swing components on the event thread
 * through TestProgram, then polling with waitFor until the native side shows the expected result.
 * The class setup writes one project file, loads it, and leaves the main window and file in static
 * fields that every test shares. selectTranslator must run first, because it makes a translator
 * current, and screenEditor, choose and box only edit the panels of that translator. action and
 * TTransTabletAction read the stored settings back so the tests can compare them with what the
 * editors were given. The runtime steps then activate presets and watch the visualizer windows,
 * the fader value and the log.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.selrimex.mt.jni.PresetJNI;
import com.selrimex.mt.jni.TabletJNI;
import com.selrimex.mt.jni.TTransTabletAction;
import com.selrimex.mt.jni.TTransType;
import com.selrimex.mt.jni.screens.Screen;
import com.selrimex.mt.jni.screens.ScreenAction;
import com.selrimex.mt.jni.screens.ScreenControl;
import com.selrimex.mt.jni.screens.ScreenManager;
import com.selrimex.mt.swing.TranslatorSelection;

import java.awt.Dimension;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Screen visualizer windows, the outgoing Screen action and its effect at runtime, and choosing a screen control.
 */
public class ScreenActionTest
{
	/**
	 * Main window returned by TestProgram.start, shared by all tests of the class.
	 */
	static MainWindow main;
	/**
	 * Absolute path of the project written in start; the runtime test loads it again to check the
	 * initial values.
	 */
	static File project;

	/**
	 * A project with the screen "Pad" (slider "Fader", button "Go"), the preset "Screens" whose translators
	 * "Show", "Set", "Hide" and "Tablet" run when the (inactive) presets of the same names are activated.
	 */
	@BeforeClass
	public static void start() throws Exception
	{
		main = TestProgram.start();
		// The file sits under target, and mkdirs creates tscreens on the first run so that
		// Files.write has a folder to write into.
		File f = project = new File("target/tscreens/actions.bmtp").getAbsoluteFile();
		f.getParentFile().mkdirs();
		String translators = "";
		// Each of the four translators is enabled, has an incoming Preset trigger whose PresetName
		// is its own name, and has no outgoing action, so the tests pick the outgoing action in
		// the editor.
		for (String t : new String[] { "Show", "Set", "Hide", "Tablet" })
			translators += "[Translator]\nName=" + t + "\nEnabled=1\n[Incoming]\nType=Preset\nPresetType=4\nPresetName=" + t + "\n[Outgoing]\nType=None\n";
		// The Screens value escapes its newlines as \\n, so the whole screen definition stays on a
		// single line of the file, while the preset block uses real newlines; Go gets X=0.5 and
		// Fader has no stored value.
		Files.write(f.toPath(), Arrays.asList("[Project]", "Version=1",
				"Screens=[Screen]\\nName=Pad\\n[Control]\\nType=5\\nName=Fader\\n[Control]\\nType=3\\nName=Go\\nCaption=Go\\nX=0.5",
				"[Properties]", "[Preset]\nName=Screens\nActive=1\n" + translators + "[Preset]\nName=Show\nActive=0\n[Preset]\nName=Set\nActive=0\n[Preset]\nName=Hide\nActive=0"));
		TestProgram.onEdt(() -> AppController.loadProject(f, false, true, false, null));
		// Loading is treated as finished only once the four presets (Screens, Show, Set, Hide) and
		// both controls of Pad can be seen.
		TestProgram.waitFor(() -> PresetJNI.getPresetCount() == 4 && ScreenManager.instance().getScreenByName("Pad") != null
				&& ScreenManager.instance().getScreenByName("Pad").getControlCount() == 2, "the project with the screen Pad");
	}

	/**
	 * Returns the first visible visualizer window with that name, or null, so the runtime test can
	 * wait on null to see that Remote was hidden.
	 */
	static VisualizerWindow window(String name)
	{
		for (Object w : VisualizerWindow.getAllWindows())
			if (name.equals(((VisualizerWindow) w).name) && ((VisualizerWindow) w).visible) return (VisualizerWindow) w;
		return null;
	}

	/**
	 * A shown visualizer window other than that one.
	 */
	static VisualizerWindow otherWindow(VisualizerWindow than)
	{
		// A null argument matches no window, so any shown window whose content panel is on screen
		// qualifies.
		for (Object w : VisualizerWindow.getAllWindows())
			if (w != than && ((VisualizerWindow) w).visible && ((VisualizerWindow) w).getContentPanel().isShowing()) return (VisualizerWindow) w;
		return null;
	}

	@Test
	public void visualizerShowsTheScreenAndItsAddButtonOpensAnotherWindow() throws Exception
	{
		TestProgram.onEdt(() -> {
			// Opens the Screen Visualizer through the same action the menu uses, called on the
			// event thread.
			ViewActions.getAction(ViewAction.screenVisualizer).actionPerformed(new ActionEvent(main, 0, "Screen Visualizer"));
			return null;
		});
		TestProgram.waitFor(() -> otherWindow(null) != null, "a visualizer window");
		// Fetched again on the event thread after the wait, because waitFor only reports that such
		// a window exists.
		VisualizerWindow w = TestProgram.onEdt(() -> otherWindow(null));
		TestProgram.onEdt(() -> {
			assertEquals("Pad", w.getSelectedScreen().getName());
			// Pad is the only screen in the project, so it is selected and its two controls appear
			// as components of the model.
			assertEquals(2, w.getModel().getComponentCount());
			TestProgram.find(w.getContentPanel(), JButton.class, b -> "open a new visualizer window".equals(b.getToolTipText())).doClick();
			return null;
		});
		// The new window only counts once it has a screen selected; the wait skips w itself.
		TestProgram.waitFor(() -> otherWindow(w) != null && otherWindow(w).getSelectedScreen() != null, "another visualizer window");
		// no printer on this machine: the print button says so
		SwingUtilities.invokeLater(() -> TestProgram.find(w.getContentPanel(), JButton.class, b -> "print the selected screen".equals(b.getToolTipText())).doClick());
		TestProgram.answer("OK");
	}

	/**
	 * p is the preset row and t the translator row; the wait for four rows holds only for the
	 * preset Screens.
	 */
	static void selectTranslator(int p, int t) throws Exception
	{
		TestProgram.onEdt(() -> {
			PresetTable.getInstance().getSelectionModel().setSelectionInterval(p, p);
			return null;
		});
		TestProgram.waitFor(() -> TranslatorTable.getInstance().rowCount() == 4, "the translators");
		TestProgram.onEdt(() -> {
			TranslatorTable.getInstance().getSelectionModel().setSelectionInterval(t, t);
			return null;
		});
		// Waits until TranslatorSelection holds index t and the trigger panel is current, so that
		// the panels found afterwards belong to translator t.
		TestProgram.waitFor(() -> TranslatorSelection.getInstance().isTranslatorSelected() && TranslatorSelection.getInstance().translatorIndex == t
				&& EditState.getInstance().currentPanel == PanelKind.TRIGGER, "translator " + t);
	}

	/**
	 * Switches the outgoing action of the selected translator to Screen and returns its editor.
	 */
	static ScreenActionEditor screenEditor() throws Exception
	{
		return TestProgram.onEdt(() -> {
			OutgoingTranslatorPanel out = TestProgram.find(main, OutgoingTranslatorPanel.class, p -> true);
			// Choosing ttScreen in the header combo puts the Screen editor into the panel within
			// the same task, so the find on the next line already sees it.
			out.getHeader().getCombo().setSelectedItem(TTransType.ttScreen);
			return TestProgram.find(out, ScreenActionEditor.class, e -> true);
		});
	}

	/**
	 * The combo box of the visible row with that label.
	 */
	static JComboBox<?> box(ScreenActionEditor e, String label)
	{
		// Only labels whose row is visible count, which limits the search to the rows of the
		// action type chosen by the radio button; the combo is looked up in that same row.
		JLabel l = TestProgram.find(e, JLabel.class, x -> label.equals(x.getText()) && x.getParent().isVisible());
		return TestProgram.find(l.getParent(), JComboBox.class, x -> true);
	}

	/**
	 * Takes label and value in pairs after the radio text; an odd count makes labelsAndValues[i +
	 * 1] throw ArrayIndexOutOfBoundsException.
	 */
	static void choose(ScreenActionEditor e, String radio, Object... labelsAndValues) throws Exception
	{
		TestProgram.onEdt(() -> {
			// The radio is clicked first so that the rows for that action type are visible before
			// box searches them.
			TestProgram.find(e, JRadioButton.class, b -> radio.equals(b.getText())).doClick();
			for (int i = 0; i < labelsAndValues.length; i += 2)
				box(e, (String) labelsAndValues[i]).setSelectedItem(labelsAndValues[i + 1]);
			return null;
		});
	}

	static ScreenAction action(int t)
	{
		// A fresh ScreenAction initialized from preset 0, translator t, so it holds what the
		// editor stored, not the editor's own state.
		ScreenAction a = new ScreenAction();
		a.init(0, t, false);
		return a;
	}

	@Test
	public void screenActionShowsSetsAndHidesAScreenWindowAtRuntime() throws Exception
	{
		Screen pad = TestProgram.onEdt(() -> ScreenManager.instance().getScreenByName("Pad"));
		selectTranslator(0, 0);
		// Translator Show opens the window Remote with Pad, Set writes the string 99 to Fader's
		// VALUE, and Hide closes Remote.
		choose(screenEditor(), "Show Screen Window", "Window Name:", "Remote", "Screen Name:", pad);
		selectTranslator(0, 1);
		choose(screenEditor(), "Set Screen Control Property", "Screen Name:", pad, "Control Name:", "Fader", "Control Property:", ScreenControl.Param.VALUE,
				"Property Value:", "99");
		selectTranslator(0, 2);
		choose(screenEditor(), "Hide Screen Window", "Window Name:", "Remote");
		TestProgram.onEdt(() -> {
			assertEquals(ScreenAction.Type.SHOW, action(0).getType());
			assertEquals("Remote", action(0).getWindowName());
			assertEquals("Pad", action(0).getScreenName());
			assertEquals(ScreenAction.Type.SETCONTROL, action(1).getType());
			assertEquals("Fader", action(1).getControlName());
			assertEquals(ScreenControl.Param.VALUE, action(1).getControlParam());
			assertEquals("99", action(1).getControlStrValue());
			assertEquals(ScreenAction.Type.HIDE, action(2).getType());
			assertEquals("Remote", action(2).getWindowName());
			return null;
		});
		// at runtime: activating the presets Show, Set and Hide runs the translators of the same names
		PresetJNI.setPresetActive(PresetJNI.getPresetIndex("Show"), true);
		// Compares by identity with the Screen object taken from ScreenManager before the runtime
		// steps.
		TestProgram.waitFor(() -> window("Remote") != null && window("Remote").getSelectedScreen() == pad, "the window Remote with the screen Pad");
		PresetJNI.setPresetActive(PresetJNI.getPresetIndex("Set"), true);
		// The fader's view is found by the name of its control inside Remote's model, and its
		// VALUE reads back as the number 99.
		TestProgram.waitFor(() -> TestProgram.find(window("Remote").getModel(), ScreenControlView.class, v -> "Fader".equals(v.getScreenControl().toString()))
				.getScreenControl().getIntValue(ScreenControl.Param.VALUE) == 99,
				"the value 99 on the fader of the window Remote");
		PresetJNI.setPresetActive(PresetJNI.getPresetIndex("Hide"), true);
		TestProgram.waitFor(() -> window("Remote") == null, "the window Remote hidden");
		// reopened, the project starts with the initial values of its screens again
		TestProgram.onEdt(() -> {
			EditState.getInstance().setUnsavedChanges(false);
			// The reload creates new Screen objects, so the wait below expects a Pad other than
			// pad, with Fader at 0 because the file in start stores no value for it.
			return AppController.loadProject(project, false, true, false, null);
		});
		TestProgram.waitFor(() -> ScreenManager.instance().getScreenByName("Pad") != pad
				&& ScreenManager.instance().getScreenByName("Pad").getControl("Fader").getIntValue(ScreenControl.Param.VALUE) == 0, "the fader back at 0");
	}

	@Test
	public void aTabletRegionIsChosenAmongTheControlsOfAScreen() throws Exception
	{
		// Translator 3 is Tablet, the one translator of Screens that none of the Screen actions
		// above use.
		selectTranslator(0, 3);
		JButton select = TestProgram.onEdt(() -> {
			IncomingTranslatorPanel in = TestProgram.find(main, IncomingTranslatorPanel.class, p -> true);
			in.getHeader().getCombo().setSelectedItem(TTransType.ttTablet);
			// The button labelled select opens the screen-control chooser from the Tablet editor
			// of the incoming side.
			return TestProgram.find(TestProgram.find(in, TabletActionEditor.class, e -> true), JButton.class, b -> "select".equals(b.getText()));
		});
		// Posted because the dialog would block a call made with onEdt until it closes.
		SwingUtilities.invokeLater(select::doClick);
		TestProgram.waitFor(() -> TestProgram.findWindow(ScreenChooserDialog.class) != null, "the dialog Choose Screen Control");
		ScreenChooserDialog chooser = TestProgram.findWindow(ScreenChooserDialog.class);
		TestProgram.onEdt(() -> {
			assertEquals("Choose Screen Control", chooser.getTitle());
			chooser.getScreenCombo().setSelectedItem(ScreenManager.instance().getScreenByName("Pad"));
			ScreenControlView go = TestProgram.find(chooser.getModel(), ScreenControlView.class, v -> "Go".equals(v.getScreenControl().toString()));
			// A left press inside Go's view, 2 px from its corner, selects that control in the
			// chooser before OK is clicked.
			go.dispatchEvent(new MouseEvent(go, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, 2, 2, 1, false, MouseEvent.BUTTON1));
			TestProgram.findButton(chooser, "OK").doClick();
			return null;
		});
		TestProgram.waitFor(() -> TestProgram.findWindow(ScreenChooserDialog.class) == null, "the dialog closed");
		TestProgram.onEdt(() -> {
			TTransTabletAction a = new TTransTabletAction();
			// Reads back the tablet action stored for preset 0, translator 3, so the region must
			// be the control chosen in the dialog.
			a.init(0, 3, true);
			assertEquals("Go", a.getRegion().toString());
			return null;
		});
		// at runtime the pen counts only on the region: the screen spans the tablet's area
		SwingUtilities.invokeLater(() -> ViewActions.getAction(ViewAction.logWindow).actionPerformed(new ActionEvent(main, 0, "log")));
		TestProgram.answer("OK");
		LogWindow log = ViewActions.getLogWindow();
		TestProgram.onEdt(() -> { ((AbstractButton) TestProgram.get(log, "inCheckBox")).setSelected(true); return null; });
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		Robot robot = new Robot();
		// The pointer starts at a tenth of the width, away from Go, before the tablet is captured.
		robot.mouseMove(screen.width / 10, screen.height / 2);
		TabletJNI.setMappedTabletEnabled(-1, true);
		// At one fifth of the width the pointer is still left of Go, which starts at X=0.5, so
		// after half a second no IN line may appear.
		robot.mouseMove(screen.width / 5, screen.height / 2);
		Thread.sleep(500);
		assertFalse(TestProgram.onEdt(() -> log.getTextArea().getText().contains("IN   0.3")));
		// At 60% of the width and 5% of the height the pointer lies inside Go.
		robot.mouseMove(screen.width * 6 / 10, screen.height / 20);
		TestProgram.waitFor(() -> log.getTextArea().getText().contains("IN   0.3"), "the pen on the region Go");
		// Capture is released again so the later tests start with the pointer free.
		TabletJNI.setMappedTabletEnabled(-1, false);
	}
}
