/*
 * Builds the "Add Rule:" row: a label, a combo of the basic operations plus one extra conditional
 * entry, and a "+" button. The button and combo fields are package-visible so that RuleEditorPanel
 * can attach its add listener to the button and read the chosen entry when it fires.
 */
package unnamed;

import com.selrimex.mt.swing.optionsPanel.rules.Rule.Operation;

import java.awt.Component;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public final class OperationChooserPanel extends JPanel {
    JButton addButton;
	JComboBox operationCombo;

    public OperationChooserPanel()
	{
		super();
		setLayout(new RowLayout(3));
		ThemeUtil.setBackgroundKey("Panel.background.darker", this);
		setAlignmentX(Component.LEFT_ALIGNMENT);
		JLabel titleLabel = new JLabel("Add Rule:");
		add(titleLabel, "variable");
		PanelUtil.setFixedHeight(titleLabel, 21);
		operationCombo = new JComboBox(new DefaultComboBoxModel(Operation.basicOperations));
		operationCombo.setMaximumRowCount(20);
		// This entry is a String, not an Operation; addSelectedRule treats any non-Operation
		// selection as a request for a conditional rule.
		operationCombo.addItem("Conditional (IF pp=10 THEN ...)");
		add(operationCombo, "variable");
		JComboBox combo;
		combo = operationCombo;
		PanelUtil.setFixedHeight(combo, 21);
		addButton = new JButton("+");
		add(addButton);
		ComponentUtils.setFontSize(addButton, 2);
		ComponentUtils.setHeight(this, 23);
        PanelUtil.applyBackground(this);
	}
}
