package unnamed;

import com.selrimex.mt.jni.MIDI;
import com.selrimex.mt.jni.TTransMidiAction;
import com.selrimex.mt.swing.Constants;
import com.selrimex.mt.swing.TranslatorSelection;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.KeyboardFocusManager;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Editor for one translator's trigger or action as raw MIDI text. Every edit of the text area
 * commits a new raw action for the selected translator unless suppressDepth is non-zero.
 */
public final class RawMidiPanel extends JPanel implements DocumentListener {
	/**
	 * When >0, don't fire action when raw MIDI changed.
	 */
	private int suppressDepth;
	UndoTextArea rawText;
	JLabel parsedLabel;
	/**
	 * If true, this is an input action.
	 * Else, it is an output action.
	 */
	boolean isInput;
	AbstractTranslatorPanel callback;

	/**
	 * Create a panel for editing raw MIDI.
	 *
	 * @param input		true for input trigger, false for output action.
	 * @param callback	Informed of errors when creating a new action, so it can update its error label.
	 */
	public RawMidiPanel(boolean input, AbstractTranslatorPanel callback) {

		super(new ColumnLayout2(0, true, true));
		this.callback = callback;
		// Held above zero for the whole constructor so that building the text area fires no
		// commit; the finally restores it even if construction throws.
		suppressDepth++;

		try {
			this.isInput = input;

			{
				JPanel descriptionRow = PanelUtil.createSpacedPanel(3, true, false);
				JLabel raw;
				ComponentUtils.makeBold(raw = new JLabel("Raw MIDI message:"));
				descriptionRow.add(raw);
				parsedLabel = new JLabel();
				parsedLabel.setMinimumSize(new Dimension(1, 1));
				descriptionRow.add(parsedLabel, "variable");

				ComponentUtils.setFixedHeight((Component) descriptionRow);
				add(descriptionRow);
			}
			add(Box.createVerticalStrut(3));

			{
				CollapsibleLabel desc;
				if (input) {
					desc = new CollapsibleLabel(true, true, "Enter a MIDI message as a sequence of hexadecimal numbers. "
						+ "You can also use variables (pp, qq, ...) "
						+ "E.g. 90 4A pp will trigger on all Note On messages of key 4A with any velocity. The velocity will be available in the variable pp.");
				} else {
					desc = new CollapsibleLabel(true, true, "Enter a MIDI message as a sequence of hexadecimal numbers. "
						+ "You can also use variables (pp, qq, ...) "
						+ "E.g. 90 4A pp will output a Note On message with with velocity set to the value of variable pp.");
				}
				add(desc);
			}
			add(Box.createVerticalStrut(3));

			{
				rawText = new UndoTextArea();
				rawText.setWrapStyleWord(true);
				rawText.setLineWrap(true);
				rawText.setOpaque(true);
				// Null traversal keys fall back to the container's defaults, so Tab moves focus
				// out of the text area.
				rawText.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, null);
				rawText.setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, null);
				JScrollPane rawScroll;
				(rawScroll = new JScrollPane(rawText)).setOpaque(true);
				rawScroll.getViewport().setOpaque(true);
				rawScroll.setPreferredSize(new Dimension(10, 100));
				add(rawScroll);
				// The grip resizes the scroll pane and persists its height under a separate
				// preference key for input and output.
				add(new SplitPaneGrip(rawScroll, AssociatePlacement.UNDER_ASSOCIATE, 4, isInput ? PreferenceKeys.keyEditWindowActionRawMIDIIn : PreferenceKeys.keyEditWindowActionRawMIDIOut));
			}
			// Registered last, after all components exist, so listener callbacks never see a
			// half-built panel.
			rawText.getDocument().addDocumentListener(this);


		} finally {
			suppressDepth--;
		}
	}


	/**
	 * Commit the current raw MIDI text and create an appropriate action.
	 *
	 * @return	true if the MIDI message was committed, else false.
	 */
	public final boolean commitAction() {
		// Returns false without touching the translator while edit updates are globally disabled.
		if (!EditState.getInstance().isUpdatesEnabled()) return false;

		TranslatorSelection ts;
		if ((ts = TranslatorSelection.getInstance()).isTranslatorSelected()) {
			Constants.logInfo(getClass(), "CREATE ACTION MIDI set RawMIDI: " + rawText.getText());
			boolean success = false;
			try {
				TTransMidiAction.createRawMIDIAction(ts.presetIndex, ts.translatorIndex, isInput, rawText.getText());
				success = true;
			} catch (Exception ex) {
				String extra = "";
				String msg = ex.getLocalizedMessage();
				// Assumes the exception carries a non-null message; an empty message adds no
				// parenthesised detail.
				if (msg.length() > 0) extra = " (" + msg + ")";
				callback.updateHeaderText("not a valid MIDI message" + extra);
			}
			// Runs on failure too, so the parsed label always reflects the current text.
			refreshParsed();
			EditState es;
			(es = EditState.getInstance()).setUnsavedChanges(true);
			if (success)
				callback.clear();
			return success;
		}
		return false;
	}


	/**
	 * Re-create the parsed label for the current raw MIDI so it becomes human-readable.
	 */
	final void refreshParsed() {
		suppressDepth++;
		try {
			String parsed = MIDI.parseMIDIMessageToStringRepresentation(rawText.getText());
			parsedLabel.setText(parsed);
		} finally {
			suppressDepth--;
		}
	}


	/**
	 * The text in the text area has changed.
	 */
	public final void changedUpdate(final DocumentEvent event) {
		// Ignores document events raised while the constructor or refreshParsed is running.
		if (suppressDepth != 0) return;
		if (commitAction()) {
			callback.refresh();
		}
	}


	/**
	 * The text in the text area has changed.
	 */
	public final void insertUpdate(final DocumentEvent event) {
		// Insertions and removals are handled the same way as attribute changes.
		changedUpdate(event);
	}


	/**
	 * The text in the text area has changed.
	 */
	public final void removeUpdate(final DocumentEvent event) {
		changedUpdate(event);
	}

}
