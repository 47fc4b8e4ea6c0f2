package unnamed;

import com.selrimex.mt.swing.MidiTranslator;

import java.awt.Component;
import java.awt.Container;
import java.awt.FileDialog;
import java.awt.Window;
import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.SwingUtilities;

/**
 * Starts the program as main does, in a fresh settings folder, and waits behind the
 * demo reminder until its OK button may be pressed. Each test class runs in its own JVM.
 */
final class TestProgram
{
	static MainWindow start(String... args) throws Exception
	{
		if (!keepHome) delete(new File(System.getenv("HOME")));
		new File(System.getenv("HOME")).mkdirs();
		MidiTranslator.main(args);
		waitFor(() -> findWindow(PurchaseReminderDialog.class) != null, "the demo reminder");
		PurchaseReminderDialog reminder = findWindow(PurchaseReminderDialog.class);
		waitFor(() -> reminder.contentPanel.getOkButton().isEnabled() && reminder.contentPanel.getOkButton().isShowing()
				&& reminder.contentPanel.getOkButton().getWidth() > 0, "the reminder's OK button");
		onEdt(() -> { reminder.contentPanel.getOkButton().doClick(); return null; });
		MainWindow main = MidiTranslator.getInstance().mainFrame;
		waitFor(() -> MidiTranslator.running && main.isShowing(), "the main window");
		// the window's first focus ends any name edit begun before it comes
		onEdt(() -> { main.requestFocus(); return null; });
		waitFor(() -> main.getFocusOwner() != null, "the focus in the main window");
		return main;
	}

	/**
	 * Set to start again in the HOME (settings) an earlier start left.
	 */
	static boolean keepHome = false;

	/**
	 * Answers the next file dialog (an AWT FileDialog on Linux) with that file.
	 */
	static void chooseFile(File f) throws Exception
	{
		waitFor(() -> findWindow(FileDialog.class) != null, "a file dialog");
		FileDialog d = findWindow(FileDialog.class);
		onEdt(() -> { d.setDirectory(f.getParent()); d.setFile(f.getName()); d.setVisible(false); return null; });
	}

	/**
	 * The first component of that type in c (c itself too) that passes the test.
	 */
	static <T extends Component> T find(Component c, Class<T> type, Predicate<T> test)
	{
		if (type.isInstance(c) && test.test(type.cast(c))) return type.cast(c);
		Component[] children = c instanceof JMenu ? ((JMenu) c).getMenuComponents() : c instanceof Container ? ((Container) c).getComponents() : new Component[0];
		for (Component child : children) {
			T t = find(child, type, test);
			if (t != null) return t;
		}
		return null;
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

	/**
	 * Clicks the button of that text in the message dialog that shows next.
	 */
	static void answer(String button) throws Exception
	{
		AtomicReference<JButton> found = new AtomicReference<>();
		waitFor(() -> {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing()) found.set(findButton((JDialog) w, button));
			return found.get() != null;
		}, "a dialog with " + button);
		onEdt(() -> { found.get().doClick(); return null; });
	}

