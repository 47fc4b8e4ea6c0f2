/*
 * Tests serial ports used as MIDI devices, listener failures, a clean program exit in a separate
 * JVM, serial aliases with port settings, and tablet capture and mapping. sendNotes builds a
 * preset whose first translator, fired by the timer send, sends Note On 60 through the alias of a
 * port; its second translator sets that timer and is run at once to start it. The loopback tests
 * add listeners to EventDispatcher and wait until the echoed note comes in. The exit test starts
 * main of this class in a child JVM with its own HOME and checks the exit status and output.
 * settingsPage and closeSettings open the settings window at a page and close it again with OK.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.selrimex.mt.jni.Device;
import com.selrimex.mt.jni.DeviceTypes;
import com.selrimex.mt.jni.MIDI;
import com.selrimex.mt.jni.MTHighLevel;
import com.selrimex.mt.jni.PresetJNI;
import com.selrimex.mt.jni.SerialPortDevice;
import com.selrimex.mt.jni.TTransMidiAction;
import com.selrimex.mt.jni.TTransMidiAction.SimpleType;
import com.selrimex.mt.jni.TTransTimerAction;
import com.selrimex.mt.jni.TTransTimerAction.TTransTimerType;
import com.selrimex.mt.jni.TabletJNI;
import com.selrimex.mt.jni.TranslatorJNI;
import com.selrimex.mt.jni.VarOrNumber;

import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.JToggleButton;

import org.junit.BeforeClass;
import org.junit.Test;

public class SerialAndTabletTest
{
	/**
	 * Main window used by tablet() as the source of the action events.
	 */
	static MainWindow main;

	@BeforeClass
	public static void start() throws Exception
	{
		main = TestProgram.start();
	}

	static void tablet(TabletAction a)
	{
		// Runs the tablet action directly, with the enum name as the command.
		TabletActions.getAction(a).actionPerformed(new ActionEvent(main, 0, a.name()));
	}

	/** Opens the settings at that page and returns the page's editor of that type. */
	static <T extends JComponent> T settingsPage(String page, Class<T> type) throws Exception
	{
		// Posted because the settings dialog blocks the caller while it is open; the wait then
		// takes the first showing component of that type.
		EventQueue.invokeLater(() -> ViewActions.showSettingsDialog(page));
		TestProgram.waitFor(() -> TestProgram.activeSettings() != null && TestProgram.find(TestProgram.activeSettings(), type, JComponent::isShowing) != null, "the settings page " + page);
		return TestProgram.onEdt(() -> TestProgram.find(TestProgram.findWindow(SettingsWindow.class), type, JComponent::isShowing));
	}

	static void closeSettings() throws Exception
	{
		TestProgram.onEdt(() -> { TestProgram.findButton(TestProgram.findWindow(SettingsWindow.class), "OK").doClick(); return null; });
		TestProgram.waitFor(() -> TestProgram.findWindow(SettingsWindow.class) == null, "the settings closed");
	}

	/** The shown tablet visualizer (a window or a tab of the main window), null if none. */
	static TabletControlPanel visualizer()
	{
		// Scans all visualizer windows and returns the first TabletControlPanel with shown set.
		for (Object w : VisualizerWindow.getAllWindows())
			if (w instanceof TabletControlPanel && ((TabletControlPanel) w).shown) return (TabletControlPanel) w;
		return null;
	}

	static Device serialDevice(String name)
	{
		// All four flags are passed as true; lookup is by exact name, aliases included.
		for (Device d : DeviceTypes.getSerialPortManager().getDevices(true, true, true, true))
			if (d.getName().equals(name)) return d;
		return null;
	}

	/** Selects the row of that device in the table; false if it is not listed. */
	static boolean select(DeviceTable table, String name)
	{
		// Returning true also leaves that row selected, which the buttons of the alias panel act
		// on.
		for (int row = 0; row < table.getRowCount(); row++)
			if (table.model.deviceAt(row).getName().equals(name)) {
				table.getSelectionModel().setSelectionInterval(row, row);
				return true;
			}
		return false;
	}

	/** A new preset whose timer sends Note On 60 to that port every millisecond, that many times (0: until the end). */
	static void sendNotes(String port, int times)
	{
		PresetTable.getInstance().addNewPreset();
		// The new preset is the last one, so its index is the count minus one.
		int p = PresetJNI.getPresetCount() - 1;
		TranslatorJNI.setTranslatorEnabled(p, TranslatorJNI.addTranslator(p, 0, "Send"), true);
		TTransTimerAction.setTimerAction(p, 0, "send", TTransTimerType.tttTrigger, null, null, null);
		// Outgoing Note On for translator 0, with note 60 and velocity 100; the port alias is
		// attached on the next line.
		TTransMidiAction.createSimpleMIDIAction(null, p, 0, false, SimpleType.NoteOn, new VarOrNumber(0), new VarOrNumber(60), new VarOrNumber(100), 0, 0, 0, null, null, null);
		MIDI.getAliasByName(port, false, true).setActionAlias(true, p, 0, 0);
		TranslatorJNI.setTranslatorEnabled(p, TranslatorJNI.addTranslator(p, 1, "Start"), true);
		// Translator 1 sets the timer send with 0, 1 and times, and is run at once so the notes
		// start without any incoming event.
		TTransTimerAction.setTimerAction(p, 1, "send", TTransTimerType.tttSet, new VarOrNumber(0), new VarOrNumber(1), new VarOrNumber(times));
		TTransTimerAction.executeTimer(p, 1, false, false);
	}

	@Test
	public void aSerialPortUsedAsMidiDeviceIsAMidiPortWhoseMidiComesBackIn() throws Exception
	{
		// Once exposed, the loopback is listed as both a MIDI input and a MIDI output.
		new SerialPortDevice(serialDevice("Serial Loopback")).setExposedToMIDI(true);
		assertTrue(Arrays.asList(MIDI.getMidiDevices(true)).contains("Serial Loopback") && Arrays.asList(MIDI.getMidiDevices(false)).contains("Serial Loopback"));
		int in = Arrays.asList(MTHighLevel.getDeviceList(true)).indexOf("Serial Loopback");
		AtomicBoolean back = new AtomicBoolean();
		// 90 3C 64 are the bytes of the Note On that sendNotes sends, note 60 and velocity 100,
		// counted only when they arrive on the loopback's input index.
		EventDispatcher.getInstance().addListener(EventDispatcher.getInstance().stringListeners, (StringEventListener) (port, bytes, n) -> { if (port == in && bytes.equals("90 3C 64")) back.set(true); });
		TestProgram.onEdt(() -> { sendNotes("Serial Loopback", 1); return null; });
		TestProgram.waitFor(back::get, "the note back in from the serial port");
	}

	@Test
	public void midiStillArrivesAfterAListenerThrew() throws Exception
	{
		new SerialPortDevice(serialDevice("Serial Loopback")).setExposedToMIDI(true);
		EventDispatcher events = EventDispatcher.getInstance();
		AtomicBoolean thrown = new AtomicBoolean(), back = new AtomicBoolean();
		// The first listener throws on every call; the test then checks that a listener added
		// later still gets the next note.
		StringEventListener failing = (port, bytes, n) -> { thrown.set(true); throw new IllegalStateException("a failing listener"); };
		events.addListener(events.stringListeners, failing);
		TestProgram.onEdt(() -> { sendNotes("Serial Loopback", 1); return null; });
		TestProgram.waitFor(thrown::get, "the failing listener called");
		// The failing listener is removed first, so only the new listener sets back.
		events.removeListener(events.stringListeners, failing);
		events.addListener(events.stringListeners, (StringEventListener) (port, bytes, n) -> back.set(true));
		TestProgram.onEdt(() -> { sendNotes("Serial Loopback", 1); return null; });
		TestProgram.waitFor(back::get, "the next note after the failing listener");
	}

	/** A session that ends by Exit with the tablet captured and MIDI flowing: notes sent to Loopback 1 and echoed back to it, many translators to read for each. */
	public static void main(String[] args) throws Exception
	{
		main = TestProgram.start();
		TestProgram.onEdt(() -> {
			// times 0 keeps the timer sending until the program ends.
			sendNotes("Loopback 1", 0);
			int p = PresetJNI.getPresetCount() - 1;
			// Echo receives Note On 60 from Loopback 1 and sends it back out to Loopback 1, so the
			// notes keep circling.
			TranslatorJNI.setTranslatorEnabled(p, TranslatorJNI.addTranslator(p, 2, "Echo"), true);
			for (boolean in : new boolean[] {true, false}) {
				TTransMidiAction.createSimpleMIDIAction(null, p, 2, in, SimpleType.NoteOn, new VarOrNumber(0), new VarOrNumber(60), new VarOrNumber(100), 0, 0, 0, null, null, null);
				MIDI.getAliasByName("Loopback 1", in, true).setActionAlias(true, p, 2, 0);
			}
			// Two hundred empty translators that each incoming note has to pass as well.
			for (int i = 0; i < 200; i++) TranslatorJNI.addTranslator(p, 3, "Idle");
			tablet(TabletAction.captureAllTablets);
			return null;
		});
		// One second lets MIDI flow and the tablet stay captured before Exit is chosen.
		Thread.sleep(1000);
		EventQueue.invokeLater(() -> AppController.getAction(ProjectAction.exitProgram).actionPerformed(new ActionEvent(main, 0, "Exit")));
		// Two questions follow Exit; the first is answered Yes, the second No.
		TestProgram.answer("Yes");
		TestProgram.answer("No");
		// Exit should end the process first; otherwise status 3 tells the parent test that it
		// hung.
		Thread.sleep(60000);
		System.exit(3);
	}

	@Test
	public void exitEndsWithStatusZeroWithTheTabletCapturedAndMidiFlowing() throws Exception
	{
		// A separate home and log next to the current HOME, so the child does not share the
		// settings of the test run.
		File home = new File(System.getenv("HOME") + "-exit"), log = new File(home.getPath() + ".log");
		// The child runs main of this class with the same classpath and native library path, with
		// its output and errors in the log.
		ProcessBuilder b = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp", System.getProperty("java.class.path"),
				"-Djava.library.path=" + System.getProperty("java.library.path"), getClass().getName()).redirectErrorStream(true).redirectOutput(log);
		b.environment().put("HOME", home.getPath());
		b.environment().put("XDG_CONFIG_HOME", home + "/.config");
		b.environment().put("MALLOC_PERTURB_", "165"); // freed memory is overwritten: reading it after the end fails at once
		Process p = b.start();
		// 90 seconds is longer than the child's own 60-second fallback.
		boolean ended = p.waitFor(90, TimeUnit.SECONDS);
		// The process is killed in every case, so a timed-out child does not outlive the test.
		p.destroyForcibly();
		assertTrue(ended);
		String output = new String(Files.readAllBytes(log.toPath()));
		assertEquals(output, 0, p.exitValue());
		// The log is the failure message; fatal error is the text a JVM crash report prints.
		assertFalse(output, output.contains("fatal error"));
	}

	@Test
	public void serialPortAliasesAreCreatedAndPortsConfigured() throws Exception
	{
		DevicePanel page = settingsPage("Serial Ports", DevicePanel.class);
		TestProgram.waitFor(() -> TestProgram.find(page, AliasPanel2.class, p -> true) != null, "the serial port list");
		AliasPanel2 aliases = TestProgram.onEdt(() -> TestProgram.find(page, AliasPanel2.class, p -> true));
		EventQueue.invokeLater(() -> TestProgram.findButton(aliases, "Create Alias").doClick());
		// The alias prompt is a JOptionPane found in any window, filled in on the event thread.
		TestProgram.waitFor(() -> TestProgram.anywhere(JOptionPane.class, p -> true) != null, "the alias dialog");
		TestProgram.onEdt(() -> {
			JOptionPane pane = TestProgram.anywhere(JOptionPane.class, p -> true);
			TestProgram.find(pane, JTextField.class, f -> true).setText("Sensor");
			TestProgram.find(pane, JComboBox.class, c -> true).setSelectedItem("Serial Loopback");
			TestProgram.findButton(pane, "OK").doClick();
			return null;
		});
		// Waits until Sensor is listed; select also leaves its row selected for Configure Port.
		TestProgram.waitFor(() -> select(aliases.table, "Sensor"), "the new alias in the list");
		assertEquals("Serial Loopback", serialDevice("Sensor").getAssignedDeviceName());
		EventQueue.invokeLater(() -> TestProgram.findButton(aliases, "Configure Port").doClick());
		TestProgram.waitFor(() -> TestProgram.findWindow(SerialPortConfigDialog.class) != null, "the port dialog");
		TestProgram.onEdt(() -> {
			SerialPortConfigDialog d = TestProgram.findWindow(SerialPortConfigDialog.class);
			// The editable combo is the baud rate; the only check box is the one checked below
			// through isExposedToMIDI.
			JComboBox<?> baud = TestProgram.find(d, JComboBox.class, c -> c.isEditable());
			baud.setSelectedItem("31250");
			TestProgram.find(d, JCheckBox.class, c -> true).setSelected(true);
			TestProgram.findButton(d, "OK").doClick();
			return null;
		});
		TestProgram.waitFor(() -> TestProgram.findWindow(SerialPortConfigDialog.class) == null, "the port dialog closed");
		// A fresh wrapper of the loopback device reads the settings stored by the dialog.
		SerialPortDevice port = new SerialPortDevice(serialDevice("Serial Loopback"));
		assertEquals(31250, port.getBaudRate());
		assertTrue(port.isExposedToMIDI());
		closeSettings();
	}

	@Test
	public void tabletsAreCapturedAndReleasedFromTheMenu() throws Exception
	{
		TestProgram.onEdt(() -> {
			tablet(TabletAction.captureAllTablets);
			// Capture and release run in one event-thread task, each checked right after it runs.
			assertTrue(TabletJNI.isMappedTabletEnabled(-1));
			tablet(TabletAction.releaseAllTablets);
			assertFalse(TabletJNI.isMappedTabletEnabled(-1));
			return null;
		});
	}

	@Test
	public void theTabletVisualizerCapturesTheTablet() throws Exception
	{
		TestProgram.onEdt(() -> { tablet(TabletAction.viewVisualizer); return null; });
		TestProgram.waitFor(() -> visualizer() != null, "the tablet visualizer");
		TestProgram.onEdt(() -> {
			// The toggle is matched by its action's Name, or by its text when it has no action.
			JToggleButton capture = TestProgram.find(visualizer().getPage(), JToggleButton.class, b -> "Capture Tablet".equals(b.getAction() != null ? b.getAction().getValue("Name") : b.getText()));
			capture.doClick();
			assertTrue(TabletJNI.isMappedTabletEnabled(-1));
			capture.doClick();
			assertFalse(TabletJNI.isMappedTabletEnabled(-1));
			return null;
		});
	}

	@Test
	public void tabletMappingAssignsATabletToAnIndex() throws Exception
	{
		// Posted because the action opens the settings dialog.
		EventQueue.invokeLater(() -> tablet(TabletAction.tabletMapping));
		TestProgram.waitFor(() -> TestProgram.activeSettings() != null && TestProgram.find(TestProgram.activeSettings(), TabletMappingPanel.class, JComponent::isShowing) != null, "the Tablet page");
		TestProgram.onEdt(() -> {
			TabletMappingPanel page = TestProgram.find(TestProgram.findWindow(SettingsWindow.class), TabletMappingPanel.class, JComponent::isShowing);
			TestProgram.find(TestProgram.findWindow(SettingsWindow.class), JCheckBox.class, c -> c.getText().equals("Enable tablet mapping")).doClick();
			assertTrue(TabletJNI.isTabletMappingEnabled());
			// The combo whose row starts with a label containing #2 is mapped index 1, so the test
			// assigns tablet 0 to it and expects getIndexFromMappedIndex(1) to return 0.
			JComboBox<?> second = TestProgram.find(page, JComboBox.class, c -> ((JComponent) c.getParent()).getComponent(0) instanceof javax.swing.JLabel
				&& ((javax.swing.JLabel) ((JComponent) c.getParent()).getComponent(0)).getText().contains("#2"));
			second.setSelectedItem(TabletJNI.getTabletName(0));
			assertEquals(0, TabletJNI.getIndexFromMappedIndex(1));
			return null;
		});
		closeSettings();
	}
}
