package unnamed;

import com.selrimex.mt.swing.MidiTranslator;

import java.awt.Window;
import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import javax.swing.SwingUtilities;

/**
 * Starts the program as main does, in a fresh settings folder, and waits behind the
 * demo reminder until its OK button may be pressed. Each test class runs in its own JVM.
 */
final class TestProgram
{
	static MainWindow start(String... args) throws Exception
	{
		delete(new File(System.getenv("HOME")));
		new File(System.getenv("HOME")).mkdirs();
		MidiTranslator.main(args);
		waitFor(() -> findWindow(PurchaseReminderDialog.class) != null, "the demo reminder");
		PurchaseReminderDialog reminder = findWindow(PurchaseReminderDialog.class);
		waitFor(() -> reminder.contentPanel.getOkButton().isEnabled(), "the reminder's OK button");
		onEdt(() -> { reminder.contentPanel.getOkButton().doClick(); return null; });
		MainWindow main = MidiTranslator.getInstance().mainFrame;
		waitFor(() -> MidiTranslator.running && main.isShowing(), "the main window");
		return main;
	}

	static <T> T onEdt(Callable<T> c) throws Exception
	{
		AtomicReference<T> result = new AtomicReference<>();
		AtomicReference<Exception> error = new AtomicReference<>();
		SwingUtilities.invokeAndWait(() -> {
			try { result.set(c.call()); } catch (Exception e) { error.set(e); }
		});
		if (error.get() != null) throw error.get();
		return result.get();
	}

	static void waitFor(BooleanSupplier condition, String what) throws Exception
	{
		long end = System.currentTimeMillis() + 60000;
		while (!onEdt(condition::getAsBoolean)) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
			Thread.sleep(100);
		}
	}

	@SuppressWarnings("unchecked")
	static <T extends Window> T findWindow(Class<T> type)
	{
		for (Window w : Window.getWindows())
			if (type.isInstance(w) && w.isShowing()) return (T) w;
		return null;
	}

	static void delete(File f)
	{
		File[] children = f.listFiles();
		if (children != null) for (File c : children) delete(c);
		f.delete();
	}
}
