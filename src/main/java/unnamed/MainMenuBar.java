package unnamed;

import com.selrimex.mt.jni.TabletJNI;

import java.io.File;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * Top menu bar with the main menus of the MIDI Translator GUI. It also
 * provides the pop-up menus of the preset table, the translator table and the
 * project edit window.
 */
public final class MainMenuBar extends JMenuBar implements UpdateListener {
	private static MainMenuBar instance;
	/**
	 * Reference to the File JMenu that holds the recent files.
	 */
	private JMenu recentMenu = null;
	/**
	 * The number of base menu items before the recent files list.
	 */
	private int recentBaseCount;
	/**
	 * Flag indicating whether the separator before the recent files list has
	 * been added yet.
	 */
	private boolean separatorAdded = false;
	private boolean loaded = false;
	/**
	 * Reference to {@link PresetTable}'s pop-up menu.
	 */
	private JPopupMenu projectMenu = null;
	private boolean menuDirty = false;
	/**
	 * Reference to {@link TranslatorTable}'s pop-up menu.
	 */
	private JPopupMenu editPopup = null;
	private JPopupMenu propertiesPopup = null;

	/**
	 * Lazily created singleton with no synchronization, so it should only be called on one thread,
	 * such as the event dispatch thread.
	 */
	public static MainMenuBar getInstance() {
		if (instance == null) {
			instance = new MainMenuBar();
		}
		return instance;
	}

	private MainMenuBar() {
		JMenu menu = null;
		MainMenuBar menuBar = this;

		menu = getRecentMenu();
		menuBar.add(menu);

		menu = EditMenuActions.createEditMenu();
		menuBar.add(menu);

		menu = MidiActions.createMenu();
		menuBar.add(menu);

		menu = ViewActions.createMenu();
		menuBar.add(menu);

		// The Tablet menu exists only when the native layer reports a tablet, so the menu count
		// and order depend on the machine.
		if (TabletJNI.hasTablet()) {
			menu = TabletActions.createMenu();
			menuBar.add(menu);
		}

		menu = HelpActions.createHelpMenu();
		menuBar.add(menu);

		// create pop-up once
		if (propertiesPopup == null) {
			propertiesPopup = new JPopupMenu();
			propertiesPopup.add(ViewActions.getAction(
					ViewAction.viewProjectProperties).createMenuItem());
		}

		// add pop-up handler to window
		PopupMenuMouseListener.attach(propertiesPopup, ProjectEditWindow
				.getInstance());

		// add pop-up handler to preset table
		PopupMenuMouseListener.attach(getProjectPopup(), PresetTable
				.getInstance());

		// add pop-up handler to translator table
		PopupMenuMouseListener.attach(getEditPopup(), TranslatorTable
				.getInstance());

		// add self as listener
		EditState.getInstance().addListener(menuBar);
	}

	/**
	 * @see UpdateListener#onEvent(UpdateEvent)
	 */
	@Override
	public final void onEvent(UpdateEvent eventId) {
		// Only a project selection can change the MRU list, so every other event is ignored.
		if (eventId != UpdateEvent.PROJECT_SELECTED) {
			return;
		}
		refreshRecentFiles();
	}

	/**
	 * Checks if the Most Recently Used (MRU) file list changed and refreshes
	 * the recent files in the "File" menu if necessary.
	 * <p>
	 * It removes and replaces all file menu items below the separator after
	 * the base menu items.
	 */
	public final void refreshRecentFiles() {
		if (AppController.mruChanged) {
			int count;
			int i;

			// remove the old recent file items
			count = getInstance().getRecentMenu().getItemCount();
			// Walks down from the last index to recentBaseCount, so every item from the recent
			// list and below is removed and the base File items above it are kept.
			for (i = count; i > recentBaseCount; i--) {
				getInstance().getRecentMenu().remove(i - 1);
			}

			count = AppController.getMruCount();
			if (count > 0) {
				// add separator
				if (!separatorAdded) {
					getInstance().getRecentMenu().addSeparator();
					// The separator now counts as a base item, so later refreshes keep it and only
					// remove the file entries below it.
					recentBaseCount++;
					separatorAdded = true;
				}
				i = count;
				// add menu items
				while (--i >= 0) {
					JMenuItem menuItem = new JMenuItem();
					File f = AppController.getMruFile(i);
					menuItem.setText(f.getName());
					menuItem.setToolTipText(f.getPath());
					menuItem.addActionListener(new RecentFileListener(f));
					getInstance().getRecentMenu().add(menuItem);
				}
			}
			// Clearing the flag makes further calls do nothing until ProjectManager sets it again.
			AppController.mruChanged = false;
		}
	}

	/**
	 * Accessor to {@link #recentMenu}, creating it on demand.
	 * 
	 * @return {@link #recentMenu}
	 */
	private JMenu getRecentMenu() {
		if (recentMenu == null) {
			recentMenu = AppController.createFileMenu();
			// Records how many items createFileMenu made; refreshRecentFiles never removes items
			// above this count.
			recentBaseCount = recentMenu.getItemCount();
		}
		return recentMenu;
	}

	/**
	 * Public accessor to {@link #editPopup}.
	 * <p>
	 * If it doesn't exist yet, it will be created, using
	 * {@link EditMenuActions#createPopupMenu()}.
	 */
	public final JPopupMenu getEditPopup() {
		if (editPopup == null) {
			editPopup = EditMenuActions.createPopupMenu();
		}

		return editPopup;
	}

	/**
	 * Public accessor to {@link #projectMenu}.
	 * <p>
	 * If it doesn't exist yet, it will be created, using
	 * {@link EditMenuActions#createPopupMenu()}.
	 */
	public final JPopupMenu getProjectPopup() {
		if (projectMenu == null) {
			// Builds its own menu from the same factory as the edit popup, so the preset table and
			// the translator table never share one JPopupMenu instance.
			projectMenu = EditMenuActions.createPopupMenu();
		}

		return projectMenu;
	}
}
