/*
 * Each test adds a fresh selected translator with newTranslator and picks an action type with
 * choose, which returns the panel shown for it. It then sets that panel's private controls,
 * reached by reflection through get, and calls check to compare the engine's stored type and
 * display string with the translator table row and the section header. Most steps run inside a
 * single edt call. Some are split across several calls so that events queued by a combo or a focus
 * change run before the next step looks at the panel.
 */
package unnamed;

import static unnamed.TestProgram.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.selrimex.mt.jni.ProjectJNI;
import com.selrimex.mt.jni.TTransAction;
import com.selrimex.mt.jni.TTransKeyAction;
import com.selrimex.mt.jni.TTransMidiAction;
import com.selrimex.mt.jni.TTransMsg;
import com.selrimex.mt.jni.TTransType;
import com.selrimex.mt.jni.TranslatorJNI;
import com.selrimex.mt.jni.VarOrNumber;
import com.selrimex.mt.swing.TranslatorSelection;

import java.awt.Component;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The Incoming and Outgoing sections of the sidebar: for each action type the engine offers, the
 * type is chosen in the section's combo and its panel's main fields are edited as the user does;
 * the engine then holds that action, and the translator's row and the section header show it.
 */
public class ActionEditorTest
{
	/**
	 * Starts the program once for the whole class, so every test shares that running instance and
	 * its first preset.
	 */
	@BeforeClass
	public static void start() throws Exception
	{
		TestProgram.start();
	}

	/** Enters a number or variable in a MIDI value row (its "value" radio + combo). */
	static void value(Object simplePanel, String row, String text) throws Exception
	{
		// get reads the private field of that name by reflection, so row must name a field of
		// simplePanel that holds a VarOrNumberEditPanel, else the cast or the field lookup fails.
		VarOrNumberEditPanel f = get(simplePanel, row);
		((AbstractButton) get(f, "valueRadio")).doClick();
		// The value radio is clicked before typing so that the row takes a typed value; type then
		// sets the combo editor's text and posts Enter, so the panel receives an action event.
		type(f.valueCombo, text);
	}

	/**
	 * The engine holds an action of that type whose display text is text, and the translator's
	 * row and the section header show it.
	 */
	static void check(boolean in, TTransType type, String text)
	{
		// The selection gives the preset and translator the sidebar edits, and the engine is
		// queried with that same pair, so the check follows whatever translator is selected now.
		TranslatorSelection s = TranslatorSelection.getInstance();
		assertEquals(type, TranslatorJNI.getActionType(s.presetIndex, s.translatorIndex, in));
		TTransMsg m = new TTransMsg(s.presetIndex, s.translatorIndex);
		// The engine's message strings and the header carry this prefix while the table cell does
		// not, so text is compared bare in the table and prefixed elsewhere.
		String prefix = in ? "Incoming Trigger: " : "Outgoing Action: ";
		assertEquals(prefix + text, in ? m.getInDisplayString() : m.getOutDisplayString());
		// Column 2 of the translator table holds the incoming text and column 3 the outgoing one,
		// read at the selected row.
		assertEquals(text, TranslatorTable.getInstance().getModel().getValueAt(s.translatorIndex, in ? 2 : 3));
		assertEquals(prefix + text, side(in).section.header.getText());
	}

	// ---- the action types

