package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.plaf.basic.BasicHTML;
import javax.swing.text.View;

/**
 * Panel containing a message text, an optional check box, and an optional single button.
 */
final class MessagePanel extends JPanel implements ActionListener
{
    /** The collapsible label on top. */
    private JLabel label;
    
    /** The button the user can click to dismiss the dialog. */
    private JButton button;
    
    /** Whether the user clicked the single button to dismiss the dialog. */
    boolean buttonPressed = false;
    
    /** The checkbox if it gets enabled in the constructor. */
    JCheckBox checkBox;

    /** The enclosing dialog if one has been passed using setDialog. */
    private JDialog dialog;

    /**
     * Construct a new MessagePanel.
     */
    public MessagePanel(String messageText, String checkBoxText, String buttonText)
    {
        setLayout(new ColumnLayout2(10, false, false));

        // Create the collapsible label on top.
        // Note that it won't be in a scroll pane, but directly in this panel.
        label = new CollapsibleLabel(messageText);
        add(label);
        
        // An empty button text leaves button null, so actionPerformed never sets buttonPressed; a
        // null text throws here.
        if (!buttonText.isEmpty())
        {
            // Create the button that the user can click.
            button = new JButton(buttonText);
            button.addActionListener(this);
            
            // Keep the button at its preferred size.
            button.setMaximumSize(button.getPreferredSize());
            add(button);
        }
        
        // Without checkbox text, checkBox stays null and callers must test it before reading its
        // state.
        if (!checkBoxText.isEmpty())
        {
            // Create the checkbox.
            checkBox = new JCheckBox(checkBoxText);
            add(checkBox);
        }
    }
    
    /** Sets the enclosing dialog, sizes it for the text wrapped at its width and centers it. */
    public final void setDialog(JDialog newDialog)
    {
        // Until this is called, clicking the button only sets buttonPressed and leaves the dialog
        // open.
        dialog = newDialog;
        // The label's html view wraps only once it is sized: size it at the width the dialog gave
        // the label, then size the dialog again for the wrapped text.
        View view = (View)label.getClientProperty(BasicHTML.propertyKey);
        if (view != null)
            view.setSize(label.getWidth(), 0);
        newDialog.pack();
        ComponentUtils.centerOnParent(newDialog);
    }

    /** Remembers that the user clicked the button, and hides the dialog. */
    @Override
    public final void actionPerformed(ActionEvent event)
    {
        // The check keeps events from other sources out of buttonPressed.
        if (event.getSource() == button)
        {
            buttonPressed = true;
            if (dialog != null)
            {
                dialog.setVisible(false);
            }
        }
    }
}

// EOF
