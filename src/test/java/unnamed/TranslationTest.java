package unnamed;

import static unnamed.TestProgram.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.selrimex.mt.jni.MIDI;
import com.selrimex.mt.jni.PresetJNI;
import com.selrimex.mt.jni.TTransKeyAction;
import com.selrimex.mt.jni.TTransKeyAction.TTransKeyActionType;
import com.selrimex.mt.jni.TTransMidiAction.SimpleType;
import com.selrimex.mt.jni.TTransTimerAction;
import com.selrimex.mt.jni.TTransTimerAction.TTransTimerType;
import com.selrimex.mt.jni.TTransType;
import com.selrimex.mt.jni.TranslatorJNI;
import com.selrimex.mt.jni.VarOrNumber;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.File;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The translation runtime, driven from the program itself: the Start button of an outgoing timer
 * action fires the timer "go"; the translator "send" (Timer "go" -> Note On 60 to Loopback 1) sends
 * a note that the loopback port feeds back; "translate" (Note On on Loopback 1, note -> pp; rules
 * pp = pp + 1; Control Change pp to Loopback 2) turns it into CC 61, which arrives at Loopback 2;
 * "after" (Note On on Loopback 1 -> None) comes next; "touch" (Timer "go" -> Execute File) runs
 * touch. A route passes Loopback 1's input on to Loopback 3. The log window shows the translations
 * (IN / OUT lines) and the MIDI input.
 */
public class TranslationTest
{
	static MainWindow main;
	static LogWindow log;
	static File marker;
	static int starter, translate;

	@BeforeClass
	public static void start() throws Exception
	{
		main = TestProgram.start();
		// Run later so that this thread stays free for answer("OK").
		SwingUtilities.invokeLater(() -> ViewActions.getAction(ViewAction.logWindow).actionPerformed(new ActionEvent(main, 0, "logWindow")));
		answer("OK");
		log = ViewActions.getLogWindow();
		marker = new File(System.getenv("HOME"), "touched");
		edt(() -> {
			// The log must show IN, OUT and MIDI input lines. Timestamps are off so lines can be
			// matched as fixed text.
			for (String box : new String[] { "inCheckBox", "outCheckBox", "midiInCheckBox" })
				((AbstractButton) get(log, box)).setSelected(true);
			((AbstractButton) get(log, "timestampCheckBox")).setSelected(false);

			starter = translator("start");
			TimerPanel timer = choose(false, TTransType.ttTimer);
			type(get(timer, "nameBox"), "go");
			click(timer, "Once");
			type(get(timer, "initialDelayBox"), "0");

			translator("send");
			type(get(choose(true, TTransType.ttTimer), "timerNameBox"), "go");
			MidiCapturePanel send = choose(false, TTransType.ttMidi);
			send.typeCombo.setSelectedItem(SimpleType.NoteOn);
			value(get(send, "simplePanel"), "value1Field", "60");
			value(get(send, "simplePanel"), "value2Field", "100");
			port(send, "Loopback 1");

			translator("touch");
			type(get(choose(true, TTransType.ttTimer), "timerNameBox"), "go");
			ExecuteFilePanel file = choose(false, TTransType.ttExecuteFile);
			file.getFileField().setText("touch");
			((JTextField) get(file, "parameterField")).setText(marker.getPath());

			translate = translator("translate");
			MidiCapturePanel in = choose(true, TTransType.ttMidi);
			VarOrNumberEditPanel note = get(get(in, "simplePanel"), "value1Field");
			((AbstractButton) get(note, "anyRadio")).doClick();
			note.setVarCheck.doClick();
			type(get(note, "varCombo"), "pp");
			port(in, "Loopback 1");
			((RulesWizardPanel) main.getRightPanel().getRulesTab().content).getRulesPanel().ruleArea.setText("pp = pp + 1");
			MidiCapturePanel out = choose(false, TTransType.ttMidi);
			out.typeCombo.setSelectedItem(SimpleType.ControlChange);
			value(get(out, "simplePanel"), "value1Field", "pp");
			port(out, "Loopback 2");

			translator("after");
			VarOrNumberEditPanel any = get(get(choose(true, TTransType.ttMidi), "simplePanel"), "value1Field");
			((AbstractButton) get(any, "anyRadio")).doClick();
			port(choose(true, TTransType.ttMidi), "Loopback 1");
			MIDI.createRoute(MIDI.getAliasByName("Loopback 1", true, false), MIDI.getAliasByName("Loopback 3", false, false));
		});
	}

	/** A new translator of that name, selected; returns its index. */
	static int translator(String name) throws Exception
	{
		newTranslator();
		((JTextField) get(main.getRightPanel().getTranslatorOptionsTab().content, "nameField")).setText(name);
		// The new translator is the selected (lead) row.
		return TranslatorTable.getInstance().getLeadRowIndex();
	}

