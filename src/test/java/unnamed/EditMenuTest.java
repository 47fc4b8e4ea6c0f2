/*
 * Drives the main window the way a user does, through tool bar buttons, Edit menu items, list
 * popups and key presses, and checks each edit job twice: in the engine through the PresetJNI and
 * TranslatorJNI calls, and in the preset and translator lists. The window and both tables are held
 * in static fields set once for the class. Jobs that open a modal dialog run through later,
 * leaving the test thread free to answer it; the other helpers run on the Swing thread and wait.
 * Before a job, saved clears the changed mark so that assertChanged afterwards shows that this job
 * set it.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.selrimex.mt.jni.PresetJNI;
import com.selrimex.mt.jni.TranslatorJNI;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The edit jobs on presets and translators, run from the Edit menu, the list popups, the tool bar
 * and the list keys. Each test makes its own presets at the end of the list.
 */
public class EditMenuTest
{
	/**
	 * Set once in start and shared by every test, so presets made by one test stay in the lists
	 * for the next; tests therefore find their presets by name, not by a fixed row.
	 */
	static MainWindow main;
	static PresetTable presets;
	static TranslatorTable translators;

	@BeforeClass
	public static void start() throws Exception
	{
		main = TestProgram.start();
		presets = PresetTable.getInstance();
		translators = TranslatorTable.getInstance();
	}

	// ---- the ways in

	interface Step { void run() throws Exception; }

	/** Runs the step on the Swing thread without waiting, for steps that open a modal dialog. */
	static void later(Step step)
	{
		// A checked exception is rethrown unchecked on the Swing thread; it does not fail the test
		// directly, which meanwhile goes on to answer the dialog.
		SwingUtilities.invokeLater(() -> { try { step.run(); } catch (Exception e) { throw new RuntimeException(e); } });
	}

	/**
	 * Calls the task directly when already on the Swing thread, as happens when toolbar, editMenu
	 * or popup run inside a later step; from the test thread it goes through TestProgram.onEdt.
	 */
	static <T> T edt(java.util.concurrent.Callable<T> c) throws Exception
	{
		return SwingUtilities.isEventDispatchThread() ? c.call() : TestProgram.onEdt(c);
	}

	static void toolbar(TreeAction a) throws Exception
	{
		edt(() -> {
			// Finds the button by its Action, the same object EditMenuActions.getAction returns,
			// not by its label; throws AssertionError when no button carries it.
			for (Component c : MainToolBar.getInstance().getComponents())
				if (c instanceof AbstractButton && ((AbstractButton) c).getAction() == EditMenuActions.getAction(a)) {
					((AbstractButton) c).doClick();
					return null;
				}
			throw new AssertionError("no tool bar button for " + a);
		});
	}

	static void editMenu(String item) throws Exception
	{
		// Menu 1 of the menu bar is used as the Edit menu; the item must match its text exactly.
		edt(() -> { click(main.getJMenuBar().getMenu(1).getPopupMenu(), item); return null; });
	}

