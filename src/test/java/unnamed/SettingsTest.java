/*
 * Tests the settings window opened through the View menu action. Each test opens it at one page by
 * selecting that page's name in its list, acts through queued clicks and dialogs answered by
 * TestProgram, and then checks the values kept by SettingsManager or the engine's MIDI state. The
 * window loads its values when it is activated, so open waits out a late activation and click
 * presses several controls in one event. main and settings are set once in start and shared by all
 * tests.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.selrimex.mt.jni.MIDI;
import com.selrimex.mt.jni.TTransMidiAction;
import com.selrimex.mt.jni.TranslatorJNI;
import com.selrimex.mt.jni.VarOrNumber;
import com.selrimex.mt.swing.MidiTranslator;

import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The settings window (View > Settings...): its pages, options, color scheme, middle C, settings
 * file export/import, reset and alias removal; and the Errors tab.
 */
public class SettingsTest
{
	/**
	 * The main window from TestProgram.start, used as the source of the View action event.
	 */
	static MainWindow main;
	static SettingsManager settings;
	/**
	 * Exported and imported settings files are kept in this folder under HOME.
	 */
	static File dir = new File(System.getenv("HOME"), "settings-test");

	@BeforeClass
	public static void start() throws Exception
	{
		main = TestProgram.start();
		settings = SettingsManager.getInstance();
		// Made after TestProgram.start, which may delete the whole HOME folder first.
		dir.mkdirs();
	}

	/**
	 * Opens the settings from the View menu at that page.
	 */
	static SettingsWindow open(String page) throws Exception
	{
		// invokeLater returns at once, and the window is found afterwards by polling for it.
		SwingUtilities.invokeLater(() -> ViewActions.getAction(ViewAction.settingsWindow).actionPerformed(new ActionEvent(main, 0, "settings")));
		TestProgram.waitFor(() -> TestProgram.findWindow(SettingsWindow.class) != null, "the settings window");
		SettingsWindow w = TestProgram.findWindow(SettingsWindow.class);
		// Waiting for activation rather than just showing makes sure the values have been loaded.
		TestProgram.waitFor(() -> w.isActive(), "the settings window's activation (it loads the values)");
		// without a window manager the window may be activated again, which reloads the values
		Thread.sleep(1000);
		// This empty call returns only after the events queued during the sleep have run, so a
		// second activation cannot overwrite the page choice made next.
		TestProgram.onEdt(() -> null);
		// The first JList in the window is its page list; a page text missing from it selects
		// nothing.
		TestProgram.onEdt(() -> { TestProgram.find(w, JList.class, l -> true).setSelectedValue(page, true); return null; });
		return w;
	}

	/**
	 * Clicks the buttons or boxes of these texts in the window in one go, so that no activation
	 * reloads the values between them, without waiting (it may open a modal dialog).
	 */
	static void click(SettingsWindow w, String... texts)
	{
		// Queued without waiting, since a click may open a modal dialog that the caller answers
		// with TestProgram.answer or answerText.
		SwingUtilities.invokeLater(() -> { for (String text : texts) TestProgram.click(w, text); });
	}

	static void closedBy(SettingsWindow w, String... buttons) throws Exception
	{
		click(w, buttons);
		// The window counts as closed once it stops showing; waitFor fails after 60 s otherwise.
		TestProgram.waitFor(() -> !w.isShowing(), "the settings window to close");
	}

	@Test
	public void theSettingsShowTheirPages() throws Exception
	{
		// Each page is selected in turn and must show a label whose text, without html tags, is
		// the page's own name.
		SettingsWindow w = open("Start-Up");
		List<String> pages = new ArrayList<>();
		TestProgram.onEdt(() -> {
			JList<?> list = TestProgram.find(w, JList.class, l -> true);
			for (int i = 0; i < list.getModel().getSize(); i++) {
				String page = (String) list.getModel().getElementAt(i);
				pages.add(page);
				list.setSelectedIndex(i);
				// validate lays out the newly selected page so its label is showing before the
				// search.
				w.validate();
				assertTrue(page, TestProgram.find(w, JLabel.class, l -> l.isShowing() && page.equals(l.getText().replaceAll("<[^>]*>", ""))) != null);
			}
			return null;
		});
		// The page order is part of the check.
		assertEquals(Arrays.asList("Start-Up", "Appearance", "Options", "Confirm", "Virtual MIDI Ports", "Serial Ports", "Tablet", "Export/Import", "Reset"), pages);
		closedBy(w, "Cancel");
	}

