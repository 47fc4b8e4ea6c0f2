/*
 * Swing panel that edits the keystroke action of the currently selected translator, for either the
 * incoming or the outgoing direction as chosen by stateChoice. buildContent creates the controls
 * once. applyContent loads an existing TTransKeyAction into them, and refresh resets them to
 * defaults. All three run with EditState updates switched off, so that selecting controls from
 * code never writes a translation. User events arrive in actionPerformed, which decides whether to
 * call execute. execute goes through createKeyAction, which packs the mode, a modifier bitmask,
 * slowness and repeat settings into TTransKeyAction.createKeyAction and shows the returned text in
 * keyField. Captured keystrokes come in through onNotification between startCapture and
 * stopCapture, and every write targets the preset and translator indexes held by
 * TranslatorSelection.
 */
package com.selrimex.mt.swing.optionsPanel.actions;

import com.selrimex.mt.jni.MouseJNI;
import com.selrimex.mt.jni.TTransKeyAction;
import com.selrimex.mt.jni.TTransType;
import com.selrimex.mt.jni.VarOrNumber;
import com.selrimex.mt.swing.Constants;
import com.selrimex.mt.swing.TranslatorSelection;
import com.selrimex.mt.swing.lookAndFeel.SpinnerUI;
import com.selrimex.mt.swing.lookAndFeel.UpdatingComboboxUI;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.metal.MetalTextFieldUI;
import javax.swing.text.JTextComponent;

import unnamed.AppMetalTheme;
import unnamed.CollapsibleLabel;
import unnamed.ColumnLayout2;
import unnamed.ComponentUtils;
import unnamed.EditState;
import unnamed.EventDispatcher;
import unnamed.GridColumnLayout;
import unnamed.HorizontalSeparator;
import unnamed.InstanceMessage;
import unnamed.KeyStrokeChangeListener;
import unnamed.KeyStrokeEditListener;
import unnamed.KeyStrokeFocusBListener;
import unnamed.KeyStrokeFocusCListener;
import unnamed.KeyStrokeFocusListener;
import unnamed.OutgoingTranslatorPanel;
import unnamed.Painter;
import unnamed.PanelUtil;
import unnamed.RoundedLineBorder;
import unnamed.SpecialKeyComboModel;
import unnamed.TabFocusTextField;
import unnamed.TargetWindowPanel;
import unnamed.TransTypeAction;
import unnamed.VariableNameListModel;

