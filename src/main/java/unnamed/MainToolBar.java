/*
 * Builds the single top tool bar from actions taken from the shared project, edit, view, MIDI and
 * help registries, so the same Action objects that back the menus also drive these buttons. Groups
 * are split by fixed separators, and horizontal glue in the middle pushes the view, MIDI and help
 * groups to the right edge. Every button is created through the overridden add, which makes it
 * unfocusable and borderless.
 */
package unnamed;

import java.awt.Dimension;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JToolBar;

/**
 * Helper class containing the top tool bar with frequently used functions for
 * the MIDI Translator GUI.
 */
public final class MainToolBar extends JToolBar {
	private static MainToolBar instance;
	/**
	 * Panic button.
	 */
	public JButton panicButton;

	/**
	 * Creates the bar on the first call; later calls return the same instance.
	 */
	public static MainToolBar getInstance() {
		if (instance == null) {
			instance = new MainToolBar();
		}
		return instance;
	}

	private MainToolBar() {
		setBackground(AppMetalTheme.windowBackground);

		// create panel
		setLayout(new BoxLayout(this, BoxLayout.LINE_AXIS));
		setFloatable(false);
		setFocusable(false);
		setRollover(true);
		setOpaque(true);

		Action action;
		// d is the gap width: groups are separated by d = 20 pixel separators, and each end gets d
		// / 10 = 2 pixels, all 40 pixels tall.
		int d = 20;
		addSeparator(new Dimension(d / 10, 40));

		action = AppController.getAction(ProjectAction.newProject);
		add(action);

		action = AppController.getAction(ProjectAction.openProject);
		add(action);

		action = AppController.getAction(ProjectAction.saveProject);
		add(action);

		addSeparator(new Dimension(d, 40));

		action = EditMenuActions.getAction(TreeAction.newPreset);
		add(action);

		action = EditMenuActions.getAction(TreeAction.newTranslator);
		add(action);

		action = EditMenuActions.getAction(TreeAction.duplicate);
		add(action);

		action = EditMenuActions.getAction(TreeAction.rename);
		add(action);

		action = EditMenuActions.getAction(TreeAction.copy);
		add(action);

		action = EditMenuActions.getAction(TreeAction.cut);
		add(action);

		action = EditMenuActions.getAction(TreeAction.paste);
		add(action);

		action = EditMenuActions.getAction(TreeAction.delete);
		add(action);

		action = EditMenuActions.getAction(TreeAction.properties);
		add(action);

		addSeparator(new Dimension(d, 40));
		// The glue absorbs spare width, so the separators on either side keep their fixed 20-pixel
		// size while the right-hand groups move to the edge.
		add(Box.createHorizontalGlue());
		addSeparator(new Dimension(d, 40));

		action = ViewActions.getAction(ViewAction.midiSettings);
		add(action);

		action = ViewActions.getAction(ViewAction.logWindow);
		add(action);

		action = ViewActions.getAction(ViewAction.eventMonitor);
		add(action);

		action = ViewActions.getAction(ViewAction.settingsWindow);
		add(action);

		addSeparator(new Dimension(d, 40));

		action = MidiActions.getAction(MidiAction.panicMidi);
		// The returned button is kept in a public field so other code can reach the panic button
		// directly.
		panicButton = add(action);

		action = HelpActions.getAction(HelpAction.help);
		add(action);

		addSeparator(new Dimension(d / 10, 40));
	}

	/**
	 * Adds an action to the toolbar as an unfocusable, borderless button with
	 * the toolbar's background.
	 * 
	 * @param action
	 *            the {@link javax.swing.Action} to be added as a button
	 * @return the created button
	 */
	@Override
	public final JButton add(Action action) {
		JButton b;

		b = super.add(action);
		// An unfocusable button leaves keyboard focus where it was when the button is clicked.
		b.setFocusable(false);
		b.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		b.setOpaque(false);
		b.setBackground(getBackground());
		return b;
	}

}
