/*
 * Type-selection editor for one side of a translator. A header combo lists the action types
 * MTHighLevel.getPlugins reports for the incoming or outgoing direction, plus ttUnknown. Choosing
 * a type swaps in that type's editor, which the subclass builds in createPanel and which is cached
 * in panelsByType. User choices flow through actionPerformed into switchPanel. onEvent goes the
 * other way: it finds the type whose action class matches the current EditState action, selects it
 * in the combo with updates disabled, and loads the action into the editor.
 */
package unnamed;

import com.selrimex.mt.jni.MTHighLevel;
import com.selrimex.mt.jni.TTransAction;
import com.selrimex.mt.jni.TTransMsg;
import com.selrimex.mt.jni.TTransType;
import com.selrimex.mt.swing.Constants;
import com.selrimex.mt.swing.TranslatorSelection;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import javax.swing.JComponent;

public abstract class ActionTypePanel extends AbstractTranslatorPanel implements ActionListener {
    protected boolean incoming;
    /**
     * Maps each offered type to its editor; a null value means offered but not yet built, and a
     * type whose editor cannot be built is removed.
     */
    private HashMap panelsByType;

    public ActionTypePanel(boolean incoming, String captureTooltip) {
        // Only outgoing panels get a RuleEditorContainer as their info panel.
        super(new LabeledRow(incoming, captureTooltip), null,
            incoming ? null : new RuleEditorContainer());

        this.incoming = incoming;

        int[] available = MTHighLevel.getPlugins(incoming);

        panelsByType = new HashMap(available.length + 1);
        TTransType type;

        for (int k = 0; k < available.length; k++) {
            type = TTransType.getType(available[k]);
            // Duplicate plugin ids are skipped, so each type is logged and added once.
            if (type != null && !panelsByType.containsKey(type)) {
                if (incoming) {
                    Constants.logDebug(getClass(), "Supported incoming event: " +
                        type);
                } else {
                    Constants.logDebug(getClass(), "Supported outgoing action: " +
                        type);
                }

                panelsByType.put(type, null);
            }
        }

        // ttUnknown is always offered so onEvent has a fallback editor for actions whose class
        // matches no listed type.
        if (!panelsByType.containsKey(TTransType.ttUnknown)) {
            panelsByType.put(TTransType.ttUnknown, null);
        }

        populateTypeBox();
    }

    /**
     * Returns the cached editor, building it on first request with its owner set and initPanel
     * called. It returns null for null or unlisted types, and for a type whose createPanel gives
     * null, which is then removed so it is not tried again.
     */
    private TransTypeAction getPanelForType(TTransType type) {
        TransTypeAction topActionPanel = null;

        if (type != null && panelsByType.containsKey(type)) {
            topActionPanel = (TransTypeAction) panelsByType.get(type);
            if (topActionPanel == null) {
                topActionPanel = createPanel(type);

                if (topActionPanel != null) {
                    topActionPanel.setOwner(this);
                    topActionPanel.initPanel();

                    panelsByType.put(type, topActionPanel);
                } else {
                    Constants.logError(getClass(),
                        "ERROR: no edit panel for action type: " +
                        type);

                    panelsByType.remove(type);
                }
            }
        }

        return topActionPanel;
    }

    protected abstract TransTypeAction createPanel(TTransType type);

    private void populateTypeBox() {
        EditState es = EditState.getInstance();
        es.setUpdatesEnabled(false);
        try {
            // HashMap key order is unspecified, so the combo items follow hash order, not plugin
            // order.
            Set keySet = panelsByType.keySet();
            Iterator i = keySet.iterator();

            while (i.hasNext()) {
                getHeader().getCombo().addItem(i.next());
            }
        } finally {
            es.setUpdatesEnabled(true);
        }

        // The listener is attached only after this default is set, so selecting ttMidi here
        // switches no panel.
        PanelUtil.setFixedHeight(getHeader().getCombo(), 21);

        es.setUpdatesEnabled(false);
        try {
            getHeader().getCombo().setSelectedItem(TTransType.ttMidi);
        } finally {
            es.setUpdatesEnabled(true);
        }

        // only add listener after setting default item
        getHeader().getCombo().addActionListener(this);
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        TTransType type = (TTransType) getHeader().getCombo().getSelectedItem();

        // On leaving the MIDI type, a built MIDI panel has its capture stopped and hidden, and its
        // port panel reselects the current translator's action at index 0.
        if (type != null && type != TTransType.ttMidi) {
            MidiCapturePanel p = (MidiCapturePanel) panelsByType.get(TTransType.ttMidi);

            if (p != null) {
                p.stopAndHideCapture2();

                TranslatorSelection sel = TranslatorSelection.getInstance();

                if (sel.isTranslatorSelected() && sel.hasPresetSelected()) {
                    MidiPortPanel ppp = p.getActionPanel();
                    ppp.selectAction(sel.presetIndex, sel.translatorIndex, 0);
                }
            }
        }

        // The outgoing info panel is hidden while ttNone is chosen.
        if (!incoming && getInfoPanel() != null) {
            getInfoPanel().setVisible(type != TTransType.ttNone);
        }

        clear();

        switchPanel(getPanelForType(type));
        ComponentUtils.validateAncestors(this, 5);

        // Scrolls only for user-driven changes, not while EditState is updating.
        if (!EditState.getInstance().isUpdating()) {
            ComponentUtils.scrollToVisible((JComponent)getParent(), false);
        }

        repaint();
    }

