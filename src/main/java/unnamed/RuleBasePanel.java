package unnamed;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JPanel;

/**
 * Abstract base class for all rule editing panels.
 */
 public abstract class RuleBasePanel extends JPanel {
	protected AbstractTranslatorPanel owner;

	 /**
	  * Preferred target for ensureFocus; when null or hidden, the first focusable child is used.
	  */
	 public Component focusComponent;

	 public RuleBasePanel()
	{
	}

	 public RuleBasePanel(AbstractTranslatorPanel newOwner)
	{
		this.owner = newOwner;
	}

	 protected final void setOwner(AbstractTranslatorPanel newOwner)
	{
		this.owner = newOwner;
	}

 	 public final AbstractTranslatorPanel getOwner()
	{
		return owner;
	}

	/**
	 * Builds the rule editing panel.
	 */
	 protected final void initPanel()
	{
		ThemeUtil.setBackgroundKey("Panel.background.darker", this);
		buildContent();
		PanelUtil.applyBackground(this);
	}

	/**
	 * Builds the UI components.
	 */
	protected abstract void buildContent();

	public abstract void refresh();

	/**
	 * Shows the given content in the panel.
	 */
	protected abstract void applyContent(Object content);

	/**
	 * Initializes the panel contents.
	 */
	 public final void replaceContent(Object content)
	{
		// The owner is cleared before new content is applied; with no owner only the content
		// changes.
		if (owner != null) {
			owner.clear();
		}
		applyContent(content);
		repaint();
	}

	/**
	 * Focuses the stored focus component and scrolls into view.
	 * @return false if focus could not be requested
	 */
	 public final boolean ensureFocus()
	{
		RuleBasePanel panel = this;
		// Does nothing and returns true when focus is already inside the panel.
		if (!ComponentUtils.isFocusInside(this)) {
			if ((focusComponent == null) || (!focusComponent.isShowing())) {
				if (!ComponentUtils.requestFirstFocus(this)) {
					return false;
				}
			} else if (!focusComponent.requestFocusInWindow()) {
				return false;
			}
			ComponentUtils.scrollToVisible(this, true);
		}
		return true;
	}
}
