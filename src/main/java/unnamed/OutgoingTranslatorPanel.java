/*
 * Outgoing side of the type editor: builds the editor for each outgoing action type, including
 * mouse, file execution, screen, script and MIDI router types that have no incoming case.
 * Unmatched types yield null and are dropped by ActionTypePanel.
 */
package unnamed;

import com.selrimex.mt.jni.TTransType;
import com.selrimex.mt.swing.optionsPanel.actions.KeyStrokeAction;

import java.awt.event.ActionListener;

public class OutgoingTranslatorPanel extends ActionTypePanel implements ActionListener {
    public OutgoingTranslatorPanel() {
        // False picks outgoing plugins and gives this side a RuleEditorContainer info panel,
        // hidden while ttNone is chosen.
        super(false, "");
    }

    @Override
    protected final TransTypeAction createPanel(TTransType type) {
        if (type == null) return null;

        switch (type) {
        case ttProjectAction:
            return new OutgoingProjectActionPanel();

        case ttTimer:
            return new TimerPanel();

        case ttMidi:
            // incoming is false here, so this builds the outgoing MIDI capture editor.
            return new MidiCapturePanel(incoming);

        case ttUnknown:
            return new UnsupportedActionPanel(incoming);

        case ttPresetChange:
            return new PresetChangeEditor(incoming);

        case ttNone:
            return new NoneActionPanel(incoming);

        case ttMouse:
            return new MouseActionPanel();

        case ttKey:
            return new KeyStrokeAction(incoming);

        case ttExecuteFile:
            return new ExecuteFilePanel();

        case ttTablet:
            return new TabletActionPanel2();

        case ttScreen:
            return new ScreenActionEditor();

        case ttSerialPort:
            return new SerialPortActionPanel(incoming);

        case ttAppleScript:
            return new AppleScriptActionPanel(incoming);

        case ttMIDIPort:
            return new MidiPortActionPanel(incoming);

        case ttMIDIRouter:
            return new MidiRouterActionPanel(incoming);

        case ttActiveApp:
            return new AppActivationAction(incoming);
        }

        return null;
    }
}