	@Test
	public void anOptionIsAppliedWithOkAndDroppedWithCancel() throws Exception
	{
		// The stored value is read first so the test works whichever way the option starts: Cancel
		// must leave it unchanged and OK must flip it.
		boolean before = settings.getBoolSetting(PreferenceKeys.keyCurrentShowTooltips);
		for (String button : new String[] { "Cancel", "OK" }) {
			SettingsWindow w = open("Appearance");
			// the reopened window shows the stored values only once it is activated again, which
			// without a window manager may not happen: the box is set, not toggled
			SwingUtilities.invokeLater(() -> {
				JCheckBox box = TestProgram.find(w, JCheckBox.class, b -> b.isShowing() && b.getText().equals("Show tooltips"));
				if (box.isSelected() == before) box.doClick();
				TestProgram.click(w, button);
			});
			TestProgram.waitFor(() -> !w.isShowing(), "the settings window to close");
			// The first pass, with Cancel, expects before; the second, with OK, expects !before.
			assertEquals(button.equals("OK") ? !before : before, settings.getBoolSetting(PreferenceKeys.keyCurrentShowTooltips));
		}
		// After OK the shared tooltip manager is itself enabled or disabled to match the new
		// value.
		assertEquals(!before, TestProgram.onEdt(() -> ToolTipManager.sharedInstance().isEnabled()));
	}

	@Test
	public void theColorSchemeIsKeptForTheNextStart() throws Exception
	{
		SettingsWindow w = open("Appearance");
		// Both clicks go in one event; OK raises a restart question answered No, and the scheme is
		// still stored as 1.
		click(w, "High Contrast", "OK");
		assertTrue(TestProgram.answerText("No").contains("Changing the color scheme requires a restart"));
		TestProgram.waitFor(() -> !w.isShowing(), "the settings window to close");
		assertEquals(1, settings.getIntSetting(PreferenceKeys.keyCurrentColorScheme));
	}

	@Test
	public void middleCRenamesTheNotes() throws Exception
	{
		// A translator with an incoming NoteOn on note 60 is added to the first preset, which is
		// created first if the table is empty; before the change its text reads C4.
		int t = TestProgram.onEdt(() -> {
			if (PresetTable.getInstance().rowCount() == 0) PresetTable.getInstance().addNewPreset();
			int i = TranslatorJNI.addTranslator(0, 0, "Middle C");
			TTransMidiAction.createSimpleMIDIAction(null, 0, i, true, TTransMidiAction.SimpleType.NoteOn, new VarOrNumber(0), new VarOrNumber(60), new VarOrNumber(100), 0, 0, 0, null, null, null);
			PresetTable.getInstance().selectRange(0, 0);
			return i;
		});
		assertTrue(TranslatorJNI.getTranslator(0, t)[2].contains("note C4"));
		SettingsWindow w = open("Options");
		// The first showing combo on the Options page is the middle C choice; picking C3 and
		// pressing OK happen in one event.
		TestProgram.onEdt(() -> { TestProgram.pick(TestProgram.find(w, JComboBox.class, c -> c.isShowing()), "Middle C is: C3"); TestProgram.click(w, "OK"); return null; });
		TestProgram.waitFor(() -> !w.isShowing(), "the settings window to close");
		assertEquals(3, MIDI.getMidiNoteNameOctaveForMiddleC());
		// The table is polled because the renamed note shows up only after the setting is applied.
		TestProgram.waitFor(() -> String.valueOf(TranslatorTable.getInstance().getValueAt(t, 2)).contains("note C3"), "the note name C3 in the list");
	}

