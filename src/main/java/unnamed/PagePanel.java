/*
 * Panel that keeps a public reference to the frame it belongs to.
 */
package unnamed;

import javax.swing.JPanel;

public
final
class PagePanel extends JPanel {

	public BaseFrame page;


	public
	PagePanel(BaseFrame page) {
		this.page = page;
	}
}
