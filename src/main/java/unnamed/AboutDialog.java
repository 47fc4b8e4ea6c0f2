package unnamed;

import com.selrimex.mt.jni.MTHighLevel;
import com.selrimex.mt.swing.Constants;

import java.awt.Font;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Modal dialog with the program name, version and copyright notice, closed with OK.
 */
public class AboutDialog extends JDialog {
	/**
	 * @param delay as for SplashWindow; the only caller passes -1, so the dialog stays open until
	 * it is closed.
	 */
	public AboutDialog(Window parent, int delay) {
		// APPLICATION_MODAL blocks every window of the program, not only the parent, until the
		// dialog is closed.
		super(parent, "About " + MTHighLevel.getAppBaseName(), ModalityType.APPLICATION_MODAL);
		JPanel panel = new JPanel(new ColumnLayout2(5, true, true));
		panel.setBorder(BorderFactory.createEmptyBorder(15, 20, 15, 20));
		JLabel name = new JLabel(MTHighLevel.getAppFullName());
		// The same font, bold and 4 points larger: 12 pt becomes 16 pt.
		name.setFont(name.getFont().deriveFont(Font.BOLD, name.getFont().getSize2D() + 4));
		panel.add(name);
		panel.add(new JLabel("Version " + Constants.getVersionWithBuild()));
		panel.add(new JLabel(MTHighLevel.getCopyrightNotice()));
		JButton ok = new JButton("OK");
		ok.addActionListener(e -> dispose());
		panel.add(ok);
		// Enter presses OK.
		getRootPane().setDefaultButton(ok);
		setContentPane(panel);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setResizable(false);
	}

	public void showDialog() {
		pack();
		// pack comes first so the final size is known when the dialog is centered on its owner.
		setLocationRelativeTo(getOwner());
		setVisible(true);
	}
}
