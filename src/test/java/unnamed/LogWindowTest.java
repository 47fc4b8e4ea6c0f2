/*
 * Tests the log window and the event monitor end to end against one shared project. start() builds
 * a translator that fires when the project opens, logs a line from a rule and sends raw bytes to
 * the Loopback 1 alias, which is set as both the project's default output and input, so the bytes
 * come back as MIDI IN. It then opens the log window through the View action and records where the
 * information dialog's controls sit. Each log test calls run(), which sets the six check boxes,
 * clears the log and restarts the project so the same events replay, then waits for a known line.
 * The static fields are shared, so every test relies on start() having run first.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.selrimex.mt.jni.MIDI;
import com.selrimex.mt.jni.MTAProjectJNI;
import com.selrimex.mt.jni.RulesJNI;
import com.selrimex.mt.jni.TEventShows;
import com.selrimex.mt.jni.TTransMidiAction;
import com.selrimex.mt.jni.TranslatorJNI;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.Element;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The Log window and the Event Monitor. The project's one translator (preset 0) runs when the
 * project starts: a rule logs a line and it sends a note to Loopback 1, whose input receives it.
 */
public class LogWindowTest
{
	/**
	 * Set once in start() and read by every test; they hold no per-test state.
	 */
	static MainWindow main;
	static LogWindow log;
	/** Where the information dialog that View > Log Window shows first has its check box and OK button. */
	static Rectangle infoInside, infoCheckBox, infoOk;

	@BeforeClass
	public static void start() throws Exception
	{
		main = TestProgram.start();
		TestProgram.onEdt(() -> {
			// The two presets must exist before the calls below address preset 0 and translator 0
			// by index.
			PresetTable.getInstance().addNewPreset();
			PresetTable.getInstance().addNewPreset();
			TranslatorJNI.addTranslator(0, 0, "On Start");
			// Makes the translator's trigger the project-open event, so each restart replays the
			// rule line and the outgoing bytes.
			MTAProjectJNI.setProjectAction(true, 0, 0, 0, MTAProjectJNI.Type.tetOpenProject);
			RulesJNI.parseCode(0, 0, "Log \"rule ran\"");
			TTransMidiAction.createRawMIDIAction(0, 0, false, "90 40 7F");
			// The same alias is looked up once with each direction flag and made a project default
			// both times, so what goes out on Loopback 1 is also received on it.
			MIDI.getAliasByName("Loopback 1", false, false).setProjectDefault(true);
			MIDI.getAliasByName("Loopback 1", true, false).setProjectDefault(true);
			return null;
		});
		// Posted with invokeLater rather than run through onEdt, so this thread stays free to find
		// and answer the information dialog the action shows before the log window.
		SwingUtilities.invokeLater(() -> ViewActions.getAction(ViewAction.logWindow).actionPerformed(new ActionEvent(main, 0, "log")));
		TestProgram.waitFor(() -> TestProgram.findWindow(JDialog.class) != null, "the information dialog");
		JDialog info = TestProgram.findWindow(JDialog.class);
		TestProgram.onEdt(() -> {
			// infoInside has its origin at 0,0 and the content pane's size. The two rectangles
			// below are converted from each control's parent into content-pane coordinates, so the
			// containment test catches a control placed partly outside the visible pane.
			infoInside = new Rectangle(info.getContentPane().getSize());
			JCheckBox box = TestProgram.find(info, JCheckBox.class, c -> true);
			JButton ok = TestProgram.findButton(info, "OK");
			infoCheckBox = SwingUtilities.convertRectangle(box.getParent(), box.getBounds(), info.getContentPane());
			infoOk = SwingUtilities.convertRectangle(ok.getParent(), ok.getBounds(), info.getContentPane());
			return null;
		});
		// The log window only becomes reachable once this dialog is closed, so the wait for its
		// text area comes after.
		TestProgram.answer("OK");
		log = ViewActions.getLogWindow();
		TestProgram.waitFor(() -> log.getTextArea().isShowing(), "the log window");
	}

	static String text() throws Exception
	{
		// Reads the text through onEdt, whose lambda result is handed back to the calling thread.
		return TestProgram.onEdt(() -> log.getTextArea().getText());
	}

