package unnamed;

import javax.swing.JComboBox;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.plaf.basic.BasicComboBoxEditor;

/**
 * Editor of an editable combo box that passes every edit on at once: the typed text becomes the
 * selected item, so the combo's action listeners see each change. Text set by the combo itself is
 * not passed back.
 */
public class EmbeddedComboBoxEditor extends BasicComboBoxEditor implements DocumentListener {
	private final JComboBox comboBox;
	private boolean settingItem;

	public EmbeddedComboBoxEditor(JComboBox comboBox) {
		this.comboBox = comboBox;
		// Listens to its own text field, so typing reaches the combo and not only Enter.
		editor.getDocument().addDocumentListener(this);
	}

	@Override
	public void setItem(Object item) {
		// Raised around setItem, so text the combo sets is not sent back as a new selection.
		settingItem = true;
		super.setItem(item);
		settingItem = false;
	}

	public void insertUpdate(DocumentEvent e) {
		changedUpdate(e);
	}

	public void removeUpdate(DocumentEvent e) {
		changedUpdate(e);
	}

	public void changedUpdate(DocumentEvent e) {
		if (!settingItem) comboBox.setSelectedItem(editor.getText());
	}
}