    /**
     * The old panel is refreshed, the new one refreshed and opened. It is executed, and the info
     * panel refreshed, only while updates are enabled, so a selection made from onEvent does not
     * apply it. onClose runs on the old panel last, and exceptions from these calls are logged so
     * the switch still completes.
     */
    private void switchPanel(TransTypeAction newPanel) {
        TransTypeAction currentPanel = getCurrentPanel();

        if (newPanel == currentPanel) {
            return;
        }

        if (currentPanel != null) {
            try {
                currentPanel.refresh();
            } catch (Exception e) {
                Constants.logError(getClass(),
                    "Reset action", e);
            }
        }

        if (newPanel != null) {
            try {
                newPanel.refresh();
                newPanel.onOpen();
            } catch (Exception e) {
                Constants.logError(getClass(),
                    "Display action", e);
            }

            if (EditState.getInstance().isUpdatesEnabled()) {
                newPanel.execute();

                RuleEditorContainer tep = getInfoPanel();
                if (tep != null &&
                    newPanel.getTransType() != TTransType.ttNone) {
                    tep.refreshTransAction();
                }
            }
        }

        // Focus is checked before setEditPanel removes the old panel; it is parked on the header,
        // then moved into the new panel.
        boolean focusInside = ComponentUtils.isFocusInside(currentPanel);

        if (focusInside) {
            ComponentUtils.requestFirstFocus(getHeader());
        }

        setEditPanel(newPanel);

        if (focusInside && newPanel != null) {
            newPanel.ensureFocus();
        }

        if (currentPanel != null) {
            try {
                currentPanel.onClose();
            } catch (Exception e) {
                Constants.logError(getClass(),
                    "Reset action", e);
            }
        }
    }

    /**
     * Only a TransTypeAction counts as the current panel; any other editPanel yields null.
     */
    private TransTypeAction getCurrentPanel() {
        if (editPanel instanceof TransTypeAction) {
            return (TransTypeAction) editPanel;
        }

        return null;
    }

    @Override
    public final void onEvent(UpdateEvent q) {
        super.onEvent(q);

        EditState es = EditState.getInstance();

        // Acts only while the trigger panel is current and no other update is in progress.
        if (es.currentPanel != PanelKind.TRIGGER) {
            return;
        }

        if (!es.isUpdatesEnabled()) {
            return;
        }

        // After closing the panel, PROJECT_CLOSING falls through to the filter below and returns.
        if (q == UpdateEvent.PROJECT_CLOSING) {
            TransTypeAction currentPanel = getCurrentPanel();

            if (currentPanel != null) {
                currentPanel.onClose();
            }
        }

        if (q != UpdateEvent.TRANSLATOR_SELECTED &&
            q != UpdateEvent.PRESET_SELECTED &&
            q != UpdateEvent.EDITPANEL_CHANGED) {
            return;
        }

        es.setUpdatesEnabled(false);

        try {
            // Incoming panels edit the primary action, outgoing ones the secondary.
            TTransAction a = this.incoming ? es.getPrimaryAction()
                                           : es.getSecondaryAction();

            TranslatorSelection sel = TranslatorSelection.getInstance();

            boolean visible = sel.isTranslatorSelected();
            section.setVisible(visible);

            if (visible && a != null) {
                // ttUnknown is taken out of the combo and added back only when this action needs
                // it.
                getHeader().getCombo().removeItem(TTransType.ttUnknown);

                TTransType type = null;

                Class aClass = a.getClass();
                TTransType t;
                Set keySet = panelsByType.keySet();
                Iterator i = keySet.iterator();
                while (i.hasNext()) {
                    t = (TTransType)i.next();

                    // Classes must match exactly and the first hit in hash order wins; with no
                    // hit, type stays null, getPanelForType returns null, and the ttUnknown editor
                    // is used.
                    if (t.getActionClass().equals(aClass)) {
                        type = t;

                        break;
                    }
                }

                TransTypeAction panel = getPanelForType(type);
                if (panel == null) {
                    type = TTransType.ttUnknown;
                    panel = getPanelForType(type);
                }

                if (type == TTransType.ttUnknown) {
                    getHeader().getCombo().addItem(TTransType.ttUnknown);
                }

                // setSelectedItem fires the combo's action event, so actionPerformed switches to
                // this type's panel while updates are off; replaceContent then loads the action.
                getHeader().getCombo().setSelectedItem(type);

                panel.replaceContent(a);
            } else {
                // With no translator or no action, the edit panel is removed.
                switchPanel(null);
                ComponentUtils.validateAncestors(this, 4);
            }

            TransTypeAction currentPanel = getCurrentPanel();
            if (currentPanel != null) currentPanel.repaint();

            onActivated();
        } finally {
            es.setUpdatesEnabled(true);
        }
    }

    @Override
    public final void onActivated() {
        String s = "";

        TTransMsg msg = EditState.getInstance().getMessage();

        if (msg == null) {
            s = "";
        } else {
            if (incoming) {
                s = msg.getInDisplayString();
            } else {
                s = msg.getOutDisplayString();
            }
        }

        section.header.setText(s);
    }
}