	/**
	 * The lines the log window shows (through the quick filter).
	 */
	static List<String> shownLines()
	{
		// Each child of the root element is one line. A line whose end offset is only one past its
		// start holds nothing but the newline, so it is skipped: an element spanning 10..11 is
		// dropped, one spanning 10..15 is kept.
		List<String> lines = new ArrayList<>();
		Element root = log.getTextArea().getDocument().getDefaultRootElement();
		for (int i = 0; i < root.getElementCount(); i++) {
			Element e = root.getElement(i);
			if (e.getEndOffset() > e.getStartOffset() + 1) lines.add(((LogDocument) e.getDocument()).getElementText(e));
		}
		return lines;
	}

	/**
	 * Sets the log window's check boxes (in the order Incoming, Rules, Outgoing, MIDI IN, MIDI OUT,
	 * Timestamped) as the user clicks them, clears the log and starts the project again until the
	 * line with last shows.
	 */
	static String run(String last, boolean... on) throws Exception
	{
		// Check boxes, Clear and restart happen in one onEdt block, so the log is empty before the
		// restart produces any new line.
		TestProgram.onEdt(() -> {
			ViewActions.getAction(ViewAction.logWindow).actionPerformed(new ActionEvent(main, 0, "log"));
			String[] names = {"Incoming", "Rules", "Outgoing", "MIDI IN", "MIDI OUT", "Timestamped"};
			for (int i = 0; i < names.length; i++) {
				String name = names[i];
				JCheckBox box = TestProgram.find(log.getContentPanel(), JCheckBox.class, c -> c.getText().equals(name));
				// Clicks only where the state differs, so listeners fire as they would for a user.
				// on needs at least six values, one per name, or indexing it fails.
				if (box.isSelected() != on[i]) box.doClick();
			}
			TestProgram.findButton(log.getContentPanel(), "Clear").doClick();
			// Asserted before the restart, so everything the caller later sees comes from the new
			// run.
			assertEquals("", log.getTextArea().getText());
			AppController.getAction(ProjectAction.restartProject).actionPerformed(new ActionEvent(main, 0, "restart"));
			return null;
		});
		// Waits off the event thread so the engine's lines can be appended meanwhile.
		TestProgram.waitFor(() -> log.getTextArea().getText().contains(last), "the line " + last);
		return text();
	}

	@Test
	public void theInformationDialogHoldsItsCheckBoxAndOkButton()
	{
		assertTrue(infoCheckBox + " in " + infoInside, infoInside.contains(infoCheckBox));
		assertTrue(infoOk + " in " + infoInside, infoInside.contains(infoOk));
	}

	@Test
	public void theCheckBoxesChooseTheLinesAndClearEmptiesTheLog() throws Exception
	{
		// Only Rules, Outgoing and MIDI OUT are on. The pattern below pins the first two lines in
		// order (rule line, then outgoing line) and lets (?s).* match whatever follows.
		String t = run("MIDI OUT [Loopback 1]: 90 40 7F", false, true, true, false, true, false);
		// the rule's line and the outgoing line carry the number of their event
		assertTrue(t, t.matches("(?s)1: (\\d+) - RULE 0\\.0:1 rule ran\n2: \\1 - OUT  0\\.0  On Start: MIDI 90 40 7F\n.*"));
		assertFalse(t, t.contains("IN   0.0") || t.contains("MIDI IN ["));
		// Only Incoming, MIDI IN and Timestamped are on; the MIDI IN line appears only after the
		// bytes make the round trip through Loopback 1.
		t = run("MIDI IN [Loopback 1]: ", true, false, false, true, false, true);
		// With Timestamped on, the IN line carries a time in the form hh:mm:ss.mmm before the
		// translator name.
		assertTrue(t, t.matches("(?s)\\d+ - IN   0\\.0  \\d\\d:\\d\\d:\\d\\d\\.\\d\\d\\d On Start: Project opened\n.*"));
		assertFalse(t, t.contains("RULE") || t.contains("OUT "));
	}

