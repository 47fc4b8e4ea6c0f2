package unnamed;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.plaf.ColorUIResource;

/**
 * Collapsible editor panel as used in the rule details area.
 * <p>
 * It consists of a {@link SectionHeader} component as well as an
 * {@link EditorContainer}.
 * <p>
 * Uses a {@link ColumnLayout2}.
 */
public final class EditSection extends JPanel {
	/**
	 * Reference to the "master" container.
	 */
	private ScrollContainer container;
	/**
	 * The content panel below the header.
	 */
	public EditorContainer content;
	/**
	 * The header for this page.
	 */
	public SectionHeader header;
	/**
	 * The zero-based index (sub-panel number) of this panel inside the parent
	 * {@link JPanel} whose layout is a {@link ColumnLayout2}.
	 */
	int index;
	/**
	 * The component inside this section that had the focus last.
	 */
	Component focusedComponent;
	/**
	 * Tells if the focus is inside the editing panel of this section.
	 */
	boolean editing;

	/**
	 * Constructs a new EditSection with the specified attributes.
	 * 
	 * @param container
	 *            the {@link ScrollContainer} holding this section
	 * @param content
	 *            the content panel, which resides below the header
	 * @param title
	 *            the title of this page
	 */
	public EditSection(ScrollContainer container, EditorContainer content,
			String title) {
		this.container = container;

		this.content = content;
		// Links back to this section so that ScrollContainer.findSection can go from an
		// EditorContainer to its section.
		this.content.section = this;

		this.header = new SectionHeader(this, title);

		// set coloring
		ColorUIResource color = AppMetalTheme.windowBackground;
		setBackground(color);

		// create panel
		setLayout(new ColumnLayout2(0));
		add(this.header);

		this.content.setBorder(BorderFactory.createCompoundBorder(BorderFactory
				.createMatteBorder(0, 19, 0, 4, color), BorderFactory
				.createEmptyBorder(4, 10, 10, 10)));
		add(this.content);
		// Applies the header's starting expanded state to the content that was just added, without
		// animation or notification.
		this.header.setExpandedWith(this.header.expanded, false, false);

		Border border = BorderFactory.createEmptyBorder(0, 0, 8, 0);
		if (AppMetalTheme.applied) {
			setBorder(BorderFactory.createCompoundBorder(border,
					BorderFactory.createLineBorder(AppMetalTheme.black)));
		} else {
			setBorder(border);
		}
	}

	/**
	 * Expands this section with notification; both parameters are ignored.
	 * 
	 * @see ScrollContainer#focusSection(int, boolean)
	 * @see CollapsibleHeader#setExpandedWith(boolean, boolean, boolean)
	 */
	public final void setSelected(boolean selected, boolean notify) {
		// Always expands with notification, whatever the arguments say; there is no collapse path
		// here.
		this.header.setExpandedWith(true, true, true);
	}

	/**
	 * Returns a string-representation of this panel, which gives some useful
	 * debug information about this panel's contents.
	 * 
	 * @see JComponent#toString()
	 */
	@Override
	public final String toString() {
		if (header != null) {
			return "EPSection " + header.toString();
		}

		return super.toString();
	}

	public final boolean focusContent() {
		/*
		 * If the section is collapsed, the header gets the focus. Otherwise
		 * the editing panel, the last focused component or the first
		 * focusable component of this section gets it.
		 */
		if (!header.expanded) {
			// A collapsed section's content is hidden, so only the header can take the focus.
			return header.requestFocusInWindow();
		}
		// check if editing panel has the focus
		if (this.content instanceof AbstractTranslatorPanel) {
			AbstractTranslatorPanel tAttributePanel = (AbstractTranslatorPanel) content;
			if (this.editing) {
				if ((tAttributePanel.editPanel != null)
						&& tAttributePanel.editPanel.ensureFocus()) {
					return true;
				}
			}
		}

		// Focus that is already inside the section is left where it is, rather than moved to a
		// remembered component.
		if (ComponentUtils.isFocusInside(this)) {
			return true;
		}

		// give focus to one of the items in here
		if ((focusedComponent != null) && focusedComponent.isShowing()) {
			if (!focusedComponent.requestFocusInWindow()) {
				return false;
			}
		} else {
			if (!ComponentUtils.requestFirstFocus(this)) {
				return false;
			}
		}

		// just to be on the safe side
		ComponentUtils.scrollToVisible(this, true);
		ComponentUtils.scrollToVisible(this, false);

		return true;
	}
}
