package unnamed;

import com.selrimex.mt.jni.MIDI;
import com.selrimex.mt.jni.MIDI.Alias;
import com.selrimex.mt.swing.Constants;
import com.selrimex.mt.swing.MidiTranslator;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * Panel for choosing MIDI ports in one scope: a radio choice between default and specific ports,
 * an editable alias list and an alias table. Most refreshes are gated on ready, which is set only
 * at the end of the constructor.
 */
public final class MidiPortPanel extends JPanel implements PopupRowHandler, ActionListener, MouseListener, ListSelectionListener, TableModelListener {

    // determines whether that's the Input or Output panel
    private boolean isInput; 
    
    // set while an edited alias list is being applied; suppresses alias field updates meanwhile
    volatile boolean updating = false; 

    // avoid NullPointerExceptions when component is not fully initialized 
    private volatile boolean ready = false; 
    
    // As some components don't pass the ActionEvent which triggered their action,
    // the associated popup menu stores the row it was invoked on here. This in turn is used
    // by the popup actions.
    private int contextRow = -1; 
    
    private JButton createButton;
    private JButton editButton;
    private JButton deleteButton;
    
	// the table listing MIDI aliases
	public AliasTable table;
	
	// text box showing selected MIDI aliases as a comma-seperated list
	private JTextField aliasField;

	private JLabel label = null; 
	
	// contains our table
	private JScrollPane scrollPane; 
	
	// remembers the specific port selection when switching to default ports
	private List pendingAliases; 
	
	// 'use current default ports' radio button
	public JRadioButton defaultPortsButton; 
	
	// 'use specific ports' radio button
	public JRadioButton specificPortsButton; 

	// panel to contain the table, its resize grip and the buttons
	private JPanel tablePanel;
	
	// contains the alias text field
	private JPanel filterPanel; 

	// provides a resize grip to alter table height
	private SplitPaneGrip rowHeader;

	// action handlers shared by the keystroke bindings and the context popup menu
	private AbstractAction deleteAction;
	private AbstractAction editAction;
	private AbstractAction createAction;
	private AbstractAction toggleDefaultAction;
	private AbstractAction activeSensingAction;
	private AbstractAction timingAction;
	
	private JMenuItem serialItem;
	private JPopupMenu popupMenu;
	private List listeners = null;
	
