/*
 * Drives the running program's Edit menu, View actions, lists and property panels, then checks the
 * results both in the Swing components and through the engine's JNI calls. One main window is
 * started for the whole class, and before each test the project is closed with its unsaved flag
 * cleared. Each test then waits until the lists show one preset and no translators. Actions that
 * open a name editor or a dialog are posted with invokeLater, and the test thread polls for what
 * they open. Blocks given to TestProgram.onEdt hand their return value back to the test thread,
 * which the assertions use.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.selrimex.mt.jni.PresetJNI;
import com.selrimex.mt.jni.ProjectJNI;
import com.selrimex.mt.jni.TranslatorJNI;
import com.selrimex.mt.swing.TranslatorSelection;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Editing presets, translators and project properties through the lists, the Edit menu and the
 * properties sidebar, and their way through the project file.
 */
public class PresetTranslatorTest
{
	/**
	 * Shared by every test and set once in start; it is the source of each ActionEvent the helpers
	 * build.
	 */
	static MainWindow main;

	@BeforeClass
	public static void start() throws Exception
	{
		main = TestProgram.start();
	}

	/**
	 * Each test starts from an empty untitled project: one preset "New Preset", no translators.
	 */
	@Before
	public void emptyProject() throws Exception
	{
		TestProgram.onEdt(() -> {
			// The flag is cleared before closing so the close has no unsaved changes to ask about.
			EditState.getInstance().setUnsavedChanges(false);
			AppController.closeProject();
			return null;
		});
		Thread.sleep(300); // the engine's "project closed" event reloads the lists
		// Both counts are checked, so a test cannot begin while the engine's reload of the lists
		// is still under way.
		TestProgram.waitFor(() -> PresetTable.getInstance().rowCount() == 1 && TranslatorTable.getInstance().rowCount() == 0, "an empty project");
	}

	/**
	 * Calls the Edit menu action directly, with the enum name as the command. Every caller runs it
	 * on the event thread, through invokeLater or onEdt.
	 */
	static void edit(TreeAction a)
	{
		EditMenuActions.getAction(a).actionPerformed(new ActionEvent(main, 0, a.name()));
	}

	/**
	 * Same as edit, for the View actions.
	 */
	static void view(ViewAction a)
	{
		ViewActions.getAction(a).actionPerformed(new ActionEvent(main, 0, a.name()));
	}

	/**
	 * Types the name into the open name editor of that list and presses Enter.
	 */
	static void typeName(AddRowTable table, String name) throws Exception
	{
		// The action opens the editor after it is posted, so the test waits for both the editing
		// state and the component before touching them.
		TestProgram.waitFor(() -> table.isEditing() && table.getEditorComponent() != null, "the name editor");
		TestProgram.onEdt(() -> {
			((JTextComponent) table.getEditorComponent()).setText(name);
			// stopCellEditing reports whether the editor took the value; it is passed back through
			// onEdt, but typeName does not check it.
			return table.getCellEditor().stopCellEditing();
		});
	}

	/**
	 * In the preset list, Edit > New Preset, and the name typed into its editor.
	 */
	static void addPreset(String name) throws Exception
	{
		// The Edit menu's New Preset is run with the preset list focused, so the focus is moved
		// there before the action is posted.
		focus(PresetTable.getInstance());
		SwingUtilities.invokeLater(() -> edit(TreeAction.newPreset));
		typeName(PresetTable.getInstance(), name);
	}

	static void addTranslator(String name) throws Exception
	{
		// The focus is not moved here. The new translator goes to the selected preset, which is
		// preset 0 in selectingAPresetShowsItsTranslatorsAndProperties.
		SwingUtilities.invokeLater(() -> edit(TreeAction.newTranslator));
		typeName(TranslatorTable.getInstance(), name);
	}

	/**
	 * Puts the focus into that list, as a click into it does.
	 */
	static void focus(AddRowTable table) throws Exception
	{
		// requestFocus gives the focus later, so the wait below is needed before an Edit action
		// can rely on it.
		TestProgram.onEdt(() -> { table.requestFocus(); return null; });
		TestProgram.waitFor(table::isFocusOwner, "the focus in the list");
	}