public final class KeyStrokeAction extends TransTypeAction 
	implements unnamed.ViewStateListener, ActionListener, java.awt.event.MouseListener
{
	/**
	 * Set at the start of buildContent so that later calls return at once; applyContent and
	 * refresh call buildContent lazily when this is still false.
	 */
	private boolean initialized=false;
	
	/**
	 * Key type last loaded or written successfully. actionPerformed compares a clicked mode radio
	 * against it, so clicking the mode that is already active writes nothing.
	 */
	private TTransKeyAction.TTransKeyActionType currentKeyType;

	/**
	 * Static and shared by all instances; applyContent and onOpen install a new
	 * SpecialKeyComboModel whenever this is null or this instance has no model yet.
	 */
	public static String[] specialKeyNames;

	private SpecialKeyComboModel specialKeyModel = null;

	/**
	 * Holds all five mode radios (Text, Physical Keys, Shortcut, Down, Up), so at most one is
	 * selected; selectedKeyType reads the mode back from these buttons.
	 */
	private ButtonGroup modeGroup;
	private JRadioButton shortcutButton;
	private JRadioButton textButton;
	private JRadioButton physicalButton;
	private JRadioButton downButton;
	private JRadioButton upButton;
	/**
	 * Read-only display of the keystroke text returned by the native calls; only setKeyText
	 * changes its content.
	 */
	private JTextField keyField;
	private JButton clearButton;
	private JButton tabButton;
	private JButton backspaceButton;
	private JComboBox specialKeyCombo;
	private JButton pasteButton;
	private JCheckBox slowCheckBox;
	private JPanel slowPanel;
	/**
	 * The three slowness radios share slowButtonGroup, which is separate from modeGroup, so
	 * picking a speed never changes the key mode.
	 */
	private JRadioButton slowRadio;
	private JRadioButton slowerRadio;
	private JRadioButton millisRadio;
	private JComboBox millisCombo;
	private JPanel repeatPanel;
	private JCheckBox repeatCheckBox;
	private JSpinner delaySpinner;
	private JSpinner rateSpinner;

    /**
     * Kept so actionPerformed can recognise the spinner arrow buttons as event sources.
     */
    private SpinnerUI delaySpinnerUI;
    private SpinnerUI rateSpinnerUI;
    
	private ButtonGroup slowButtonGroup;

	private JButton defaultButton;

	private JPanel modifierPanel;

	private JCheckBox shiftCheckBox;
	private JCheckBox controlCheckBox;
	private JCheckBox altCheckBox;
	private JCheckBox windowsCheckBox;
	private JCheckBox fnCheckBox;

	/**
	 * Adds bit 0x100 to the flags sent by createKeyAction and is loaded from
	 * isSwappingWindowsForControlKeys in applyContent.
	 */
	private JCheckBox swapCheckBox;
	
	/**
	 * Whether edits of the rate spinner are applied by applyRate().
	 */
	public boolean rateEditing;

	/**
	 * Same as rateEditing, but for the delay spinner.
	 */
	public boolean delayEditing;
	
	/**
	 * Static: filled by the first constructor call that finds it still 0, then used as the reset
	 * value by resetRepeatDefaults in every instance.
	 */
	private static int defaultRepeatDelay;
	private static int defaultRepeatRate;
	
    /**
     * Last repeat values sent or loaded; applyRate, applyDelay and resetRepeatDefaults compare
     * against them so that execute runs only on a real change.
     */
    private int repeatRate;
    private int repeatDelay;

    /**
     * Slowness of the last successful write; refresh reapplies it, so a translator being reset
     * starts with the speed used most recently.
     */
    private VarOrNumber lastSlowness;
    
    /**
     * Created only for outgoing actions on Windows; every use checks it for null first.
     */
    private TargetWindowPanel targetWindowPanel;

	/**
	 * Non-null only after startCapture found a selected translator, and cleared again by
	 * stopCapture.
	 */
	private TTransKeyAction captureAction = null;
    /**
     * While true, execute returns without writing; onNotification sets it around its own modifier
     * checkbox updates.
     */
    private volatile boolean suppressCapture;
    
	/**
	 * Returns the translator type edited by this panel.
	 */
	@Override
	public TTransType getTransType() {
		return TTransType.ttKey;
	}

	/**
	 * Builds the whole panel once. From top to bottom: mode radios, the key field row, the
	 * modifier panel, the special-key buttons, an optional platform warning and the swap checkbox.
	 * For outgoing actions only, it then adds the slowness and key-repeat controls and, on
	 * Windows, the target window panel. It ends with updateControls, so visibility matches the
	 * preselected mode before updates are switched back on.
	 */
	@Override
	public final void buildContent() {
		if (this.initialized) {
			return;
		} else {
			// setUpdatesEnabled(false) turns updates off while the controls are built and the radio
			// buttons are preselected, so their action events do not write a translation; the
			// finally block turns updates back on even if building throws.
			EditState.getInstance().setUpdatesEnabled(false);
			try {
				// Set before any control is created, so a second call returns at once even if this
				// build throws part way through.
				this.initialized = true;
                
               	setLayout(new ColumnLayout2(3, true, false));
				
                JPanel p = new JPanel(new GridColumnLayout(0, 1, 0));
                shortcutButton = createModeRadio("Shortcut");
                physicalButton = createModeRadio("Physical Keys");
                textButton = createModeRadio("Text");
                // Initial mode only: Physical Keys for incoming and Text for outgoing;
                // applyContent and refresh select the mode again later.
                if (stateChoice) {
                	// Incoming keys use physical keys:
                	physicalButton.setSelected(true);
                } else {
                	textButton.setSelected(true);
                }
                downButton = createModeRadio("Down");
                upButton = createModeRadio("Up");
                
                if (textButton != null) {
                	p.add(textButton);
                }
                p.add(physicalButton);
                p.add(shortcutButton);
                p.add(downButton);
                p.add(upButton);
                add(p);
				
                // The key stroke row...
                p = PanelUtil.createSpacedPanel(3, true, false);
                // Tab focus traversal is turned off so that Tab key events reach the field instead
                // of moving focus; the field is not editable, so its text comes only from
                // setKeyText.
                keyField = new TabFocusTextField();
                keyField.setUI(new TFUI());
                keyField.setColumns(10);
                keyField.setText("");
                keyField.setEditable(false);
                keyField.setBackground(AppMetalTheme.white);
                keyField.setBorder(new RoundedLineBorder());
                keyField.setOpaque(false);
                keyField.setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
                keyField.setFocusTraversalKeysEnabled(false);
                keyField.addFocusListener(new KeyStrokeFocusListener(this));
                p.add(keyField, "variable");
                
                clearButton = createButton("Clear");
                p.add(clearButton);

                add(p);
                
                // Each modifier checkbox matches one flag bit in createKeyAction and
                // setModifierFlags: Shift 0x08, Control 0x10, Alt 0x20, Windows 0x40, Fn 0x80. The
                // labels differ only by platform.
                modifierPanel = new JPanel(new GridColumnLayout(0, 1, 0));
                shiftCheckBox = createCheckBox(Constants.isWindows() ? "Shift" : "â‡§shift", modifierPanel);
                controlCheckBox = createCheckBox(Constants.isWindows() ? "Control" : "\u00e2\u0152\u0192control", modifierPanel);
                altCheckBox = createCheckBox(Constants.isWindows() ? "Alt" : "\u00e2\u0152\u00a5option", modifierPanel);
                windowsCheckBox = createCheckBox(Constants.isWindows() ? "Windows" : "\u00e2\u0152\u02dccommand", modifierPanel);
                fnCheckBox = createCheckBox(Constants.isWindows() ? "Fn" : "fn", modifierPanel);
                
                add(modifierPanel);
                
                JPanel pp = new JPanel(new GridColumnLayout(0, 1, 0));
                
                tabButton = createButton("tab");
                pp.add(tabButton);

                backspaceButton = createButton("backspace");
                pp.add(backspaceButton);

                // Starts with no model; applyContent and onOpen install a SpecialKeyComboModel.
                // Item 0 is treated as "nothing chosen" by actionPerformed.
                specialKeyCombo = new JComboBox();
                specialKeyCombo.setEditable(false);
                specialKeyCombo.setMinimumSize(new Dimension(1, 21));
                specialKeyCombo.setMaximumSize(new Dimension(120, 21));
                specialKeyCombo.addActionListener(this);
                specialKeyCombo.setMaximumRowCount(20);
                
                pp.add(specialKeyCombo);

                pasteButton = createButton("paste");
                pp.add(pasteButton);
                
                add(pp);

                // The checks run in a fixed order: outgoing on Windows, then incoming on macOS
                // with its version tests, then outgoing on macOS 10.13 or later without
                // accessibility access. For incoming on macOS 10.4, both the 10.4 sentence and the
                // 10.8 sentence are appended; no label is added when the text stays empty.
                String warn = "";
                if (! stateChoice && Constants.isWindows()) {
                	warn += "Note: if you run MIDI Translator as normal user, programs run as admin will NOT receive the emulated keystrokes (due to UIPI - User Interface Provilege Isolation).";
                } else if (stateChoice && Constants.isMacOs()) {
	                if (Constants.isMacOsVersionAtMost(10, 4)) {
	                	warn += "The Incoming Keystroke action only works on macOS Leopard (10.5) and later. ";
	                }
	                if (Constants.isMacOsVersionAtMost(10, 8)) {
	                	warn += "For incoming keystrokes to work, you need to enable access for assistive devices. To do so, go to OS X System Preferences, Universal Access, and check \"Enable access for assistive devices\".";
	                } else if (! MouseJNI.isAssistiveDeviceAccessEnabled()) {
	                	warn += "For incoming keystrokes to work, you need to allow this program to control your computer. Select it in macOS System Preferences: Security & Privacy -> Privacy -> Accessibility.";
	                }
                } else if (! stateChoice && Constants.isMacOs() 
                		&& Constants.isMacOsVersionAtLeast(10, 13) 
                		&& ! MouseJNI.isAssistiveDeviceAccessEnabled())
                {
                	warn += "For outgoing keystrokes to work, you need to allow this program to control your computer. Select it in macOS System Preferences:<br/>Security & Privacy -> Privacy -> Accessibility.";
                }
                if (! warn.isEmpty()) {
                	CollapsibleLabel warnLabel = new CollapsibleLabel(false, false, warn);
                	warnLabel.setForeground(AppMetalTheme.applied ? AppMetalTheme.black : AppMetalTheme.primaryDark);
                	add(warnLabel);
                }

                if (Constants.isMacOs()) {
                	// Passing this as parent adds the checkbox straight to the panel, outside the
                	// modifier panel, so it stays visible in every mode.
                	swapCheckBox = createCheckBox("Swap Command for Control keys when this project is loaded on Windows.", this);
                } else {
                	swapCheckBox = createCheckBox("Swap Control for Command keys when this project is loaded on macOS.", this);
                }
                PanelUtil.setFixedHeight(swapCheckBox, 21);
                swapCheckBox.setToolTipText("Adapt shortcuts with Control or Command for Windows vs. macOS.");

                // Slowness and repeat controls exist only for outgoing actions; other methods test
                // slowCheckBox or repeatPanel for null to find out whether they were built.
                if (! stateChoice) {
	                slowCheckBox = createCheckBox("Emulate keystrokes slowly", this);
	                // Outgoing keystrokes default to slow emulation at the 20 ms setting.
	                slowCheckBox.setSelected(true);
	                add(slowCheckBox);
	
	                slowPanel = PanelUtil.createPanelWithGap(0);
	
	                slowRadio = createSlowRadio("slow (20 ms)");
	                slowRadio.setSelected(true);
	                slowPanel.add(slowRadio);
	
	                slowerRadio = createSlowRadio("slower (50ms)");
	                slowPanel.add(slowerRadio);
	
	                p = PanelUtil.createSpacedPanel(3, true, true);
	
	                millisRadio = createSlowRadio("milliseconds: ");
	                p.add(millisRadio);
	
	                // Editable, so the user may type a number or pick a variable name;
	                // createKeyAction turns the selected item into a VarOrNumber labelled
	                // "slowness" and shows its exception message in the header if that fails.
	                millisCombo = new JComboBox(new VariableNameListModel());
	                millisCombo.setEditable(true);
	                millisCombo.setUI(new UpdatingComboboxUI());
	                millisCombo.setPreferredSize(new Dimension(20, 21));
	                millisCombo.setMinimumSize(new Dimension(1, 21));
	                millisCombo.setMaximumSize(new Dimension(150, 21));
	                millisCombo.addActionListener(this);
	                millisCombo.setMaximumRowCount(20);
	
	                p.add(millisCombo, "variable");
	
	                slowPanel.add(p);
	
	                slowPanel.setBorder(BorderFactory.createEmptyBorder(0, 20, 0, 0));
	
	                add(slowPanel);
	
	                repeatCheckBox = createCheckBox("Enable Key Repeat", this);
	                add(repeatCheckBox);
	
	                repeatPanel = new JPanel(new GridColumnLayout(0, 1, 1));
	                p = new JPanel(new ColumnLayout2(0, true, false));
	                p.add(new JLabel("Delay (ms):"));
	                // Range 0 to 10000 ms, the same bounds applyDelay clamps typed text to.
	                JSpinner spinner = createSpinner(new SpinnerNumberModel(this.repeatDelay, 0, 10000, 1));
	                this.delaySpinnerUI = (SpinnerUI)spinner.getUI();
	                this.delaySpinner = spinner;
	                p.add(this.delaySpinner);
	                repeatPanel.add(p);
	
	                p = new JPanel(new ColumnLayout2(0, true, false));
	                JLabel rateLabel = new JLabel("Rate (c/s):");
	                p.add(rateLabel);
	                // Range 1 to 1000, the same bounds applyRate clamps typed text to.
	                spinner = createSpinner(new SpinnerNumberModel(this.repeatRate, 1, 1000, 1));
	                this.rateSpinnerUI = (SpinnerUI)spinner.getUI();
	                this.rateSpinner = spinner;
	                p.add(this.rateSpinner);
	                repeatPanel.add(p);
	
	                p = new JPanel(new ColumnLayout2(0, true, false));
	                // The strut matches the height of the label above each spinner, so the Default
	                // button lines up with the spinners.
	                p.add(Box.createVerticalStrut(rateLabel.getPreferredSize().height));
	                this.defaultButton = createButton("Default");
	                ComponentUtils.setFixedSize(this.defaultButton, this.defaultButton.getPreferredSize().width, this.rateSpinner.getPreferredSize().height);
	                p.add(this.defaultButton);
	                repeatPanel.add(p);
	
	                this.repeatPanel.setBorder(BorderFactory.createEmptyBorder(0, 20, 0, 0));
	
	                add(this.repeatPanel);
                }
                // The casts work because a number-model spinner uses a JSpinner.NumberEditor,
                // which is a DefaultEditor; the listeners hang on the editor's text field so that
                // typed, uncommitted text is seen.
                if (this.repeatPanel != null) { 
                	// Watch for edits in repeat panel
	                ((JSpinner.DefaultEditor)this.rateSpinner.getEditor()).getTextField().addFocusListener(new KeyStrokeFocusBListener(this));
	                ((JSpinner.DefaultEditor)this.rateSpinner.getEditor()).getTextField().getDocument().addDocumentListener(new KeyStrokeEditListener(this));
	                
	                ((JSpinner.DefaultEditor)this.delaySpinner.getEditor()).getTextField().addFocusListener(new KeyStrokeFocusCListener(this));
	                ((JSpinner.DefaultEditor)this.delaySpinner.getEditor()).getTextField().getDocument().addDocumentListener(new KeyStrokeChangeListener(this));
                }

                // The target window choice exists only for outgoing actions on Windows.
                if (! this.isStateChoice() && Constants.isWindows()) {
                	add(new HorizontalSeparator());
                	
                	targetWindowPanel = new TargetWindowPanel(false, this);
                	targetWindowPanel.buildUi();
                	add(targetWindowPanel);
                }
                
                // Lets mousePressed take focus away from keyField when the panel background is
                // clicked.
                this.addMouseListener(this);

                updateControls();
			} finally {
				EditState.getInstance().setUpdatesEnabled(true);
			}
		}
	}
	

	/**
	 * Text mode needs the Text radio to exist and be selected; it gates the paste action.
	 */
	private boolean isTextMode() {
		if (textButton != null && textButton.isSelected()) {
			return true;
		}
		return false;
	}
	/**
	 * A null text, which createKeyAction returns when nothing was written, shows as empty. The
	 * caret goes to the end while the field has focus, so the latest key stays in view, and to the
	 * start otherwise.
	 */
	private void setKeyText(String text) {
        if (text == null) {
        	text = "";
        }
        keyField.setText(text);
        if (keyField.isFocusOwner()) {
        	keyField.setCaretPosition(text.length());
        } else {
        	keyField.setCaretPosition(0);
        }
	}
	
	/**
	 * Only changes visibility and enabled state, never writes a translation. Clear works in Text,
	 * Physical and Shortcut modes; paste shows only in Text mode and the modifiers only in
	 * Shortcut mode. The repeat controls show only in Down mode.
	 */
	private void updateControls() {
		final boolean textMode = isTextMode();
		final boolean physicalMode = physicalButton.isSelected();
		final boolean shortcutMode = shortcutButton.isSelected();
		
		final boolean isDownMode = downButton.isSelected();
		
		if (clearButton != null) {
			clearButton.setEnabled(physicalMode || textMode || shortcutMode);
		}
        pasteButton.setVisible(textMode);
		modifierPanel.setVisible(shortcutMode);
		
		if (this.repeatPanel != null) {
			final boolean enableRepeatControls = this.repeatCheckBox.isSelected();
			boolean moved = false;
			// moved is true only on a hidden-to-visible change in Down mode, so revalidating and
			// scrolling happen once per switch and not on every event.
			if (this.repeatPanel.isVisible() != isDownMode) {
				this.repeatPanel.setVisible(isDownMode);
				moved = isDownMode;
			}
			this.repeatCheckBox.setVisible(isDownMode);
			// The spinners and the Default button follow the repeat checkbox even while the repeat
			// panel is hidden.
			this.delaySpinner.setEnabled(enableRepeatControls);
			this.rateSpinner.setEnabled(enableRepeatControls);
			this.defaultButton.setEnabled(enableRepeatControls);
			
			// When the repeat panel has just become visible, revalidate it
			// and scroll it into view.
			if (moved) {
				ComponentUtils.validateAncestors(this.repeatPanel, 5);
				ComponentUtils.scrollToVisible(this.repeatPanel, true);
			}
		}
		// slowCheckBox being non-null means the outgoing slowness controls exist; millisCombo is
		// enabled only with the milliseconds radio.
		if (this.slowCheckBox != null) {
			this.slowPanel.setVisible(this.slowCheckBox.isSelected());
			this.millisCombo.setEnabled(this.millisRadio.isSelected());
		}
	}
	
	/**
	 * Central handler for every button, radio, checkbox, combo and spinner arrow registered with
	 * this panel. It ignores events while updates are off, which covers events fired during build,
	 * applyContent and refresh. Mode radios write only when they differ from currentKeyType.
	 * Clear, tab, backspace, paste and the special-key combo write the action themselves and leave
	 * exec false. updateControls always runs afterwards.
	 */
	@Override
	public final void actionPerformed(ActionEvent e) {
		if (! EditState.getInstance().isUpdatesEnabled()) {
			return;
		}

		boolean exec;
		if (textButton != null && e.getSource() == textButton
			&& currentKeyType != TTransKeyAction.TTransKeyActionType.tkaText)
		{
			exec = true;
		} else if (e.getSource() == physicalButton
			&& currentKeyType != TTransKeyAction.TTransKeyActionType.tkaPhysical)
		{
			exec = true;
		} else if (e.getSource() == shortcutButton
			&& currentKeyType != TTransKeyAction.TTransKeyActionType.tkaShortcut)
		{
			// Before writing in Shortcut mode, the modifier checkboxes are loaded from a fresh
			// TTransKeyAction initialised for the selected translator; with no translator selected
			// they stay unchanged.
			TTransKeyAction act = createCaptureAction();
			if (act != null) {
				setModifierFlags(act.getModifierFlags());
			}
			exec = true;
		} else if (e.getSource() == downButton
			&& currentKeyType != TTransKeyAction.TTransKeyActionType.tkaDown)
		{
			exec = true;
		} else if (e.getSource() == upButton
				&& currentKeyType != TTransKeyAction.TTransKeyActionType.tkaUp)
		{
			exec = true;
		} else if (e.getSource() == this.slowCheckBox
				|| e.getSource() == this.slowRadio
				|| e.getSource() == this.slowerRadio
				|| e.getSource() == this.millisRadio
				|| e.getSource() == this.millisCombo)
		{
			exec = true;
		} else if (e.getSource() == this.shiftCheckBox
			|| e.getSource() == this.controlCheckBox
			|| e.getSource() == this.altCheckBox
			|| e.getSource() == this.windowsCheckBox
			|| e.getSource() == this.fnCheckBox)
		{
			exec = true;
		} else if (e.getSource() == clearButton) {
			// Acts only with a translator selected and a non-empty key field. It clears through
			// TTransKeyAction.clearKeyTranslation rather than execute, so exec stays false.
			if (TranslatorSelection.getInstance().isTranslatorSelected() && keyField.getText().length() != 0) {
                Constants.logInfo(this.getClass(), "Clear Key Translation");
                
                setKeyText("");
                setModifierFlags(0);
                TTransKeyAction.clearKeyTranslation(
                   TranslatorSelection.getInstance().presetIndex,
                   TranslatorSelection.getInstance().translatorIndex,
				   stateChoice);
                this.keyField.requestFocus();
    			this.owner.clear();
    			EditState.getInstance().setUnsavedChanges(true);
			}
			exec = false;
		} else if (e.getSource() == this.defaultButton) {
			// Writes only when resetRepeatDefaults reports that the stored delay or rate actually
			// changed.
			if (resetRepeatDefaults()) {
				exec = true;
			} else {
				exec = false;
			}
		} else if (e.getSource() == this.swapCheckBox) {
			exec = true;
		} else if (e.getSource() == this.tabButton) {
			exec = false;
			// sendSpecialKey writes the action itself, so no second write through execute is
			// needed.
			sendSpecialKey(keyCodeTab);
        } else if (this.backspaceButton != null && e.getSource() == this.backspaceButton) {
                exec = false;
                sendSpecialKey(keyCodeBackspace);
		} else if (this.pasteButton != null && e.getSource() == this.pasteButton && this.pasteButton.isVisible()) {
            // Reads a string from the system clipboard; a missing string flavour or a read failure
            // leaves data null, and nothing is written.
            String data;
            Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
            if (clipboard.isDataFlavorAvailable(java.awt.datatransfer.DataFlavor.stringFlavor)) {
                try {
                    data = (String) clipboard.getData(DataFlavor.stringFlavor);
                } catch (UnsupportedFlavorException ex) {
                	data = null;
                } catch (IOException ex) {
                	data = null;
                }
            } else {
            	data = null;
            }
			exec = false;
            if (! isTextMode()) {
            	data = null;
            }
            // Each character goes to createKeyAction on its own, and only the text returned by the
            // last call is shown. Tab, CR and LF become spaces, and any other control character
            // ends the loop. For example, "ab<TAB>c" gives four calls (a, b, space, c), while
            // "ab", a control character, then "c" gives only two.
            if (data != null) {
            	String txt = null;
            	final int len = data.length();
            	for (int i = 0; i < len; i++) {
            		char ch = data.charAt(i);
            		if (ch == '\t' || ch == '\n' || ch == '\r') {
            			ch = ' ';
            		}
            		if (ch < ' ') {
            			break;
            		}
            		txt = createKeyAction(0, ch, false, 0);
            	}
            	setKeyText(txt);
            }
		} else if (e.getSource() == this.repeatCheckBox) {
			exec = true;
		} else if (e.getSource() == this.specialKeyCombo) {
			// Choosing item 0 does nothing, so the combo can be reset to it without writing. A key
			// is added only with a translator selected and a non-null result, after which the edit
			// is marked unsaved and currentKeyType is refreshed.
			final Object selectedValue = this.specialKeyCombo.getSelectedItem();
			if (selectedValue != null && ! selectedValue.equals(this.specialKeyModel.getSpecialKeyAt(0))) {
                if (TranslatorSelection.getInstance().isTranslatorSelected()) {
                    String txt = TTransKeyAction.addSpecialKey(
                    		TranslatorSelection.getInstance().presetIndex,
                    		TranslatorSelection.getInstance().translatorIndex,
                    		isStateChoice(), selectedValue.toString(), true, true);
                    if (txt != null) {
                    	setKeyText(txt);
                    	EditState.getInstance().setUnsavedChanges(true);
                    	this.owner.refresh();
                    	this.currentKeyType = selectedKeyType();
                    	this.keyField.requestFocusInWindow();
                    }
                }
			}
			exec = false;
		} else if (this.delaySpinnerUI != null && 
				(e.getSource() == delaySpinnerUI.nextButton || e.getSource() == delaySpinnerUI.previousButton)) {
			((JSpinner.DefaultEditor)this.delaySpinner.getEditor()).getTextField().requestFocus();
			exec = false;
		} else if (this.rateSpinnerUI != null && 
				(e.getSource() == rateSpinnerUI.nextButton || e.getSource() == rateSpinnerUI.previousButton)) {
			((JSpinner.DefaultEditor)this.rateSpinner.getEditor()).getTextField().requestFocus();
			exec = false;
		} else {
			exec = false;
		}

        if (exec) {
            this.execute();
        }
        
		updateControls();
	}

	/**
	 * Always puts the default values into both spinners, but returns true only if the stored delay
	 * or rate differed. For incoming actions there is no repeat panel, and it returns false.
	 */
	private boolean resetRepeatDefaults() {
		if (this.repeatPanel != null) {
			this.delaySpinner.setValue(defaultRepeatDelay);
			this.rateSpinner.setValue(defaultRepeatRate);
			if (this.repeatDelay != defaultRepeatDelay || this.repeatRate != defaultRepeatRate) {
				this.repeatDelay = defaultRepeatDelay;
				this.repeatRate = defaultRepeatRate;
				return true;
			}
		}
		return false;
	}
	
	/**
	 * In Physical, Text or Shortcut mode it calls createKeyAction twice, first with the special
	 * flag off and then with it on (bit 0x1), and shows the second result. In Down or Up mode it
	 * makes a single call without the flag. Focus returns to keyField afterwards.
	 */
	private void sendSpecialKey(int keyCode) {
		String txt = null;
        if (this.physicalButton.isSelected() || isTextMode() || this.shortcutButton.isSelected()) {
        	createKeyAction(keyCode, (char)0, false, 0);
        	txt = createKeyAction(keyCode, (char)0, true, 0);
        } else {
        	txt = createKeyAction(keyCode, (char)0, false, 0);
        }
        setKeyText(txt);
        keyField.requestFocusInWindow();
	}
	
    /**
     * Reads the raw editor text instead of the model value, so digits typed but not yet committed
     * count. Every '.' is removed first, so "1.500" parses as 1500. The value is then clamped:
     * 20000 for the delay gives 10000, and -5 for the rate gives 1. Empty or non-integer text puts
     * "invalid value for <fieldName>" in the header and returns -1.
     */
    private int parseSpinnerValue(
    		final JSpinner spinner, 
    		final int minVal, final int maxVal,
    		final String fieldName) {
    	try {
    		String txt = ((JSpinner.DefaultEditor)spinner.getEditor()).getTextField().getText();
    		if (txt.length() > 0) {
                txt = txt.replace(".", "");
                int val = Integer.valueOf(txt);
                if (val < minVal) val = minVal;
                if (val > maxVal) val = maxVal;
                return val;
    		}
    	} catch (Exception ex) {
    	}
        owner.updateHeaderText("invalid value for " + fieldName);
        return -1;
    }
    
	/**
	 * Applies the edited repeat rate to the translator.
	 */
	public final void applyRate() {
		// Incoming actions have no repeat controls, so there is nothing to apply.
		if (this.repeatPanel == null) {
			// Not present
			return;
		}
    	// Only while rateEditing is set. A parse result of -1 or an unchanged value writes
    	// nothing; the new rate is stored before execute so that createKeyAction sends it.
    	if (this.rateEditing) {
    		final int newRepeatRate = parseSpinnerValue(this.rateSpinner, 1, 1000, "repeat rate");
    		if (newRepeatRate >= 0 && this.repeatRate != newRepeatRate) {
        		this.repeatRate = newRepeatRate;
                Constants.logDebug(OutgoingTranslatorPanel.class, "Set repeat rate -> createKeyTranslation");
    			this.execute();
    		} 
    	}
    }
    
	/**
	 * Applies the edited repeat delay to the translator.
	 */
	public final void applyDelay() {
		if (this.repeatPanel == null) {
			// Not present
			return;
		}
    	// Same rule as applyRate: writes only while delayEditing is set and the clamped delay
    	// differs from the stored one.
    	if (this.delayEditing) {
    		final int newRepeatDelay = parseSpinnerValue(this.delaySpinner, 0, 10000, "delay");
    		if (newRepeatDelay >= 0 && this.repeatDelay != newRepeatDelay) {
        		this.repeatDelay = newRepeatDelay;
                Constants.logDebug(OutgoingTranslatorPanel.class, "Set delay -> createKeyTranslation");
				this.execute();
    		} 
    	}
    }
    
    /**
     * Down and Up are tested first; when none of the other four radios is selected, the result is
     * Text.
     */
    private TTransKeyAction.TTransKeyActionType selectedKeyType() {
		if (downButton.isSelected()) {
	    	return TTransKeyAction.TTransKeyActionType.tkaDown;
		} else if (upButton.isSelected()) {
	    	return TTransKeyAction.TTransKeyActionType.tkaUp;
		} else if (physicalButton.isSelected()) {
	    	return TTransKeyAction.TTransKeyActionType.tkaPhysical;
		} else if (shortcutButton.isSelected()) {
        	return TTransKeyAction.TTransKeyActionType.tkaShortcut;
		} else {
        	return TTransKeyAction.TTransKeyActionType.tkaText;
		}
    }
    
	/**
	 * Writes the current control settings with key code -1 and char 0 instead of a new key from
	 * this panel. Nothing happens while updates are off or while suppressCapture is set, and the
	 * returned text replaces the key field.
	 */
	@Override
	public final void execute() {
		if (EditState.getInstance().isUpdatesEnabled()) {
			if (suppressCapture) {
				return;
			}
			
			final String txt = createKeyAction(-1, (char)0, false, 0);
			setKeyText(txt);
		}
	}

	/**
	 * The same values as KeyEvent.VK_BACK_SPACE and KeyEvent.VK_TAB; they are used by the
	 * backspace and tab buttons.
	 */
	private static final int keyCodeBackspace = 8; 
	private static final int keyCodeTab = 9; 
	
	/**
	 * Returns null without writing when updates are off or no translator is selected. The flag
	 * word combines 0x1 for special, 0x100 for swap and, in Shortcut mode, the modifier bits:
	 * Shift, Control and swap give 0x08 | 0x10 | 0x100 = 0x118. Slowness is null when the slow
	 * checkbox is off or absent, otherwise 50, 20 or the combo value. If building the slowness or
	 * the native call fails, the current field text is returned and the header shows the error.
	 */
	private String createKeyAction(final int keyCode, final char keyChar, final boolean special, final int keyLocation)
	{
		if (EditState.getInstance().isUpdatesEnabled()) {
			final TranslatorSelection tmpSelection = TranslatorSelection.getInstance();
			if (tmpSelection.isTranslatorSelected()) {
		        String txt;
				int modifierFlags = 0;
				if (special) {
					modifierFlags |= 0x1;
				}
	            if (swapCheckBox.isSelected()) {
	            	modifierFlags |= 0x100;
	            }
				VarOrNumber sl;
				try {
					if (this.slowCheckBox != null && this.slowCheckBox.isSelected()) {
		        		if (this.millisRadio.isSelected()) {
		        			sl = new VarOrNumber(this.millisCombo.getSelectedItem(), "slowness");
		        		} else {
		        			if (this.slowerRadio.isSelected()) {
		        				sl = new VarOrNumber(50);
		        			} else {
		        				sl = new VarOrNumber(20);
		        			}
		        		}
	        		} else {
	        			sl = null;
	        		}
				} catch (Exception ex) {
			        owner.updateHeaderText(ex.getLocalizedMessage());
			        return this.keyField.getText();
				}
		        final TTransKeyAction.TTransKeyActionType type = selectedKeyType();
		        if (type == TTransKeyAction.TTransKeyActionType.tkaShortcut) {
		        	int modflags = 0;
		        	if (this.shiftCheckBox.isSelected()) {
		        		modflags |= 0x08;
		        	}
		        	if (this.controlCheckBox.isSelected()) {
		        		modflags |= 0x10;
		        	}
		        	if (this.altCheckBox.isSelected()) {
		        		modflags |= 0x20;
		        	}
		        	if (this.windowsCheckBox.isSelected()) {
		        		modflags |= 0x40;
		        	}
		        	if (this.fnCheckBox.isSelected()) {
		        		modflags |= 0x80;
		        	}
		        	modifierFlags |= modflags;
		        }
	    		try {
		            txt = TTransKeyAction.createKeyAction(
		            			TranslatorSelection.getInstance().presetIndex,
		            			TranslatorSelection.getInstance().translatorIndex,
		            			stateChoice,
		            			modifierFlags, 
		            			keyCode, 
		            			keyChar, 
		            			type,
		                        this.repeatCheckBox != null ? this.repeatCheckBox.isSelected() : false,
		                        this.repeatRate, this.repeatDelay, sl);
					// Only after a successful native call: the target window settings are written,
					// the edit is marked unsaved, and the key type and slowness are recorded for
					// later mode checks and for refresh.
					if (this.targetWindowPanel != null) {
						this.targetWindowPanel.updateTranslation();
					}
	    			EditState.getInstance().setUnsavedChanges(true);
	    			this.owner.refresh();
			        this.currentKeyType = selectedKeyType();
			        this.lastSlowness = sl;
		        } catch (java.lang.Exception ex) {
		        	txt = this.keyField.getText();
		                this.owner.updateHeaderText("key: \"" + KeyEvent.getKeyText(keyCode) + "\" (Code=" + keyCode + ") is not recognized.");
					Constants.logError(this.getClass(), "Error creating Key Translation", ex);
		        }
		        return txt;
			}
		}
		return null;
	}

	/**
	 * Reverse of the mapping in createKeyAction: for example, 0x28 checks Shift (0x08) and Alt
	 * (0x20). Bits 0x1 and 0x100 are ignored here.
	 */
	private void setModifierFlags(int flags) {
		this.shiftCheckBox.setSelected((flags & 0x08) != 0);
		this.controlCheckBox.setSelected((flags & 0x10) != 0);
		this.altCheckBox.setSelected((flags & 0x20) != 0);
		this.windowsCheckBox.setSelected((flags & 0x40) != 0);
		this.fnCheckBox.setSelected((flags & 0x80) != 0);
	}
	
	/**
	 * Null or 0 clears the slow checkbox and leaves the radios as they were. 20 selects slow, 50
	 * selects slower, and any other value selects milliseconds with its string form, which may be
	 * a variable name, in the combo. Incoming panels return at once.
	 */
	private void setSlowness(final VarOrNumber sl) {
		if (this.slowCheckBox == null) {
			// Not present
			return;
		}
		this.slowCheckBox.setSelected(sl != null && ! sl.equalsNumber(0));
		if (this.slowCheckBox.isSelected()) {
            if (sl.equalsNumber(20)) {
            	this.slowRadio.setSelected(true);
            } else if (sl.equalsNumber(50)) {
            	this.slowerRadio.setSelected(true);
            } else {
            	this.millisRadio.setSelected(true);
            	this.millisCombo.setSelectedItem(sl.getStringRep());
            }
		}
	}
	
	/**
	 * Loads a stored TTransKeyAction into the controls with updates off, so nothing is written
	 * back. Capture is stopped first, so a capture started for the previously shown translator
	 * does not write into this one. currentKeyType is set to the loaded type, which keeps a click
	 * on the same mode radio from writing.
	 */
	@Override
	public final void applyContent(Object info) {
		EditState.getInstance().setUpdatesEnabled(false);
		try {
			if (! initialized) {
				buildContent();
			}
			stopCapture();
			final TTransKeyAction action = (TTransKeyAction)info;
			setKeyText(action.getKeyStroke());
			
			final TTransKeyAction.TTransKeyActionType type = action.getKeyType();
			switch (type) {
			case tkaUp:
				upButton.setSelected(true);
				break;
			case tkaDown:
				downButton.setSelected(true);
	        	// Repeat settings are read only for Down actions. Both the stored fields and the
	        	// spinners are set, so applyRate and applyDelay later compare against the loaded
	        	// values.
	        	if (this.repeatPanel != null ) {
	        		this.repeatCheckBox.setSelected(action.getRepeatEnabled());
	        		this.repeatDelay = action.getRepeatDelay();
	        		this.repeatRate = action.getRepeatSpeed();
	        		this.delaySpinner.setValue(this.repeatDelay);
	        		this.rateSpinner.setValue(this.repeatRate);
	        	}
				break;
			case tkaPhysical:
				physicalButton.setSelected(true);
				break;
			case tkaShortcut:
				shortcutButton.setSelected(true);
		    	setModifierFlags(action.getModifierFlags());
				break;
			case tkaText:
				if (textButton != null) {
					textButton.setSelected(true);
				}
				break;
			default:
				break;
			}
			if (specialKeyNames == null || this.specialKeyModel == null) {
				this.specialKeyModel = new SpecialKeyComboModel(this);
	            this.specialKeyCombo.setModel(this.specialKeyModel);
			} 
			// The combo always returns to item 0, which actionPerformed ignores.
			this.specialKeyCombo.setSelectedIndex(0);
			this.currentKeyType = type;
			setSlowness(action.getSlownessMs());
			if (this.targetWindowPanel != null) {
				this.targetWindowPanel.applyFromAction(action);
			}
	        this.swapCheckBox.setSelected(action.isSwappingWindowsForControlKeys());
			updateControls();
		} finally {
			EditState.getInstance().setUpdatesEnabled(true);
		}
	}
	
	/**
	 * Resets the controls to defaults with updates off and writes nothing: Text mode for outgoing
	 * actions, Physical Keys for incoming, an empty key, repeat enabled with default delay and
	 * rate, and the slowness of the last successful write. It also resets the target window panel
	 * and stops any capture.
	 */
	@Override
	public final void refresh() {
		EditState.getInstance().setUpdatesEnabled(false);
		try {
			if (! initialized) {
				buildContent();
			}
			if (textButton != null && ! isStateChoice()) {
				textButton.setSelected(true);
		    	this.currentKeyType = TTransKeyAction.TTransKeyActionType.tkaText;
			} else {
				physicalButton.setSelected(true);
		    	this.currentKeyType = TTransKeyAction.TTransKeyActionType.tkaPhysical;
			}
			setKeyText("");
			if (this.repeatPanel != null) {
				this.repeatCheckBox.setSelected(true);
				resetRepeatDefaults();
			}
			setSlowness(lastSlowness);
			if (this.targetWindowPanel != null) {
				this.targetWindowPanel.resetState();
			}
			stopCapture();
			updateControls();
		} finally {
			EditState.getInstance().setUpdatesEnabled(true);
		}
	}

	/**
	 * Needs buildContent to have run, since it uses specialKeyCombo. The combo gets a fixed height
	 * of 21 and a width that can grow without limit; the target window panel starts listening
	 * while the panel is open.
	 */
	@Override
	public void onOpen() {
		if (specialKeyNames == null || this.specialKeyModel == null) {
			this.specialKeyModel = new SpecialKeyComboModel(this);
            this.specialKeyCombo.setModel(this.specialKeyModel);
            this.specialKeyCombo.setSelectedIndex(0);
            this.specialKeyCombo.setMinimumSize(new Dimension(0, 21));
            this.specialKeyCombo.setPreferredSize(new Dimension(this.specialKeyCombo.getPreferredSize().width, 21));
            this.specialKeyCombo.setMaximumSize(new Dimension(Integer.MAX_VALUE, 21));
		}
		if (this.targetWindowPanel != null) {
			this.targetWindowPanel.setListening(true);
		}
	}
	
    /**
     * Reverses onOpen and also ends any running keystroke capture.
     */
    @Override
    public void onClose() {
		if (this.targetWindowPanel != null) {
			this.targetWindowPanel.setListening(false);
		}
        stopCapture();
    }
	
	/**
	 * All mode radios go into one lazily created modeGroup, and each reports to actionPerformed.
	 */
	private JRadioButton createModeRadio(final String txt) {
        final JRadioButton button = new JRadioButton(txt);
        button.addActionListener(this);
        if (modeGroup == null) {
            modeGroup = new ButtonGroup();
        }
        modeGroup.add(button);
        return button;
    }
	
    /**
     * Every plain button uses the standard row height of 21 and reports to actionPerformed, which
     * tells them apart by event source.
     */
    private JButton createButton(final String txt) {
        final JButton button = new JButton(txt);
        ComponentUtils.setStandardRowSize(button, 21);
        button.addActionListener(this);

        return button;
    }

    /**
     * Text field UI for keyField: it paints a filled box, using the hover colour while the field
     * has focus and white otherwise, and then the normal Metal text. keyField is set non-opaque,
     * so this box forms its visible background.
     */
    public static class TFUI extends MetalTextFieldUI {
    	
    	private JTextComponent textComponent;
    	
        /**
         * Standard Swing UI factory method, giving each component its own instance.
         */
        public static ComponentUI createUI(JComponent c) {
            return new TFUI();
        }
        
        @Override
        public void installUI(JComponent c) {
            super.installUI(c);
            // Kept so paintSafely can read the focus state and size of the component it paints.
            textComponent = (JTextComponent)c;
        }
        
        @Override
        protected void paintSafely(Graphics g) {
            ColorUIResource backgroundColor = textComponent.isFocusOwner() ?
            		AppMetalTheme.hoverColor
            		: AppMetalTheme.white; 
       		Painter.fillBox(g, 0, 0, textComponent.getWidth(), textComponent.getHeight(), true, true, backgroundColor);
        	super.paintSafely(g);
        }
    }

    /**
     * Returns a new TTransKeyAction bound to the selected preset, translator and direction, or
     * null when no translator is selected.
     */
    private TTransKeyAction createCaptureAction() {
        if (TranslatorSelection.getInstance().isTranslatorSelected()) {
            TTransKeyAction action = new TTransKeyAction();
            action.init(
                    TranslatorSelection.getInstance().presetIndex,
                    TranslatorSelection.getInstance().translatorIndex,
                    stateChoice);
            return action;
        } else {
        	return null;
        }
    }
    
    /**
     * Starts native capture and registers for status notifications only when a translator is
     * selected; captured keys then arrive in onNotification.
     */
    public void startCapture() {
        captureAction = createCaptureAction();
        if (captureAction != null) {
            Constants.logDebug(this.getClass(), "Starting keystroke capture...");
            captureAction.startCapture();
            Constants.logDebug(this.getClass(), "--> keystroke capture started");
            EventDispatcher.getInstance().addStatusListener(this);
        }
    }
    
    /**
     * Can be called when no capture runs; then it only removes the status listener. applyContent,
     * refresh and onClose all call it.
     */
    public void stopCapture() {
        if (captureAction != null) {
            Constants.logDebug(this.getClass(), "Stopping keystroke capture...");
            captureAction.stopCapture();
            captureAction = null;
            Constants.logDebug(this.getClass(), "--> keystroke capture stopped.");
        }
        EventDispatcher.getInstance().removeStatusListener(this);
    }
    
    /**
     * A null parent creates the checkbox without adding it anywhere; the caller places it itself.
     */
    private JCheckBox createCheckBox(final String label, final JComponent parent) {
    	final JCheckBox box = new JCheckBox(label);
    	box.addActionListener(this);
    	if (parent != null) {
    		parent.add(box);
    	}
    	return box;
    }
	
    /**
     * The maximum height of 21 keeps the slowness radios on standard rows.
     */
    private JRadioButton createSlowRadio(final String txt) {
        final JRadioButton button = new JRadioButton(txt);
        button.addActionListener(this);
        button.setMaximumSize(new Dimension(500, 21));
        if (this.slowButtonGroup == null) {
        	this.slowButtonGroup = new ButtonGroup();
        }
        this.slowButtonGroup.add(button);
        return button;
    }

    /** Creates a spinner using the custom spinner UI. */
    private JSpinner createSpinner(SpinnerModel model) {
        // Its arrow buttons report to actionPerformed, which moves focus into the editor text
        // field, so arrow clicks go through the same edit listeners as typing.
        final JSpinner spinner = new JSpinner(model);
        // Give a hint as to the size of the field
        ((JSpinner.DefaultEditor)spinner.getEditor()).getTextField().setColumns(8);
        // Custom UI whose arrow buttons notify this panel
        SpinnerUI spUI = new SpinnerUI();
        spinner.setUI(spUI);
        spUI.nextButton.addActionListener(this);
        spUI.previousButton.addActionListener(this);
        spinner.setBorder(null);

        return spinner;
    }
	
	/**
	 * Clicking the panel background moves focus out of keyField to the next component.
	 */
	@Override
	public void mousePressed(java.awt.event.MouseEvent e) {
		if (keyField.hasFocus()) {
			keyField.transferFocus();
		}
	}
	@Override
	public final void mouseClicked(java.awt.event.MouseEvent e) {
		// Ignore
	}
	@Override
	public final void mouseReleased(java.awt.event.MouseEvent e) {
		// Ignore
	}
	@Override
	public final void mouseEntered(java.awt.event.MouseEvent e) {
		// Ignore
	}
	@Override
	public final void mouseExited(java.awt.event.MouseEvent e) {
		// Ignore
	}
	
	@Override
	public void onNotification(final InstanceMessage msg) {
		// Only KeyCaptured is handled, and only while captureAction is set.
		if (msg == InstanceMessage.KeyCaptured) {
	        if (captureAction != null) {
                String txt = captureAction.getKeyStroke();
                // A null keystroke text changes nothing. Otherwise the text is shown, and in
                // Shortcut mode the captured modifier flags are copied into the checkboxes while
                // suppressCapture is true, so execute cannot write during that copy. The edit is
                // then marked unsaved and currentKeyType is updated.
                if (txt != null) {
                    Constants.logDebug(this.getClass(), "onNotification: Keystroke text: " + txt);
                	setKeyText(txt);
                    if (shortcutButton.isSelected()) {
                    	this.suppressCapture = true;
                    	setModifierFlags(captureAction.getModifierFlags());
                    	this.suppressCapture = false;
                    }
                	EditState.getInstance().setUnsavedChanges(true);
                	this.owner.refresh();
                	this.currentKeyType = this.selectedKeyType();
                }
	        } else {
                Constants.logDebug(this.getClass(), "onNotification: no keystroke action set!");
	        }
		} else {
            Constants.logDebug(this.getClass(), "onNotification: ignored type: " + msg);
		}
    }

	/**
	 * The native default delay and speed are fetched when the static delay is still 0, normally
	 * only on the first instance, since incoming and outgoing panels share them. Each new panel
	 * starts with those defaults as its stored repeat values.
	 */
	public KeyStrokeAction(boolean forInput) {
		super(forInput);
		if (defaultRepeatDelay == 0) {
			// Use same method on incoming & outgoing actions
			defaultRepeatDelay = TTransKeyAction.getDefaultKeyRepeatInitialDelay();
			defaultRepeatRate = TTransKeyAction.getDefaultKeyRepeatSpeed();
		}
		this.repeatRate = defaultRepeatRate;
		this.repeatDelay = defaultRepeatDelay;
	}
}
