/*
 * Clicks each Help menu entry and checks its effect. Entries that open the manual or a page are
 * checked by polling the lines in rundll32.log under $HOME; the licence entries and About are
 * checked through the dialogs they open and, for the licence, the engine's state afterwards. start
 * sets the "bome.exe" property to the start script before starting the program once for the class,
 * and the manual is expected beside that script. Clicks run later on the Swing thread, so the test
 * thread can answer message boxes or poll with waitFor.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.selrimex.mt.jni.MTHighLevel;
import com.selrimex.mt.swing.Constants;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The Help menu: the manual and the online pages (opened through the rundll32 stand-in, which
 * writes what it opens to $HOME/rundll32.log), the licence entries and About.
 */
public class HelpTest
{
	static MainWindow main;
	/**
	 * Read whole on each poll; while the file does not exist yet, openedLines gives an empty list
	 * instead of failing.
	 */
	static File opened = new File(System.getenv("HOME"), "rundll32.log");

	/** the start script, which names itself the program's file (-Dbome.exe); the manual ships beside it */
	static File script = new File("src/main/app/MIDITranslator").getAbsoluteFile();

	@BeforeClass
	public static void start() throws Exception
	{
		// Set before TestProgram.start, so it is in place for anything the program reads while
		// starting.
		System.setProperty("bome.exe", script.getPath());
		main = TestProgram.start();
	}

	/**
	 * Clicks the Help menu item of that text, without waiting (it may open a modal dialog).
	 */
	static void help(String item)
	{
		SwingUtilities.invokeLater(() -> {
			// Menu 5 of the menu bar is used as the Help menu; submenus are skipped, so only a
			// leaf item with that exact text is clicked.
			JMenu menu = main.getJMenuBar().getMenu(5);
			TestProgram.find(menu, JMenuItem.class, i -> !(i instanceof JMenu) && item.equals(i.getText())).doClick();
		});
	}

	static List<String> openedLines() throws Exception
	{
		return opened.exists() ? Files.readAllLines(opened.toPath()) : Arrays.asList();
	}

	@Test
	public void helpOpensTheShippedManual() throws Exception
	{
		String manual = new File(script.getParentFile(), "manual.pdf").getPath();
		help("Help");
		// A read that fails, for instance on a file still being written, counts as not yet opened
		// and the poll goes on.
		TestProgram.waitFor(() -> { try { return openedLines().contains(manual); } catch (Exception e) { return false; } }, "the opened manual");
	}

	@Test
	public void theOnlineEntriesOpenTheirPages() throws Exception
	{
		String[] items = {"Get Support", "Video Tutorials", "Support Forums", "Check for Updates", "Purchase MIDI Translator"};
		// All five entries are clicked without waiting; containsAll lets them be opened in any
		// order.
		for (String item : items) help(item);
		List<String> pages = Arrays.asList(MTHighLevel.getSupportURL(), "https://www.youtube.com/playlist?list=PLzwHsH6-VZ8Qy_dxsf0LqorjarvnDIFiy",
				MTHighLevel.getForumURL(), MTHighLevel.getUpdateURL(), MTHighLevel.getPurchaseURL());
		TestProgram.waitFor(() -> { try { return openedLines().containsAll(pages); } catch (Exception e) { return false; } }, "the opened pages");
	}

	@Test
	public void aLicenseKeyIsRefused() throws Exception
	{
		help("Change License...");
		TestProgram.waitFor(() -> TestProgram.findWindow(LicenseKeyDialog.class) != null, "the license key dialog");
		LicenseKeyDialog d = TestProgram.findWindow(LicenseKeyDialog.class);
		TestProgram.onEdt(() -> {
			d.panel.getNameField().setText("Test User");
			d.panel.getKeyArea().setText("AAAA-BBBB-CCCC-DDDD-EEEE");
			d.panel.getOkButton().doClick();
			return null;
		});
		// The refusal message must be answered with OK, and the dialog stays open afterwards.
		assertTrue(TestProgram.answerText("OK").startsWith("This license key is not correct."));
		assertTrue(d.isShowing());
		TestProgram.onEdt(() -> { d.panel.getCancelButton().doClick(); return null; });
		TestProgram.waitFor(() -> !d.isShowing(), "the closed dialog");
		// After Cancel the program must still be unlicensed and in demo mode with a positive
		// timeout.
		assertFalse(MTHighLevel.isLicenseOK());
		assertTrue(MTHighLevel.isDemoMode() && MTHighLevel.getDemoTimeoutMinutes() > 0);
	}

	@Test
	public void removeLicenseFindsNoneToRemove() throws Exception
	{
		help("Remove License Key...");
		// The first box asks to confirm the removal; the second reports that there was no key.
		TestProgram.answer("Yes");
		assertTrue(TestProgram.answerText("OK").startsWith("There has not been a license key on this computer to remove"));
	}

	@Test
	public void aboutShowsTheVersion() throws Exception
	{
		help("About");
		TestProgram.waitFor(() -> TestProgram.findWindow(AboutDialog.class) != null, "the About dialog");
		AboutDialog d = TestProgram.findWindow(AboutDialog.class);
		// The label must read "Version " followed by Constants.getVersionWithBuild.
		assertTrue(TestProgram.onEdt(() -> TestProgram.find(d, JLabel.class, l -> l.getText().equals("Version " + Constants.getVersionWithBuild())) != null));
		TestProgram.onEdt(() -> { TestProgram.findButton(d, "OK").doClick(); return null; });
		TestProgram.waitFor(() -> !d.isShowing(), "the closed About dialog");
	}
}
