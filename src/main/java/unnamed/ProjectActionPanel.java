/*
 * Edits the trigger of an incoming project action entry: project opened, project closed,
 * processing disabled or processing enabled. Four radios share one ButtonGroup, each shown beside
 * its own explanation, and choosing any of them runs execute. execute writes the choice through
 * MTAProjectJNI.setProjectAction with true as the first argument and marks unsaved changes.
 * applyContent selects the radio that matches a stored action, and refresh clears the selection.
 */
package unnamed;

import com.selrimex.mt.jni.MTAProjectJNI;
import com.selrimex.mt.jni.TTransType;
import com.selrimex.mt.swing.Constants;
import com.selrimex.mt.swing.TranslatorSelection;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public final class ProjectActionPanel extends TransTypeAction implements ActionListener
{
    //////////////////////////////////////////
    // UI
    private ButtonGroup group = new ButtonGroup();
    private JRadioButton openRadio;
    private JRadioButton closeRadio;
    private JRadioButton disableRadio;
    private JRadioButton enableRadio;
    
    /**
     * Passes true to the superclass, where OutgoingProjectActionPanel passes false.
     */
    public ProjectActionPanel() {
        super(true);
    }

    @Override
    public final TTransType getTransType() {
        return TTransType.ttProjectAction;
    }

    @Override
    public final  void buildContent()
    {    
        setLayout(new ColumnLayout2(3, true, false));
        add(createDescription("This Project Action event is triggered when..."));
        // Radios
        openRadio = createRadio("<html>Project file is opened</html>");
        closeRadio = createRadio("<html>Project file is closed</html>");
        disableRadio = createRadio("<html>Processing is disabled</html>");
        enableRadio = createRadio("<html>Processing is enabled</html>");
 
        // The height comes from the open radio's preferred size. The width is the largest
        // preferred width among the open, disable and enable radios.
        Dimension maxBox = openRadio.getPreferredSize();
        maxBox.width = Math.max(maxBox.width, disableRadio.getPreferredSize().width);
        maxBox.width = Math.max(maxBox.width, enableRadio.getPreferredSize().width);

        // Two thirds of the widest radio
        maxBox.width = (maxBox.width << 1) / 3;

        // Fix the height of all radios with a uniform preferred size
        openRadio.setPreferredSize(maxBox);
        // The radios share one preferred size while their fixed height is set, so all four are
        // treated alike.
        closeRadio.setPreferredSize(maxBox);
        disableRadio.setPreferredSize(maxBox);
        enableRadio.setPreferredSize(maxBox);
        // Each radio gets a fixed height of 21 pixels while its preferred size is uniform.
        PanelUtil.setFixedHeight(openRadio, 21);
        PanelUtil.setFixedHeight(closeRadio, 21);
        PanelUtil.setFixedHeight(disableRadio, 21);
        PanelUtil.setFixedHeight(enableRadio, 21);
        // Reset the preferred size afterwards
        openRadio.setPreferredSize(null);
        closeRadio.setPreferredSize(null);
        disableRadio.setPreferredSize(null);
        enableRadio.setPreferredSize(null);
        
        JPanel tempPanel;
        
        // Each radio shares a spaced row panel with its description.
        tempPanel = PanelUtil.createSpacedPanel(3, true, false);
        tempPanel.add(openRadio, "variable");
        tempPanel.add(createDescription("This event will be triggered whenever a project file is opened. For example, you can use it to initialize variables."), "variable");
        add(tempPanel);
        tempPanel = PanelUtil.createSpacedPanel(3, true, false);
        tempPanel.add(closeRadio, "variable");
        tempPanel.add(createDescription("This event will be triggered whenever the project file is closed. For example, you can use it to send a reset MIDI message."
                + "<br/>Warning: under some circumstances (like closing the program), this action will not be triggered reliably."), "variable");
        add(tempPanel);
        tempPanel = PanelUtil.createSpacedPanel(3, true, false);
        tempPanel.add(disableRadio, "variable");
        tempPanel.add(createDescription("This event will be triggered when you press the panic button, or when the \"Disable Project\" outgoing action is executed."), "variable");
        add(tempPanel);
        tempPanel = PanelUtil.createSpacedPanel(3, true, false);
        tempPanel.add(enableRadio, "variable");
        tempPanel.add(createDescription("This event is triggered when you release the panic button, or when the \"Enable Project\" outgoing action is executed"), "variable");
        add(tempPanel);
    }
    
    /**
     * Returns null when none of the four radios is selected.
     */
    private MTAProjectJNI.Type getSelectedType()
    {
        if (disableRadio.isSelected()) {
            return MTAProjectJNI.Type.tetDisable;
        } else if (enableRadio.isSelected()) {
            return MTAProjectJNI.Type.tetEnable;
        } else if (openRadio.isSelected()) {
            return MTAProjectJNI.Type.tetOpenProject;
        } else if (closeRadio.isSelected()) {
            return MTAProjectJNI.Type.tetCloseProject;
        }
        return null;
    }

    /**
     * All four radios lead to the same execute; actions from any other source are ignored.
     */
    @Override
    public final void actionPerformed(ActionEvent e)
    {
        if (e.getSource() == disableRadio ) {
            execute();
        } else if (e.getSource() == enableRadio) {
            execute();
        } else if (e.getSource() == openRadio) {
            execute();
        } else if (e.getSource() == closeRadio) {
            execute();
        }
    }

    /**
     * Without a selection, only the prompt is shown. Otherwise, the call returns silently when
     * EditState updates are disabled or no translator is selected, and any exception from the
     * native call is reported in the header.
     */
    @Override
    public final void execute()
    {
        MTAProjectJNI.Type selectedType = getSelectedType();
        if (selectedType == null) {
            owner.setHeaderText("select a project action type");
        } else {
            EditState ES = EditState.getInstance();
            if (!ES.isUpdatesEnabled()) {
                return;
            }
            TranslatorSelection ts = TranslatorSelection.getInstance();
            if (!ts.isTranslatorSelected()) {
                return;
            }
            try {
                Constants.logInfo(getClass(), "Set Project Action");
                // The first argument is true here, where the outgoing panel passes false.
                MTAProjectJNI.setProjectAction(true, ts.presetIndex, ts.translatorIndex, 0, selectedType);
                EditState.getInstance().setUnsavedChanges(true);
                owner.clear();
            }
            catch (Exception e)
            {
                owner.setHeaderText("could not update the action");
            }
        }
    }
    
    /**
     * The argument is cast without a type check. The method returns after the first matching case,
     * and any other type leaves the radios unchanged without showing a header message.
     */
    @Override
    public final void applyContent(Object transformer_object)
    {
        // Set Radio buttons by value
        MTAProjectJNI mtaPja_trans = (MTAProjectJNI)transformer_object;
        switch (mtaPja_trans.getType())
        {
            case tetEnable:
                enableRadio.setSelected(true);
                return;
            case tetDisable:
                disableRadio.setSelected(true);
                return;
            case tetOpenProject:
                openRadio.setSelected(true);
                return;
            case tetCloseProject:
                closeRadio.setSelected(true);
                return;
            // Note: else... undetermined state... 
        }
    }

    @Override
    public final void refresh()
    {
        // ButtonGroup.clearSelection fires no ActionEvent, so clearing does not reach execute.
        group.clearSelection();
    }
    
    private JRadioButton createRadio(String label)
    {        
        JRadioButton radio = new JRadioButton(label);
        // The border keeps 3 pixels at the top, bottom and right, and none on the left, so the
        // radio sits flush with the panel edge.
        radio.setBorder(BorderFactory.createEmptyBorder(3, 0, 3, 3));
        group.add(radio);
        radio.addActionListener(this);
        ComponentUtils.makeBold(radio);
        return radio;
    }

    private JLabel createDescription(String html)
    {
        // A minimum size of 10 by 1 lets the label shrink instead of widening the panel.
        CollapsibleLabel descriptionLabel = new CollapsibleLabel(html);
        // Enable scaling down so the component doesn't force the panel to grow
        descriptionLabel.setMinimumSize(new Dimension(10, 1));
        return descriptionLabel;
    }
}