	@Test
	public void settingsAreExportedAndImported() throws Exception
	{
		File f = new File(dir, "exported.bmts");
		// An older export is deleted so that exists() below waits for this run's file.
		f.delete();
		SettingsWindow w = open("Export/Import");
		click(w, "Export...");
		TestProgram.chooseFile(f);
		TestProgram.waitFor(() -> f.exists(), "the exported file");
		assertTrue(new String(Files.readAllBytes(f.toPath())).contains("[Current]"));
		// the name typed without its extension names the same file: it is not overwritten unasked
		Files.write(f.toPath(), "kept".getBytes());
		click(w, "Export...");
		TestProgram.chooseFile(new File(dir, "exported"));
		TestProgram.answer("No");
		assertEquals("kept", new String(Files.readAllBytes(f.toPath())));
		closedBy(w, "Cancel");
		// Switched off before the import, so waiting for it to read true shows that the import
		// ran.
		settings.setBoolSetting(PreferenceKeys.keyCurrentShowSplashScreen, false);
		w = open("Export/Import");
		click(w, "Import...");
		TestProgram.chooseFile(f);
		TestProgram.waitFor(() -> settings.getBoolSetting(PreferenceKeys.keyCurrentShowSplashScreen), "the imported setting");
		// The import also records the file's absolute path as the last settings file.
		assertEquals(f.getAbsolutePath(), settings.getStringSetting(PreferenceKeys.keyLastImportExportSettingsFilename));
		closedBy(w, "Cancel");
	}

	@Test
	public void resetAllRestoresTheDefaults() throws Exception
	{
		// Two values are moved off their defaults so that the reset has something to restore:
		// splash back on, and middle C octave 4 both in settings and in the engine.
		settings.setBoolSetting(PreferenceKeys.keyCurrentShowSplashScreen, false);
		settings.setIntSetting(PreferenceKeys.keyCurrentOctaveForMiddleC, 5);
		SettingsWindow w = open("Reset");
		click(w, "Reset All");
		TestProgram.answer("Yes");
		TestProgram.waitFor(() -> !w.isShowing(), "the settings window to close");
		TestProgram.waitFor(() -> settings.getBoolSetting(PreferenceKeys.keyCurrentShowSplashScreen), "the default setting");
		assertEquals(4, settings.getIntSetting(PreferenceKeys.keyCurrentOctaveForMiddleC));
		assertEquals(4, MIDI.getMidiNoteNameOctaveForMiddleC());
	}

	@Test
	public void removeMidiAliasesRemovesThemAndSaysHowMany() throws Exception
	{
		TestProgram.onEdt(() -> {
			// The alias is obtained by name and bound to Loopback 2 so that midiAliasExists finds
			// it before the removal.
			MIDI.getAliasByName("My Keys", true, true).setDevice("Loopback 2");
			EditState.getInstance().setUnsavedChanges(false);
			return null;
		});
		assertTrue(MIDI.midiAliasExists("My Keys", true, false));
		SettingsWindow w = open("Reset");
		click(w, "Remove MIDI Aliases");
		TestProgram.answer("Yes");
		// The count message is read and then closed with OK; with one alias it reads "The one
		// existing alias".
		assertEquals("The one existing alias has been removed.", TestProgram.answerText("OK"));
		assertFalse(MIDI.midiAliasExists("My Keys", true, false));
		closedBy(w, "Cancel");
	}

	@Test
	public void anErrorShowsInTheErrorsTab() throws Exception
	{
		SettingsWindow w = open("Export/Import");
		click(w, "Import...");
		// Importing a missing file logs an error; the log window's content must then be showing
		// with that message.
		TestProgram.chooseFile(new File(dir, "missing.bmts"));
		TestProgram.waitFor(() -> MidiTranslator.hasLogText(), "an error");
		ErrorWindow errors = TestProgram.onEdt(MidiTranslator::getLogWindow);
		assertTrue(TestProgram.onEdt(() -> errors.getContentPanel().isShowing() && errors.textArea.getText().contains("file does not exist")));
		closedBy(w, "Cancel");
		// Clear empties the text area, which must then read back as an empty string.
		TestProgram.onEdt(() -> { TestProgram.click(errors.getContentPanel(), "Clear"); return null; });
		assertEquals("", TestProgram.onEdt(() -> errors.textArea.getText()));
	}
}
