/*
 * Shows grey prompt text inside an editable combo box's text editor while the editor is empty. The
 * label is added as a child of the editor and follows its document and size. When the document is
 * empty the label covers the whole editor; once text is typed it shrinks to zero size and
 * disappears.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import javax.swing.ComboBoxEditor;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

final
class PromptLabel extends JLabel
	implements ComponentListener, DocumentListener
{

	/**
	 * Text field the prompt overlays, whose size the label copies while empty.
	 */
	private JTextComponent target;
	private Document document;


	/**
	 * Only attaches when the combo box's editor component is a text component; otherwise nothing
	 * is created.
	 */
	public static
	void install(JComboBox comboBox, String prompt) {
		ComboBoxEditor comboBoxEditor = comboBox.getEditor();
		if (comboBoxEditor != null) {
			Component editorComponent = comboBoxEditor.getEditorComponent();
			if (editorComponent instanceof JTextComponent) {
				new PromptLabel((JTextComponent)editorComponent, prompt);
			}
		}
	}


	private PromptLabel(JTextComponent target, String prompt) {

		this.target = target;
		document = target.getDocument();
		setForeground(Color.gray);
		setText(prompt);
		// Font and insets are copied once, so the prompt text lines up with typed text; later
		// changes to the editor's font or insets are not followed.
		setFont(target.getFont());
		setBorder(new EmptyBorder(target.getInsets()));

		document.addDocumentListener(this);
		target.addComponentListener(this);
		// The label stays attached through the listeners and as a child of the editor, so no other
		// reference is needed.
		target.add(this);
	}


	/**
	 * Hiding works by size, not visibility: a zero size shows nothing. Example: typing a first
	 * character fires insertUpdate, the length becomes 1, and the label shrinks to 0 by 0.
	 */
	private
	void updateSize() {
		if (document.getLength() == 0) {
			setSize(target.getSize());
		}
		else {
			setSize(0, 0);
		}
	}


	@Override public final void insertUpdate(DocumentEvent e) { updateSize(); }


	@Override public final void removeUpdate(DocumentEvent e) { updateSize(); }


	/**
	 * Attribute changes leave the length alone, so no resize is needed.
	 */
	@Override public final void changedUpdate(DocumentEvent e) { }


	@Override public final void componentResized(ComponentEvent e) { updateSize(); }


	@Override public final void componentMoved(ComponentEvent e) { }


	@Override public final void componentShown(ComponentEvent e) { }


	@Override public final void componentHidden(ComponentEvent e) { }
}