	@Test
	public void midiMessagesSimpleAndRaw() throws Exception
	{
		newTranslator();
		edt(() -> {
			// ControlChange is set straight on the type combo and only value1Field is filled; the
			// expected text shows the other fields at their defaults, channel 1 and value any.
			MidiCapturePanel in = choose(true, TTransType.ttMidi);
			in.typeCombo.setSelectedItem(TTransMidiAction.SimpleType.ControlChange);
			value(get(in, "simplePanel"), "value1Field", "7");
			check(true, TTransType.ttMidi, "Control Change ch 1 CC# 7 value any");

			// The outgoing side edits the same translator; the raw panel's text is set without
			// Enter, and check expects it in the engine right away.
			MidiCapturePanel out = choose(false, TTransType.ttMidi);
			out.typeCombo.setSelectedItem(TTransMidiAction.SimpleType.RawMIDI);
			((RawMidiPanel) get(out, "rawPanel")).rawText.setText("B0 07 pp");
			check(false, TTransType.ttMidi, "MIDI B0 07 pp");
		});
		// the type's fields show after the combo's event: the radio pairs of HUI and MPE
		for (String[] radio : new String[][] { { "HUI", "Ping Reply", "HUI Ping Reply" }, { "MPE", "Upper Zone", "MPE upper zone size 0" } }) {
			// Each entry holds a SimpleType constant name, the radio to click and the expected
			// display; setting the type and clicking the radio are two separate trips to the event
			// thread, and valueOf throws on a name that is not a constant.
			edt(() -> ((MidiCapturePanel) side(false).editPanel).typeCombo.setSelectedItem(TTransMidiAction.SimpleType.valueOf(radio[0])));
			edt(() -> {
				click(side(false).editPanel, radio[1]);
				check(false, TTransType.ttMidi, radio[2]);
			});
		}
	}

	@Test
	public void keyStrokesAndMouse() throws Exception
	{
		newTranslator();
		edt(() -> {
			// Picking F5 in the special key combo alone makes the trigger read "Keys: F5".
			Object in = choose(true, TTransType.ttKey);
			pick(get(in, "specialKeyCombo"), "F5");
			check(true, TTransType.ttKey, "Keys: F5");

			Object out = choose(false, TTransType.ttKey);
			// The Shortcut radio is clicked before the control box and the key, and the expected
			// "Shortcut: Ctrl+F6" shows both the modifier and the key reached the engine.
			click((Component) out, "Shortcut");
			((AbstractButton) get(out, "controlCheckBox")).doClick();
			pick(get(out, "specialKeyCombo"), "F6");
			check(false, TTransType.ttKey, "Shortcut: Ctrl+F6");

			// Choosing the mouse type replaces the key action just set on the outgoing side, since
			// check reads the one action each side holds.
			MouseActionPanel mouse = choose(false, TTransType.ttMouse);
			click(mouse, "Mouse Button Clicks");
			click(mouse, "Right");
			click(mouse, "Down");
			check(false, TTransType.ttMouse, "Mouse Right down");
		});
	}

	@Test
	public void aKeyDownKeepsItsRepeatDelayWhenAnOptionIsToggledAfterSelectingItAgain() throws Exception
	{
		newTranslator();
		// The spinner's text field is returned so the wait below can run off the event thread; it
		// gets the focus so that moving the focus away later can commit the typed delay.
		JTextField delay = onEdt(() -> {
			Object out = choose(false, TTransType.ttKey);
			pick(get(out, "specialKeyCombo"), "F7");
			click((Component) out, "Down");
			JTextField f = ((JSpinner.DefaultEditor) ((JSpinner) get(out, "delaySpinner")).getEditor()).getTextField();
			f.requestFocus();
			return f;
		});
		// waitFor polls on the event thread every 100 ms for up to 60 s and throws an
		// AssertionError naming this text when time runs out.
		waitFor(delay::isFocusOwner, "the focus in the repeat delay");
		// The focus moves to the translator table after the text is set, so the spinner's editor
		// loses focus with 500 in it; the first translator's index is kept for reselecting.
		int first = onEdt(() -> { delay.setText("500"); TranslatorTable.getInstance().requestFocus(); return TranslatorSelection.getInstance().translatorIndex; });
		waitFor(TranslatorTable.getInstance()::isFocusOwner, "the focus in the translator list");
		// A second translator becomes selected and gets a key action of its own before the
		// selection goes back to the first.
		newTranslator();
		edt(() -> {
			Object out = choose(false, TTransType.ttKey);
			// After the first translator is reselected, toggling swap makes the panel write its
			// action again, and the assertion reads the first translator's repeat delay straight
			// from the engine.
			TranslatorTable.getInstance().getSelectionModel().setSelectionInterval(first, first);
			((AbstractButton) get(out, "swapCheckBox")).doClick();
			TranslatorSelection s = TranslatorSelection.getInstance();
			assertEquals(500, ((TTransKeyAction) TranslatorJNI.getActionInstance(s.presetIndex, first, false)).getRepeatDelay());
		});
	}

