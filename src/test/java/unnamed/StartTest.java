/*
 * Tests the program's start. One test runs main in a separate session: it sets the color scheme,
 * answers Yes to the restart, and the test then waits for the restarted program and checks the
 * stored ColorScheme=2. The other test stores ColorScheme=2 before starting and checks the
 * window's theme, menus and tables on the event thread. It then traps System.exit so the Exit
 * action's status of 0 can be read.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Stream;

import javax.swing.JMenuBar;
import javax.swing.SwingUtilities;
import javax.swing.plaf.metal.MetalLookAndFeel;

import org.junit.Test;

public class StartTest
{
	/**
	 * A session that the start script names the program's file (args[0]): changes the color scheme
	 * and answers Yes to the restart, which ends it with status 0.
	 */
	public static void main(String[] args) throws Exception
	{
		try {
			System.setProperty("bome.exe", args[0]);
			SettingsTest.main = TestProgram.start();
			SettingsTest.click(SettingsTest.open("Appearance"), "High Contrast Inverted", "OK");
			TestProgram.answer("Yes");
			// The Yes should end this JVM within this minute; if it does not, exit status 3 tells
			// the session it failed.
			Thread.sleep(60000);
		} catch (Throwable t) {
			t.printStackTrace();
		}
		System.exit(3);
	}

	/**
	 * The running programs that the start script started.
	 */
	static Stream<ProcessHandle> startedBy(String script)
	{
		// A process whose command line cannot be read counts as "" and is left out.
		return ProcessHandle.allProcesses().filter(p -> p.info().commandLine().orElse("").contains("-Dbome.exe=" + script));
	}

	@Test
	public void aColorSchemeChangeAnsweredYesStartsTheProgramAgainThroughTheStartScript() throws Exception
	{
		String script = new File("src/main/app/MIDITranslator").getAbsolutePath();
		try {
			assertEquals(0, CommandLineTest.session(StartTest.class, script));
			// the new program is up once its engine is loaded
			TestProgram.waitFor(() -> startedBy(script).anyMatch(p -> {
				// A program that has already ended, or whose maps cannot be read, counts as not
				// yet up.
				try { return new String(Files.readAllBytes(Paths.get("/proc/" + p.pid() + "/maps"))).contains("/libmt.so"); } catch (Exception e) { return false; }
			}), "the restarted program");
			assertTrue(Files.readAllLines(new File(System.getenv("XDG_CONFIG_HOME"), "MIDI Translator/settings.bmts").toPath()).contains("ColorScheme=2"));
		} finally {
			// Ends and awaits every started program, so none outlives the test.
			startedBy(script).forEach(p -> { p.destroy(); p.onExit().join(); });
		}
	}

	@Test
	public void startShowsTheMainWindowInTheStoredColorSchemeAndExitEndsWithStatusZero() throws Exception
	{
		File settings = new File(System.getenv("XDG_CONFIG_HOME"), "MIDI Translator/settings.bmts");
		TestProgram.delete(new File(System.getenv("HOME")));
		settings.getParentFile().mkdirs();
		// Written after HOME is cleared; keepHome then stops start from deleting this file.
		Files.write(settings.toPath(), Arrays.asList("[Current]", "ColorScheme=2"));
		TestProgram.keepHome = true;
		MainWindow main = TestProgram.start();
		TestProgram.onEdt(() -> {
			assertTrue(MetalLookAndFeel.getCurrentTheme() instanceof AppMetalTheme && AppMetalTheme.darkMode);
			assertEquals(AppMetalTheme.menuBackground, main.getJMenuBar().getBackground());
			JMenuBar bar = main.getJMenuBar();
			List<String> menus = new ArrayList<>();
			for (int i = 0; i < bar.getMenuCount(); i++) menus.add(bar.getMenu(i).getText());
			assertEquals(Arrays.asList("File", "Edit", "MIDI", "View", "Tablet", "Help"), menus);
			assertTrue(PresetTable.getInstance().isShowing());
			assertTrue(TranslatorTable.getInstance().isShowing());
			assertTrue(main.getLeftPanel().getBottomPanel().getTabCount() > 0);
			return null;
		});
		// The trap has to be in place before the Exit action runs.
		AtomicInteger status = TestProgram.trapExit();
		// Posted with invokeLater so this thread is free to answer the confirmation dialog the
		// action shows.
		SwingUtilities.invokeLater(() -> AppController.getAction(ProjectAction.exitProgram).actionPerformed(new ActionEvent(main, 0, "Exit")));
		TestProgram.answer("Yes");
		TestProgram.waitFor(() -> status.get() == 0, "the program's exit");
		// Removes the trap so later exits behave normally again.
		System.setSecurityManager(null);
		assertTrue(new File(System.getenv("XDG_CONFIG_HOME")).list().length > 0);
	}
}
