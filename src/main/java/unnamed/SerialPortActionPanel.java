package unnamed;

import com.selrimex.mt.jni.Device;
import com.selrimex.mt.jni.DeviceManager;
import com.selrimex.mt.jni.DeviceTypes;
import com.selrimex.mt.jni.SerialPortAction;
import com.selrimex.mt.jni.TTransType;
import com.selrimex.mt.swing.Constants;
import com.selrimex.mt.swing.TranslatorSelection;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Editor panel for a serial-port action. It listens to its own controls, to device changes and to
 * captured port data, and keeps the edited SerialPortAction in step with what the user types.
 */
public final class SerialPortActionPanel extends TransTypeAction implements DeviceListener, SerialPortListener, DeviceCheckState, ActionListener, DocumentListener {
  /** The action we're editing, may be null if none is available */
  private SerialPortAction action = null;
  
  private AliasPanel2 aliasPanel;
  private JLabel typeLabel;
  private JLabel helpLabel;
  JTextField dataField;
  
  private JTextField descriptionField;
  private JCheckBox descriptionCheck;
  JCheckBox captureCheck;
  private JRadioButton hexButton;
  private JRadioButton numbersButton;
  private JRadioButton asciiButton;
  
  /** A test-execute button */
  private JButton testButton;
  
  /** Set during {@link #refresh} or {@link #applyContent} so that modifications
    * to the GUI do not cause events to be generated. */
  private volatile int suppressEvents = 0;
  
  /** An error message or empty String if none currently still valid */
  private String errorMessage = "";
  
  /** Text that has been captured, but not yet flushed to the text field */
  private volatile String pendingText = "";
  
  
  /// constructor ///
  
  
  public SerialPortActionPanel(boolean incoming) {
    // The incoming flag decides whether the panel edits the incoming or the outgoing side: it
    // picks the help texts and the preference key, and only the outgoing side gets a Test button.
    super(incoming);
  }
  
  
  /// TransTypeAction methods and overrides ///
  
  
  /** {@inheritDoc} */
  @Override
  public final TTransType getTransType() {
    return TTransType.ttSerialPort;
  }
  
