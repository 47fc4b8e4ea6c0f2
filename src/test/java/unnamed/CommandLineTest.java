package unnamed;

import static org.junit.Assert.assertEquals;

import com.selrimex.mt.swing.MidiTranslator;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * The command line: -close ends the program at once; -minimize starts it minimized. Each start
 * runs in a JVM of its own. (-maximize cannot be seen here: without a window manager the X display
 * does not support the maximized frame state.)
 */
public class CommandLineTest
{
	/**
	 * A session started with the arguments: exits with 0 once its main window is minimized.
	 */
	public static void main(String[] args)
	{
		try {
			MainWindow main = TestProgram.start(args);
			TestProgram.waitFor(() -> main.isMinimized(), "the minimized window");
			System.exit(0);
		} catch (Throwable t) {
			t.printStackTrace();
		}
		// Reached only after a throwable; 3 tells a failure apart from 0 and from the -1 of
		// session.
		System.exit(3);
	}

	/**
	 * Runs that class's main with the arguments in a new JVM; its exit status, or -1 if it does not
	 * end within a minute.
	 */
	static int session(Class<?> c, String... args) throws Exception
	{
		// The child uses this JVM's java, class path and native library path, so it loads the same
		// classes and engine.
		List<String> cmd = new ArrayList<>(Arrays.asList(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp", System.getProperty("java.class.path"),
				"-Djava.library.path=" + System.getProperty("java.library.path"), c.getName()));
		cmd.addAll(Arrays.asList(args));
		Process p = new ProcessBuilder(cmd).inheritIO().start();
		// A child that does not end within a minute is killed and reported as -1.
		if (p.waitFor(60, TimeUnit.SECONDS)) return p.exitValue();
		p.destroyForcibly();
		return -1;
	}

	@Test
	public void closeEndsTheProgramAtOnce() throws Exception
	{
		// Runs the program's own main class, so -close is handled by the real startup.
		assertEquals(0, session(MidiTranslator.class, "-close"));
	}

	@Test
	public void minimizeStartsTheWindowMinimized() throws Exception
	{
		assertEquals(0, session(CommandLineTest.class, "-minimize"));
	}
}
