/*
 * Edits the outgoing project action of the selected translator, which either disables processing
 * or re-enables it. Two radios share one ButtonGroup, and choosing either one runs execute.
 * execute validates the choice, checks EditState and the translator selection, and then writes the
 * type through MTAProjectJNI.setProjectAction with false as the first argument, marking unsaved
 * changes. applyContent selects the radio that matches a stored action, and refresh clears the
 * selection.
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
import javax.swing.JRadioButton;

public final class OutgoingProjectActionPanel extends TransTypeAction implements ActionListener
{
    //////////////////////////////////////////
    // UI
    private ButtonGroup group = new ButtonGroup();
    private JRadioButton disableRadio;
    private JRadioButton enableRadio;

    /**
     * Passes false to the superclass, where ProjectActionPanel passes true.
     */
    public OutgoingProjectActionPanel() {
        super(false);    
    }

    @Override
    public final TTransType getTransType() {
        return TTransType.ttProjectAction;
    }

    @Override
    public final void buildContent()
    {
        setLayout(new ColumnLayout2(3, true, false));
        add(createDescription("This Project Action will... "));
        // Radios
        this.disableRadio = createRadio("Disable Processing");
        add(this.disableRadio, "variable");
        JLabel label;
        label = createDescription("In Disabled mode, all incoming events are ignored for translator entries with Outgoing Project Action set to \"Enable Project Processing\"");
        // The 20-pixel left inset places each explanation under its radio.
        label.setBorder(BorderFactory.createEmptyBorder(0, 20, 0, 0));
        add(label, "variable");
        this.enableRadio = createRadio("Enable Processing"); 
        add(this.enableRadio, "variable");
        label = createDescription("Re-enable processing after it got disabled with the action above.");
        label.setBorder(BorderFactory.createEmptyBorder(0, 20, 0, 0));
        add(label, "variable");
    }
    
    /**
     * Returns null when neither radio is selected, for instance after refresh.
     */
    private MTAProjectJNI.Type getSelectedType()
    {
        if (disableRadio.isSelected()) {
            return MTAProjectJNI.Type.tetDisable;
        } else if (enableRadio.isSelected()) {
            return MTAProjectJNI.Type.tetEnable;
        }
        return null;
    }

    /**
     * Both radios lead to the same execute; actions from any other source are ignored.
     */
    @Override
    public final void actionPerformed(ActionEvent e)
    {
        if (e.getSource() == disableRadio ) {
            execute();
        } else if (e.getSource() == enableRadio) {
            execute();
        }
    }
    
    /**
     * When nothing is selected, a prompt goes into the owner's header and false is returned.
     */
    private boolean validateSelection()
    {
        MTAProjectJNI.Type selectedType = getSelectedType();
        if (selectedType == null) {
            owner.setHeaderText("please select a project action type");
            return false;
        }
        return true;
    }

    @Override
    public final void execute()
    {
        // Validation comes before the EditState check, so the prompt appears even while updates
        // are disabled.
        if (!validateSelection()) {
            return;
        }
        EditState ES = EditState.getInstance();
        if (!ES.isUpdatesEnabled()) {
            return;
        }
        MTAProjectJNI.Type selectedType = getSelectedType();
        TranslatorSelection ts = TranslatorSelection.getInstance();
        if (!ts.isTranslatorSelected()) {
            return;
        }
        // Project Action is Set
        try {
            Constants.logInfo(getClass(), "Create Outgoing Project Action");
            // The first argument is false here, where ProjectActionPanel passes true.
            MTAProjectJNI.setProjectAction(false, ts.presetIndex, ts.translatorIndex, 0, selectedType);
            EditState.getInstance().setUnsavedChanges(true);
            owner.clear();
        }
        catch (Exception e)
        {
            // Any exception from the native call is reported in the header, and the
            // unsaved-changes flag is then left untouched.
            owner.setHeaderText("cannot creating/update this action");
        }
    }
    
    /**
     * The argument is cast without a type check. A stored type other than enable or disable leaves
     * the radios as they were, and validateSelection then prompts if none is selected.
     */
    @Override
    public final void applyContent(Object transformer_object)
    {
        // Set Radio buttons by value & Display NOTE
        MTAProjectJNI mtaPja_trans = (MTAProjectJNI)transformer_object;
        switch (mtaPja_trans.getType())
        {
            case tetEnable:
                enableRadio.setSelected(true);
                break;
            case tetDisable:
                disableRadio.setSelected(true);
                break;
            // Note: else... undetermined state... 
        }
        validateSelection();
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