	/**
	 * Like answer; returns the message of that dialog (html tags left out).
	 */
	static String answerText(String button) throws Exception
	{
		AtomicReference<JDialog> found = new AtomicReference<>();
		waitFor(() -> {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing() && findButton((JDialog) w, button) != null) found.set((JDialog) w);
			return found.get() != null;
		}, "a dialog with " + button);
		return onEdt(() -> {
			Object m = find(found.get(), javax.swing.JOptionPane.class, p -> true).getMessage();
			findButton(found.get(), button).doClick();
			return (m instanceof javax.swing.JLabel ? ((javax.swing.JLabel) m).getText() : String.valueOf(m)).replaceAll("<[^>]*>", "");
		});
	}

	/**
	 * Types the text into the input field of the input dialog that shows next and clicks that button.
	 */
	static void typeAnswer(String text, String button) throws Exception
	{
		AtomicReference<javax.swing.JTextField> field = new AtomicReference<>();
		waitFor(() -> {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing() && findButton((JDialog) w, button) != null)
					field.set(find(w, javax.swing.JTextField.class, f -> true));
			return field.get() != null;
		}, "an input dialog with " + button);
		onEdt(() -> { field.get().setText(text); return null; });
		answer(button);
	}

	static JButton findButton(Container c, String text)
	{
		for (Component child : c.getComponents()) {
			if (child instanceof JButton && text.equals(((JButton) child).getText())) return (JButton) child;
			if (child instanceof Container) {
				JButton b = findButton((Container) child, text);
				if (b != null) return b;
			}
		}
		return null;
	}

	/**
	 * Makes System.exit record its status instead of ending the test JVM.
	 */
	@SuppressWarnings("removal")
	static AtomicInteger trapExit()
	{
		AtomicInteger status = new AtomicInteger(-1);
		System.setSecurityManager(new SecurityManager() {
			@Override public void checkPermission(java.security.Permission p) {}
			@Override public void checkExit(int s) { status.set(s); throw new SecurityException("exit " + s); }
		});
		return status;
	}

	@SuppressWarnings("unchecked")
	/**
	 * The settings window once it is shown and active, else null: its activation loads the values
	 * that OK writes back.
	 */
	static SettingsWindow activeSettings()
	{
		SettingsWindow w = findWindow(SettingsWindow.class);
		return w != null && w.isActive() ? w : null;
	}

	/**
	 * The first showing component of that type that passes the test, in any showing window.
	 */
	static <T extends Component> T anywhere(Class<T> type, java.util.function.Predicate<T> test)
	{
		for (Window w : Window.getWindows()) {
			T t = w.isShowing() ? find(w, type, c -> c.isShowing() && test.test(c)) : null;
			if (t != null) return t;
		}
		return null;
	}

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

	// ---- editing translators in the sidebar (ActionEditorTest, TranslationTest)

	interface Step { void run() throws Exception; }

	static void edt(Step s) throws Exception
	{
		if (SwingUtilities.isEventDispatchThread()) s.run();
		else onEdt(() -> { s.run(); return null; });
	}

	/**
	 * Adds a translator at the end of the first preset, selected, with the sidebar at Incoming.
	 */
	static void newTranslator() throws Exception
	{
		edt(() -> {
			TranslatorTable.getInstance().addTranslator(com.selrimex.mt.jni.TranslatorJNI.getTranslatorCount(0));
			ViewActions.getAction(ViewAction.viewIncoming).actionPerformed(new java.awt.event.ActionEvent(MidiTranslator.getInstance().mainFrame, 0, "viewIncoming"));
		});
	}

	/**
	 * The Incoming (in) or Outgoing section of the translator sidebar.
	 */
	static ActionTypePanel side(boolean in)
	{
		EditScrollPositions r = MidiTranslator.getInstance().mainFrame.getRightPanel();
		return (ActionTypePanel) (in ? r.getIncomingTab() : r.getOutgoingTab()).content;
	}

	/**
	 * Chooses the type in the section's type combo; returns the panel that shows for it.
	 */
	@SuppressWarnings("unchecked")
	static <T> T choose(boolean in, com.selrimex.mt.jni.TTransType type)
	{
		side(in).getHeader().getCombo().setSelectedItem(type);
		if (((TransTypeAction) side(in).editPanel).getTransType() != type) throw new AssertionError("no panel for " + type);
		return (T) side(in).editPanel;
	}

	/**
	 * The value of the field of that name (the panels keep their controls in private fields).
	 */
	@SuppressWarnings("unchecked")
	static <T> T get(Object o, String name) throws Exception
	{
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass())
			try {
				java.lang.reflect.Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return (T) f.get(o);
			} catch (NoSuchFieldException e) {
				// in a super class
			}
		throw new NoSuchFieldException(name);
	}

	/**
	 * Clicks the showing button or box of that text (html tags left out) in the panel.
	 */
	static void click(Component panel, String text)
	{
		javax.swing.AbstractButton b = find(panel, javax.swing.AbstractButton.class, x -> x.isShowing() && text.equals(x.getText().replaceAll("<[^>]*>", "")));
		if (b == null) throw new AssertionError("no button " + text);
		b.doClick();
	}

	/**
	 * Types the text into the combo's editor and presses Enter.
	 */
	static void type(javax.swing.JComboBox<?> box, String text)
	{
		javax.swing.JTextField editor = (javax.swing.JTextField) box.getEditor().getEditorComponent();
		editor.setText(text);
		editor.postActionEvent();
	}

	/**
	 * Picks the item of that text.
	 */
	static void pick(javax.swing.JComboBox<?> box, String text)
	{
		for (int i = 0; i < box.getItemCount(); i++)
			if (String.valueOf(box.getItemAt(i)).equals(text)) {
				box.setSelectedIndex(i);
				return;
			}
		throw new AssertionError("no item " + text);
	}
}