	/**
	 * Edit > Rename on the selected row of the focused list, the name typed and Enter.
	 */
	static void rename(AddRowTable table, String name) throws Exception
	{
		// Everything runs in one block, so the rename action must have opened its editor by the
		// time it returns. If the rename would bring up a dialog, this block would be held up by
		// it, so aDuplicateNameIsRefusedAndAnUnchangedNameChangesNothing posts its rename instead.
		TestProgram.onEdt(() -> {
			edit(TreeAction.rename);
			((JTextComponent) table.getEditorComponent()).setText(name);
			return table.getCellEditor().stopCellEditing();
		});
	}

	static void select(AddRowTable table, int row) throws Exception
	{
		// A single row is selected; the translator list and the preset properties follow this
		// selection.
		TestProgram.onEdt(() -> { table.setRowSelectionInterval(row, row); return null; });
	}

	@Test
	public void newPresetIsNamedInTheList() throws Exception
	{
		addPreset("Drums");
		TestProgram.onEdt(() -> {
			// The untitled project's own preset stays at index 0, so the new one is index 1 of 2.
			assertEquals(2, PresetJNI.getPresetCount());
			assertEquals("Drums", PresetJNI.getPresetName(1));
			// The list text carries an index prefix, such as "[1] Drums", so only its end is
			// compared.
			assertTrue(PresetTable.getInstance().presetNameAt(1).endsWith("Drums"));
			assertTrue(EditState.getInstance().hasUnsavedChanges);
			return null;
		});
	}

	@Test
	public void selectingAPresetShowsItsTranslatorsAndProperties() throws Exception
	{
		// "First" is added while preset 0 is still the only preset, so preset 0 owns it.
		addTranslator("First");
		addPreset("Second");
		// The preset properties are brought into view so that their name field can be read as the
		// selection changes.
		TestProgram.onEdt(() -> { view(ViewAction.viewPresetProperties); return null; });
		select(PresetTable.getInstance(), 0);
		// Row 0 must show "First" in the translator list and "New Preset" in the properties.
		TestProgram.waitFor(() -> TranslatorTable.getInstance().getTranslatorName(0).endsWith("First") && presetName().getText().equals("New Preset"), "preset 1");
		select(PresetTable.getInstance(), 1);
		// Row 1 has no translators, and TranslatorSelection must follow it to preset index 1.
		TestProgram.waitFor(() -> TranslatorTable.getInstance().rowCount() == 0 && presetName().getText().equals("Second")
				&& TranslatorSelection.getInstance().presetIndex == 1, "preset 2");
	}

	@Test
	public void theEditMenuRenamesAndActivatesPresets() throws Exception
	{
		PresetTable presets = PresetTable.getInstance();
		// Rename works on the selected row of the focused list, so both the selection and the
		// focus are set first.
		select(presets, 0);
		focus(presets);
		rename(presets, "Keys");
		TestProgram.onEdt(() -> {
			assertEquals("Keys", PresetJNI.getPresetName(0));
			edit(TreeAction.deactivate);
			assertFalse(PresetJNI.isPresetActive(0));
			// Column 0 of the list holds the active flag as a Boolean, and it must change along
			// with the engine.
			assertEquals(Boolean.FALSE, presets.getValueAt(0, 0));
			edit(TreeAction.activate);
			assertTrue(PresetJNI.isPresetActive(0));
			assertEquals(Boolean.TRUE, presets.getValueAt(0, 0));
			return null;
		});
	}