	@Test
	public void timersPresetsAndProject() throws Exception
	{
		newTranslator();
		edt(() -> {
			TimerActionPanel in = choose(true, TTransType.ttTimer);
			// The incoming timer trigger needs only its name; type posts Enter so the combo
			// reports it.
			type(get(in, "timerNameBox"), "tick");
			check(true, TTransType.ttTimer, "Timer \"tick\"");

			TimerPanel out = choose(false, TTransType.ttTimer);
			type(get(out, "nameBox"), "tick");
			// "Multiple Times" is clicked before the count; the expected text reads the three
			// typed values back as count 3, initial delay 10 ms and repeat 20 ms.
			click(out, "Multiple Times");
			type(get(out, "repeatCountBox"), "3");
			type(get(out, "initialDelayBox"), "10");
			type(get(out, "repeatDelayBox"), "20");
			check(false, TTransType.ttTimer, "Start timer \"tick\": 3 times, 10 ms, repeat 20 ms");

			PresetChangeEditor inPreset = choose(true, TTransType.ttPresetChange);
			click(inPreset, "Preset by name:");
			// The name is read from column 1 of the first preset row and trimmed, so the trigger
			// names an existing preset whatever it is called.
			type(get(inPreset, "presetNameBox"), PresetTable.getInstance().getModel().getValueAt(0, 1).toString().trim());
			check(true, TTransType.ttPresetChange, "Preset \"" + PresetTable.getInstance().getModel().getValueAt(0, 1).toString().trim() + "\" activated");
			// Switching to Current preset drops the name from the display.
			click(inPreset, "Current preset");
			check(true, TTransType.ttPresetChange, "Current preset activated");

			PresetChangeEditor outPreset = choose(false, TTransType.ttPresetChange);
			// Deactivate is chosen before the preset number 2, and the display joins both.
			click(outPreset, "Deactivate Preset");
			click(outPreset, "Preset by number:");
			type(get(outPreset, "presetNumberBox"), "2");
			check(false, TTransType.ttPresetChange, "Deactivate preset #2");

			// The panel choose returns is passed straight to click, since the radio alone sets the
			// project action.
			click(choose(true, TTransType.ttProjectAction), "Project file is opened");
			check(true, TTransType.ttProjectAction, "Project opened");
			click(choose(false, TTransType.ttProjectAction), "Disable Processing");
			check(false, TTransType.ttProjectAction, "Disable processing");
		});
	}

	@Test
	public void anEnableByNamePresetActionShowsDeactivateOthersUncheckedAfterANextPresetAction() throws Exception
	{
		newTranslator();
		// The first new translator gets an Activate plus Next preset action; its index is kept so
		// the selection can move to it later.
		int next = onEdt(() -> {
			PresetChangeEditor out = choose(false, TTransType.ttPresetChange);
			click(out, "Activate Preset");
			click(out, "Next preset");
			return TranslatorSelection.getInstance().translatorIndex;
		});
		newTranslator();
		edt(() -> {
			PresetChangeEditor out = choose(false, TTransType.ttPresetChange);
			click(out, "Preset by name:");
			// The box is cleared if it starts checked, so the by-name action is stored with
			// deactivate-others off.
			AbstractButton box = get(out, "deactivateOthersCheck");
			if (box.isSelected()) box.doClick();
			type(get(out, "presetNameBox"), "Other");
			int byName = TranslatorSelection.getInstance().translatorIndex;
			// Moving the selection to the next-preset translator and back makes the section show
			// one action and then the other; the box must then read unchecked, as stored for the
			// by-name action.
			TranslatorTable.getInstance().getSelectionModel().setSelectionInterval(next, next);
			TranslatorTable.getInstance().getSelectionModel().setSelectionInterval(byName, byName);
			assertFalse(box.isSelected());
			check(false, TTransType.ttPresetChange, "Activate preset \"Other\"");
		});
	}

