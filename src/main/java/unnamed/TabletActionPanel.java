package unnamed;

import com.selrimex.mt.jni.TTransTabletAction;
import com.selrimex.mt.jni.screens.ScreenControl;

import javax.swing.JPanel;

/**
 * Panel responsible for editing one kind of tablet action.
 */
abstract class TabletActionPanel extends JPanel {

	protected TTransTabletAction.ActionType actionType;
	protected TabletActionListener listener;

	public abstract boolean isActive();

	public abstract boolean isAvailable();

	/**
	 * Panels are required by default. A subclass overrides this to return true when its action is
	 * optional.
	 */
	public boolean isOptional() {
		return false;
	}

	public abstract void reset();

	/**
	 * Loads the values of the given tablet action.
	 */
	public abstract void loadAction(TTransTabletAction aScreenAction);

	/**
	 * Handles a tablet event at the given position.
	 */
	public abstract void handleTabletEvent(int x, int y, int buttonFlags, ScreenControl aScreenItem,
			TTransTabletAction.PenPosition aAction);
}