	@Test
	public void aDuplicateNameIsRefusedAndAnUnchangedNameChangesNothing() throws Exception
	{
		PresetTable presets = PresetTable.getInstance();
		addPreset("Drum Kit");
		select(presets, 0);
		focus(presets);
		// A clash with another preset's name brings up a dialog, so the rename is posted rather
		// than run through onEdt.
		SwingUtilities.invokeLater(() -> {
			edit(TreeAction.rename);
			((JTextComponent) presets.getEditorComponent()).setText("Drum Kit");
			presets.getCellEditor().stopCellEditing();
		});
		// answerText presses Cancel in the dialog and returns the dialog's text.
		assertTrue(TestProgram.answerText("Cancel").contains("must be unique"));
		// After the refusal, preset 0 keeps the name it had.
		assertEquals("New Preset", TestProgram.onEdt(() -> PresetJNI.getPresetName(0)));
		focus(presets); // back from the dialog before the translator's name editor opens
		addTranslator("Pedal");
		focus(TranslatorTable.getInstance());
		// The flag is cleared first, so the assertion below can see whether the rename sets it
		// again.
		TestProgram.onEdt(() -> { EditState.getInstance().setUnsavedChanges(false); return null; });
		// Renaming "Pedal" to "Pedal" must not count as an unsaved change.
		rename(TranslatorTable.getInstance(), "Pedal");
		assertFalse(TestProgram.onEdt(() -> EditState.getInstance().hasUnsavedChanges));
	}

	@Test
	public void aNewPresetLeftWithEscapeIsAnUnsavedChange() throws Exception
	{
		focus(PresetTable.getInstance());
		SwingUtilities.invokeLater(() -> edit(TreeAction.newPreset));
		TestProgram.waitFor(() -> PresetTable.getInstance().getCellEditor() != null, "the name editor");
		// Cancelling the editor works like pressing Escape, and the preset it was naming stays in
		// the engine.
		TestProgram.onEdt(() -> { PresetTable.getInstance().getCellEditor().cancelCellEditing(); return null; });
		// The title's " *" and the enabled Save action both show that the unsaved change was
		// recorded.
		TestProgram.waitFor(() -> PresetJNI.getPresetCount() == 2 && main.getTitle().endsWith(" *")
				&& AppController.getAction(ProjectAction.saveProject).isEnabled(), "the unsaved new preset");
	}

	static PresetEditPanel presetPanel()
	{
		return PresetEditPanel.getInstance();
	}

	static JTextField presetName()
	{
		// The predicate accepts any field, so the result is the first JTextField that find meets
		// in the panel. The tests take it to be the name field.
		return TestProgram.find(presetPanel(), JTextField.class, f -> true);
	}

	static JCheckBox box(java.awt.Component panel, String textStart)
	{
		// Returns the first check box whose label starts with textStart.
		return TestProgram.find(panel, JCheckBox.class, b -> b.getText().startsWith(textStart));
	}

	@Test
	public void thePresetPropertiesSetNameFlagsAndComments() throws Exception
	{
		// The test works on preset 0. Each setText and doClick is already in the engine when the
		// next line runs, with no Enter pressed and no change of focus.
		TestProgram.onEdt(() -> {
			view(ViewAction.viewPresetProperties);
			presetName().setText("Pads");
			// The preset starts out active, so this click turns it off.
			box(presetPanel(), "Active").doClick();
			// The box labelled Ignore for Next/Previous is read back through isAlwaysActive.
			box(presetPanel(), "Ignore for Next/Previous").doClick();
			// The only text area checked, the first one found, holds the comments.
			TestProgram.find(presetPanel(), JTextArea.class, a -> true).setText("soft pads");
			assertEquals("Pads", PresetJNI.getPresetName(0));
			assertTrue(PresetTable.getInstance().presetNameAt(0).endsWith("Pads"));
			assertFalse(PresetJNI.isPresetActive(0));
			assertTrue(PresetJNI.isAlwaysActive(0));
			assertEquals("soft pads", PresetJNI.getComments(0));
			return null;
		});
	}

	@Test
	public void aNameFromThePresetPropertiesShowsInTheList() throws Exception
	{
		// The new preset stays selected after its name is entered, so the properties edit row 1.
		addPreset("Bridge");
		TestProgram.onEdt(() -> {
			view(ViewAction.viewPresetProperties);
			presetName().setText("Middle Eight");
			// An example of the list's index prefix: row 1 renamed "Middle Eight" reads "[1]
			// Middle Eight".
			assertEquals("[1] Middle Eight", PresetTable.getInstance().presetNameAt(1));
			return null;
		});
	}

