/*
 * Tests opening, saving, closing, exporting and backing up projects through the program's actions,
 * drag and drop, the command line and the start-up. Before any test runs, a second JVM starts this
 * class's main with a project file argument and leaves through File > Exit. Only after that does
 * this JVM start the program and record which project it opened. The project files are short text
 * files written into target/tproject. Most tests first open fixture through open, so each one
 * begins from a known loaded project. Actions that show dialogs are posted with invokeLater, and
 * their dialogs are answered from the test thread.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.selrimex.mt.jni.MTAProjectJNI;
import com.selrimex.mt.jni.PresetJNI;
import com.selrimex.mt.jni.ProjectJNI;
import com.selrimex.mt.jni.TranslatorJNI;
import com.selrimex.mt.swing.MidiTranslator;

import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.ActionEvent;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The project file jobs of the File menu, drag and drop, the command line and the start.
 */
public class ProjectFileTest
{
	/**
	 * Removed and created again in start, so every file in it belongs to this run.
	 */
	static final File dir = new File("target/tproject").getAbsoluteFile();
	/**
	 * Project files holding one preset each, "Fixture" and "Other".
	 */
	static File fixture, other;
	static MainWindow main;
	/**
	 * Exit code of the earlier session; -1 if it did not end within 180 seconds.
	 */
	static int earlierSession;
	/**
	 * Read right after start, before any test opens another project.
	 */
	static String startFile, startPreset;

	/**
	 * The earlier session, in its own JVM: started with the project file named on the command
	 * line, it checks that project is loaded and ends through File > Exit, which saves the settings.
	 */
	public static void main(String[] args)
	{
		try {
			TestProgram.start(args[0]);
			// Both the list and the engine's loaded file name must show the project from args[0].
			TestProgram.waitFor(() -> shows("Fixture") && args[0].equals(ProjectJNI.getLoadedFilename()), "the project of the command line");
			// Exit asks a question, so it is posted and answered Yes below.
			SwingUtilities.invokeLater(() -> run(ProjectAction.exitProgram));
			TestProgram.answer("Yes");
			// Exit should end this JVM during the sleep. If an exception is thrown or a minute
			// passes, exit code 3 follows and the assertion that expects 0 fails.
			Thread.sleep(60000);
		} catch (Throwable t) {
			t.printStackTrace();
		}
		System.exit(3);
	}