	/** Enters a number or variable in a MIDI value row (its "value" radio + combo). */
	static void value(Object simplePanel, String row, String text) throws Exception
	{
		VarOrNumberEditPanel f = get(simplePanel, row);
		((AbstractButton) get(f, "valueRadio")).doClick();
		type(f.valueCombo, text);
	}

	/** Checks that port (only) in the MIDI action's port list. */
	static void port(MidiCapturePanel panel, String name)
	{
		MidiPortPanel ports = panel.getActionPanel();
		ports.specificPortsButton.doClick();
		for (int row = 0; row < ports.table.getRowCount(); row++) {
			MIDI.Alias a = ports.table.getAliasAt(row);
			if (a.getAliasName().equals(name)) {
				ports.table.model.setValueAt(Boolean.TRUE, row, 0);
				return;
			}
		}
		// A missing port fails the setup instead of leaving the action with no port.
		throw new AssertionError("no port " + name);
	}

	/** Selects "translate" and sets its stop processing and swallow boxes and outgoing delay (1 s or none). */
	static void translateWith(boolean stop, boolean swallow, boolean delay) throws Exception
	{
		// Clears the log as well, so the test reads only its own lines.
		edt(() -> {
			TranslatorTable.getInstance().getSelectionModel().setSelectionInterval(translate, translate);
			AbstractButton stopBox = get(main.getRightPanel().getTranslatorOptionsTab().content, "stopBox");
			// A click toggles the box, so it is clicked only when the box differs from the wanted
			// state.
			if (stopBox.isSelected() != stop) stopBox.doClick();
			AbstractButton swallowBox = get(side(true).editPanel, "swallowCheckBox");
			if (swallowBox.isSelected() != swallow) swallowBox.doClick();
			DelayActionPanel d = side(false).getInfoPanel().ruleEditor;
			AbstractButton delayBox = get(d, "delayCheck");
			if (delayBox.isSelected() != delay) delayBox.doClick();
			if (delay) {
				click(d, "Delay in seconds:");
				type(get(d, "secondsCombo"), "1");
			}
			((AbstractButton) get(log, "clearButton")).doClick();
		});
	}

	/** Clicks Start on the "start" translator's timer action. */
	static void startTimer() throws Exception
	{
		edt(() -> {
			TranslatorTable.getInstance().getSelectionModel().setSelectionInterval(starter, starter);
			click(side(false), "Start");
		});
	}

	static String logText() throws Exception
	{
		return TestProgram.onEdt(() -> log.getTextArea().getText());
	}

	static void waitForLine(String text) throws Exception
	{
		waitFor(() -> log.getTextArea().getText().contains(text), "the log line " + text);
	}

	@Test
	public void aTimerSendsANoteThatRulesTurnIntoAControlChange() throws Exception
	{
		// Options stay set between tests, so every test sets all three.
		translateWith(false, false, false);
		// Removed first, so that the file existing at the end shows this run's touch.
		marker.delete();
		startTimer();
		// B0 is Control Change on channel 1, and 3D is 61: note 60 (3C) plus one from the rule pp
		// = pp + 1. 7F is the value 127 logged below.
		waitForLine("MIDI IN [Loopback 2]: B0 3D 7F");
		String text = logText();
		assertTrue(text, text.contains("send: Timer \"go\""));
		assertTrue(text, text.contains("send: Note On ch 1 note C4 velocity 100"));
		// Note On, channel 1, note 60 (3C), velocity 100 (64), as fed back from Loopback 1.
		assertTrue(text, text.contains("MIDI IN [Loopback 1]: 90 3C 64"));
		assertTrue(text, text.contains("translate: Control Change ch 1 CC# pp value 127"));
		waitForLine("  after: MIDI Message 90 3C 64");
		waitForLine("MIDI IN [Loopback 3]: 90 3C 64");
		waitFor(() -> marker.exists(), "the file that touch makes");
	}

	@Test
	public void stopProcessingLeavesTheNextTranslatorOut() throws Exception
	{
		translateWith(true, false, false);
		startTimer();
		waitForLine("MIDI IN [Loopback 2]: B0 3D 7F");
		// A line that must be missing is checked only after a pause, so that it had time to
		// appear.
		Thread.sleep(500);
		assertFalse(logText(), logText().contains("after:"));
	}

	@Test
	public void aSwallowedNoteDoesNotGoThroughTheRoute() throws Exception
	{
		translateWith(false, true, false);
		startTimer();
		waitForLine("MIDI IN [Loopback 2]: B0 3D 7F");
		Thread.sleep(500);
		assertFalse(logText(), logText().contains("MIDI IN [Loopback 3]"));
	}

