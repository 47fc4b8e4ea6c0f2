/*
 * Adds a small clear button inside an editable combo box's text editor. The button shows only
 * while the editor's document holds text and empties the editor when pressed. It listens to the
 * document for edits and to the editor for resizes, and both paths end in updatePosition.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import javax.swing.BorderFactory;
import javax.swing.ComboBoxEditor;
import javax.swing.JComboBox;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

/**
 * Lives as a child of the editor it clears, so it paints inside the editor's own bounds.
 */
final
class ClearButton extends CrossButton
	implements ComponentListener, DocumentListener
{

	/**
	 * Text field the button sits in and empties when pressed.
	 */
	private JTextComponent editor;
	/**
	 * The editor's document, cached so updatePosition can read its length on every edit.
	 */
	private Document document;
	/**
	 * Padding in pixels on each side of the cross, so the button is two gaps wider than the corner
	 * size.
	 */
	private int gap = 2;
	/**
	 * Insets object reused on each layout, since getInsets fills a passed object instead of
	 * allocating one.
	 */
	private Insets margins;


	/**
	 * Does nothing unless the combo box has an editor whose component is a text component, so a
	 * non-editable or custom editor gets no button.
	 */
	public static
	void install(JComboBox comboBox) {
		ComboBoxEditor comboBoxEditor = comboBox.getEditor();
		if (comboBoxEditor != null) {
			Component editorComponent = comboBoxEditor.getEditorComponent();
			if (editorComponent instanceof JTextComponent) {
				new ClearButton((JTextComponent)editorComponent);
			}
		}
	}


	/**
	 * Registering as listener and adding itself to the editor ties the button's lifetime to that
	 * editor, with no reference kept elsewhere.
	 */
	private ClearButton(JTextComponent editor) {

		this.editor = editor;
		document = editor.getDocument();

		setForeground(Color.gray);
		setBorder(BorderFactory.createEmptyBorder());
		// Starts hidden to match an empty editor; the first inserted text makes it visible.
		deactivate(false);

		// Not focusable, so clicking it leaves keyboard focus in the text field.
		setFocusable(false);
		setOpaque(false);

		document.addDocumentListener(this);
		editor.addComponentListener(this);
		editor.add(this);
	}


	/**
	 * Bounds are set only when going from hidden to shown, pinned to the right edge inside the
	 * editor's right inset. Example with width 200, right inset 3, corner size 8 and gap 2: x is
	 * 200-3-8-4 = 185 and width is 12.
	 */
	private
	void updatePosition() {
		if (document.getLength() == 0) {
			setVisible(false);
		}
		else {

			if (!isVisible()) {
				margins = editor.getInsets(margins);
				setBounds(
						editor.getWidth() - margins.right - getCornerSize() - gap - gap,
						0,
						getCornerSize() + gap + gap,
						editor.getHeight());
				this.setVisible(true);
			}
		}
	}


	/**
	 * Listeners run first, then the text is cleared; that removal fires removeUpdate, which hides
	 * the button again.
	 */
	protected
	final
	void fireActionPerformed(ActionEvent e) {
		super.fireActionPerformed(e);
		editor.setText("");
	}


	@Override public final void insertUpdate(DocumentEvent e) { updatePosition(); }


	@Override public final void removeUpdate(DocumentEvent e) { updatePosition(); }


	/**
	 * Attribute changes do not alter the text length, so visibility stays as it is.
	 */
	@Override public final void changedUpdate(DocumentEvent e) {}


	@Override public final void componentResized(ComponentEvent e) { updatePosition(); }


	@Override public final void componentMoved(ComponentEvent e) {}


	@Override public final void componentShown(ComponentEvent e) {}


	@Override public final void componentHidden(ComponentEvent e) {}
}
