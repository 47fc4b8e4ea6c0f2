package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JMenuBar;
import javax.swing.SwingUtilities;
import javax.swing.plaf.metal.MetalLookAndFeel;

import org.junit.Test;

public class StartTest
{
	@Test
	public void startShowsTheMainWindowInTheStoredColorSchemeAndExitEndsWithStatusZero() throws Exception
	{
		File settings = new File(System.getenv("XDG_CONFIG_HOME"), "MIDI Translator/settings.bmts");
		TestProgram.delete(new File(System.getenv("HOME")));
		settings.getParentFile().mkdirs();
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
		AtomicInteger status = TestProgram.trapExit();
		SwingUtilities.invokeLater(() -> AppController.getAction(ProjectAction.exitProgram).actionPerformed(new ActionEvent(main, 0, "Exit")));
		TestProgram.answer("Yes");
		TestProgram.waitFor(() -> status.get() == 0, "the program's exit");
		System.setSecurityManager(null);
		assertTrue(new File(System.getenv("XDG_CONFIG_HOME")).list().length > 0);
	}
}
