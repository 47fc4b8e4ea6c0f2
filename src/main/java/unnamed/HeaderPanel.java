package unnamed;

import com.selrimex.mt.swing.lookAndFeel.RoundedBackgroundPanelUI;

import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.MatteBorder;

/**
 * Base panel class for page titles like used in the right panel of the MIDI
 * Translator GUI.
 */
public abstract class HeaderPanel extends JPanel implements UpdateListener {
	/**
	 * The title label.
	 */
	private JLabel titleLabel;

	/**
	 * Constructs a configured blank header panel - override
	 * {@link #initTitle()} to set a title.
	 */
	public HeaderPanel() {
		setUI(RoundedBackgroundPanelUI.createUI(this));

		// create panel with a border
		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));

		MatteBorder border = BorderFactory.createMatteBorder(0, 0, 8, 4,
				AppMetalTheme.windowBackground);
		// When the palette is applied, the line border is drawn inside the matte border, so the
		// gap is kept outside the outline.
		if (AppMetalTheme.applied) {
			setBorder(BorderFactory.createCompoundBorder(border,
					BorderFactory.createLineBorder(AppMetalTheme.black)));
		} else {
			setBorder(border);
		}

		ThemeUtil.applyBackground("Panel.background.darker", this);

		// add title label
		add(getTitleLabel());

		// push the close button to the right
		add(Box.createHorizontalGlue());

		// add close button
		JButton closeButton = new CrossButton();

		ComponentUtils.setFixedSize(closeButton, 15, 15);
		closeButton.setFocusable(false);
		closeButton.setToolTipText("Close the Properties Sidebar (F5)");
		add(closeButton);
		add(Box.createHorizontalStrut(5));

		// add listener
		closeButton.addActionListener(new CloseSidebarListener(this));

		int height = 38;
		// Gives the header a height of 38, the same as SectionHeader.
		ComponentUtils.setHeight(this, height);
	}

	/**
	 * Initializes and returns a new title label.
	 * 
	 * @return {@link #titleLabel}
	 */
	protected final JLabel getTitleLabel() {
		if (titleLabel == null) {
			// create new label
			titleLabel = new JLabel();
			Font font = titleLabel.getFont();
			titleLabel
					.setFont(new Font(font.getName(), Font.BOLD,
							font.getSize() + 1));
			titleLabel.setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 0));
			// The placeholder text gives the label a real font height for setFixedHeight; the text
			// is cleared again afterwards.
			titleLabel.setText("(empty)");
			ComponentUtils.setFixedHeight(titleLabel);
			ComponentUtils.stretchMaximumWidth(titleLabel);
			titleLabel.setText("");

			// initTitle is called only the first time; subclasses can override it, and it may run
			// during this constructor before subclass fields are set.
			initTitle();
		}
		return titleLabel;
	}

	/**
	 * override this method to set the title after having created it.
	 */
	protected void initTitle() {
	}

	/**
	 * Tells if the page has a title or not.
	 * 
	 * @return true if {@link #getTitleLabel()} has been called before, i.e.
	 *         {@link #titleLabel} isn't <code>null</code>
	 */
	protected final boolean hasTitle() {
		return (titleLabel != null);
	}

	/**
	 * Returns a string-representation of this panel, which gives some useful
	 * debug information about this panel's contents.
	 * 
	 * @see JComponent#toString()
	 */
	@Override
	public String toString() {
		if (titleLabel != null) {
			return "Header:" + titleLabel.getText();
		}

		return super.toString();
	}
}