	@Test
	public void theOutgoingActionWaitsForItsDelay() throws Exception
	{
		translateWith(false, false, true);
		startTimer();
		waitForLine("  translate: MIDI Message");
		long in = System.currentTimeMillis();
		// Checked right after the incoming line: the CC must not have arrived yet.
		assertFalse(logText(), logText().contains("MIDI IN [Loopback 2]"));
		waitForLine("MIDI IN [Loopback 2]: B0 3D 7F");
		// The delay is 1 s, but "in" is taken only after the log line has been seen, so the bound
		// allows some slack.
		assertTrue(System.currentTimeMillis() - in > 700);
	}

	/**
	 * Translators in preset p: one whose outgoing timer action starts the timer, one that this timer
	 * triggers; returns the second, whose outgoing action is still to be set.
	 */
	static int timerPair(int p, String timer)
	{
		int start = TranslatorJNI.addTranslator(p, PresetJNI.getTranslatorCount(p), "start " + timer);
		TranslatorJNI.setTranslatorEnabled(p, start, true);
		TTransTimerAction.setTimerAction(p, start, timer, TTransTimerType.tttSet, new VarOrNumber(0), new VarOrNumber(0), new VarOrNumber(1));
		int t = TranslatorJNI.addTranslator(p, start + 1, timer);
		TranslatorJNI.setTranslatorEnabled(p, t, true);
		TTransTimerAction.setTimerAction(p, t, timer, TTransTimerType.tttTrigger, null, null, null);
		return t;
	}

	/**
	 * Preset "keys": timer "down" -> key down A with repeat (50 a second), "up" -> key up A, "slow"
	 * -> text "abc" typed slowly (300 ms); the keys go to a text area of a window of its own.
	 */
	@Test
	public void aKeyDownWithRepeatPressesTheKeyUntilItsKeyUpAndSlowTextLeavesTheEngineFree() throws Exception
	{
		JTextArea typed = new JTextArea();
		int p = TestProgram.onEdt(() -> {
			JFrame f = new JFrame("typed keys");
			f.add(typed);
			f.setSize(200, 100);
			f.setVisible(true);
			typed.requestFocus();
			int keys = PresetJNI.addPreset(PresetJNI.getPresetCount(), "keys");
			PresetJNI.setPresetActive(keys, true);
			TTransKeyAction.createKeyAction(keys, timerPair(keys, "down"), false, 0, KeyEvent.VK_A, 'a', TTransKeyActionType.tkaDown, true, 50, 0, null);
			TTransKeyAction.createKeyAction(keys, timerPair(keys, "up"), false, 0, KeyEvent.VK_A, 'a', TTransKeyActionType.tkaUp, false, 0, 0, null);
			int slow = timerPair(keys, "slow");
			for (char c : "abc".toCharArray())
				TTransKeyAction.createKeyAction(keys, slow, false, 0, 0, c, TTransKeyActionType.tkaText, false, 0, 0, new VarOrNumber(300));
			return keys;
		});
		// Keys go to the focus owner, so the area must hold focus first.
		waitFor(() -> typed.isFocusOwner(), "the focus in the text area");
		// Each timerPair call appends two translators to the new preset, so 0, 2 and 4 are the
		// "start" translators of "down", "up" and "slow".
		TTransTimerAction.executeTimer(p, 0, false, false);
		waitFor(() -> !typed.getText().isEmpty(), "the key");
		long pressed = System.currentTimeMillis();
		// ten presses come well before the display's own key repeat would have typed them
		waitFor(() -> typed.getText().length() >= 10, "the repeated key");
		// At 50 a second, ten presses take about 200 ms.
		assertTrue(System.currentTimeMillis() - pressed < 600);
		TTransTimerAction.executeTimer(p, 2, false, false);
		// The first pause lets presses already under way arrive. Equal text after the second pause
		// shows the key up stopped the repeat.
		Thread.sleep(300);
		String text = typed.getText();
		Thread.sleep(300);
		assertEquals(text, typed.getText());
		assertTrue(text, text.matches("a+"));

		// Cleared so the slow text can be compared whole.
		TestProgram.onEdt(() -> { typed.setText(""); return null; });
		TTransTimerAction.executeTimer(p, 4, false, false);
		waitFor(() -> typed.getText().equals("a"), "the first slow key");
		long asked = System.currentTimeMillis();
		// Two slow keys remain after the first, about 600 ms at 300 ms each. An answer within 500
		// ms shows the engine is not held up while it types them.
		PresetJNI.getPresetCount();
		assertTrue(System.currentTimeMillis() - asked < 500);
		waitFor(() -> typed.getText().equals("abc"), "the slow text");
		edt(() -> SwingUtilities.getWindowAncestor(typed).dispose());
	}
}