	@Test
	public void newTranslatorIsNamedInTheList() throws Exception
	{
		addTranslator("Note to Key");
		TestProgram.onEdt(() -> {
			// The translator lands in preset 0 at index 0.
			assertEquals(1, TranslatorJNI.getTranslatorCount(0));
			assertEquals("Note to Key", TranslatorJNI.getTranslatorName(0, 0));
			assertTrue(TranslatorTable.getInstance().getTranslatorName(0).endsWith("Note to Key"));
			return null;
		});
	}

	@Test
	public void theEditMenuSelectsRenamesAndActivatesTranslators() throws Exception
	{
		TranslatorTable translators = TranslatorTable.getInstance();
		addTranslator("One");
		addTranslator("Two");
		select(translators, 0);
		// The int cast unboxes the value onEdt returns, so the two-int overload of assertEquals is
		// used.
		assertEquals(0, (int) TestProgram.onEdt(() -> TranslatorSelection.getInstance().translatorIndex));
		focus(translators);
		rename(translators, "Uno");
		TestProgram.onEdt(() -> {
			assertEquals("Uno", TranslatorJNI.getTranslatorName(0, 0));
			edit(TreeAction.deactivate);
			assertFalse(TranslatorJNI.isTranslatorEnabled(0, 0));
			assertEquals(Boolean.FALSE, translators.getValueAt(0, 0));
			edit(TreeAction.activate);
			assertTrue(TranslatorJNI.isTranslatorEnabled(0, 0));
			// Translator 1 was never selected or deactivated, and it stays enabled.
			assertTrue(TranslatorJNI.isTranslatorEnabled(0, 1));
			return null;
		});
	}

	@Test
	public void theTranslatorPropertiesSetNameAndStopProcessing() throws Exception
	{
		addTranslator("Pedal");
		TestProgram.onEdt(() -> {
			// The General view holds the TranslatorNamePanel, which is searched from the main
			// window down.
			view(ViewAction.viewGeneral);
			TranslatorNamePanel panel = TestProgram.find(main, TranslatorNamePanel.class, p -> true);
			TestProgram.find(panel, JTextField.class, f -> true).setText("Sustain");
			box(panel, "Stop processing").doClick();
			assertEquals("Sustain", TranslatorJNI.getTranslatorName(0, 0));
			assertTrue(TranslatorTable.getInstance().getTranslatorName(0).endsWith("Sustain"));
			assertTrue(TranslatorJNI.getStopProcessing(0, 0));
			// Column 4 of the translator list must mention the stop flag once Stop processing is
			// set.
			assertTrue(TranslatorTable.getInstance().getValueAt(0, 4).toString().contains("stop"));
			return null;
		});
	}

	static ProjectPropertyRow property(String key)
	{
		// A linear search of the panel's rows by key. It returns null when no row has the key,
		// which is what the deletion check waits for.
		for (Object row : ProjectPropertiesPanel.getInstance().properties)
			if (((ProjectPropertyRow) row).key.equals(key)) return (ProjectPropertyRow) row;
		return null;
	}

	/**
	 * Adds the property through the "+" button and its menu, and types the value.
	 */
	static void addProperty(String key, String value) throws Exception
	{
		TestProgram.onEdt(() -> {
			view(ViewAction.viewProjectProperties);
			// The "+" button opens a popup menu of property keys.
			TestProgram.find(ProjectPropertiesPanel.getInstance(), JButton.class, b -> b.getText().equals("+")).doClick();
			// The open popup is the first element of the menu selection path, so doClick must have
			// opened the menu before this line runs.
			JPopupMenu menu = (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0];
			TestProgram.find(menu, JMenuItem.class, i -> i.getText().equals(key)).doClick();
			// Setting the value field text is enough to store the value in the engine, as
			// authorInfoAddsChangesAndDeletesAProperty reads it right after.
			property(key).valueField.setText(value);
			return null;
		});
	}