  /** {@inheritDoc} */
  @Override
  public final void buildContent() {
    // Create required controls
    setLayout(new ColumnLayout2(3, true, false));
    
    // Create type selector
    {
      // The three radio buttons share one ButtonGroup, so exactly one type is selected at any
      // time; selectedType() relies on this.
      JPanel p = new JPanel(new GridColumnLayout(0, 1, 0));
      
      ButtonGroup group = new ButtonGroup();
      asciiButton = new JRadioButton("ASCII Text");
      asciiButton.setMinimumSize(new Dimension(0, 0));
      asciiButton.setMaximumSize(new Dimension(Integer.MAX_VALUE, 21));
      asciiButton.addActionListener(this);
      // ASCII starts selected, so a freshly built panel always reports the ASCII type until
      // content is applied.
      asciiButton.setSelected(true);
      group.add(asciiButton);
      p.add(asciiButton);
      
      numbersButton = new JRadioButton("Data (numbers)");
      numbersButton.setMinimumSize(new Dimension(0, 0));
      numbersButton.setMaximumSize(new Dimension(Integer.MAX_VALUE, 21));
      numbersButton.addActionListener(this);
      group.add(numbersButton);
      p.add(numbersButton);
      
      hexButton = new JRadioButton("Data (hexdump)");
      hexButton.setMinimumSize(new Dimension(0, 0));
      hexButton.setMaximumSize(new Dimension(Integer.MAX_VALUE, 21));
      hexButton.addActionListener(this);
      group.add(hexButton);
      p.add(hexButton);
      
      p.setMinimumSize(new Dimension(0, 0));
      add(p);
    }
    
    // Create a type/test bar
    {
      JPanel row = PanelUtil.createSpacedPanel(3, true, false);
      
      // a label
      typeLabel = new JLabel(" ");
      ComponentUtils.makeBold(typeLabel);
      row.add(typeLabel);

      // spring
      row.add(Box.createHorizontalGlue(), "variable");
      
      // test button
      if (!stateChoice) {
        // testButton stays null on the incoming side, so every use of it has to check for null.
        testButton = new JButton("Test");
        testButton.addActionListener(this);
        Dimension d = new Dimension(Integer.MAX_VALUE, 21);
        testButton.setMaximumSize(d);
        d = testButton.getPreferredSize();
        d.height = 21;
        testButton.setPreferredSize(d);
        row.add(testButton);
      }
      ComponentUtils.setFixedHeight((Component) row);
      add(row);
    }
    
    // Create a row of fields
    {
      JPanel row = PanelUtil.createSpacedPanel(3, true, false);
      // The data output text field
      dataField = new JTextField();
      // A single space makes the field measure one text line high before it is filled in;
      // refresh() and applyContent() later replace this text.
      dataField.setText(" ");
      row.add(dataField, "variable");
      dataField.setMinimumSize(new Dimension(0, 0));
      dataField.setMaximumSize(new Dimension(Integer.MAX_VALUE, 21));
      
      // The capture button
      captureCheck = new JCheckBox();
      captureCheck.setText("Capture");
      captureCheck.addActionListener(this);
      row.add(captureCheck);
      
      ComponentUtils.setHeight(row, 21);
      add(row);
    }
    
    // Create a help text label
    if(helpLabel == null)
      helpLabel = new CollapsibleLabel(true, true);
    add(helpLabel);
    
    // Create the description check + field
    {
      JPanel row = PanelUtil.createPanel(new BorderLayout());
      
      descriptionCheck = new JCheckBox();
      descriptionCheck.setText("Description: ");
      row.add(descriptionCheck, BorderLayout.WEST);
      
      descriptionField = new JTextField();
      descriptionField.setText("");
      row.add(descriptionField, BorderLayout.CENTER);
      
      ComponentUtils.setHeight(row, 21);
      add(row);
    }
    
    // Create an alias panel
    if(aliasPanel == null) {
      // The alias panel is created only once, so building the content again reuses it together
      // with its table and size key.
      aliasPanel = new AliasPanel2(DeviceTypes.getSerialPortManager(), this, stateChoice, !stateChoice);
      PreferenceKeys key = stateChoice ? PreferenceKeys.keyEditWindowTranslatorSizeSerialIn : PreferenceKeys.keyEditWindowTranslatorSizeSerialOut;
      aliasPanel.associationBar.setLayoutNode(key);
      aliasPanel.setCheckingEnabled(true);
      aliasPanel.setEditingEnabled(true);
      // Aliases can be checked here (via isChecked/setChecked) but not renamed.
      aliasPanel.table.model.aliasesEditable = false;
      aliasPanel.allowAnyDevice = true;
    }
    add(aliasPanel);
    
    // Configure help text
    updateHelpText();
    
    // Refresh
    updateStatus("");
    
    // Add listeners
    descriptionCheck.addActionListener(this);
    // Document listeners are added last, so filling the fields during the build does not trigger
    // execute().
    descriptionField.getDocument().addDocumentListener(this);
    dataField.getDocument().addDocumentListener(this);
  }
  
  
  /**
   * Sets the help text and the type label for the selected type and direction. The outgoing ASCII
   * case also gets the table of % formats, for example %05d pp% gives 00107 and %06X pp% gives
   * 00006B when pp is 107.
   */
  final void updateHelpText() {
    String text;
    SerialPortAction.Type type = selectedType();
    if(type == SerialPortAction.Type.ASCII) {
      text = stateChoice ? "Enter an ASCII string to be received from the serial port." : "Enter an ASCII string to be sent to the serial port.";
      text += " Use \\r\\n or \\n for [ENTER]. Use \\xNN to embed an arbitrary hexadecimal byte, where NN is the hex number, e.g. \\xAF.";
      typeLabel.setText(stateChoice ? "Text to receive:" : "Text to send:");
    } else {
      text = stateChoice ? "Enter the data to be received from the serial port." : "Enter the data to be sent to the serial port.";
      if(type == SerialPortAction.Type.BINARY_HEX)
        text += " Type the data as a direct hex dump. You can embed variables by enclosing them in % signs.<br/>Example: F0 60 %pp% F7";
      else
        text += " Type the data as a series of numbers and variables. Prefix hexadecimal numbers with 0x. <br/>Example: 255 0x7F 10 20 pp g0 10";
      if(stateChoice)
        text += "<br>Embedded variables are set to the byte received on the serial port.";
      typeLabel.setText(stateChoice ? "Data to receive:" : "Data to send:");
    }
    
    if(!stateChoice && type == SerialPortAction.Type.ASCII)
      text += " You can embed variables by surrounding them with % notation:<br>"+
              "<pre>%pp%       107     - default=decimal<br>"
        + "%d pp%     107     - decimal<br>"
        + "%4d pp%     107    - formatted, 4 chars<br>"
        + "%05d pp%   00107   - decimal, 5 digits<br>"
        + "%06X pp%   00006B  - hex uppercase<br>"
        + "%3x pp%     6b     - hex lowercase<br>"
        + "%c pp%     k       - ASCII character</pre>";

    helpLabel.setText(text);
  }

  
  // Actions //
  
  
  /** {@inheritDoc} */
  @Override
  public final void actionPerformed(ActionEvent e) {
    // A non-zero value means refresh() or applyContent() is changing controls from code, so the
    // user did not cause the event.
    if(suppressEvents != 0)
      return;
    
    // Check button states
    if(e.getSource() == captureCheck) {
      if(!captureCheck.isSelected())
        stopCapture();
      else
        startCapture();
      
    } else if(e.getSource() == testButton) {
      // Locked because device callbacks and onClose() can reset action from other threads.
      synchronized(this) {
        if(action != null)
          action.testExecute();
      }

    } else if(e.getSource() == asciiButton || e.getSource() == numbersButton || e.getSource() == hexButton) {
      // Command targeted at Swing - use SwingUtilities
      SwingUtilities.invokeLater(new ResetTask(this));

    } else {
      // Execute update
      execute();
    }
  }
  
  
  /**
   * Every edit to the data or description text is written straight to the action unless events are
   * suppressed.
   */
  @Override
  public final void changedUpdate(DocumentEvent arg0) { if(suppressEvents == 0) execute(); }
  @Override
  public final void insertUpdate(DocumentEvent arg0) { if(suppressEvents == 0) execute();  }
  @Override
  public final void removeUpdate(DocumentEvent arg0) { if(suppressEvents == 0) execute();  }
  
  
  // Other methods //
  
  
  /** Applies the entered data and description to the action */
  @Override
  public final synchronized void execute() {
    // Do nothing if we're not in the correct state
    if(!EditState.getInstance().isUpdatesEnabled())
      return;
    TranslatorSelection sels = TranslatorSelection.getInstance();
    if(!sels.isTranslatorSelected())
      return;
    Constants.logInfo(getClass(), "Update/Create Serial Port Action: " + dataField.getText());

    if(action == null){
      // Make sure we have an action here, if not then create it!
      action = createAction(true);
    }
    if(action == null) {
      errorMessage = "Action not found.";
    } else {
      String newErrorMessage = action.setDataString(dataField.getText(), selectedType());
      // An unchecked description is stored as empty, so the check box acts as an on/off switch for
      // it.
      action.setDescription(descriptionCheck.isSelected() ? descriptionField.getText() : "");
      if(newErrorMessage == null || newErrorMessage.isEmpty()) {
        errorMessage = "";
        // Only an edit that parses without error marks the project as changed; any error is kept
        // for the status line, with newlines turned into HTML breaks.
        EditState.getInstance().setUnsavedChanges(true);
      } else {
        errorMessage = newErrorMessage.replace("\n", "<br>");
      }
    }
    updateStatus("");
  }
  
  
  /**
   * Joins two status messages with an HTML break, skipping either one if it is empty. message1 may
   * be null, but message2 must not be.
   */
  private String appendMessage(final String message1, final String message2){
    if(message1 == null || message1.isEmpty()){
      return message2;
    }

    if(message2.isEmpty()){
      return message1;
    }

    return message1 + "<br>" +  message2;
  }
  
  
  /** Refreshes the status to reflect the current state.
    * 
    * Also refreshes the buttons. */
  final void updateStatus(String info) {
    // Get current status
    boolean warning = !info.isEmpty() && !errorMessage.isEmpty();
    String status = appendMessage(errorMessage, info);

    if(dataField.getText().isEmpty()) {
      status = appendMessage(status, "No data/text entered!");
      warning = true;
    }

    // check for alias in the list
    if(aliasPanel != null && aliasPanel.table.model.getRowCount() <= 0) {
      status = appendMessage(status, "There is no serial port available. Plug one in or create a non-assigned alias using the Create button.");
      warning = true;

    } else {
      // check if alias is created
      int aliasCount = 0;
      if(aliasPanel != null && aliasPanel.table.model.devices != null) {
        for(final Device d : (List<Device>) aliasPanel.table.model.devices) {
          if(d.isAlias()) {
            aliasCount++;
          }
        }
      }
      if(aliasPanel != null && aliasCount <= 0) {
        status = appendMessage(status, "Please create a port alias in the list below using the Create button.");
        warning = true;

      } else {
        // check for alias selection
        synchronized(this) {
          if(action == null || action.getDevice() == null) {
            status = appendMessage(status, "Please select a serial port alias in the list below by checking the check box.");
            warning = true;

          } else {
            final Device d = action.getDevice();
            
            // check for assigned alias
            if(d.getAssignedDevice() == null) {
              // An unassigned alias only gives an info message, not a warning, because the action
              // stays valid and simply has no port yet.
              status = appendMessage(status, "Please assign the selected alias to a serial port in order to use it.");
            }
          }
        }
      }
    }
    if(status.isEmpty()) {
      owner.clear();
    } else {
      // Update status
      EditState.getInstance().refreshProjectView();
      if(warning) {
        owner.setHeaderText(status);
      } else {
        owner.getHeader().showMessage(null, status);
      }
    }
    
    // Update buttons
    updateButtons();
  }
  
  
  /**
   * If neither ASCII nor numbers is selected, hex is returned; this relies on the button group
   * always having one selection.
   */
  private SerialPortAction.Type selectedType() {
    if(asciiButton.isSelected())
      return SerialPortAction.Type.ASCII;
    if(numbersButton.isSelected())
      return SerialPortAction.Type.BINARY;
    else
      return SerialPortAction.Type.BINARY_HEX;
  }
  
  
  /** {@inheritDoc} */
  @Override
  public final void refresh() {
    // Make sure events are suppressed during this call
    suppressEvents++; try {
      synchronized(this) {
        action = null;
      }
      // Before buildContent() runs there are no controls, so only the action reference is cleared.
      if(dataField == null)
        return;
      dataField.setText("");
      descriptionCheck.setSelected(false);
      descriptionField.setText("");
      errorMessage = "";
      captureCheck.setSelected(false);
      updateStatus("");
      
    } finally {
      suppressEvents--;
    }
  }
  
  
  /** {@inheritDoc} */
  @Override
  public final void applyContent(final Object content) {
    // Check for lazy build
    if(dataField == null)
      return;
    
    // If we get invalid content, simply clear the action
    if(!(content instanceof SerialPortAction)) {
      refresh();
      return;
    }
    
    // Take note of the new value and update GUI
    synchronized(this) {
      // The lock is held while the fields change so that a capture callback cannot add text to a
      // half-applied state.
      suppressEvents++; try {
        errorMessage = "";
        action = (SerialPortAction) content;
        // Text is set while events are suppressed, so loading an action does not write it straight
        // back through execute().
        ComponentUtils.setTextPreservingCaret(dataField, action.getDataString());
        String desc = action.getDescription();
        boolean descChecked = desc != null && !desc.equals("");
        descriptionCheck.setSelected(descChecked);
        ComponentUtils.setTextPreservingCaret(descriptionField, descChecked ? desc : "");
        updateButtons();
        asciiButton.setSelected(action.getType() == SerialPortAction.Type.ASCII);
        numbersButton.setSelected(action.getType() == SerialPortAction.Type.BINARY);
        hexButton.setSelected(action.getType() == SerialPortAction.Type.BINARY_HEX);
      } finally { suppressEvents--; }
    }
    updateStatus("");
  }
  
  
  /** {@inheritDoc} */
  @Override
  public final void onOpen() {
    EventDispatcher.getInstance().addDeviceListener(this);
    
    // Create action (or, if exists, pick up existing state)
    synchronized(this) {
      // false means an existing action is picked up but none is created just because the panel
      // opened.
      action = createAction(false);
    }
    
    // Populate list
    aliasPanel.refreshDevices();
    
    // Refresh
    updateStatus("");
  }