	/**
	 * Creates the MIDI port panel and all its child components.
	 */
	public MidiPortPanel(boolean isInput, AliasScope scope) {
        this.isInput = isInput;
        
        Color dark = UIManager.getColor("Panel.background.darker");
        Color notDark = UIManager.getColor("TableHeader.background");
        
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        setBackground(dark);
        if (AppMetalTheme.applied) {
            Border outer = BorderFactory.createLineBorder(AppMetalTheme.black);
            Border inner = BorderFactory.createEmptyBorder(2, 2, 2, 2);
            setBorder(BorderFactory.createCompoundBorder(outer, inner));
        }
        
        // add caption label
        JLabel headerLabel = new JLabel();
        // In action scope the caption names no direction, because the same panel is reused for
        // port selection inside an action.
        if (scope != AliasScope.ACTION) {
            if (isInput) headerLabel.setText("<html><b>MIDI INPUT</b></html>");
            else		 headerLabel.setText("<html><b>MIDI OUTPUT</b></html>");
        }
        else {
            headerLabel.setText("<html><b>Select MIDI ports</b></html>");
        }
        headerLabel.setAlignmentY(0f);
        ComponentUtils.setFixedHeight(headerLabel);
        
        JPanel captionPanel = new JPanel(new ColumnLayout2());
        captionPanel.setBackground(notDark);
        captionPanel.add(headerLabel);
        add(captionPanel);

        // add radio buttons to choose default or specific ports
        if (scope != AliasScope.PROJECT) {
            add(Box.createVerticalStrut(5));
            ButtonGroup group = new ButtonGroup();
            this.defaultPortsButton = createRadioButton(
                    (scope == AliasScope.PRESET ? "Project Default Ports" : "Project/Preset Default Ports"),
                    group);
            this.specificPortsButton = createRadioButton("Specific Ports...", group);
            
            // complex layout required to properly align the buttons
            JPanel buttons = new JPanel();
            buttons.setLayout(new BoxLayout(buttons, BoxLayout.Y_AXIS));
            
            JPanel initialAll = new JPanel();
            initialAll.setLayout(new BoxLayout(initialAll, BoxLayout.X_AXIS));
            initialAll.setBackground(getBackground());
            initialAll.add(defaultPortsButton);
            initialAll.add(Box.createHorizontalGlue());
            buttons.add(initialAll);
            
            JPanel specificPanel = new JPanel();
            specificPanel.setBackground(getBackground());
            specificPanel.setLayout(new BoxLayout(specificPanel, BoxLayout.X_AXIS));
            specificPanel.add(specificPortsButton);
            specificPanel.add(Box.createHorizontalGlue());
            buttons.add(specificPanel);
            
            buttons.setBackground(getBackground());
            add(buttons);
            add(Box.createVerticalStrut(5));
        }

        // text field listing the selected aliases
        aliasField = new JTextField("(empty)");
        aliasField.setAlignmentY(0f);
        aliasField.addActionListener(this);
        ComponentUtils.setFixedHeight(aliasField);
        
        this.filterPanel = new JPanel(new ColumnLayout2());
        Border bottomBorder = BorderFactory.createMatteBorder(0, 0, 1, 0, UIManager.getColor("Table.gridColor"));

        this.filterPanel.setBorder(bottomBorder);
        this.filterPanel.setBackground(notDark);
        filterPanel.add(aliasField);
        add(filterPanel);

        // add alias table
        table = new AliasTable(isInput, scope);
		table.getSelectionModel().addListSelectionListener(this);
		table.model.addTableModelListener(this);
		table.addMouseListener(this);

        this.tablePanel = new JPanel();
        tablePanel.setBorder(BorderFactory.createEmptyBorder());
        tablePanel.setBackground(dark);

        tablePanel.setLayout(new BoxLayout(tablePanel, BoxLayout.Y_AXIS));

        scrollPane = new JScrollPane(table);
        scrollPane.setBorder(BorderFactory.createEmptyBorder());

        scrollPane.getVerticalScrollBar().setUnitIncrement(20);
        scrollPane.getVerticalScrollBar().setBlockIncrement(20);
        scrollPane.scrollRectToVisible(new Rectangle(0,0,0,0));

        Component emptyPlug = new JPanel();
        emptyPlug.setBackground(notDark);
        scrollPane.setCorner(JScrollPane.UPPER_RIGHT_CORNER, emptyPlug);
        scrollPane.setPreferredSize(new Dimension(50, 100));
        scrollPane.setMinimumSize(new Dimension(20, 20));
        scrollPane.getViewport().setBackground(table.getBackground());
        
        tablePanel.add(scrollPane);
        
        // The action-scope grip is one pixel taller than the grip used in the other scopes.
        int gripSize = scope == AliasScope.ACTION ? 6 : 5;
        rowHeader = new SplitPaneGrip(scrollPane, AssociatePlacement.UNDER_ASSOCIATE, gripSize);
        // connect our row header to vertical target component
        tablePanel.add(rowHeader);

        // create buttons to create, edit, or delete aliases
        createButton = new JButton("Create Alias");
        createButton.addActionListener(this);

        deleteButton = new JButton("Delete");
        deleteButton.addActionListener(this);

        editButton = new JButton("Edit");
        editButton.addActionListener(this);

        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
        buttonPanel.add(editButton);
        buttonPanel.add(Box.createHorizontalStrut(5));
        buttonPanel.add(deleteButton);
        buttonPanel.add(Box.createHorizontalGlue()); // push the create button to the right
        buttonPanel.add(createButton);
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 0));
        buttonPanel.setBackground(dark);
        
        tablePanel.add(buttonPanel);
        add(tablePanel);

		// prepare action handlers for keystroke bindings and context popup menu
        InputMap map = table.getInputMap(JComponent.WHEN_FOCUSED);
        ActionMap actionMap = table.getActionMap();
		
        deleteAction = new DeleteAction3(this, "Delete");
        editAction = new EditAction(this, "Edit Alias...");
        createAction = new CreateAction(this, "Create Alias...");
        
        String defaultKey;
        switch (scope) {
            case PROJECT: defaultKey = "Use as Project Default"; break;
            case PRESET:  defaultKey = "Use as Preset Default"; break;
            case ACTION:  defaultKey = "Use in this Action"; break;
            default:      defaultKey = "Use this Port"; 
        }
        toggleDefaultAction = new ToggleDefaultAction(this, defaultKey);
        activeSensingAction = new ToggleActiveSensingAction(this, "Allow ActiveSensing Messages");
        timingAction = new ToggleTimingAction(this, "Allow Timing Messages");
        
		// Delete and Backspace both map to the same "Delete" id, so either key removes the
		// selected alias.
		map.put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE,0), "Delete");
		map.put(KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE,0), "Delete");
		map.put(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE,0), "Check");
		map.put(KeyStroke.getKeyStroke(KeyEvent.VK_F2,0), "edit");
		// The plain N key, with no modifier, triggers creation while the table is focused.
		map.put(KeyStroke.getKeyStroke(KeyEvent.VK_N,0), "CreateNew");
		
        // bind action ids to our action handlers
        actionMap.put("Delete", deleteAction);
        actionMap.put("Check", toggleDefaultAction);
        actionMap.put("edit", editAction);
        actionMap.put("CreateNew", createAction);

        // set up context popup menu
        popupMenu = new JPopupMenu();

        // menu items share the action handlers defined above
        popupMenu.add(new JCheckBoxMenuItem(toggleDefaultAction));
        popupMenu.add(createAction);
        popupMenu.add(editAction);
        popupMenu.add(deleteAction);
        if (isInput) {
            popupMenu.add(new JCheckBoxMenuItem(activeSensingAction));
            popupMenu.add(new JCheckBoxMenuItem(timingAction));
        }
        // Its text is set per row in handlePopupAtRow, and it is hidden when the alias reports no
        // serial number.
        serialItem = new JMenuItem();
        popupMenu.add(serialItem);
        
        // show the popup menu on the table and its scroll pane
        PopupMenuMouseListener.attach(popupMenu, this, table);
        PopupMenuMouseListener.attach(popupMenu, this, scrollPane);

        // Only set here, after every component exists; the listeners registered above may fire
        // earlier and must see ready as false.
        ready = true;
        updateEnabled();
	}

    private JRadioButton createRadioButton(String caption, ButtonGroup group) {
        JRadioButton btn = new JRadioButton(caption);
        btn.setBorder(BorderFactory.createEmptyBorder());
        group.add(btn);
        btn.addActionListener(this);
        return btn;
	}

	public final void setHeaderSource(PreferenceKeys preferenceKeys) {
		rowHeader.setLayoutNode(preferenceKeys);
	}
	
	/**
	 * Reloads the table and updates the buttons and the alias field.
	 */
	public final void refresh() {
		table.model.reload(); // provoke alias table redraw
		updateButtons();
		updateFilterField();
	}
	
	/**
	 * Width is pinned to the minimum width, so the table contents never widen the panel beyond it.
	 */
	public final Dimension getPreferredSize() {
        Dimension d = super.getPreferredSize();
		d.width = getMinimumSize().width;
		return d;
	}

    /**
     * Handles a button or text field action event.
     */
    public final void actionPerformed(ActionEvent e) {
        if (e.getSource() == createButton) {
            createAlias(table.getSelectedRow());
        }
        else if (e.getSource() == editButton) {
            editAlias(table.getSelectedRow());
        }
        else if (e.getSource() == deleteButton) {
            deleteAlias(table.getSelectedRow());
        }

        // switch to default ports, remembering the current selection
        else if (e.getSource() == defaultPortsButton) {
        	// remember current selection
        	final AliasTable table = this.table; 
        	final AliasTableModel model = table.model;
        	
            List active = new ArrayList();
            if (model.aliases != null) {
                for (Iterator iter = model.aliases.iterator(); iter.hasNext();) {
                    Alias alias = (Alias) iter.next();
                    if (model.isDefault(alias)) {
                        active.add(alias);
                    }
                }
            }
            pendingAliases = active;
        
            // remove all selected aliases in order to fall back to defaults
            if (model.isProjectScope()) {
                MIDI.removeProjectAliases(model.input);
            }
            else if (model.isPresetScope()) {
                MIDI.removePresetAliases(model.input, model.the_preset);
            }
            else if (model.isActionScope()) {
                MIDI.removeActionAliases(model.input, model.the_preset, model.the_group, model.the_item);
           		// Only action-scope edits refresh the project view here.
           		EditState.getInstance().refreshProjectView(); // refresh project view
            }
            EditState.getInstance().setUnsavedChanges(true);

            updateEnabled();
            updateButtons();
            updateFilterField();

            // notify listeners that default ports were chosen
            if (listeners != null) {
                // Listeners are walked backwards with a bounds check, so a listener that removes
                // itself or others during notification doesn't cause an index error.
                for (int i = listeners.size() - 1; i >= 0; i--) {
                    if (i < listeners.size()) {
                        PortSelectionListener listener = (PortSelectionListener) listeners.get(i); 
                        listener.onDefaultPortsChosen();
                    }
                }
            }
        }
        // the user edited the alias list text
        else if (e.getSource() == aliasField) {
            // A null result means the text was rejected and a message was already shown; the table
            // is then left unchanged.
            List active = parseAliasList(aliasField.getText());
            if (active != null) {
                // suppress alias field updates until the refresh task has run
                updating = true;
                // apply the parsed list after a short delay
                ComponentUtils.invokeAfterDelay(new AliasRefreshTask2(this, active), 20);
            }
        }

        // switch to specific ports, restoring the remembered selection
        if (e.getSource() == specificPortsButton) {
            updateEnabled();
            // updateEnabled runs first so the table is enabled and visible before the remembered
            // aliases are checked again.
            applyPendingAliases();
            updateButtons();
            updateFilterField();

            // notify listeners that specific ports were selected
            if (listeners != null) {
                for (int i = listeners.size() - 1; i >= 0; i--) {
                    if (i < listeners.size()) {
                        PortSelectionListener listener = (PortSelectionListener) listeners.get(i); 
                        listener.onSpecificPortsChosen();
                    }
                }
            }
        }
    }

	
	/**
	 * Parses a comma separated list of alias names, which may be enclosed in double quotes, into a list of aliases.
	 */
	private List parseAliasList(String newAliases) {
		// Quote characters are dropped rather than kept, and they only stop commas from splitting.
		// For example, a, "b,c" yields the names "a" and "b,c". Names are trimmed before lookup.
		StringBuffer buffer = new StringBuffer(40); 
		boolean quote = false;
		
		List active = new ArrayList(); // all aliases mentioned in list
		String ports = ""; // error messages, if any

        // split at commas outside of quotes
        for (int i = 0; i < newAliases.length(); i++) {
            char ch = newAliases.charAt(i);
            
            // quote toggles boolean flag
            if (ch == '"') { 
                quote = !quote;
            }
            // found name when hitting a comma or end of string
            else if ((ch == ',' || i == newAliases.length() - 1) && !quote) { 
                // A quote as the last character only toggles the flag here; a name left in the
                // buffer by a closing quote is looked up after the loop.
                if (ch != ',') {
                    buffer.append(ch); // add last character
                }
                Alias alias = MIDI.getAliasByName(buffer.toString().trim(), isInput, true);
                if (alias == null) {
                    ports += "Illegal alias name: '" + buffer.toString() + "'\n";
                }
                else {
                    active.add(alias);
                }
                buffer.setLength(0); // clear text buffer
            }
            // add any other character
            else {
                buffer.append(ch);
            }
        }

        // look up a final name that was closed by a quote at the end of the text
        if (!quote && buffer.toString().trim().length() > 0) {
            Alias alias = MIDI.getAliasByName(buffer.toString().trim(), isInput, true);
            if (alias == null) {
                ports += "Illegal alias name: '" + buffer.toString() + "'\n";
            }
            else {
                active.add(alias);
            }
            buffer.setLength(0);
        }

        // Any single bad name rejects the whole list; the aliases that were valid are not applied
        // either.
        if (ports.length() > 0) {
            MidiTranslator.showMessage("in MIDI port list: " + ports);
            return null;
        }
        
        if (quote) {
        	MidiTranslator.showMessage("unterminated quotes in port list"); 
        	return null;
        }
        
        return active;
	}
	
	/**
	 * Returns a valid row index based on given event or selection.
	 */
	final int rowFromEvent(ActionEvent e) {
		// Popup menu items invoke the action without a table row, so the row saved when the popup
		// opened is used instead of the table selection.
		if (e.getSource() instanceof JMenuItem) {
			// return popup menu's context row
			return contextRow; 
		} 
		return table.getSelectedRow();
	}

	/**
	 * Enables or disables the panel's components according to the panel state and the chosen port mode.
	 */
	public final void updateEnabled() {
        if (!ready) {
			return; // ignore
		}

        boolean enabled = isEnabled();
		// A null specific button (project scope) counts as specific mode.
		boolean specific = specificPortsButton == null || specificPortsButton.isSelected();

		aliasField.setEnabled(enabled && specific);
		table.setEnabled(enabled && specific);
		// In default mode the table and the alias field are hidden, not just disabled.
		tablePanel.setVisible(specific);
		filterPanel.setVisible(specific);
		scrollPane.setEnabled(enabled && specific);
		scrollPane.getHorizontalScrollBar().setEnabled(enabled && specific);
		scrollPane.getVerticalScrollBar().setEnabled(enabled && specific);

        if (specificPortsButton != null) {
            specificPortsButton.setEnabled(enabled);
        }
        if (defaultPortsButton != null) {
            defaultPortsButton.setEnabled(enabled);
        }
		createButton.setEnabled(enabled && specific);
	}	

	final void editAlias(int row) {
        Alias alias = table.getAliasAt(row);
        // Device and auto aliases are read-only, which matches the edit button rule in
        // updateButtons.
        if (alias == null || alias.isDeviceAlias() || alias.isAutoAlias()) {
            return; // ignore
		}

        // let user edit this alias
        if (MidiAliasDialog.editAlias(alias)) {
		    // the user may have renamed the device; update all row columns
            AliasTableModel model = table.model;
            List aliases;
            // Only the list reference is read under the model lock, so the row index is checked
            // against that snapshot afterwards.
            synchronized (model) {
                aliases = model.aliases;
            }
            if (row >= 0 && aliases != null && row < aliases.size()) {
                ((Alias) aliases.get(row)).update();
                // Columns 1 and 2 are refreshed after an edit because the dialog may have changed
                // them; column 0 holds the check state.
                model.fireTableCellUpdated(row, 1);
                model.fireTableCellUpdated(row, 2);
            }
            updateButtons();
        }
    }
	
	final void deleteAlias(int row) {
        Alias alias = table.getAliasAt(row);
        if (alias == null || alias.isUsedInProject()) return;

        if (DialogHelper.askConfirm("Do you really want to delete this MIDI alias?")) {
            // The selection is re-applied to the same index, which moves it to the row that
            // followed the deleted alias.
            if (alias.delete()) table.getSelectionModel().setSelectionInterval(row, row);
		}
	}

	final void createAlias(int row) {
        Alias oldAlias = table.getAliasAt(row);
        Alias newAlias = MidiAliasDialog.createAlias(isInput, "", oldAlias);
		if (newAlias != null) {
            // A short pause before selecting, presumably so the new alias is in the table by then;
            // an interrupt is ignored.
            try { Thread.sleep(50); }
            catch (Exception ignore) { }
            table.selectAlias(newAlias);
            updateButtons();
		}
	}

    public final void valueChanged(ListSelectionEvent e) {
        if (this.ready) {
            updateButtons();
        }
    }

    /**
	 * Updates the alias field and the button states when the table model changes.
	 */
	public final void tableChanged(TableModelEvent e) {
        if (!ready) {
			return; // ports still initializing...
		}

		// A column of -1 means all columns changed. Column 0 is the check column and updates the
		// alias field; any other column affects the buttons.
		int column = e.getColumn(); 
		
		// all columns or the check column changed: update the alias field
		if (column == -1 || column == 0) {
			updateFilterField();
		}
		
		// other columns changed: update the buttons
		if (column == -1 || column > 0) {
            updateButtons();
		}
		
		updateEnabled();
	}

	/**
	 * Shows the current alias list in the alias field, unless an edited list is being applied.
	 */
	private void updateFilterField() {
        // Leaves the user's typed text alone while an edited list is being applied.
        if (updating || !ready) {
            return;
        }

        String newText = "";
        
        // show an empty list while disabled
        if (isEnabled()) {
            newText = table.model.getAliasesString().trim();
        }
        // The caret is kept so that refreshes don't disturb typing in the field.
        ComponentUtils.setTextPreservingCaret(aliasField, newText);
	}

	/**
	 * Enables the edit and delete buttons according to the selected alias.
	 */
	public final void updateButtons() {
        if (!ready) return;

        boolean enabled = isEnabled();
        boolean specific = specificPortsButton == null || specificPortsButton.isSelected();

        if (editButton == null || table == null || deleteButton == null) {
            Constants.logDebug(getClass(), "##### jButtonEdit is null!");
		}

        if (table != null) {
            AliasTable table = this.table;
            Alias alias = table.getAliasAt(table.getSelectedRow());
            
            if (editButton != null) {
                boolean editable = enabled && specific && alias != null
                        && !alias.isDeviceAlias() && !alias.isAutoAlias();
                editButton.setEnabled(editable);
            }
            
            if (deleteButton != null) {
                // auto aliases and aliases used in the project can't be deleted;
                // device aliases only once they are unplugged
                boolean deletable = enabled && specific && alias != null
                        && !alias.isAutoAlias()
                        && !alias.isUsedInProject()
                        && (!alias.isDeviceAlias() 
                                || alias.isPendingUnplugged() 
                                || alias.isUnplugged());
                deleteButton.setEnabled(deletable);
            }
        }
    }

    /**
     * Changes the current MIDI port assignment to a preset index version.
     */
    public final void selectPreset(int preset, boolean confirmChange) {
        if (table.model.selectPreset(preset, confirmChange)) {
            updateButtons();
            
            // reset pending aliases selected earlier
            pendingAliases = null;

            // make sure that the right button remains selected
            if (preset >= 0) {
                boolean specific = MIDI.presetHasSpecificPorts(isInput, preset);
                specificPortsButton.setSelected(specific);
                defaultPortsButton.setSelected(!specific);
            }
            setEnabled(preset >= 0);
            updateEnabled();
        }
    }

    public final void selectAction(int presetIdx, int groupIdx, int actionIdx) {
        // The action index passed here is always 0, whatever actionIdx is given; only preset and
        // group come from the arguments.
        if (table.model.selectAction(presetIdx, groupIdx, 0)) {
            updateButtons();
            
            // make sure that the right button remains selected
            boolean specific = MIDI.actionHasSpecificPorts(isInput, presetIdx, groupIdx, 0);
            specificPortsButton.setSelected(specific);
            defaultPortsButton.setSelected(!specific);
            setEnabled(presetIdx >= 0 && groupIdx >= 0);
            updateEnabled();
        }
    }

    
    /**
	 * Overwritten to enable first the main panel controls, then minor panel
	 * components.
	 */
	public final void setEnabled(boolean enabled) {
		// Skipped when the state doesn't change, which avoids needless repeated refreshes.
		if (enabled != isEnabled()) {
			super.setEnabled(enabled);
			updateEnabled();
			updateButtons();
			updateFilterField();
		}
	}

	private void applyPendingAliases() {
        if (pendingAliases != null) {
            for (Iterator iter = pendingAliases.iterator(); iter.hasNext();) {
                Alias a = (Alias) iter.next();
                // Each remembered alias is re-checked one by one; the list is then cleared so it
                // is applied only once.
                table.model.setDefault(a, true);
            }
            pendingAliases = null;
            updateFilterField();
        }
    }

    /**
	 * Adds a user action listener.
	 */
	public final synchronized void addListener(PortSelectionListener listener) {
        if (listeners == null) {
            listeners = new ArrayList();
        }
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

	/**
	 * Runs before the popup appears. It selects the clicked row unless it is already part of the
	 * selection, saves the row for rowFromEvent, and recomputes item states for that row.
	 */
	public final void handlePopupAtRow(PopupMenuMouseListener l, int row) {
        // switch active selection depending on current row
        ListSelectionModel model = table.getSelectionModel();
        if (!model.isSelectedIndex(row)) {
            model.setSelectionInterval(row, row);
        }
        contextRow = row;
        boolean enabled = isEnabled();
        boolean specific = specificPortsButton == null || specificPortsButton.isSelected();
        createAction.setEnabled(enabled && specific);

        // disables the edit menu item for device and auto aliases
        Alias alias = table.getAliasAt(row);
        boolean editable = enabled && specific && alias != null 
                && !alias.isDeviceAlias() && !alias.isAutoAlias();
        editAction.setEnabled(editable);
        
        // auto aliases and aliases used in the project can't be deleted;
        // device aliases only once they are unplugged
        boolean deletable = enabled && specific && alias != null && !alias.isAutoAlias() 
                && !alias.isUsedInProject()
                && (!alias.isDeviceAlias() || alias.isUnplugged() || alias.isPendingUnplugged());
        deleteAction.setEnabled(deletable);
        
        // the toggle item needs a selected alias
        toggleDefaultAction.setEnabled(enabled && specific && alias != null);
        
        // determine if current check state is 'default'
        Object value = null;
        // A negative row (a click outside any row) leaves the toggle item unchecked.
        if (row >= 0) {
            value = table.getValueAt(row, 0);
        }
        toggleDefaultAction.putValue(Action.SELECTED_KEY, Boolean.TRUE.equals(value));

        // update active sensing item
        boolean allowable = alias != null && (alias.isDeviceAlias() || !alias.getDevName().isEmpty());
        activeSensingAction.setEnabled(allowable);
        activeSensingAction.putValue(Action.SELECTED_KEY, allowable && alias.isActiveSensingAllowed());

        // update timing message item
        timingAction.setEnabled(allowable);
        timingAction.putValue(Action.SELECTED_KEY, allowable && alias.isTimingMessageAllowed());

        // show the device serial number, if any
        String serial = alias != null ? alias.getSerialNumber() : "";
        if (serial.length() > 0) {
            serialItem.setText("Serial#: " + serial);
            serialItem.setVisible(true);
        } else {
			serialItem.setVisible(false);
		}
    }
	
	public final void mouseClicked(MouseEvent e) {
        if (e.getClickCount() == 2) {
            Point point = e.getPoint();
            int column = table.columnAtPoint(point);
            int row = table.rowAtPoint(point);
            // The condition is true for any click on a row; editAlias ignores rows without an
            // editable alias.
            if (column > 0 || row >= 0) {
                editAlias(row);
            } 
        }
    }
    
    public final void mouseEntered(MouseEvent e) {
        // ignore
    }
    
    public final void mouseExited(MouseEvent e) {
        // ignore
    }
    
    public final void mousePressed(MouseEvent e) {
        // ignore
    }
    
    public final void mouseReleased(MouseEvent e) {
        // ignore
    }


}
