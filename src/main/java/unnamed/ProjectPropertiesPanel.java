/*
 * Shows a project's key/value properties with one ProjectPropertyRow each: a fixed Comments row,
 * plus rows kept in a list sorted by display name, ignoring case. onEvent matches the rows to the
 * keys and values read through ProjectJNI. It flags every row absent, flags each row it finds as
 * present, then removes the rows still absent. New properties come from a popup menu of known
 * names or from a prompted custom name. Deletion asks for confirmation before removing the row and
 * the stored property. Three stored keys have their own display names: displayName maps them one
 * way and actionPerformed maps them back.
 */
package unnamed;

import com.selrimex.mt.jni.ProjectJNI;
import com.selrimex.mt.swing.Constants;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JOptionPane;

public class ProjectPropertiesPanel extends EditorContainer
implements ActionListener
{
	public final static List KNOWN_PROPERTY_NAMES = Arrays.asList(new String[] {
		"Comments",
			 "Author", "Copyright", "Web Site", "Contact", "Author Email",
			 "Author YouTube", "Author Facebook", "Author Twitter", "Author Instagram",
			 "License", "License URL",
			 "Documentation URL",
			 "Support URL",
			 "Version", "Updates URL",
			 "Company", "Company URL",
			 "Kudos", "Tutorial Video URL"
	});

	/**
	 * A custom property name equal to any of these, ignoring case, is refused.
	 */
	private static String[] RESERVED_KEYS = new String[] {
			"Comments",
			"AuthorCopyright", "AuthorWWW", "AuthorContact", // these are special
	};
	
	// Members
	ArrayList properties;
	/**
	 * The Comments row is kept outside the properties list and is never removed. onEvent only
	 * blanks it when the project has no Comments key.
	 */
	private ProjectPropertyRow commentsRow;
	
	private ProjectPropertiesPanel()
	{
		// Build user interface
		setLayout(new ColumnLayout2(4));
		ThemeUtil.applyThemeColor("Panel.background.darker", this);
		
		properties = new ArrayList();
		commentsRow = new ProjectPropertyRow(this, "Comments", PreferenceKeys.keyEditWindowProjectSizeComments);
		commentsRow.deleteButton.setVisible(false);
		add(commentsRow);

		PanelUtil.applyBackground(this);
	}
	
	public final static ProjectPropertiesPanel getInstance()
	{
		if (instance == null)
			instance = new ProjectPropertiesPanel();
		return instance;
	}
	private static ProjectPropertiesPanel instance = null;
	
	/**
	 * Combines the layout's minimum width with its preferred height, so the panel asks for no
	 * extra width but enough height for every row.
	 */
	@Override
	public Dimension getPreferredSize()
	{
		Dimension p = getLayout().preferredLayoutSize(this);
		Dimension m = getLayout().minimumLayoutSize(this);
		return new Dimension(m.width, p.height);
	}
	
	@Override
	public final void onEvent(UpdateEvent e)
	{
		if (e == UpdateEvent.PROJECT_SELECTED || e == UpdateEvent.EDITPANEL_CHANGED)
		{
			EditState o = EditState.getInstance();
			if (o.currentPanel==PanelKind.PROJECT)
			{
				Constants.logInfo(this.getClass(), "UPDATE GeneralContent Project");
				// Updates are switched off because setValue fires each row's document listener,
				// which would otherwise write every loaded value straight back through
				// setProjectProperty.
				EditState.getInstance().setUpdatesEnabled(false);
				try
				{
					String[] keys = ProjectJNI.getProjectPropertyKeys();
					String[] values = ProjectJNI.getProjectPropertyValues();
					Iterator iOp;
					ProjectPropertyRow on;
					// Mark step: every listed row is flagged absent here, and the Comments row
					// just after. addProperty2 followed by the assignment below flags each key
					// still in the project as present again.
					for (iOp = properties.iterator(); iOp.hasNext(); ((ProjectPropertyRow) iOp.next()).present = false)
						;
					commentsRow.present = false;
					// The keys and values arrays are read in parallel: values[i] belongs to
					// keys[i], so values must be at least as long as keys.
					for (int i = 0; i < keys.length; i++)
					{
						on = addProperty2(keys[i], values[i]);
						on.present = true;
					}

					// Walking backwards means that removing by index does not shift rows still to
					// be checked.
					for (int i = properties.size() - 1; i >= 0; i--)
					{
						on = (ProjectPropertyRow) properties.get(i);
						if (!on.present)
						{
							properties.remove(i);
							remove(on);
						}
						
					}
					
					if (!commentsRow.present)
						commentsRow.valueField.setText("");
				} finally
				{
					EditState.getInstance().setUpdatesEnabled(true);
				}
			}
		}
	}
	
	/**
	 * Returns the row for key, creating it if needed, and in every case sets its value. A new row
	 * goes into the list before the first row whose display name compares equal or greater,
	 * ignoring case. For example, with rows Author and Version, adding License puts it at index 1.
	 */
	private ProjectPropertyRow addProperty2(String key, String value)
	{
		Constants.logDebug(this.getClass(), "addProperty('" + key + "', '" + value + "')");
		ProjectPropertyRow on = null;
		// Comments always uses the fixed row and never enters the sorted list.
		if (key.equals("Comments"))
		{
			on = commentsRow;
		}
		else
		{
			on = findProperty(key);
			if (on==null)
			{
				on = new ProjectPropertyRow(this, key);
				String keyName = displayName(key);
				int idx;
				for (idx = 0; idx < properties.size(); idx++)
				{
					ProjectPropertyRow ci = (ProjectPropertyRow) properties.get(idx);
					if (displayName(ci.key).compareToIgnoreCase(keyName) >= 0)
						break;
				}
				properties.add(idx, on);
				if (idx >= getComponentCount())
					idx = getComponentCount() - 1;
				add(on, idx);
			}
		}
		on.setValue(value);
		return on;
	}
	
	/**
	 * Linear search by exact, case-sensitive stored key. Returns null when no row has that key.
	 */
	private ProjectPropertyRow findProperty(String key)
	{
		ProjectPropertyRow on;
		for (Iterator iOp = properties.iterator(); iOp.hasNext();)
		{
			on = (ProjectPropertyRow) iOp.next();
			if (on.key.equals(key))
				return on;
		}
		return null;
	}

	
	/**
	 * The Comments row cannot be deleted. After confirmation the row leaves the panel and the list
	 * whatever deleteProperty returns, but unsaved changes are flagged only when it returns true.
	 */
	public final void deleteProperty(JButton bDel, ProjectPropertyRow ci)
	{
		if (ci.key.contentEquals("Comments"))
			return;

		if (DialogHelper.askConfirm("Do you really want to delete the project property '" + displayName(ci.key) + "'?"))
		{
			remove(ci);
			properties.remove(ci);
			if (ProjectJNI.deleteProjectProperty(ci.key))
				EditState.getInstance().setUnsavedChanges(true);			
			ComponentUtils.validateAncestors(this, 1);

		}
	}

	/**
	 * Each item reports back to this panel's actionPerformed, which reads the key from the item's
	 * caption.
	 */
	final JCheckBoxMenuItem createMenuItem(String caption)
	{
		JCheckBoxMenuItem item = new JCheckBoxMenuItem(caption);
		item.addActionListener(this);
		return item;
	}

	@Override
	public void actionPerformed(ActionEvent evt)
	{
		if (evt.getSource() instanceof JCheckBoxMenuItem)
		{
			JCheckBoxMenuItem item = (JCheckBoxMenuItem)evt.getSource();
			// The custom entry is recognised only by its caption, which must match the text used
			// when the menu is built.
			if (item.getText().equals("Enter custom property..."))
			{
				promptCustomProperty();
				return;
			}
			String key = item.getText();
			// Turns the three special captions back into stored keys, so the new row matches rows
			// loaded by onEvent.
			if (key.equals("Copyright"))
				key = "AuthorCopyright";
			else if (key.equals("Web Site"))
				key = "AuthorWWW";
			else if (key.equals("Contact"))
				key = "AuthorContact";
			
			addPropertyFromMenu(key);
		}
	}

	/**
	 * Adds the row with an empty value, scrolls it into view, gives its field focus, and
	 * revalidates the containers above.
	 */
	private void addPropertyFromMenu(String key)
	{
		ProjectPropertyRow ci = addProperty2(key, "");
		ComponentUtils.scrollToVisible(ci, true);
		ci.focusValue();
		ComponentUtils.validateAncestors(this, 1);
	}
	
	/**
	 * Keeps asking until a name passes both checks, or until the user cancels or enters an empty
	 * name. After each refused name an error is shown and the dialog opens again. The duplicate
	 * check compares against display names, ignoring case.
	 */
	final void promptCustomProperty()
	{
		String key;
		while ((key = JOptionPane.showInputDialog(this, "Enter the name of the new project property:")) != null && !key.isEmpty())
		{
			boolean ok = true;
			for (Iterator iOp = properties.iterator(); iOp.hasNext();)
			{
				ProjectPropertyRow ci = (ProjectPropertyRow) iOp.next();
				String key2 = displayName(ci.key);
				if (key.equalsIgnoreCase(key2))
				{
					ok = false;
					DialogHelper.showError("This property already exists.");
					break;
				}
			}
			if (ok)
				for (String reserved : RESERVED_KEYS)
				{
					if (key.equalsIgnoreCase(reserved))
					{
						ok = false;
						DialogHelper.showError("This property name is not possible.");
						break;
					}
				}
			if (ok)
			{
				addPropertyFromMenu(key);
				return;
			}
		}
	}
	
	/**
	 * Only AuthorCopyright, AuthorWWW and AuthorContact get different captions. For example,
	 * "AuthorWWW" becomes "Web Site", and every other key is returned unchanged.
	 */
	public static String displayName(String key)
	{
		if (key.equals("AuthorCopyright"))
			return "Copyright";
		if (key.equals("AuthorWWW"))
			return "Web Site";
		if (key.equals("AuthorContact"))
			return "Contact";
		return key;
	}
	
	// Web page button icon

	protected static BorderedImageIcon webIcon;

	/**
	 * Loads the icon once, picking the dark or light image by the theme in effect at that moment.
	 * If loading throws, the error is logged, false is returned, and webIcon stays null so a later
	 * call tries again.
	 */
	protected static boolean loadWebIcon()
	{
		if (webIcon==null)
		{
			try
			{
				if (AppMetalTheme.darkMode)
					webIcon = ImageLoader.loadIcon("/icons/webconfigbutton_dark64.png");
				else
					webIcon = ImageLoader.loadIcon("/icons/webconfigbutton_light64.png");
				webIcon.stretch=true;
			}
			catch(Throwable e)
			{
				Constants.logError(ProjectPropertiesPanel.class, "Loading world icon: " + e.getLocalizedMessage(), e);
				return false;
			}
		}
		return true;
	}
	
}