  /** {@inheritDoc} */
  @Override
  public final void onClose() {
    synchronized(this) {
      action = null;
    }
    EventDispatcher.getInstance().removeDeviceListener(this);
    // Capture is stopped on close so that port events do not keep arriving at a panel that is no
    // longer shown.
    stopCapture();
  }
  
  
  /// Capture ///
  
  
  private void updateButtons() {
    descriptionField.setEnabled(descriptionCheck.isSelected());
    if(testButton != null)
      testButton.setEnabled(owner.isHeaderEnabled());
  }
  
  
  /** Starts capture on the port assigned to the selected alias */
  public final synchronized void startCapture() {
    if(action != null) {
      Device device = action.getDevice();
      if(device != null && device.isAlias()){
        device = device.getAssignedDevice();
      }
      if(device == null){
        return;
      }
      
      SerialPortAction.startCapture(device, selectedType());
      
      EventDispatcher dispatcher = EventDispatcher.getInstance();
      dispatcher.addListener(dispatcher.serialPortListeners, this);
      Constants.logDebug(getClass(), "Started SerialPortCapture");
    }
  }
  
  
  /** Stops capture */
  private void stopCapture() {
    // Unchecking the box while stopping raises no new capture event, because the change comes from
    // code and is not a click.
    captureCheck.setSelected(false);
    
    SerialPortAction.stopCapture();
    EventDispatcher.getInstance().removeSerialPortListener(this);
    Constants.logDebug(getClass(), "Stopped SerialPortCapture");
  }
  
  
  /** Tries to create or fetch one action.
    * @param create If true and no action exists, one will be created if possible.
    * @return The action, or null if one couldn't be created */
  private SerialPortAction createAction(boolean create) {
    // Fetch selection; return null if nothing is selected
    TranslatorSelection sel = TranslatorSelection.getInstance();
    if(!sel.isTranslatorSelected())
      return null;
    // Fetch action
    SerialPortAction result = new SerialPortAction(sel.presetIndex, sel.translatorIndex, stateChoice);
    if(!result.isValid()) {
      if(create){
        result.create(sel.presetIndex, sel.translatorIndex, stateChoice);
      }
      if(!result.isValid()){
        result = null;
      }
    }
    return result;
  }
  
  
  /* ==================================================
   * DeviceCheckState interface
   * ================================================== */
  

