package unnamed;

import com.selrimex.mt.swing.lookAndFeel.HyperlinkUI;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.plaf.ButtonUI;

/**
 * Collapsible header class for each {@link EditSection} used to expand and
 * collapse the section's content.
 */
public final class SectionHeader extends CollapsibleHeader {
	/**
	 * Constructs a new collapsible header with the provided text and a
	 * reference to its section.
	 * 
	 * @param section
	 *            the section panel this header resides in
	 * @param text
	 *            the text label of the panel
	 */
	public SectionHeader(EditSection section, String text) {
		// Passing the section makes it the collapsible content, so setContentVisible toggles the
		// section's children.
		super(section, text, SwingConstants.RIGHT, true);

		getTrailingLabel().setHorizontalAlignment(SwingConstants.RIGHT);

		Border border = BorderFactory.createEmptyBorder(0, 0, 0, 4);
		if (AppMetalTheme.applied) {
			setBorder(BorderFactory.createCompoundBorder(border,
					BorderFactory.createLineBorder(AppMetalTheme.black)));
		} else {
			setBorder(border);
		}

		int height = 38;
		ComponentUtils.setHeight(this, height);

		setBackground(UIManager.getColor("Panel.background.darker"));
	}

	/**
	 * Shows or hides the components of the
	 * {@link CollapsibleHeader#content content component} according to the
	 * expanded state; the parameter is not used.
	 */
	@Override
	public final void setContentVisible(boolean visible) {
		Component component;
		if (content == null) {
			return;
		}
		int componentCount = content.getComponentCount();
		for (int i = 0; i < componentCount; i++) {
			// Skips the header itself, so it stays visible while the section is collapsed.
			if ((component = content.getComponent(i)) != this) {
				component.setVisible(expanded);
			}
		}
	}

	@Override
	public final void setUI(ButtonUI ui) {
		super.setUI(ui);
		// Sets the marker on each new UI, since installing a new look-and-feel UI would otherwise
		// drop it.
		if (ui instanceof HyperlinkUI) {
			((HyperlinkUI) ui).showMarker = true;
		}
	}
}