	@Test
	public void authorInfoAddsChangesAndDeletesAProperty() throws Exception
	{
		addProperty("Author", "Jane");
		assertEquals("Jane", TestProgram.onEdt(() -> ProjectJNI.getProjectProperty("Author")));
		TestProgram.onEdt(() -> { property("Author").valueField.setText("Joan"); return null; });
		assertEquals("Joan", TestProgram.onEdt(() -> ProjectJNI.getProjectProperty("Author")));
		// Deleting asks for confirmation, so the click is posted and the dialog is answered Yes
		// from the test thread.
		SwingUtilities.invokeLater(() -> property("Author").deleteButton.doClick());
		TestProgram.answer("Yes");
		// The wait checks both the engine and the panel's rows.
		TestProgram.waitFor(() -> !ProjectJNI.hasProjectProperty("Author") && property("Author") == null, "the deleted property");
	}

	@Test
	public void aSavedProjectOpensWithTheSamePresetsTranslatorsAndProperties() throws Exception
	{
		File file = new File("target/tproject-roundtrip.bmtp").getAbsoluteFile();
		// An old file is removed, so the exists check below can only pass after this test's own
		// save.
		file.delete();
		addTranslator("T1");
		addTranslator("T2");
		addPreset("P2");
		addProperty("Author", "Jane Doe");
		TestProgram.onEdt(() -> {
			// These values are set straight through the engine: a two-line comment, both preset
			// flags, a disabled translator and a stop flag.
			PresetJNI.setComments(0, "first\nsecond line");
			PresetJNI.setAlwaysActive(0, true);
			PresetJNI.setPresetActive(1, false);
			TranslatorJNI.setStopProcessing(0, 0, true);
			TranslatorJNI.setTranslatorEnabled(0, 1, false);
			return null;
		});
		// Snapshot taken before saving; it must equal the one taken after reopening.
		String[] before = TestProgram.onEdt(PresetTranslatorTest::content);
		// Save As shows a file chooser and then a dialog, so it is posted, and both are handled
		// from the test thread.
		SwingUtilities.invokeLater(() -> AppController.getAction(ProjectAction.saveAsProject).actionPerformed(new ActionEvent(main, 0, "Save As")));
		TestProgram.chooseFile(file);
		TestProgram.answer("OK");
		TestProgram.waitFor(file::exists, file.getName());
		// Closes the project and waits for the empty lists, so the comparison cannot pass on the
		// old in-memory data.
		emptyProject();
		TestProgram.onEdt(() -> AppController.loadProject(file, false, true, false, null));
		// The reload is complete when both lists show two rows again.
		TestProgram.waitFor(() -> PresetTable.getInstance().rowCount() == 2 && TranslatorTable.getInstance().rowCount() == 2, "the opened project");
		assertArrayEquals(before, TestProgram.onEdt(PresetTranslatorTest::content));
	}

	/**
	 * Everything the engine tells about presets, translators and properties, as text.
	 */
	static String[] content()
	{
		// One line per preset as name|active|always active|comments, each followed by its
		// translators' fields joined with "|" plus the stop flag, and then the properties as
		// key=value.
		java.util.List<String> v = new java.util.ArrayList<>();
		for (int p = 0; p < PresetJNI.getPresetCount(); p++) {
			v.add(PresetJNI.getPresetName(p) + "|" + PresetJNI.isPresetActive(p) + "|" + PresetJNI.isAlwaysActive(p) + "|" + PresetJNI.getComments(p));
			for (int t = 0; t < TranslatorJNI.getTranslatorCount(p); t++)
				v.add(String.join("|", TranslatorJNI.getTranslator(p, t)) + "|" + TranslatorJNI.getStopProcessing(p, t));
		}
		for (String k : ProjectJNI.getProjectPropertyKeys()) v.add(k + "=" + ProjectJNI.getProjectProperty(k));
		return v.toArray(new String[0]);
	}
}
