/*
 * Tests the MIDI port features: project and preset default ports, typed alias lists, creating and
 * renaming aliases, routes dragged in the router, MIDI capture, virtual ports, rescan,
 * raw-to-simple conversion and the panic button. start() gives preset 0 a translator to edit and
 * builds preset 1, whose translator 0 sends Note On 60 at 100 to Loopback 1 when timer "send"
 * fires and whose translator 1 sets that timer. sendNote() runs translator 1, so any test can make
 * Loopback 1 carry a known note, which arrives again at the input Loopback 1. Tests share this
 * project and the port state they change, so several restore what they alter.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.selrimex.mt.jni.MIDI;
import com.selrimex.mt.jni.MTHighLevel;
import com.selrimex.mt.jni.TTransMidiAction;
import com.selrimex.mt.jni.TTransMidiAction.SimpleType;
import com.selrimex.mt.jni.TTransTimerAction;
import com.selrimex.mt.jni.TTransTimerAction.TTransTimerType;
import com.selrimex.mt.jni.TranslatorJNI;
import com.selrimex.mt.jni.VarOrNumber;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

import org.junit.BeforeClass;
import org.junit.Test;

public class MidiPortsTest
{
	static MainWindow main;

	@BeforeClass
	public static void start() throws Exception
	{
		main = TestProgram.start();
		TestProgram.onEdt(() -> {
			PresetTable.getInstance().addNewPreset();
			// Preset 0 gets translator 0, the one whose trigger the capture test edits.
			TranslatorTable.getInstance().addTranslator(0);
			// preset 1 sends Note On 60 to Loopback 1 when timer "send" fires; its translator 1 starts that timer
			PresetTable.getInstance().addNewPreset();
			// addTranslator's result is the index that the enable call uses.
			TranslatorJNI.setTranslatorEnabled(1, TranslatorJNI.addTranslator(1, 0, "Send"), true);
			TTransTimerAction.setTimerAction(1, 0, "send", TTransTimerType.tttTrigger, null, null, null);
			// Outgoing action (flag false) with values 0, 60 and 100; the log later shows these as
			// 90 3C 64.
			TTransMidiAction.createSimpleMIDIAction(null, 1, 0, false, SimpleType.NoteOn, new VarOrNumber(0), new VarOrNumber(60), new VarOrNumber(100), 0, 0, 0, null, null, null);
			// Binds translator 0's MIDI action in preset 1 to the output alias Loopback 1.
			MIDI.getAliasByName("Loopback 1", false, true).setActionAlias(true, 1, 0, 0);
			TranslatorJNI.setTranslatorEnabled(1, TranslatorJNI.addTranslator(1, 1, "Start"), true);
			TTransTimerAction.setTimerAction(1, 1, "send", TTransTimerType.tttSet, new VarOrNumber(0), new VarOrNumber(0), new VarOrNumber(1));
			// Returns the selection to preset 0, where the editing tests work.
			PresetTable.getInstance().selectPreset(0, 0, true);
			return null;
		});
	}

	/** Sends Note On 60 to Loopback 1 (its bytes arrive at the input Loopback 1), as the Timer editor's Start button starts the timer. */
	static void sendNote()
	{
		// Runs translator 1 of preset 1, the Start translator, which sets the timer that makes
		// translator 0 send the note.
		TTransTimerAction.executeTimer(1, 1, false, false);
	}


	static void midi(MidiAction a)
	{
		MidiActions.getAction(a).actionPerformed(new ActionEvent(main, 0, a.name()));
	}

	/** Presses the key on the component as if it had the focus. */
	static void key(JComponent c, int code)
	{
		// Uses the WHEN_FOCUSED binding but calls the action directly, so the component needs no
		// real focus; an unbound key makes a null and the call fails.
		Object name = c.getInputMap(JComponent.WHEN_FOCUSED).get(KeyStroke.getKeyStroke(code, 0));
		Action a = c.getActionMap().get(name);
		a.actionPerformed(new ActionEvent(c, 0, String.valueOf(name)));
	}

	/** The shown port list of that direction inside the panel of that type. */
	static MidiPortPanel ports(Class<? extends JComponent> panel, boolean input)
	{
		// First finds the showing panel of that class in the main window, then the port list
		// inside it whose model has that direction.
		JComponent p = TestProgram.find(main, panel, JComponent::isShowing);
		return TestProgram.find(p, MidiPortPanel.class, m -> m.table.model.input == input);
	}

	/** Selects the row of that port; false if it is not listed. */
	static boolean select(MidiPortPanel ports, String name)
	{
		AliasTable t = ports.table;
		// Scans the rows by alias name and selects the first match.
		for (int row = 0; row < t.getRowCount(); row++)
			if (t.getAliasAt(row).getAliasName().equals(name)) {
				t.getSelectionModel().setSelectionInterval(row, row);
				return true;
			}
		return false;
	}

	/** Selects the row of that port and checks it with Space. */
	static void checkPort(MidiPortPanel ports, String name)
	{
		// Asserted so a missing port fails with its name rather than pressing Space on some other
		// row.
		assertTrue("port " + name, select(ports, name));
		key(ports.table, KeyEvent.VK_SPACE);
	}

	@Test
	public void checkedPortsBecomeTheProjectDefaultPorts() throws Exception
	{
		TestProgram.onEdt(() -> { midi(MidiAction.projectDefaultPorts); return null; });
		TestProgram.waitFor(() -> main.getRightPanel().isShowing() && TestProgram.find(main, ProjectMidiPanel.class, JComponent::isShowing) != null, "the project MIDI ports");
		TestProgram.onEdt(() -> {
			checkPort(ports(ProjectMidiPanel.class, false), "Loopback 1");
			// Checking Loopback 1 in the output list makes it the project's output list, while the
			// input list stays empty.
			assertEquals("Loopback 1", MIDI.getProjectAliasesString(false));
			assertEquals("", MIDI.getProjectAliasesString(true));
			return null;
		});
	}

	@Test
	public void aQuotedLastPortTypedInTheAliasFieldIsApplied() throws Exception
	{
		TestProgram.onEdt(() -> { midi(MidiAction.projectDefaultPorts); return null; });
		TestProgram.waitFor(() -> main.getRightPanel().isShowing() && TestProgram.find(main, ProjectMidiPanel.class, JComponent::isShowing) != null, "the project MIDI ports");
		String before = MIDI.getProjectAliasesString(false);
		// The alias field is read by its field name.
		javax.swing.JTextField field = TestProgram.onEdt(() -> TestProgram.get(ports(ProjectMidiPanel.class, false), "aliasField"));
		// Types two ports, the last one quoted, and posts the action event that Enter would send.
		// The project list comes back with the quotes dropped and ", " between the names.
		TestProgram.onEdt(() -> { field.setText("Loopback 1, \"Loopback 2\""); field.postActionEvent(); return null; });
		TestProgram.waitFor(() -> MIDI.getProjectAliasesString(false).equals("Loopback 1, Loopback 2"), "both ports in the project");
		// Restores the list captured before, so later tests see the project ports unchanged.
		TestProgram.onEdt(() -> { field.setText(before); field.postActionEvent(); return null; });
		TestProgram.waitFor(() -> MIDI.getProjectAliasesString(false).equals(before), "the project ports as before");
	}

	@Test
	public void specificPortsBecomeThePresetDefaultPorts() throws Exception
	{
		TestProgram.onEdt(() -> { midi(MidiAction.presetDefaultPorts); return null; });
		TestProgram.waitFor(() -> TestProgram.find(main, DefaultPortsPanel.class, JComponent::isShowing) != null, "the preset MIDI ports");
		TestProgram.onEdt(() -> {
			MidiPortPanel in = ports(DefaultPortsPanel.class, true);
			// Preset 0 starts on the default ports; Specific turns on its own list, checking
			// Loopback 2 fills it, and Default turns it off again.
			assertFalse(MIDI.presetHasSpecificPorts(true, 0));
			in.specificPortsButton.doClick();
			checkPort(in, "Loopback 2");
			assertTrue(MIDI.presetHasSpecificPorts(true, 0));
			assertEquals("Loopback 2", MIDI.getPresetAliasesString(true, 0));
			in.defaultPortsButton.doClick();
			assertFalse(MIDI.presetHasSpecificPorts(true, 0));
			return null;
		});
	}

	/** Fills the next alias dialog: the name (if given) and the output device, then OK. */
	static void fillAliasDialog(String name, String device) throws Exception
	{
		// Waits because callers open the dialog with invokeLater.
		TestProgram.waitFor(() -> TestProgram.findWindow(MidiAliasDialog.class) != null, "the alias dialog");
		TestProgram.onEdt(() -> {
			AliasRow row = TestProgram.find(TestProgram.findWindow(MidiAliasDialog.class), AliasRow.class, r -> true);
			// A null name leaves the alias name unchanged, as the Edit step relies on for nothing
			// but the device when it passes one.
			if (name != null) MidiAliasDialog.setEditorText(row.nameCombo, name);
			for (int i = 0; i < row.outputCombo.getItemCount(); i++)
				if (row.outputCombo.getItemAt(i).toString().equals(device)) row.outputCombo.setSelectedIndex(i);
			return null;
		});
		TestProgram.answer("OK");
	}

	@Test
	public void aliasesAreCreatedRenamedAndBoundToAPort() throws Exception
	{
		// The action shows a dialog that is answered OK before the ports panel is opened.
		java.awt.EventQueue.invokeLater(() -> midi(MidiAction.editProjectAliases));
		TestProgram.answer("OK");
		TestProgram.onEdt(() -> { midi(MidiAction.projectDefaultPorts); return null; });
		TestProgram.waitFor(() -> TestProgram.find(main, ProjectMidiPanel.class, JComponent::isShowing) != null, "the project MIDI ports");
		MidiPortPanel out = TestProgram.onEdt(() -> ports(ProjectMidiPanel.class, false));
		// Posted so this thread can fill the alias dialog the button opens.
		java.awt.EventQueue.invokeLater(() -> TestProgram.findButton(out, "Create Alias").doClick());
		fillAliasDialog("Synth", "Loopback 3");
		TestProgram.waitFor(() -> select(out, "Synth"), "the new alias in the list");
		// The false flag looks the alias up among outputs, the direction it was created in.
		assertEquals("Loopback 3", MIDI.getAliasByName("Synth", false, true).getDevName());
		java.awt.EventQueue.invokeLater(() -> TestProgram.findButton(out, "Edit").doClick());
		fillAliasDialog("Lead Synth", "Loopback 4");
		// After the rename, only the new name exists and it carries the new device.
		TestProgram.waitFor(() -> MIDI.midiAliasExists("Lead Synth", false, true), "the renamed alias");
		assertFalse(MIDI.midiAliasExists("Synth", false, true));
		assertEquals("Loopback 4", MIDI.getAliasByName("Lead Synth", false, true).getDevName());
		// once the project uses it, the Delete key doesn't offer to delete it
		TestProgram.onEdt(() -> { checkPort(out, "Lead Synth"); return null; });
		// Posted, then the lookup on the event thread runs after it; no dialog found means Delete
		// did not ask to delete an alias the project uses.
		java.awt.EventQueue.invokeLater(() -> key(out.table, KeyEvent.VK_DELETE));
		assertNull("a confirm dialog", TestProgram.onEdt(() -> TestProgram.findWindow(javax.swing.JDialog.class)));
		TestProgram.onEdt(() -> { checkPort(out, "Lead Synth"); return null; });
	}

	/** The shown router once it has drawn its ports, else null. */
	static RouterPanel drawnRouter() throws Exception
	{
		RouterPanel router = TestProgram.find(main, RouterPanel.class, JComponent::isShowing);
		// The router counts as drawn once its output point list, read by field name, has entries.
		return router != null && !((java.util.List<?>) TestProgram.get(router, "outputPoints")).isEmpty() ? router : null;
	}

	static void mouse(RouterPanel panel, int id, java.awt.Point p)
	{
		// Only MOUSE_DRAGGED carries the button-1-down mask, since a drag needs the button held.
		// Each stored point is shifted by 16 pixels in x and y before dispatch.
		panel.dispatchEvent(new java.awt.event.MouseEvent(panel, id, System.currentTimeMillis(), id == java.awt.event.MouseEvent.MOUSE_DRAGGED ? java.awt.event.InputEvent.BUTTON1_DOWN_MASK : 0,
			p.x + 16, p.y + 16, 1, false, java.awt.event.MouseEvent.BUTTON1));
	}

	@Test
	public void aRouteDraggedFromAnInputToAnOutputForwardsItsMidi() throws Exception
	{
		// The Log window is opened first so the forwarded note can be read from it; its
		// information dialog is answered.
		java.awt.EventQueue.invokeLater(() -> ViewActions.setLogWindowVisible(true));
		TestProgram.answer("OK");
		TestProgram.onEdt(() -> { midi(MidiAction.midiRouter); return null; });
		// drawnRouter throws checked exceptions, so the wait's lambda rethrows them unchecked.
		TestProgram.waitFor(() -> { try { return drawnRouter() != null; } catch (Exception e) { throw new RuntimeException(e); } }, "the MIDI router drawn");
		RouterPanel router = TestProgram.onEdt(MidiPortsTest::drawnRouter);
		TestProgram.onEdt(() -> {
			// Alias lists and point lists are read by field name; an alias and its point share the
			// same index.
			java.util.List<MIDI.Alias> ins = TestProgram.get(router, "inputAliases"), outs = TestProgram.get(router, "outputAliases");
			java.util.List<java.awt.Point> inPoints = TestProgram.get(router, "inputPoints"), outPoints = TestProgram.get(router, "outputPoints");
			int in = 0, out = 0;
			while (!ins.get(in).getAliasName().equals("Loopback 1")) in++;
			while (!outs.get(out).getAliasName().equals("Loopback 2")) out++;
			// Press on the Loopback 1 input, drag to the Loopback 2 output and release; exactly
			// one route must result.
			mouse(router, java.awt.event.MouseEvent.MOUSE_PRESSED, inPoints.get(in));
			mouse(router, java.awt.event.MouseEvent.MOUSE_DRAGGED, outPoints.get(out));
			mouse(router, java.awt.event.MouseEvent.MOUSE_RELEASED, outPoints.get(out));
			java.util.List<MIDI.Route> routes = MIDI.getRouteList();
			assertEquals(1, routes.size());
			assertEquals("Loopback 1", routes.get(0).getInput().getAliasName());
			assertEquals("Loopback 2", routes.get(0).getOutput().getAliasName());
			return null;
		});
		// the log window may be a window of its own or docked in the main window
		javax.swing.JCheckBox midiOut = TestProgram.onEdt(() -> TestProgram.anywhere(javax.swing.JCheckBox.class, c -> c.getText().equals("MIDI OUT")));
		// Clicks only when unchecked, so MIDI OUT lines end up shown either way.
		TestProgram.onEdt(() -> { if (!midiOut.isSelected()) midiOut.doClick(); return null; });
		// The log's text is found as the only non-editable line-highlight text area anywhere.
		javax.swing.text.JTextComponent logText = TestProgram.onEdt(() -> TestProgram.anywhere(com.selrimex.mt.swing.lookAndFeel.LineHighlightTextArea.class, c -> !c.isEditable()));
		sendNote();
		// The note goes out on Loopback 1, comes back on its input, and the route forwards it to
		// Loopback 2. Note On 60 at 100 shows as 90 3C 64 (3C is 60, 64 is 100); [0-9:. ]* allows
		// a timestamp in between.
		TestProgram.waitFor(() -> logText.getText().matches("(?s).*MIDI OUT \\[Loopback 2\\]: [0-9:. ]*90 3C 64.*"), "the note forwarded to Loopback 2");
		TestProgram.onEdt(() -> {
			// Space on the router disables the selected route; Delete then asks for confirmation,
			// answered Yes from this thread.
			key(router, KeyEvent.VK_SPACE);
			assertTrue(((MIDI.Route) MIDI.getRouteList().get(0)).isDisabled());
			key(router, KeyEvent.VK_DELETE);
			return null;
		});
		TestProgram.answer("Yes");
		TestProgram.waitFor(() -> MIDI.getRouteList().isEmpty(), "the route deleted");
		// with only the project's ports listed, the engine adds a route between ports the project doesn't use (as a MIDI Router action does)
		javax.swing.JCheckBox onlyProject = TestProgram.onEdt(() -> TestProgram.find(main, javax.swing.JCheckBox.class, c -> c.getText().startsWith("Only display project")));
		// Turns on the filter that lists only the project's ports.
		TestProgram.onEdt(() -> { onlyProject.doClick(); return null; });
		// The route joins ports the project does not use, yet it must still appear in the router's
		// route list.
		MIDI.Route route = MIDI.createRoute(MIDI.getAliasByName("Loopback 1", true, true), MIDI.getAliasByName("Loopback 2", false, true));
		TestProgram.waitFor(() -> { try { return !((java.util.List<?>) TestProgram.get(router, "routes")).isEmpty(); } catch (Exception e) { throw new RuntimeException(e); } }, "the route in the router");
		// Moves the pointer to y 0 midway between the input and output columns, then turns the
		// filter off again.
		TestProgram.onEdt(() -> { mouse(router, java.awt.event.MouseEvent.MOUSE_MOVED, new java.awt.Point((TestProgram.<Integer>get(router, "inputX") + TestProgram.<Integer>get(router, "outputX")) / 2, 0)); onlyProject.doClick(); return null; });
		// Deleting the route keeps it from affecting later tests.
		route.delete();
	}

	/** Opens that editor section of translator t in preset 0, captures the note sent to Loopback 1 and picks it. */
	static void captureNote(int t, ViewAction section) throws Exception
	{
		TestProgram.onEdt(() -> {
			// Selects preset 0 and translator t, then opens the requested editor section.
			PresetTable.getInstance().selectPreset(0, 0, true);
			TranslatorTable.getInstance().selectRange(t, t);
			ViewActions.getAction(section).actionPerformed(new ActionEvent(main, 0, ""));
			return null;
		});
		// Incoming and outgoing editors each have a capture panel; isStateChoice tells them apart
		// and must be true for the incoming one.
		boolean incoming = section == ViewAction.viewIncoming;
		TestProgram.waitFor(() -> TestProgram.find(main, MidiCapturePanel.class, p -> p.isShowing() && p.isStateChoice() == incoming) != null, "the MIDI editor");
		javax.swing.JList<?> list = TestProgram.onEdt(() -> {
			MidiCapturePanel panel = TestProgram.find(main, MidiCapturePanel.class, p -> p.isShowing() && p.isStateChoice() == incoming);
			// Capture is turned on before sendNote, so the note lands in the list; the first
			// captured entry is then picked.
			TestProgram.find(panel, javax.swing.JCheckBox.class, c -> c.getText().equals("Capture MIDI")).doClick();
			return TestProgram.find(panel, javax.swing.JList.class, l -> true);
		});
		sendNote();
		TestProgram.waitFor(() -> list.getModel().getSize() > 0, "the captured note");
		TestProgram.onEdt(() -> { list.setSelectedIndex(0); return null; });
	}

	@Test
	public void capturedMidiBecomesTheTriggerOrTheOutgoingMessage() throws Exception
	{
		captureNote(0, ViewAction.viewIncoming);
		// Reads translator 0's trigger (flag true); capture must have made it Note On 60.
		TTransMidiAction trigger = new TTransMidiAction(0, 0, true);
		assertEquals(SimpleType.NoteOn, trigger.getSimpleType());
		assertEquals("60", trigger.getSimpleValue1().getStringRep());
		TestProgram.onEdt(() -> {
			TranslatorTable.getInstance().addTranslator(1);
			// Translator 1 starts with a Control Change, so reading Note On 60 later shows that
			// capture replaced it.
			TTransMidiAction.createSimpleMIDIAction(null, 0, 1, false, SimpleType.ControlChange, new VarOrNumber(0), new VarOrNumber(1), new VarOrNumber(0), 0, 0, 0, null, null, null);
			return null;
		});
		captureNote(1, ViewAction.viewOutgoing);
		TTransMidiAction out = new TTransMidiAction(0, 1, false);
		assertEquals(SimpleType.NoteOn, out.getSimpleType());
		assertEquals("60", out.getSimpleValue1().getStringRep());
	}

	@Test
	public void virtualPortsAreSetInTheSettings() throws Exception
	{
		// Posted because the action opens the settings window; the wait finds its Virtual MIDI
		// Ports page.
		java.awt.EventQueue.invokeLater(() -> midi(MidiAction.virtualMidiPorts));
		TestProgram.waitFor(() -> TestProgram.activeSettings() != null && TestProgram.find(TestProgram.activeSettings(), VirtualMidiPanel.class, JComponent::isShowing) != null, "the Virtual MIDI Ports page");
		TestProgram.onEdt(() -> {
			VirtualMidiPanel page = TestProgram.find(TestProgram.findWindow(SettingsWindow.class), VirtualMidiPanel.class, JComponent::isShowing);
			// Choosing index 2 sets two virtual ports, as the wait for a count of 2 checks.
			TestProgram.find(page, javax.swing.JComboBox.class, c -> true).setSelectedIndex(2);
			return null;
		});
		TestProgram.answer("OK");
		TestProgram.waitFor(() -> MIDI.getVirtualMidiPortCount() == 2, "two virtual ports");
		// The second port appears as the base name plus " 2" in the device list.
		assertTrue(java.util.Arrays.asList(MIDI.getMidiDevices(true)).contains(MIDI.getVirtualBasePortName(false) + " 2"));
	}

	@Test
	public void rescanDropsPortsThatAreGone() throws Exception
	{
		String port = MIDI.getVirtualBasePortName(false) + " 3";
		// The count is set directly; the third port must first show among the output aliases.
		MIDI.setVirtualMidiPortCount(3);
		TestProgram.waitFor(() -> MidiNames.getOutputAliases().stream().anyMatch(a -> ((MIDI.Alias) a).getAliasName().equals(port)), "the third virtual port");
		MIDI.setVirtualMidiPortCount(2);
		// After lowering the count to 2, a forced reload must drop the port that is gone.
		TestProgram.onEdt(() -> { midi(MidiAction.forceReloadMidi); return null; });
		TestProgram.waitFor(() -> MidiNames.getOutputAliases().stream().noneMatch(a -> ((MIDI.Alias) a).getAliasName().equals(port)), "the gone port dropped");
	}

	@Test
	public void rawMidiIsConvertedToSimpleMidi() throws Exception
	{
		// Outgoing raw bytes B0 07 64 on preset 0's translator 0; converted, they become a Control
		// Change whose first value is 7 (hex 07).
		TestProgram.onEdt(() -> { TTransMidiAction.createRawMIDIAction(0, 0, false, "B0 07 64"); return null; });
		java.awt.EventQueue.invokeLater(() -> midi(MidiAction.convertToSimpleMIDI));
		// The conversion shows a dialog, answered OK before the action is read back.
		TestProgram.answer("OK");
		TTransMidiAction action = new TTransMidiAction(0, 0, false);
		assertEquals(SimpleType.ControlChange, action.getSimpleType());
		assertEquals("7", action.getSimpleValue1().getStringRep());
	}

	@Test
	public void thePanicButtonStopsAndRestartsTheEngine() throws Exception
	{
		TestProgram.onEdt(() -> {
			MainToolBar bar = MainToolBar.getInstance();
			assertTrue(MTHighLevel.isEngineEnabled());
			// The first click stops the engine and shows the go icon; the second restarts it and
			// shows the stop icon, leaving the engine on for later tests.
			bar.panicButton.doClick();
			assertFalse(MTHighLevel.isEngineEnabled());
			assertEquals(ToolbarIcons.goIcon, bar.panicButton.getIcon());
			bar.panicButton.doClick();
			assertTrue(MTHighLevel.isEngineEnabled());
			assertEquals(ToolbarIcons.stopIcon, bar.panicButton.getIcon());
			return null;
		});
	}
}
