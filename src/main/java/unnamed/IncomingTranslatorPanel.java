/*
 * Incoming side of the type editor: builds a new editor for each incoming action type, which
 * ActionTypePanel creates on first use and caches. Types with no case here yield null, so
 * ActionTypePanel logs an error and drops them from the combo's map.
 */
package unnamed;

import com.selrimex.mt.jni.TTransType;
import com.selrimex.mt.swing.optionsPanel.actions.KeyStrokeAction;

public final class IncomingTranslatorPanel extends ActionTypePanel {
    public IncomingTranslatorPanel() {
        // True picks incoming plugins and no info panel; the capture tooltip is empty.
        super(true, "");
    }

    @Override
    protected final TransTypeAction createPanel(TTransType type) {
        if (type == null) return null;

        switch (type) {
        case ttProjectAction:
            return new ProjectActionPanel();

        case ttTimer:
            return new TimerActionPanel();

        case ttMidi:
            return new MidiCapturePanel(true);

        case ttUnknown:
            return new UnsupportedActionPanel(incoming);

        case ttPresetChange:
            return new PresetChangeEditor(incoming);

        case ttNone:
            return new NoneActionPanel(incoming);

        case ttTablet:
            return new TabletActionEditor();

        case ttKey:
            return new KeyStrokeAction(incoming);

        case ttSerialPort:
            return new SerialPortActionPanel(incoming);

        case ttMIDIPort:
            return new MidiPortActionPanel(incoming);

        case ttActiveApp:
            return new AppActivationAction(incoming);
        }

        return null;
    }
}