	@Test
	public void theQuickFilterShowsOnlyTheMatchingLines() throws Exception
	{
		// All kinds except timestamps are on; the full text is kept so the unfiltered view can be
		// compared with it later.
		String all = run("MIDI IN [Loopback 1]: ", true, true, true, true, true, false);
		JTextField filter = (JTextField) log.filterComboBox.getEditor().getEditorComponent();
		// Typing into the combo box's editor is what drives the quick filter.
		TestProgram.onEdt(() -> { filter.setText("Loopback"); return null; });
		// With every kind on, exactly two lines mention Loopback: MIDI OUT [Loopback 1] and MIDI
		// IN [Loopback 1].
		TestProgram.waitFor(() -> shownLines().size() == 2, "the filtered lines");
		for (String line : TestProgram.onEdt(LogWindowTest::shownLines)) assertTrue(line, line.contains("Loopback"));
		TestProgram.onEdt(() -> { filter.setText(""); return null; });
		// Emptying the filter must bring back the text captured before filtering; the shown lines
		// are joined with no separator for the comparison.
		TestProgram.waitFor(() -> String.join("", shownLines()).equals(all), "all lines again");
	}

	@Test
	public void thePopupCopiesAllAndGoesToTheTranslator() throws Exception
	{
		String t = run("MIDI IN [Loopback 1]: ", true, true, true, true, true, false);
		Point p = TestProgram.onEdt(() -> {
			// Selects preset row 1 so the Go item has to move the selection back to preset 0 for
			// the asserts to pass.
			PresetTable.getInstance().selectRange(1, 1);
			// Finds the first character of the incoming line; a point 2 pixels in and half a line
			// down falls inside it, then is turned into screen coordinates for the Robot.
			Rectangle r = log.getTextArea().modelToView2D(t.indexOf("IN   0.0")).getBounds();
			Point s = new Point(r.x + 2, r.y + r.height / 2);
			SwingUtilities.convertPointToScreen(s, log.getTextArea());
			return s;
		});
		// Moves the real pointer there, so it rests on that line when the popup opens at the same
		// spot.
		new Robot().mouseMove(p.x, p.y);
		JPopupMenu popup = log.getTextArea().getComponentPopupMenu();
		TestProgram.onEdt(() -> {
			Point in = new Point(p);
			SwingUtilities.convertPointFromScreen(in, log.getTextArea());
			popup.show(log.getTextArea(), in.x, in.y);
			// The first popup entry is taken as the go-to-translator item; it must be visible for
			// a line that belongs to a translator.
			JMenuItem go = (JMenuItem) popup.getComponent(0);
			assertTrue(go.isVisible());
			go.doClick();
			assertEquals(0, PresetTable.getInstance().getSelectedRow());
			assertEquals(0, TranslatorTable.getInstance().getSelectedRow());
			// The popup is shown again because clicking the first item closed it.
			popup.show(log.getTextArea(), in.x, in.y);
			TestProgram.find(popup, JMenuItem.class, i -> i.getText().equals("Copy All")).doClick();
			// Copy All must place the whole log, exactly the text run() returned, on the system
			// clipboard.
			assertEquals(t, Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
			return null;
		});
	}

	@Test
	public void theEventMonitorLightsForTheEvents() throws Exception
	{
		// Hiding the monitor first makes the toggle action open it, whatever state earlier tests
		// left it in.
		TestProgram.onEdt(() -> {
			ViewActions.setEventMonitorVisible(false);
			ViewActions.getAction(ViewAction.eventMonitor).actionPerformed(new ActionEvent(main, 0, "monitor"));
			return null;
		});
		EventMonitorWindow monitor = ViewActions.getEventMonitor();
		TestProgram.waitFor(() -> monitor.getContentPanel().isShowing(), "the event monitor");
		// getIndicator may return null for kinds the monitor does not show; each shown light must
		// start at frame 0 before the restart.
		for (TEventShows s : TEventShows.values())
			if (monitor.getIndicator(s) != null) assertEquals(s.label, 0, monitor.getIndicator(s).frame);
		TestProgram.onEdt(() -> { AppController.getAction(ProjectAction.restartProject).actionPerformed(new ActionEvent(main, 0, "restart")); return null; });
		// The restart fires the project-open event, seen as Other In, and sends the raw bytes,
		// seen as MIDI Out; both lights must step past frame 0.
		TestProgram.waitFor(() -> monitor.getIndicator(TEventShows.esMidiOut).frame > 0 && monitor.getIndicator(TEventShows.esMiscIn).frame > 0, "the MIDI Out and Other In lights");
	}
}
