package unnamed;

import javax.swing.JPanel;

/**
 * Container panel for an {@link EditSection}.
 */
public abstract class EditorContainer extends JPanel implements UpdateListener {
	/**
	 * The section containing this component.
	 */
	public EditSection section;

	/**
	 * Hook for subclasses; does nothing by default.
	 */
	public void onActivated() {
	}
}
