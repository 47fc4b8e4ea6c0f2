/*
 * Modal settings dialog that builds one panel per category from the PreferenceKeys enum. It lists
 * the categories on the left and shows the selected category's panel on the right. Construction
 * runs populateCategories, which creates check boxes for boolean keys, embeds each key's
 * SettingEditor and keeps both in two lists. Every window activation reloads those lists from
 * SettingsManager, and close(true) saves them and applies the settings. OK, Cancel, Escape and a
 * window-closing event all end in close, and only OK passes apply.
 */
package unnamed;

import com.selrimex.mt.jni.MIDI;
import com.selrimex.mt.jni.MTHighLevel;
import com.selrimex.mt.jni.SerialPortDevice;
import com.selrimex.mt.jni.TabletJNI;
import com.selrimex.mt.swing.Constants;
import com.selrimex.mt.swing.MidiTranslator;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;
import javax.swing.border.MatteBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public final class SettingsWindow extends JDialog implements ActionListener, ListSelectionListener { 

  private JPanel contentPanel = null;
  private JPanel detailPanel = null;
  private JButton okButton = null;
  private JButton cancelButton = null;
	private JPanel buttonBar = null;
  private JPanel welcomePanel = null;
  private String selectedCategory = null;
  private JList categoryList;
  /**
   * Maps a category name to its panel; a Hashtable keeps no order, so the list order comes from
   * categoryNames.
   */
  private Hashtable categoryPanels = new Hashtable();
	/**
	 * Category names in first-seen order, which becomes the order of the category list.
	 */
	private List categoryNames = new ArrayList();

  /**
   * SettingEditor pages in key order; they are loaded on activation and saved after the check
   * boxes on OK.
   */
  private List pages = new ArrayList();
  /**
   * Holds OptionCheckBox instances only, since close and processWindowEvent cast every entry to
   * that type.
   */
  private List editors = new ArrayList(30);

	public SettingsWindow(Window parent) {
		super(parent,  "Settings - " + MTHighLevel.getAppFullName(), Dialog.ModalityType.APPLICATION_MODAL);
		setBackground(AppMetalTheme.windowBackground);
    // Only the size is restored here; the position comes from centering on the parent, although
    // close also stores left and top.
    WindowPlacement.restoreSize(this, PreferenceKeys.keySettingsWindowWidth, PreferenceKeys.keySettingsWindowHeight);
    ComponentUtils.centerOnParent(this);
		addWindowListener(new WindowCloseListener(this));
		try {
    	// A failure here only prints its stack trace, and construction continues.
    	populateCategories();
		} catch (Exception e) {
    	e.printStackTrace();
		}
		// Ensure <Esc> hides us
		getRootPane().registerKeyboardAction(new EscapeKeyListener(this),
			KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
			JComponent.WHEN_IN_FOCUSED_WINDOW);
    // Must follow populateCategories, because getContentPanel wraps categoryList, which that call
    // creates.
    setContentPane(getContentPanel());
    Constants.setWindowIcons(this);
	}

  //##################################################################
  //##  Initialization
  //##################################################################

	private void populateCategories() throws Exception {
		// The hardware checks run once, before the loop, to drop pages whose handlers are absent.
		boolean hasTablet = TabletJNI.hasTablet();
		boolean hasSerialPorts = SerialPortDevice.hasSerialPort();
    boolean hasVirtualMidiPorts = MIDI.getMaxVirtualMidiPortCount() > 0;

		JPanel panel = null;
		// Keys are visited in enum declaration order, so the first key of a category fixes that
		// category's list position and its panel's header.
		PreferenceKeys[] keys = PreferenceKeys.values();
		for (int i = 0, n = keys.length; i < n; i++) {
			PreferenceKeys key = keys[i];
			SettingsPages page = key.page;
			if (page == null) continue;
			// Only add tablet settings when tablet handler exists
			if (!hasTablet && page.equals(SettingsPages.tabletPage)) continue;
			// Only add serial port settings when serial port handler exists
			if (!hasSerialPorts && page.equals(SettingsPages.serialPortsPage)) continue;
      if (!hasVirtualMidiPorts && page.equals(SettingsPages.virtualMidiPortsPage)) continue;

			String description = null;
			// Only the first key of a category creates its panel; later keys of that category
			// fetch it from categoryPanels.
			if (!categoryNames.contains(page.category)) {
				// New category
				categoryNames.add(page.category);
				// Next, add a JPanel for these options
				panel = new JPanel();
				panel.setLayout(new ColumnLayout2());
				panel.setBackground(AppMetalTheme.menuBackground);
				panel.setBorder(BorderFactory.createMatteBorder(2, 5, 2, 5, panel.getBackground()));
				categoryPanels.put(page.category, panel);
				// A null description means no heading; an empty one gives the bold heading plus a
				// single break; any other text is framed by breaks.
				if ((description = page.description) != null) {
					// Add the introductory text as CollapsibleLabel
					JLabel lbl = new CollapsibleLabel(page.category);
					lbl.setFont(new Font(lbl.getFont().getName(), Font.BOLD, lbl.getFont().getSize() + 2));
					panel.add(lbl);
					if (description.equals("")) {
						panel.add(new CollapsibleLabel("<br>"));
					} else {
						panel.add(new CollapsibleLabel("<br>" + description + "<br><br>"));
					}
				}
			} else {
				panel = (JPanel) categoryPanels.get(page.category);
			}
			PreferenceKeys lk = key;

			// Determine what kind of GUI element we create
			if ((key.defaultValue instanceof Boolean)) {
				// This is a Boolean setting. Present using Check boxes
        OptionCheckBox editor = null;
        if (key.editor != null) {
          if (key.editor instanceof BoundSettingEditor) {
            editor = new OptionCheckBox(key);
            ((BoundSettingEditor)key.editor).bind(editor);
          }
        } else {
          editor = new OptionCheckBox(key);
        }
        if (editor != null) {
          editors.add(editor);
          panel.add(editor);
        }
			} else if (key.editor == null) {
				// A non-boolean key needs its own editor; this exception ends the whole loop, so
				// later keys and the category list are not built.
				throw new Exception("Only Boolean Values are editable in SettingsWindow at the moment!");
			}
      // For bound editors, bind has already called initComponents, so initComponents runs before
      // buildUi.
      if (key.editor != null) {
        panel.add(key.editor);
        key.editor.buildUi();
        pages.add(key.editor);
      }
      PanelUtil.applyBackground(panel);
		}
		// Built once from categoryNames after all keys are placed; the listener is added before
		// the first selection so that valueChanged fills the detail panel.
		if (categoryList == null) {
      DefaultListModel model = new DefaultListModel();
			for (int i = 0; i < categoryNames.size(); i++) {
				model.addElement((String) categoryNames.get(i));
      }
			categoryList = new JList(model);
			Font def = categoryList.getFont();
			categoryList.setFont(def.deriveFont(def.getSize() + 2.f));
			categoryList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			categoryList.setFixedCellHeight(31);
			categoryList.addListSelectionListener(this);
      categoryList.setBorder(new MatteBorder(5, 5, 5, 5, categoryList.getBackground()));
		}
    // selectedCategory is still null during construction, so this selects index 0; with no
    // categories, JList ignores that index and the welcome panel stays.
    updateSelection();
	}

	private void updateSelection() {
		if (categoryList == null) return;
      
		if (selectedCategory != null) {
      categoryList.setSelectedValue(selectedCategory, true);
		} else {
			// Select first option
			categoryList.setSelectedIndex(0);
		}
	}  

  /**
   * Stores the window bounds even when cancelling. With apply set, it saves every check box, then
   * every page editor, then calls applySettings once. The busy cursor is reset in finally even if
   * a save throws.
   */
  public final void close(boolean apply) {
		MidiTranslator.setBusyCursor(this);
    try {
      WindowPlacement.storeBounds(  this, 
                                    PreferenceKeys.keySettingsWindowLeft, 
                                    PreferenceKeys.keySettingsWindowTop, 
                                    PreferenceKeys.keySettingsWindowWidth, 
                                    PreferenceKeys.keySettingsWindowHeight);
      if (apply) {
        // write the edited values back and apply them
        for (Iterator iter = editors.iterator(); iter.hasNext(); ) {
          OptionCheckBox editor = (OptionCheckBox)iter.next();
          editor.saveValue();
        }
        for (Iterator iter = pages.iterator(); iter.hasNext(); ) {
          SettingEditor editor = (SettingEditor)iter.next();
          editor.saveValue();
        }
        SettingsManager.getInstance().applySettings();
      }
      this.setVisible(false);
      this.dispose();
    } finally {
      MidiTranslator.setDefaultCursor(this);
    }
  }

  protected final void processWindowEvent(WindowEvent e) {
    switch (e.getID()) {
      // Closes without applying; the superclass call below then delivers the same event to
      // listeners such as WindowCloseListener.
      case WindowEvent.WINDOW_CLOSING:
        this.close(false);
        break;
      // Every activation, not just the first, reloads all check boxes and pages from the stored
      // settings.
      case WindowEvent.WINDOW_ACTIVATED: {
        //Read settings from the system
        SettingsManager settings = SettingsManager.getInstance();
        // Autostart is copied from the system into settings first, so its check box shows the live
        // state when it loads below.
        settings.setSetting(PreferenceKeys.keyCurrentAutoStart, MTHighLevel.isAutostart());
        for (Iterator iter = editors.iterator(); iter.hasNext(); ) {
          OptionCheckBox editor = (OptionCheckBox)iter.next();
          editor.loadValue();
        }
        for (Iterator iter = pages.iterator(); iter.hasNext(); ) {
          SettingEditor editor = (SettingEditor)iter.next();
          editor.loadValue();
        }
        break;
      }
    }
    // Always reached, so normal window event handling and the listeners still run after the cases
    // above.
    super.processWindowEvent(e);
  }
  
  public final void actionPerformed(ActionEvent e) {
    // Only OK and Cancel register this listener; OK closes with apply and Cancel closes without
    // it.
    if (e.getSource() instanceof JButton) {
      close(e.getSource() == getOkButton());
    }
  }
  
  private JButton getOkButton() {
    if (okButton == null) {
      okButton = new JButton("OK");
      okButton.addActionListener(this);
      // OK takes its width from Cancel, creating Cancel first if needed.
      Dimension d = getCancelButton().getPreferredSize();
      ComponentUtils.setFixedSize(okButton, d.width, 24);
    }
    return okButton;
  }
  
  private JButton getCancelButton() {
    if (cancelButton == null) {
      cancelButton = new JButton("Cancel");
      cancelButton.addActionListener(this);
      Dimension d = cancelButton.getPreferredSize();
      ComponentUtils.setFixedSize(cancelButton, d.width + 20, 24);
    }
    return cancelButton;
  }
  
  private JPanel getContentPanel() {
  	if (contentPanel == null) {
  		contentPanel = PanelUtil.createPanel(new BorderLayout(5,5));
      contentPanel.setBorder(new EmptyBorder(10, 10, 5, 10));
  		contentPanel.setBackground(getBackground());

      final int pad = 10;
  		JPanel p = PanelUtil.createSpacedPanel(pad, true, false);
  		// categoryList must already exist here; the list scrolls only vertically.
  		JScrollPane sp = new JScrollPane(categoryList);
  		sp.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
  		p.add(sp);
  		p.add(getDetailPanel(), "variable");
  		p.setBackground(getBackground());

  		contentPanel.add(p, BorderLayout.CENTER);
      contentPanel.add(getButtonBar(), BorderLayout.SOUTH);
  	}
  	return contentPanel;
  }
  
  private JPanel getDetailPanel() {
    if (detailPanel == null) {
      detailPanel = new JPanel();
      detailPanel.setBackground(getBackground());
      detailPanel.setLayout(new BorderLayout(0, 0));
      // The welcome panel is the initial content until valueChanged replaces it.
      detailPanel.add(getWelcomePanel(), BorderLayout.CENTER);
    }
    return detailPanel;
  }
  
  private JPanel getWelcomePanel() {
    if (welcomePanel == null) {
      welcomePanel = new JPanel();
      welcomePanel.setLayout(new BoxLayout(welcomePanel, BoxLayout.Y_AXIS));
      welcomePanel.setBackground(getBackground());
      JLabel lbl = new CollapsibleLabel("Settings<br><br>");
      lbl.setFont(new Font(lbl.getFont().getName(), Font.BOLD, lbl.getFont().getSize() + 2));
      welcomePanel.add(lbl);
      welcomePanel.add(new CollapsibleLabel("Please choose on of the sub-categories."));
    }
    return welcomePanel;
  }

	/**
	 * Selects a category by its list text; setSelectedValue scrolls it into view, and valueChanged
	 * runs if the selection changes.
	 */
	public final void selectCategory(String category) {
		selectedCategory = category;
		updateSelection();
	}

	/**
	 * Clears the detail panel and adds a new scroll pane around the selected category's panel, or
	 * around the welcome panel when no name matches. revalidate and repaint are needed because the
	 * content of a shown container changed.
	 */
	public final void valueChanged(ListSelectionEvent e) {
		getDetailPanel().removeAll();
		JScrollPane sp = null;
		boolean pageFound = false;
		String sel = (String) categoryList.getSelectedValue();
		Set scKeys = categoryPanels.keySet();
		for (Iterator iter = scKeys.iterator(); iter.hasNext();) {
			String key = (String) iter.next();
			if (sel.equals(key)) {
				JPanel panel = (JPanel) categoryPanels.get(key);
        sp = new JScrollPane(panel);
				getDetailPanel().add(sp, BorderLayout.CENTER);
				pageFound = true;
				break;
			}
		}
		if (!pageFound) {
      sp = new JScrollPane(getWelcomePanel());
			getDetailPanel().add(sp, BorderLayout.CENTER);
		}
		getDetailPanel().revalidate();
		getDetailPanel().repaint();
	}

	private JPanel getButtonBar() {
		if (buttonBar == null) {
      final int horizontalGap = 10;
			buttonBar = PanelUtil.createPanelWithGap(horizontalGap);
			buttonBar.setBorder(new EmptyBorder(5, 0, 5, 0));
			buttonBar.setBackground(getBackground());
			// Separator placed above a row in which horizontal glue is added before OK and Cancel.
			buttonBar.add(new HorizontalSeparator());

      JPanel p = PanelUtil.createSpacedPanel(3, true, false);
      p.setBackground(getBackground());
      p.add(Box.createHorizontalGlue(), "variable");
      p.add(getOkButton());
      p.add(getCancelButton());
      buttonBar.add(p);
		}
		return buttonBar;
	}

}