	@Test
	public void browsingAFileInAFolderBesideTheProjectKeepsItsFullPath() throws Exception
	{
		// The project and the script sit in sibling folders under one temp folder, so the script
		// lies beside the project's folder, not inside it, and the check expects its full path.
		File dir = Files.createTempDirectory("exec").toFile(), project = new File(dir, "proj/exec.bmtp"), script = new File(dir, "proj2/run.sh");
		project.getParentFile().mkdirs();
		script.getParentFile().mkdirs();
		// A minimal project with one active preset named Exec; the wait below relies on that
		// single preset row.
		Files.write(project.toPath(), Arrays.asList("[Project]", "Version=1", "[Preset]", "Name=Exec", "Active=1"));
		Files.write(script.toPath(), Arrays.asList("echo hi"));
		onEdt(() -> {
			EditState.getInstance().setUnsavedChanges(false);
			return AppController.loadProject(project, false, true, false, null);
		});
		// The load counts as done once the engine reports this file as loaded and the preset table
		// holds exactly its one preset.
		waitFor(() -> project.getPath().equals(ProjectJNI.getLoadedFilename()) && PresetTable.getInstance().rowCount() == 1, "the project");
		newTranslator();
		ExecuteFilePanel file = onEdt(() -> choose(false, TTransType.ttExecuteFile));
		// The browse click is queued rather than waited for, since it opens a file dialog;
		// chooseFile then fills that dialog and hides it.
		SwingUtilities.invokeLater(() -> click(file, "Browse..."));
		chooseFile(script);
		// The field is polled because the chosen path arrives only after the dialog closes.
		waitFor(() -> !file.getFileField().getText().isEmpty(), "the chosen file");
		edt(() -> check(false, TTransType.ttExecuteFile, "Execute \"" + script.getPath() + "\""));
	}

	@Test
	public void executeFileAppleScriptAndNone() throws Exception
	{
		newTranslator();
		edt(() -> {
			ExecuteFilePanel file = choose(false, TTransType.ttExecuteFile);
			// The file and parameter fields are set without Enter, and check expects both in the
			// display string.
			file.getFileField().setText("/bin/echo");
			((JTextField) get(file, "parameterField")).setText("hi %pp%");
			check(false, TTransType.ttExecuteFile, "Execute \"/bin/echo\" hi %pp%");

			AppleScriptActionPanel script = choose(false, TTransType.ttAppleScript);
			((JTextComponent) get(script, "scriptArea")).setText("beep");
			((JTextField) get(script, "descriptionField")).setText("Beep once");
			// The display shows the description rather than the script, so the script is read back
			// separately through an AppleScriptAction built for this translator's outgoing side.
			check(false, TTransType.ttAppleScript, "AppleScript: Beep once");
			TranslatorSelection s = TranslatorSelection.getInstance();
			assertEquals("beep", new com.selrimex.mt.jni.AppleScriptAction(s.presetIndex, s.translatorIndex, false).getScript());

			// Choosing None on each side leaves that side's display as just "None".
			choose(false, TTransType.ttNone);
			check(false, TTransType.ttNone, "None");
			choose(true, TTransType.ttNone);
			check(true, TTransType.ttNone, "None");
		});
	}