	/** Right-clicks the row (0 when none), then clicks the item of the popup that opens. */
	static void popup(AddRowTable table, String item) throws Exception
	{
		edt(() -> {
			// getLeadRowIndex gives -1 when there is no lead row, and Math.max turns that into row
			// 0.
			int row = Math.max(0, table.getLeadRowIndex());
			Rectangle r = table.getCellRect(row, 1, true);
			// A right-button press 5 pixels inside the name cell, flagged as a popup trigger; the
			// assertion below checks that it opened the list's popup.
			table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), MouseEvent.BUTTON3_DOWN_MASK, r.x + 5, r.y + 5, 1, true, MouseEvent.BUTTON3));
			// The preset list opens the project popup, the translator list the edit popup.
			JPopupMenu menu = table == presets ? MainMenuBar.getInstance().getProjectPopup() : MainMenuBar.getInstance().getEditPopup();
			assertTrue(menu.isShowing());
			click(menu, item);
			// Hidden after the click, so the popup is not left open for the next step.
			menu.setVisible(false);
			return null;
		});
	}

	static void click(JPopupMenu menu, String item)
	{
		// Only the first item whose text equals the given one is clicked.
		for (Component c : menu.getComponents())
			if (c instanceof JMenuItem && item.equals(((JMenuItem) c).getText())) {
				((JMenuItem) c).doClick();
				return;
			}
		throw new AssertionError("no menu item " + item);
	}

	/** Presses the key on the list, as the user does with the list focused. */
	static void key(AddRowTable table, int code, int modifiers) throws Exception
	{
		TestProgram.onEdt(() -> {
			// Only KEY_PRESSED is sent, with no character, which covers the keys used here: F2,
			// Alt+Up and Alt+End.
			table.dispatchEvent(new KeyEvent(table, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), modifiers, code, KeyEvent.CHAR_UNDEFINED));
			return null;
		});
	}

	/** Clicks the name of the first row, then extends the selection to the last one. */
	static void select(AddRowTable table, int first, int last) throws Exception
	{
		TestProgram.onEdt(() -> {
			Rectangle r = table.getCellRect(first, 1, true);
			// A full left click on the first row gives the list the selection a user's click
			// would; the interval is then widened directly, e.g. select(translators, 0, 1) selects
			// rows 0 and 1.
			for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED })
				table.dispatchEvent(new MouseEvent(table, id, System.currentTimeMillis(), MouseEvent.BUTTON1_DOWN_MASK, r.x + 5, r.y + 5, 1, false, MouseEvent.BUTTON1));
			table.getSelectionModel().setSelectionInterval(first, last);
			return null;
		});
		// Waits until EditState shows this list's panel as current (PRESET for the preset list,
		// TRIGGER for the translator list), so the next job acts on this list.
		TestProgram.waitFor(() -> EditState.getInstance().currentPanel == (table == presets ? PanelKind.PRESET : PanelKind.TRIGGER), "the list's edit panel");
	}

	static void selectPreset(String name) throws Exception
	{
		// The row comes from the engine's index for that name, since presets from earlier tests
		// shift the rows.
		int p = PresetJNI.getPresetIndex(name);
		select(presets, p, p);
	}

	static void name(AddRowTable table, String name) throws Exception
	{
		// Waits for the name editor that New, Rename and F2 open; stopCellEditing then commits the
		// text as Enter would.
		TestProgram.waitFor(table::isEditing, "the name editor");
		TestProgram.onEdt(() -> {
			((JTextField) table.getEditorComponent()).setText(name);
			table.getCellEditor().stopCellEditing();
			return null;
		});
	}

	/** Adds a preset and its translators with the New buttons, naming each in its list. */
	static int newPreset(String name, String... translatorNames) throws Exception
	{
		// Each New press is followed by naming its row before the next press; the index is looked
		// up by name only after all translators are added.
		toolbar(TreeAction.newPreset);
		name(presets, name);
		for (String t : translatorNames) {
			toolbar(TreeAction.newTranslator);
			name(translators, t);
		}
		return PresetJNI.getPresetIndex(name);
	}

	// ---- the results

	static void saved() throws Exception
	{
		// Clears the changed flag, then waits for the title to drop its " *" suffix.
		TestProgram.onEdt(() -> { EditState.getInstance().setUnsavedChanges(false); return null; });
		TestProgram.waitFor(() -> !main.getTitle().endsWith(" *"), "a clean title");
	}

	static void assertChanged() throws Exception
	{
		// Needs both the flag and the title mark, so a job that sets only one of them fails here.
		TestProgram.waitFor(() -> EditState.getInstance().hasUnsavedChanges && main.getTitle().endsWith(" *"), "the changed mark");
	}

	/** Names of the preset's translators in the engine, then checks the list shows the same. */
	static List<String> translatorNames(int p) throws Exception
	{
		return TestProgram.onEdt(() -> {
			List<String> engine = new ArrayList<>();
			for (int i = 0; i < TranslatorJNI.getTranslatorCount(p); i++) engine.add(TranslatorJNI.getTranslatorName(p, i));
			// The shown rows are compared only when the translator list is showing preset p; names
			// pass through stripIndexPrefix before comparing.
			if (translators.presetIndex == p) {
				List<String> shown = new ArrayList<>();
				for (int i = 0; i < translators.rowCount(); i++) shown.add(AddRowTable.stripIndexPrefix(translators.getTranslatorName(i)));
				assertEquals(engine, shown);
			}
			return engine;
		});
	}

	static List<String> presetNames() throws Exception
	{
		return TestProgram.onEdt(() -> {
			List<String> engine = new ArrayList<>();
			List<String> shown = new ArrayList<>();
			for (int i = 0; i < PresetJNI.getPresetCount(); i++) {
				engine.add(PresetJNI.getPresetName(i));
				shown.add(AddRowTable.stripIndexPrefix(presets.presetNameAt(i)));
			}
			// Names must match in order, and the row count must equal the engine's preset count,
			// so the list holds no extra rows.
			assertEquals(engine, shown);
			assertEquals(engine.size(), presets.rowCount());
			return engine;
		});
	}

	// ---- the jobs

	@Test
	public void deleteAsksFirst() throws Exception
	{
		int p = newPreset("Del", "d0", "d1", "d2");
		select(translators, 0, 1);
		saved();
		// "No" leaves all three translators; the second attempt, from the Edit menu, answers "Yes"
		// and removes the two selected rows 0 and 1, leaving d2.
		later(() -> popup(translators, "Delete"));
		TestProgram.answer("No");
		assertEquals(Arrays.asList("d0", "d1", "d2"), translatorNames(p));
		later(() -> editMenu("Delete"));
		TestProgram.answer("Yes");
		// Waits because the deletion follows the answered dialog, not the click.
		TestProgram.waitFor(() -> TranslatorJNI.getTranslatorCount(p) == 1, "the deleted translators");
		assertEquals(Arrays.asList("d2"), translatorNames(p));
		assertChanged();

		selectPreset("Del");
		saved();
		later(() -> toolbar(TreeAction.delete));
		TestProgram.answer("Yes");
		TestProgram.waitFor(() -> PresetJNI.getPresetIndex("Del") < 0, "the deleted preset");
		assertFalse(presetNames().contains("Del"));
		assertChanged();
	}

	@Test
	public void duplicateInsertsCopiesAfterTheSelection() throws Exception
	{
		int p = newPreset("Dup", "u0", "u1");
		select(translators, 0, 0);
		saved();
		// Duplicating row 0 of [u0, u1] inserts its copy right after it, giving [u0, u0, u1], and
		// selects the copy at row 1.
		toolbar(TreeAction.duplicate);
		assertEquals(Arrays.asList("u0", "u0", "u1"), translatorNames(p));
		assertEquals(1, translators.getSelectedRow());
		assertChanged();

		selectPreset("Dup");
		saved();
		popup(presets, "Duplicate");
		// The copy goes right after the preset; Dup was the last preset made, so its copy becomes
		// the last row: count equals Dup's index plus 2.
		assertEquals(presetNames().size(), PresetJNI.getPresetIndex("Dup") + 2);
		assertEquals(Arrays.asList("u0", "u0", "u1"), translatorNames(p + 1));
		assertEquals(p + 1, presets.getSelectedRow());
		assertChanged();
	}

	@Test
	public void cutCopyAndPasteWithinAndBetweenPresets() throws Exception
	{
		int p = newPreset("Clip1", "c0", "c1");
		int q = newPreset("Clip2", "k0");
		// copy a translator of one preset into the other, after the selected translator
		selectPreset("Clip1");
		select(translators, 1, 1);
		popup(translators, "Copy");
		// The clipboard holds the translator's exported text lines joined with newlines.
		assertEquals(String.join("\n", TranslatorJNI.exportAsText(p, 1)),
				Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
		selectPreset("Clip2");
		select(translators, 0, 0);
		saved();
		// Pasted after the selected k0, so Clip2 becomes [k0, c1].
		popup(translators, "Paste");
		assertEquals(Arrays.asList("k0", "c1"), translatorNames(q));
		assertChanged();
		// cut asks nothing and pastes back at the end of the shown preset from the preset list
		selectPreset("Clip1");
		select(translators, 0, 0);
		editMenu("Cut");
		assertEquals(Arrays.asList("c1"), translatorNames(p));
		selectPreset("Clip2");
		editMenu("Paste");
		assertEquals(Arrays.asList("k0", "c1", "c0"), translatorNames(q));
		// presets: cut one, paste it back after the selected preset
		selectPreset("Clip1");
		toolbar(TreeAction.cut);
		assertFalse(presetNames().contains("Clip1"));
		selectPreset("Clip2");
		toolbar(TreeAction.paste);
		// The cut preset comes back right after the selected Clip2, still holding only c1, since
		// c0 was cut from it above; presetNames is called at the end only for its list checks.
		assertEquals(PresetJNI.getPresetIndex("Clip2") + 1, PresetJNI.getPresetIndex("Clip1"));
		assertEquals(Arrays.asList("c1"), translatorNames(PresetJNI.getPresetIndex("Clip1")));
		presetNames();
	}

	@Test
	public void renameEditsTheNameInTheList() throws Exception
	{
		int p = newPreset("Ren", "r0");
		select(translators, 0, 0);
		saved();
		// F2 with no modifier opens the name editor on the selected translator.
		key(translators, KeyEvent.VK_F2, 0);
		name(translators, "renamed");
		assertEquals(Arrays.asList("renamed"), translatorNames(p));
		assertChanged();

		selectPreset("Ren");
		saved();
		editMenu("Rename");
		name(presets, "RenP");
		// Renaming keeps the preset at the same index p.
		assertEquals("RenP", PresetJNI.getPresetName(p));
		assertTrue(presetNames().contains("RenP"));
		assertChanged();
	}

	@Test
	public void activateAndDeactivate() throws Exception
	{
		int p = newPreset("Act", "a0", "a1");
		select(translators, 0, 1);
		saved();
		editMenu("Deactivate");
		assertFalse(TranslatorJNI.isTranslatorEnabled(p, 0) || TranslatorJNI.isTranslatorEnabled(p, 1));
		// Column 0 of a list shows the enabled state as a Boolean.
		assertEquals(Boolean.FALSE, translators.getValueAt(1, 0));
		assertChanged();
		// The popup acts on the same two rows, still selected after Deactivate.
		popup(translators, "Activate");
		assertTrue(TranslatorJNI.isTranslatorEnabled(p, 0) && TranslatorJNI.isTranslatorEnabled(p, 1));

		selectPreset("Act");
		saved();
		popup(presets, "Deactivate");
		assertFalse(PresetJNI.isPresetActive(p));
		assertEquals(Boolean.FALSE, presets.getValueAt(p, 0));
		assertChanged();
		editMenu("Activate");
		assertTrue(PresetJNI.isPresetActive(p));
	}

	@Test
	public void moveUpDownTopAndBottom() throws Exception
	{
		int p = newPreset("Mov", "m0", "m1", "m2", "m3");
		select(translators, 2, 2);
		saved();
		// Alt+Up moves m2 from row 2 to row 1, and the selection follows it to row 1.
		key(translators, KeyEvent.VK_UP, KeyEvent.ALT_DOWN_MASK);
		assertEquals(Arrays.asList("m0", "m2", "m1", "m3"), translatorNames(p));
		assertEquals(1, translators.getSelectedRow());
		assertChanged();
		// The selected m2 moves to the end: [m0, m1, m3, m2]; then rows 0 and 1 move down
		// together, which lifts m3 above them: [m3, m0, m1, m2].
		editMenu("Move to Bottom");
		assertEquals(Arrays.asList("m0", "m1", "m3", "m2"), translatorNames(p));
		select(translators, 0, 1);
		popup(translators, "Move Down");
		assertEquals(Arrays.asList("m3", "m0", "m1", "m2"), translatorNames(p));

		selectPreset("Mov");
		saved();
		// The moved preset becomes row 0, stays selected, and the translator list follows it to
		// preset index 0.
		popup(presets, "Move to Top");
		assertEquals("Mov", presetNames().get(0));
		assertEquals(0, presets.getSelectedRow());
		assertEquals(0, translators.presetIndex);
		assertChanged();
		// Alt+End moves the selected preset to the last row.
		key(presets, KeyEvent.VK_END, KeyEvent.ALT_DOWN_MASK);
		List<String> names = presetNames();
		assertEquals("Mov", names.get(names.size() - 1));
	}

	@Test
	public void exportAsTextWritesTheSelection() throws Exception
	{
		int p = newPreset("Exp", "e0", "e1");
		selectPreset("Exp");
		later(() -> editMenu("Export As Text..."));
		// The file is picked in the file chooser under $HOME; the test waits for it to appear,
		// then compares it line by line with the engine's export.
		File f = new File(System.getenv("HOME"), "preset.txt");
		TestProgram.chooseFile(f);
		TestProgram.waitFor(f::exists, "the preset's text file");
		assertEquals(Arrays.asList(PresetJNI.exportAsText(p)), Files.readAllLines(f.toPath()));

		select(translators, 0, 1);
		later(() -> popup(translators, "Export As Text..."));
		File g = new File(System.getenv("HOME"), "translators.txt");
		TestProgram.chooseFile(g);
		TestProgram.waitFor(g::exists, "the translators' text file");
		// For two selected translators the file holds both exports one after the other, in row
		// order.
		List<String> lines = new ArrayList<>(Arrays.asList(TranslatorJNI.exportAsText(p, 0)));
		lines.addAll(Arrays.asList(TranslatorJNI.exportAsText(p, 1)));
		assertEquals(lines, Files.readAllLines(g.toPath()));
	}
}