  @Override
  public final boolean isChecked(Device device) {
    // With no action, no device is shown as checked.
    if(action != null){
      return device.equals(action.getDevice());
    }
    return false;
  }

  @Override
  public final void setChecked(Device device, boolean checked) {
    // Get the correct action
    if(action == null){
      action = createAction(true);
    }
    // create failed return
    if(action == null) {
      updateStatus("Internal error: cannot find the action.");
      return;
    }
    
    // set correct action
    final Device prevDevice = action.getDevice();
    if(!checked){
      // Devices are compared by identity, so only the exact instance that was assigned counts as
      // the current selection.
      if(device == prevDevice){
        device = null;
      } else {
        // do not modify, if device was not selected before
        return;
      }
    }
    if(device != prevDevice){
      boolean result = action.setDevice(device);
      
      if(result == true){
        EditState.getInstance().setUnsavedChanges(true);
        updateStatus("");
      }else{
        updateStatus("ERROR assigning this serial port.");
      }
      // refresh previous selection row, if any
      if(prevDevice != null){
        aliasPanel.table.model.updateRow(aliasPanel.table.model.indexOfDevice(prevDevice), true, false);
      }
    }
  }
  
  
  /* ==================================================
   * DeviceListener interface
   * ================================================== */
  

  @Override
  public final void managerChanged(final DeviceManager manager) {
    // Check current device states
    SwingUtilities.invokeLater(new ResyncTask(this));
  }
  
  
  /** Checks if the current device was removed and if so, deselects it */
  final void checkDeviceDestroyed() {
    // Re-check our current state to see if it has changed
    if(action != null) {
      Device device = action.getDevice();
      if(device == null) {
        boolean result = false;
        if(action.isDeviceSet()){
          result = action.setDevice(null);
        }
        if(result == true){
          EditState.getInstance().setUnsavedChanges(true);
        }
        updateStatus("");
        
      } else if(device.isDestroyed()){
        setChecked(device, false);
      }
    }
  }
  
  
  /** {@inheritDoc} */
  @Override
  public final void deviceChanged(final DeviceManager manager, final Device device) {
    // refresh the action if one is available
    if(action != null){
      // The action is fetched again (created if needed), but only when one is already being
      // edited.
      action = createAction(true);
    }
    
    // Update our status if the given device is the one
    // we've assigned for use in this action
    if((action != null) && (action.getDevice() == device)) {
      SwingUtilities.invokeLater(new StatusRefreshTask(this));
    }
  }
  
  
  /* ==================================================
   * SerialPortListener interface
   * ================================================== */
  
  
  /** Flushes any pending captured text to the data field */
  public final synchronized void flushCapturedText() {
    if(!pendingText.isEmpty()) {
      String newText = dataField.getText();
      // Numeric and hex captures are separated by spaces, while ASCII text is added directly. For
      // example, "0A" followed by pending "0B" gives "0A 0B".
      if(selectedType() != SerialPortAction.Type.ASCII && !newText.isEmpty())
        newText += " ";
      newText += pendingText;
      dataField.setText(newText);
      // The caret is moved to the end so the newest captured data stays in view.
      dataField.setCaretPosition(dataField.getDocument().getLength());
      pendingText = "";
    }
  }
  
  
  @Override
  public final synchronized void onPortEvent(String portName, SerialPortAction.Type type) {
    // Only events of the selected type are taken while capture is on; text collects in pendingText
    // until the EDT flushes it.
    if(captureCheck.isSelected() && selectedType() == type) {
      if(type != SerialPortAction.Type.ASCII && !pendingText.isEmpty())
        pendingText += " ";
      pendingText += portName;
      // Cause an update in the EDT
      SwingUtilities.invokeLater(new FlushPendingTask(this));
    }
  }
}