	@Test
	public void midiPortRouterAppFocusAndSerial() throws Exception
	{
		newTranslator();
		edt(() -> {
			// Index 2 of each side's port type combo is picked by position; the expected texts
			// show it as "opened" on the incoming side and "Restart" on the outgoing side.
			MidiPortActionPanel in = choose(true, TTransType.ttMIDIPort);
			((JComboBox<?>) get(in, "typeCombo")).setSelectedIndex(2);
			// Loopback 1 and Loopback 2 must be among the alias items, else pick fails with "no
			// item".
			pick(get(in, "inputAliasCombo"), "Loopback 1");
			check(true, TTransType.ttMIDIPort, "MIDI port \"Loopback 1\" opened");

			MidiPortActionPanel out = choose(false, TTransType.ttMIDIPort);
			((JComboBox<?>) get(out, "typeCombo")).setSelectedIndex(2);
			pick(get(out, "outputAliasCombo"), "Loopback 2");
			check(false, TTransType.ttMIDIPort, "Restart MIDI port \"Loopback 2\"");

			MidiRouterActionPanel router = choose(false, TTransType.ttMIDIRouter);
			pick(get(router, "sourceCombo"), "Loopback 1");
			pick(get(router, "destinationCombo"), "Loopback 2");
			check(false, TTransType.ttMIDIRouter, "Add route \"Loopback 1\" -> \"Loopback 2\"");

			// Deactivated is clicked before the app name is typed; the outgoing app panel needs
			// only the name to give "Activate application".
			AppActivationAction app = choose(true, TTransType.ttActiveApp);
			click(app, "Deactivated");
			type(get(app, "appCombo"), "xterm");
			check(true, TTransType.ttActiveApp, "Application \"xterm\" deactivated");
			type(get(choose(false, TTransType.ttActiveApp), "appCombo"), "xterm");
			check(false, TTransType.ttActiveApp, "Activate application \"xterm\"");

			SerialPortActionPanel serial = choose(false, TTransType.ttSerialPort);
			click(serial, "Data (numbers)");
			((JTextField) get(serial, "dataField")).setText("65 pp");
			// The first device in the alias panel's table model is checked as the port, and its
			// own name becomes part of the expected display.
			com.selrimex.mt.jni.Device port = (com.selrimex.mt.jni.Device) ((AliasPanel2) get(serial, "aliasPanel")).table.model.devices.get(0);
			serial.setChecked(port, true);
			check(false, TTransType.ttSerialPort, "Serial \"" + port.getName() + "\": 65 pp");
			// No port is checked on the incoming serial trigger, so the quoted name is empty; the
			// backslash r is kept as typed.
			SerialPortActionPanel serialIn = choose(true, TTransType.ttSerialPort);
			((JTextField) get(serialIn, "dataField")).setText("OK\\r");
			check(true, TTransType.ttSerialPort, "Serial \"\": OK\\r");
		});
	}

	@Test
	public void tabletPenMovementAndButtons() throws Exception
	{
		newTranslator();
		edt(() -> {
			TabletActionEditor in = choose(true, TTransType.ttTablet);
			// A fresh tablet trigger shows pen movement; switching the combo to PEN_BUTTONS gives
			// button 1 up.
			check(true, TTransType.ttTablet, "Tablet: Pen Movement");
			((JComboBox<?>) get(in, "typeCombo")).setSelectedItem(com.selrimex.mt.jni.TTransTabletAction.ActionType.PEN_BUTTONS);
			check(true, TTransType.ttTablet, "Tablet: Pen Buttons button #1 up");
		});
	}

	@Test
	public void outgoingDelay() throws Exception
	{
		newTranslator();
		edt(() -> {
			// A MIDI outgoing action is chosen first so that the delay editor has an outgoing
			// action to apply to.
			choose(false, TTransType.ttMidi);
			// The delay editor lives in the outgoing section's info panel, not in the panel choose
			// returns.
			DelayActionPanel delay = side(false).getInfoPanel().ruleEditor;
			// The delay box is switched on before the milliseconds radio and the value; the engine
			// then holds type MILLISECONDS and a delay equal to VarOrNumber(250).
			click(delay, "Delay (execute outgoing action after a delay)");
			click(delay, "Delay in milliseconds:");
			type(get(delay, "millisCombo"), "250");
			TranslatorSelection s = TranslatorSelection.getInstance();
			TTransAction a = TranslatorJNI.getActionInstance(s.presetIndex, s.translatorIndex, false);
			assertEquals(TTransAction.DelayType.MILLISECONDS, a.getActionDelayType());
			assertEquals(new VarOrNumber(250).toString(), a.getActionDelay().toString());
			// Column 4 of the translator row reads "delay" once the outgoing action has one.
			assertEquals("delay", TranslatorTable.getInstance().getModel().getValueAt(s.translatorIndex, 4));
			// a blank value shows its error, a valid one hides it again
			javax.swing.JLabel error = get(delay, "errorLabel");
			type(get(delay, "millisCombo"), "");
			// The label is read without html tags and only while visible, so a hidden label
			// compares as empty and fails.
			assertEquals("enter a value for delay", error.isVisible() ? error.getText().replaceAll("<[^>]*>", "") : "");
			type(get(delay, "millisCombo"), "300");
			assertFalse(error.isVisible());
		});
	}
}
