/*
 * Shows one project property as a row: a caption with delete and add buttons, then an editable
 * value. A row built with a height key uses a wrapping, resizable text area. Every other row uses
 * a single-line field with a web button that appears only while the value is a URL. Each edit
 * writes the full text through ProjectJNI unless updates are off. The add and delete buttons pass
 * control to the owning ProjectPropertiesPanel, and the web button opens the value in a browser.
 * The owner reads and sets key, valueField, deleteButton and present directly.
 */
package unnamed;

import com.selrimex.mt.jni.ProjectJNI;

import java.awt.Dimension;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

final class ProjectPropertyRow extends JPanel
implements ActionListener, DocumentListener
{
	public String key;
	private JLabel label;
	public JTextComponent valueField;
	private JButton addButton;
	public JButton deleteButton;
	private JButton webButton;
	/**
	 * Flag the owner's refresh uses to find rows whose key no longer exists in the project.
	 */
	public boolean present;
	private ProjectPropertiesPanel owner;
	
	/**
	 * Text-area form, used for Comments. heightKey names the preference under which the grip
	 * stores the area's height. Wrapping and the Tab traversal keys are set after the shared
	 * constructor has built the row.
	 */
	public ProjectPropertyRow(ProjectPropertiesPanel owner, String key, PreferenceKeys heightKey)
	{
		this(owner, key, new JTextArea(), heightKey);
		((JTextArea)valueField).setWrapStyleWord(true);
		((JTextArea)valueField).setLineWrap(true);
		((JTextArea)valueField).setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, null);
		((JTextArea)valueField).setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, null);
	}

	/**
	 * Single-line form. The null heightKey selects the layout with a field and a web button.
	 */
	public ProjectPropertyRow(ProjectPropertiesPanel owner, String key)
	{
		this(owner, key, new JTextField(), null);
	}
	
	private ProjectPropertyRow(ProjectPropertiesPanel owner, String key, JTextComponent valueComponent, PreferenceKeys heightKey)
	{
		super();
		this.owner = owner;
		setLayout(new ColumnLayout2());
		ThemeUtil.applyThemeColor("Panel.background.darker", this);
		
		this.key = key;
		label = new JLabel(ProjectPropertiesPanel.displayName(this.key) + ":");
		{
			JPanel spacer = PanelUtil.createSpacedPanel(4, true, false);
			spacer.add(label);
			spacer.add(Box.createHorizontalGlue(), "variable");
		
			deleteButton = new JButton("-");
			deleteButton.setToolTipText("Delete this project property");
			deleteButton.addActionListener(this);
			ComponentUtils.setFixedSize(deleteButton, 15, 15);
			spacer.add(deleteButton);

			addButton = new JButton("+");
			addButton.setToolTipText("Add a new project property");
			addButton.addActionListener(this);
			ComponentUtils.setFixedSize(addButton, 15, 15);
			spacer.add(addButton);

			add(spacer);
		}
		
		this.valueField = valueComponent;
		// Because the listener is attached at this point, later setValue calls reach
		// onDocumentChange. The owner switches updates off around such calls.
		this.valueField.getDocument().addDocumentListener(this);
		// A row with a height key ends after the scroll pane and grip, so it has no web button and
		// no trailing strut.
		if (heightKey!=null)
		{
			JScrollPane scroll = new JScrollPane(valueComponent);
			scroll.setPreferredSize(new Dimension(10, 100));
			add(scroll);
			add(new SplitPaneGrip(scroll, AssociatePlacement.UNDER_ASSOCIATE, 4, heightKey));
			return;
		}
		{
			JPanel confPanel = PanelUtil.createSpacedPanel(0, true, false);
			ComponentUtils.setHeight(valueField, 17);
			confPanel.add(valueField, "variable");
			// The web button starts hidden and updateWebButton shows it once the value is a URL.
			// If the icon cannot be loaded, webButton stays null.
			if (ProjectPropertiesPanel.loadWebIcon())
			{
				webButton = new JButton(ProjectPropertiesPanel.webIcon);
				webButton.setBorder(BorderFactory.createEmptyBorder(2, 4, 2, 0));
				webButton.setToolTipText("Go to this web page");
				webButton.setBackground(confPanel.getBackground());
				webButton.addActionListener(this);
				// The button is a square whose sides equal the value field's preferred height.
				int h = valueField.getPreferredSize().height;
				ComponentUtils.setFixedSize(webButton, h, h);
				webButton.setVisible(false);
			}
			confPanel.add(webButton);
			add(confPanel);
		}
		add(Box.createVerticalStrut(4));
	}
	
	public final void focusValue()
	{
		this.valueField.requestFocusInWindow();
	}

	public final void setValue(String value)
	{
		ComponentUtils.setTextPreservingCaret(this.valueField, value);
		updateWebButton();
	}
	
	@Override
	public final void changedUpdate(DocumentEvent e)
	{
		onDocumentChange(e);
	}

	@Override
	public final void insertUpdate(DocumentEvent e)
	{
		onDocumentChange(e);
	}

	@Override
	public final void removeUpdate(DocumentEvent e)
	{
		onDocumentChange(e);
	}
	
	/**
	 * The null check covers rows without a web button, such as the text-area row.
	 */
	private void updateWebButton()
	{
		if (webButton!=null)
			webButton.setVisible(BrowserUtils.isUrl(valueField.getText()));
	}

	/**
	 * The web button's visibility follows the text even while the owner is refreshing. The
	 * property itself is written only while updates are on, and unsaved changes are flagged only
	 * when setProjectProperty returns true.
	 */
	private void onDocumentChange(DocumentEvent e)
	{
		updateWebButton();
		if (EditState.getInstance().isUpdatesEnabled() && ProjectJNI.setProjectProperty(this.key, this.valueField.getText()))
			EditState.getInstance().setUnsavedChanges(true);
	}
	
	@Override
	public final void actionPerformed(ActionEvent e)
	{
		if (e.getSource()==addButton)
		{
			ProjectPropertiesPanel o = owner;
			JButton relativeTo = addButton;
			
			// The menu holds the known names minus Comments and minus the display names of
			// existing rows, sorted ignoring case, with the custom entry last. If no known name is
			// left, the user is prompted for a custom name directly. For example, with only Author
			// and Version present, 17 known names are listed.
			ArrayList keys = new ArrayList(ProjectPropertiesPanel.KNOWN_PROPERTY_NAMES);
			keys.remove("Comments");
			ProjectPropertyRow on;
			// Names are removed by display name, so a stored AuthorWWW row removes Web Site from
			// the menu. The loop's update step runs after the body has fetched the row.
			for (Iterator iOp = o.properties.iterator(); iOp.hasNext(); keys.remove(ProjectPropertiesPanel.displayName(on.key)))
				on = (ProjectPropertyRow)iOp.next();

			if (keys.size()>0)
			{
				keys.sort(new CaseInsensitiveComparator());
				JPopupMenu menu = new JPopupMenu();
				String keyName;
				for (Iterator iOp = keys.iterator(); iOp.hasNext(); menu.add(o.createMenuItem(keyName)))
					keyName = (String)iOp.next();
				menu.add(o.createMenuItem("Enter custom property..."));
				menu.show(relativeTo, 10, 10);
				return;
			}
			o.promptCustomProperty();
			return;
		}
		else if (e.getSource()==deleteButton)
		{
			owner.deleteProperty(deleteButton, this);
			return;
		}
		else if (e.getSource()!=null && e.getSource()==webButton)
		{
			BrowserUtils.openUrl(valueField.getText());
			return;
		}
	}
}
