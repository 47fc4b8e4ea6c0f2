package unnamed;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.KeyboardFocusManager;
import java.awt.Rectangle;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;

/**
 * Scrollable container for the properties/editor section of the MIDI
 * Translator.
 * <p>
 * It contains a {@link HeaderPanel} for the tab's title and a panel with a
 * {@link ColumnLayout2} inside a JScrollPane. Sections are added using
 * {@link #addSection(EditSection)}.
 */
public final class ScrollContainer extends JPanel implements
		PropertyChangeListener {
	/**
	 * The scroll pane that is the actual container for the
	 * {@link #sectionsPanel sections panel}.
	 */
	private JScrollPane scrollPane;
	/**
	 * The header for the tab's title label.
	 */
	private HeaderPanel header;
	/**
	 * The panel that contains the sections.
	 */
	private JPanel sectionsPanel = new JPanel(new ColumnLayout2(0));
	private Component focusedComponent;

	/**
	 * Constructs a new scrollable container class.
	 */
	public ScrollContainer() {
		super(new BorderLayout());
		setBackground(AppMetalTheme.windowBackground);

		sectionsPanel.setBackground(getBackground());
		// The 100 pixel bottom margin lets the last section scroll up away from the bottom edge.
		sectionsPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 100, 0));
		scrollPane = new JScrollPane(sectionsPanel);
		scrollPane.setBorder(BorderFactory.createEmptyBorder());

		JScrollBar vScrollBar = scrollPane.getVerticalScrollBar();
		vScrollBar.setUnitIncrement(20);
		vScrollBar.setBlockIncrement(50);

		int extra = 2;
		vScrollBar.setSize(vScrollBar.getWidth() + extra, vScrollBar
				.getHeight());
		vScrollBar.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 2));

		// ensure the scroll position is in the upper left corner
		scrollPane.scrollRectToVisible(new Rectangle(0, 0, 0, 0));
		scrollPane.getViewport().setBackground(getBackground());

		add(scrollPane, BorderLayout.CENTER);

		KeyboardFocusManager kfm = KeyboardFocusManager
				.getCurrentKeyboardFocusManager();
		// Registered on the global focus manager and never removed, so this container stays
		// reachable for the whole session.
		kfm.addPropertyChangeListener("permanentFocusOwner", this);
	}

	/**
	 * Gets the scroll position of the vertical scrollbar.
	 * 
	 * @return the vertical scrollbar's value, or 0 if there is no vertical
	 *         scrollbar
	 */
	public final int getScrollPosition() {
		JScrollBar vBar = scrollPane.getVerticalScrollBar();

		if (vBar != null) {
			return vBar.getValue();
		}

		return 0;
	}

	/**
	 * Scrolls the vertical scrollbar to the given position. Checks against
	 * negative numbers and too large numbers, so don't be afraid to use values
	 * that might be out of range.
	 * 
	 * @param position
	 *            a vertical position value that is set to the scrollbar's value
	 */
	public final void setScrollPosition(int position) {
		JScrollBar vBar = scrollPane.getVerticalScrollBar();

		if (vBar != null) {
			// The maximum value is maximum minus the visible amount; for example, with maximum 500
			// and a visible amount of 200, a position of 350 is clamped to 300.
			if (position >= (vBar.getMaximum() - vBar.getVisibleAmount())) {
				vBar.setValue(vBar.getMaximum() - vBar.getVisibleAmount());
				return;
			}
			if (position <= 0) {
				vBar.setValue(0);
				return;
			}
			vBar.setValue(position);
		}
	}

	/**
	 * Sets the new header panel.
	 * 
	 * @param headerPanel
	 *            the header to be used for this scroll container
	 */
	public final void setHeader(HeaderPanel headerPanel) {
		add(headerPanel, BorderLayout.NORTH);
		EditState.getInstance().addListener(headerPanel);

		header = headerPanel;
	}

	public final void addSection(EditSection section) {
		// The index is the section's position in sectionsPanel; sections are never removed here,
		// so index and position stay in step.
		int sectionIndex = sectionsPanel.getComponentCount();
		section.index = sectionIndex;
		sectionsPanel.add(section);

		EditState es = EditState.getInstance();
		es.addListener(section.content);
	}

	/**
	 * Returns the section at <code>index</code>, or <code>null</code> if no
	 * edit section is present at <code>index</code>.
	 * 
	 * @param index
	 *            the section index
	 * @return the corresponding section, or <code>null</code> if index is out
	 *         of bounds
	 */
	public final EditSection getSection(int index) {
		if ((index < 0) || (index >= sectionsPanel.getComponentCount())) {
			return null;
		}
		// Assumes that sectionsPanel holds only EditSection objects; anything else added to it
		// would throw a ClassCastException here.
		return (EditSection) sectionsPanel.getComponent(index);
	}

	/**
	 * Convenience method to activate the given section and shift the focus to
	 * it.
	 * 
	 * @param index
	 *            the index of the section to show and to focus
	 * @param select
	 *            <code>true</code> if the section shall be expanded first
	 * @return <code>true</code> if the section was successfully focused,
	 *         <code>false</code> if the section is not available or if it
	 *         rejected the focusing attempt
	 * @see EditSection#focusContent()
	 */
	public final boolean focusSection(int index, boolean select) {
		// get section
		EditSection panel = getSection(index);

		if (panel == null) {
			return false;
		}

		if (select) {
			panel.setSelected(true, true);
		}
		return panel.focusContent();
	}

	/**
	 * Finds the section of {@link #sectionsPanel} that contains the given
	 * component.
	 * 
	 * @param component
	 *            the component to test
	 * @return the found section with the given component inside, or <code>null</code>
	 *         if <code>component</code> wasn't found in one of the sections
	 */
	private EditSection findSection(Component component) {
		if (component == null) {
			return null;
		}
		// check if the current component is inside EditSection...
		Container container = component.getParent();
		EditSection section = null;
		EditorContainer owner;

		// Walks up from the parent and stops at the first EditSection, EditorContainer with a
		// section, or owned RuleBasePanel.
		while (container != null) {
			if (container instanceof EditSection) {
				section = (EditSection) container;
			} else if (container instanceof EditorContainer) {
				section = ((EditorContainer) container).section;
			} else if ((container instanceof RuleBasePanel)
					&& ((owner = ((RuleBasePanel) container).getOwner()) != null)) {
				// Assumes that a RuleBasePanel's owner is an AbstractTranslatorPanel; any other
				// owner type throws a ClassCastException.
				AbstractTranslatorPanel tabPage = (AbstractTranslatorPanel) owner;
				section = tabPage.section;
			}

			if (section != null) {
				// A section found through an owner reference may belong to another container, and
				// such a section is rejected.
				if (!ComponentUtils.isDescendantOf(section, this)) {
					// found section isn't child of this
					return null;
				}
				return section;
			}
			container = container.getParent();
		}

		return null;
	}

	public final boolean focusContent() {
		// test if no focus is set
		if (ComponentUtils.isFocusInside(this)) {
			// there is a focus in there
			return true;
		}

		// Recovery order: the remembered section, then the remembered component itself, then
		// section 0.
		if (focusedComponent == null) {
			// no component has got the focus before, so start with first
			return focusSection(0, false);
		}

		// check section
		EditSection panel = findSection(focusedComponent);
		if (panel != null) {
			int section = panel.index;
			if (focusSection(section, false)) {
				return true;
			}
		}

		if (focusedComponent.isShowing()) {
			if (focusedComponent.requestFocusInWindow()) {
				return true;
			}
		}
		// focus could not be restored, let's start in the first section
		return focusSection(0, false);
	}

	/**
	 * Method that catches focus changes and updates the focus state of the
	 * sections. This will be invoked from a {@link KeyboardFocusManager} as
	 * soon as the focus changes.
	 * <p>
	 * This method checks if the focus was changed to a component that is inside
	 * this scrolling container and stores the last focused element.
	 */
	@Override
	public final void propertyChange(PropertyChangeEvent evt) {
		Object source = evt.getNewValue();

		// The same focus owner again is ignored, which skips the ancestor walk and the scrolling.
		if (focusedComponent == source) {
			// doesn't matter if we only set the same focused component again
			return;
		}
		if ((source instanceof JComponent)
				&& ComponentUtils.isDescendantOf((JComponent) source, this)) {
			// focus changed to a component inside this scroll container
			focusedComponent = (JComponent) source;

			// update edit state
			EditSection section = findSection(focusedComponent);
			if (section != null) {
				section.focusedComponent = (JComponent) focusedComponent;

				if (section.content instanceof AbstractTranslatorPanel) {
					AbstractTranslatorPanel attributePanel = (AbstractTranslatorPanel) section.content;
					// editing is true only when the focus is inside the panel's editPanel;
					// EditSection.focusContent uses this flag to restore focus there first.
					section.editing = ComponentUtils.isDescendantOf(
							focusedComponent, attributePanel.editPanel);

					if (section.editing) {
						attributePanel.editPanel.focusComponent = (JComponent) focusedComponent;
					}
				}
			}
			ComponentUtils.scrollToVisible(((JComponent) source), false);
		}
	}

	/**
	 * Returns a string-representation of this panel, which gives some useful
	 * debug information about this panel's contents.
	 * 
	 * @see JComponent#toString()
	 */
	@Override
	public final String toString() {
		return "EditPanel:" + header;
	}
}