	@BeforeClass
	public static void start() throws Exception
	{
		TestProgram.delete(dir);
		dir.mkdirs();
		fixture = project("fixture.bmtp", "Fixture");
		other = project("other.bmtp", "Other");
		// Starts the same java binary with this JVM's class path and native library path, running
		// this class's main on fixture's path. All output goes to a log file in dir.
		Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp", System.getProperty("java.class.path"),
				"-Djava.library.path=" + System.getProperty("java.library.path"), ProjectFileTest.class.getName(), fixture.getPath())
				.redirectErrorStream(true).redirectOutput(new File(dir, "earlier-session.log")).start();
		earlierSession = p.waitFor(180, TimeUnit.SECONDS) ? p.exitValue() : -1;
		// Set before the start, so the start that follows keeps the settings from the earlier
		// session; theLastProjectOpensAtTheNextStart expects this start to open fixture.
		TestProgram.keepHome = true;
		main = TestProgram.start();
		// The start project is only known once the settings are loaded.
		TestProgram.waitFor(() -> SettingsManager.getInstance().isSettingsLoaded(), "the start project");
		startFile = TestProgram.onEdt(ProjectJNI::getLoadedFilename);
		startPreset = TestProgram.onEdt(() -> PresetJNI.getPresetName(0));
	}

	/**
	 * A project file with one preset, as the engine writes it.
	 */
	static File project(String name, String preset) throws Exception
	{
		File f = new File(dir, name);
		// The smallest project text the tests use: a project header, an empty properties section
		// and one active preset with the given name.
		Files.write(f.toPath(), Arrays.asList("[Project]", "Version=1", "[Properties]", "[Preset]", "Name=" + preset, "Active=1"));
		return f;
	}

	static void run(ProjectAction a)
	{
		// The ActionEvent's source is the program's main frame and its command is the enum name.
		AppController.getAction(a).actionPerformed(new ActionEvent(MidiTranslator.getInstance().mainFrame, 0, a.name()));
	}

	static boolean shows(String preset)
	{
		PresetTable t = PresetTable.getInstance();
		// True only with exactly one row whose text ends with the name; the row text carries an
		// index prefix.
		return t.rowCount() == 1 && t.presetNameAt(0).endsWith(preset);
	}

	static void waitForLoaded(File f, String preset) throws Exception
	{
		// The title must start with the file name followed by " - ".
		TestProgram.waitFor(() -> shows(preset) && f.getPath().equals(ProjectJNI.getLoadedFilename())
				&& main.getTitle().startsWith(f.getName() + " - "), f.getName() + " in the lists and the title");
	}

	/**
	 * Opens f (no unsaved changes asked about) and waits until the lists show it.
	 */
	static void open(File f, String preset) throws Exception
	{
		TestProgram.onEdt(() -> {
			// With the flag cleared, loading does not ask about saving the current project.
			EditState.getInstance().setUnsavedChanges(false);
			return AppController.loadProject(f, false, true, false, null);
		});
		waitForLoaded(f, preset);
	}

	@Test
	public void aProjectNamedOnTheCommandLineOpensAtStart() throws Exception
	{
		assertEquals(0, earlierSession);
	}

	@Test
	public void theLastProjectOpensAtTheNextStart() throws Exception
	{
		assertEquals(fixture.getPath(), startFile);
		assertEquals("Fixture", startPreset);
	}

	@Test
	public void newAndCloseLeaveAnEmptyUntitledProject() throws Exception
	{
		// Both actions go through the same steps, one after the other.
		for (ProjectAction a : new ProjectAction[] { ProjectAction.newProject, ProjectAction.closeProject }) {
			open(fixture, "Fixture");
			TestProgram.onEdt(() -> {
				// The rename plus the unsaved flag make the action ask about saving; answering No
				// throws the change away.
				PresetJNI.renamePreset(0, "Changed");
				EditState.getInstance().setUnsavedChanges(true);
				return null;
			});
			SwingUtilities.invokeLater(() -> run(a));
			TestProgram.answer("No");
			// Afterwards the project must have no file name and hold one "New Preset".
			TestProgram.waitFor(() -> shows("New Preset") && ProjectJNI.getLoadedFilename().isEmpty() && PresetJNI.getPresetCount() == 1
					&& main.getTitle().startsWith("Untitled Project - "), "an empty project after " + a);
		}
	}

	@Test
	public void openShowsTheProjectChosenInTheDialog() throws Exception
	{
		open(fixture, "Fixture");
		// Open shows a file chooser, so the action is posted and chooseFile picks the file.
		SwingUtilities.invokeLater(() -> run(ProjectAction.openProject));
		TestProgram.chooseFile(other);
		waitForLoaded(other, "Other");
	}

	@Test
	public void aRecentFileEntryOpensThatProject() throws Exception
	{
		open(fixture, "Fixture");
		// Opening fixture and then other puts fixture among the recent files in the File menu.
		open(other, "Other");
		TestProgram.waitFor(() -> recent(fixture) != null, "the File menu entry of " + fixture);
		TestProgram.onEdt(() -> { recent(fixture).doClick(); return null; });
		waitForLoaded(fixture, "Fixture");
	}

	static JMenuItem recent(File f)
	{
		// Searches the first menu for the item whose tool tip is the file's path.
		return TestProgram.find(main.getJMenuBar().getMenu(0), JMenuItem.class, i -> f.getPath().equals(i.getToolTipText()));
	}

	/** Drops data offered in that one flavor on the main window; true when the drop completed. */
	static boolean drop(DataFlavor flavor, Object data) throws Exception
	{
		// Offers exactly the one flavor and returns data for any flavor asked.
		Transferable offer = new Transferable() {
			@Override public DataFlavor[] getTransferDataFlavors() { return new DataFlavor[] { flavor }; }
			@Override public boolean isDataFlavorSupported(DataFlavor f) { return flavor.equals(f); }
			@Override public Object getTransferData(DataFlavor f) { return data; }
		};
		AtomicBoolean complete = new AtomicBoolean();
		TestProgram.onEdt(() -> {
			// The main window's drop method is called directly with an event whose transferable is
			// the offer. acceptDrop does nothing here, and dropComplete records the result.
			main.drop(new DropTargetDropEvent(main.dropTarget.getDropTargetContext(), new Point(10, 10), DnDConstants.ACTION_COPY, DnDConstants.ACTION_COPY) {
				@Override public DataFlavor[] getCurrentDataFlavors() { return offer.getTransferDataFlavors(); }
				@Override public Transferable getTransferable() { return offer; }
				@Override public void acceptDrop(int action) {}
				@Override public void dropComplete(boolean success) { complete.set(success); }
			});
			return null;
		});
		// Read after onEdt returns, so the result is false if the window did not complete the drop
		// within that call.
		return complete.get();
	}

	@Test
	public void aProjectDroppedOnTheMainWindowOpens() throws Exception
	{
		open(fixture, "Fixture");
		// The file list flavor carries a List of File.
		assertTrue(drop(DataFlavor.javaFileListFlavor, Arrays.asList(other)));
		waitForLoaded(other, "Other");
	}

	@Test
	public void aProjectDroppedAsAFileUrlWithEncodedCharactersOpens() throws Exception
	{
		File sale = project("50% off #2.bmtp", "Sale");
		open(fixture, "Fixture");
		// getRawPath keeps the percent encoding: "%" becomes "%25", a space "%20" and "#" "%23".
		// The window must decode them to find "50% off #2.bmtp".
		URL url = new URL("file://localhost" + sale.toURI().getRawPath());
		assertTrue("drop of " + url + " accepted", drop(new DataFlavor("application/x-java-url; class=java.net.URL"), url));
		waitForLoaded(sale, "Sale");
	}

	@Test
	public void aFileThatIsNoProjectShowsTheErrorAndTheProgramGoesOn() throws Exception
	{
		File notes = new File(dir, "notes.bmtp");
		// A single line of text in place of project sections.
		Files.write(notes.toPath(), Arrays.asList("just some notes"));
		open(fixture, "Fixture");
		SwingUtilities.invokeLater(() -> run(ProjectAction.openProject));
		TestProgram.chooseFile(notes);
		// The program reports the failure in the log window.
		TestProgram.waitFor(() -> MidiTranslator.getLogWindow().textArea.getText().contains("cannot open project file " + notes), "the error");
		// A normal open afterwards shows that the program still works.
		open(other, "Other");
	}

	@Test
	public void aFailedOpenLeavesAnEmptyUntitledProject() throws Exception
	{
		File picture = new File(dir, "picture.png");
		// Bytes that are not project text.
		Files.write(picture.toPath(), new byte[] { (byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10 });
		open(fixture, "Fixture");
		SwingUtilities.invokeLater(() -> run(ProjectAction.openProject));
		TestProgram.chooseFile(picture);
		// Even with no presets, row 0 of the list reads as an empty string.
		TestProgram.waitFor(() -> PresetJNI.getPresetCount() == 0 && PresetTable.getInstance().presetNameAt(0).isEmpty()
				&& ProjectJNI.getLoadedFilename().isEmpty() && main.getTitle().startsWith("Untitled Project - "), "an empty untitled project");
	}

	@Test
	public void saveWritesTheChangesToTheProjectFile() throws Exception
	{
		// The test uses its own file, so fixture stays unchanged for the other tests.
		File f = project("save.bmtp", "Before");
		open(f, "Before");
		TestProgram.onEdt(() -> {
			PresetJNI.renamePreset(0, "After");
			EditState.getInstance().setUnsavedChanges(true);
			return null;
		});
		SwingUtilities.invokeLater(() -> run(ProjectAction.saveProject));
		// The save shows a dialog, which is answered OK.
		TestProgram.answer("OK");
		TestProgram.waitFor(() -> !EditState.getInstance().hasUnsavedChanges && !AppController.getAction(ProjectAction.saveProject).isEnabled()
				&& !main.getTitle().endsWith(" *"), "the saved state");
		open(fixture, "Fixture");
		// Opening another project and then this one again reads the saved name back from disk.
		open(f, "After");
	}

	@Test
	public void saveAsWritesANewFileThatBecomesTheProject() throws Exception
	{
		File copy = new File(dir, "copy.bmtp");
		open(fixture, "Fixture");
		SwingUtilities.invokeLater(() -> run(ProjectAction.saveAsProject));
		// The name is given without an extension, and the saved file must be copy.bmtp.
		TestProgram.chooseFile(new File(dir, "copy"));
		TestProgram.answer("OK");
		waitForLoaded(copy, "Fixture");
		// Loading other and then copy shows that copy.bmtp holds fixture's project on disk.
		open(other, "Other");
		open(copy, "Fixture");
	}

	@Test
	public void exportAsTextWritesATextFile() throws Exception
	{
		File text = new File(dir, "fixture-text.txt");
		open(fixture, "Fixture");
		SwingUtilities.invokeLater(() -> run(ProjectAction.saveProjectAsText));
		// The name is given without an extension, and the text file must be written as
		// fixture-text.txt.
		TestProgram.chooseFile(new File(dir, "fixture-text"));
		TestProgram.waitFor(() -> text.exists(), text.getName());
		assertTrue(new String(Files.readAllBytes(text.toPath())).contains("Fixture"));
	}

	@Test
	public void restartRunsTheProjectStartAgain() throws Exception
	{
		open(fixture, "Fixture");
		TestProgram.onEdt(() -> {
			// Adds the translator "On Start" to preset 0, with a project action of type
			// tetOpenProject as its incoming event.
			TranslatorJNI.addTranslator(0, 0, "On Start");
			MTAProjectJNI.setProjectAction(true, 0, 0, 0, MTAProjectJNI.Type.tetOpenProject);
			return null;
		});
		// Showing the log window brings up a dialog, which is answered OK below.
		SwingUtilities.invokeLater(() -> ViewActions.getAction(ViewAction.logWindow).actionPerformed(new ActionEvent(main, 0, "log")));
		TestProgram.answer("OK");
		SwingUtilities.invokeLater(() -> run(ProjectAction.restartProject));
		// Restarting must run the project start again, and the log then shows the translator's
		// name.
		TestProgram.waitFor(() -> ViewActions.getLogWindow().getTextArea().getText().contains("On Start"), "the project start in the log");
	}

	@Test
	public void autoBackupWritesACopyForTheProject() throws Exception
	{
		open(fixture, "Fixture");
		AutoSaveManager backup = EditState.getInstance().getAutoSave();
		assertTrue(TestProgram.onEdt(() -> {
			PresetJNI.renamePreset(0, "Unsaved");
			EditState.getInstance().setUnsavedChanges(true);
			// flushPendingSave writes the pending backup at once and must return true.
			return backup.flushPendingSave();
		}));
		assertTrue(backup.isAutoSaveFor(fixture.getPath()));
		assertTrue(new String(Files.readAllBytes(backup.getAutoSaveFile().toPath())).contains("Unsaved"));
		// The backup holds the unsaved name, while the project file itself does not.
		assertFalse(new String(Files.readAllBytes(fixture.toPath())).contains("Unsaved"));
	}
}
