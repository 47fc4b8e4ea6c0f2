/*
 * A button drawn as a hyperlink by a dedicated look-and-feel delegate.
 */
package unnamed;

import com.selrimex.mt.swing.lookAndFeel.HyperlinkUI;

import java.awt.event.ActionEvent;

import javax.swing.JButton;

public	class HyperlinkButton extends JButton {

	public HyperlinkButton() {
		this(false);
	}


	/**
	 * The boolean is passed straight to the UI delegate when it is created.
	 */
	public HyperlinkButton(boolean newTabHint) {
		super();
		setUI(new HyperlinkUI(newTabHint));
	}


	/**
	 * Widens the inherited protected method to public, so other code can fire the button's action
	 * directly.
	 */
	public	void fireActionPerformed(ActionEvent event) {
		super.fireActionPerformed(event);
	}
}
