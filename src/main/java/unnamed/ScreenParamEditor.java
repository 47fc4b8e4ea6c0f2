/*
 * Panel that displays and edits one ScreenControl parameter: a checkbox for booleans, a label with
 * a color swatch button for colors, and otherwise a label, a hidden error label and a text field,
 * with a "..." file button for FILENAME. Values come in through setControl, refresh and the two
 * listener callbacks into the show methods, which build the widgets lazily and cache the last
 * value shown. User edits go back out through itemStateChanged, actionPerformed and changedUpdate
 * into control.setValue. The suppressDepth counter keeps programmatic updates from being sent back
 * to the control as edits.
 */
package unnamed;

import com.selrimex.mt.jni.screens.ScreenControl;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Edits screen values; body may be a text field with label&value, a
 * checkbox or a color button. Handles its own updates when ScreenControl changes.
 * <p>
 * May have a control attached, or may only display.
 */
public final class ScreenParamEditor extends JPanel 
	implements ScreenControl.Listener, ActionListener, ItemListener, DocumentListener
	{

    ScreenControl.Param param;
    private ScreenControl control;
    /**
     * Set by the first buildUi call so the widgets are created once, and only those for this
     * param's type.
     */
    private boolean initialized = false;
    
    /**
     * Caches of the last value shown or entered: the show methods return early when a new value
     * matches, and the edit handlers skip input equal to them. A null cachedString also means
     * nothing has been shown yet.
     */
    private Boolean cachedBoolean = null;
    private double cachedDouble = 0;
    private String cachedString = null;
    private java.awt.Color cachedColor = null;
    
    private JCheckBox checkBox;
    // color
    private JButton colorButton;
    private ColorIcon colorIcon;
    private JTextField textField;
    private CollapsibleLabel errorLabel;
    private JButton fileButton;
    
    /**
     * Nonzero while a show method writes to a widget; every edit handler returns at once in that
     * state.
     */
    private volatile int suppressDepth;
    
    public ScreenParamEditor(ScreenControl.Param param)
    {
    	this.param = param;
    }
    
    /**
     * Clears the caches when the control changes so the next refresh redraws even an equal value,
     * moves this listener from the old control to the new one, then refreshes; null detaches and
     * hides any error.
     */
    public final synchronized void setControl(ScreenControl value)
    {
    	if (this.control != value)
    	{
	    	this.cachedBoolean = null;
	    	this.cachedString = null;
	    	this.cachedColor = null;
	    	
	    	if (this.control != null)
	    		this.control.removeListener(this);
	    	control = value;
	    	if (this.control != null)
	    		this.control.addListener(this);
    	}

    	refresh();
    }

    
    /**
     * A null or empty message hides the label; before the text-field UI exists, errorLabel is null
     * and the call does nothing.
     */
    private void showError(String message)
    {
    	if (this.errorLabel != null)
    	{
	    	if (message == null || message.length() <= 0)
	    		errorLabel.setVisible(false);
	    	else
	    	{
	           	errorLabel.setText(message);
	        	errorLabel.setVisible(true);
	    	}
    	}
    }
    
    private synchronized void refresh()
    {
    	if (control != null)
    	{
	    	// Reads the param's current value from the control through the getter for its type and
	    	// passes it to the matching show method.
	    	switch (param.paramType)
			{
			case T_DOUBLE:
				showDouble(control.getDoubleValue(param));
				break;
			case T_INT:
				showInt(control.getIntValue(param));
				break;
			case T_STRING:
				showString(control.getStringValue(param));
				break;
			case T_BOOLEAN:
				showBoolean(control.getBooleanValue(param));
				break;
			case T_COLOR:
				showColor(control.getColorValue(param));
				break;
			}
    	}
    	else
    	{
    		showError(null); // clear
    	}
    }

    /**
     * Acts only when both the control and the parameter are the ones shown here, and unboxes by
     * param type, so the value must be the matching wrapper class.
     */
    public final void screenControlChanged(ScreenControl iControl, ScreenControl.Param iParam, Object value)
    {
    	if (iControl == this.control && iParam == this.param)
    	{
	    	switch (param.paramType)
			{
			case T_DOUBLE:
				showDouble(((java.lang.Double)value).doubleValue());
				break;
			case T_INT:
				showInt(((java.lang.Integer)value).intValue());
				break;
			case T_STRING:
				showString((String)value);
				break;
			case T_BOOLEAN:
				showBoolean(((java.lang.Boolean)value).booleanValue());
				break;
			case T_COLOR:
				showColor((java.awt.Color)value);
				break;
			}
    	}
    }

    /**
     * Whole-control notice: rereads this parameter from the control.
     */
    public final void screenControlChanged(ScreenControl value)
    {
    	refresh();
    }

    private void showDouble(double value)
    {
        // Scales the fraction to a percent with two decimals: 0.12345 times 10000 is 1234.5, which
        // rounds to 1235, divided by 100 gives 12.35.
        value = (double)Math.round((double)value*10000)/100;
        // cachedDouble is trusted only once cachedString shows that something has already been
        // displayed.
        if (this.cachedString != null && value == this.cachedDouble)
        	return;

        this.cachedDouble = value;
        showString(Double.toString(value));
    }
   
    private void showInt(int value)
    {
        showString(Integer.toString(value));
    }

    private void showString(String value)
    {
        // Builds the widgets on first use; a repeated value returns before touching the field.
        buildUi();
        if (this.cachedString != null && value.equals(this.cachedString))
        	return;

        suppressDepth++;
        try
        {
            this.cachedString = value;
            // Leaves the field alone when it already holds the text, so the caret is not moved and
            // no document event fires.
            if (this.textField != null && !this.cachedString.equals(this.textField.getText()))
            	ComponentUtils.setTextPreservingCaret(this.textField, this.cachedString);
        }
        finally
        {
            suppressDepth--;
        }
    }

    private void showBoolean(boolean value)
    {
    	buildUi();
        if (cachedBoolean != null && cachedBoolean.booleanValue() == value)
        	return;
        
        suppressDepth++;
        try
        {
            // checkBox exists here because showBoolean is reached only for boolean params, the
            // same type that makes buildUi create it.
            cachedBoolean = Boolean.valueOf(value);
            checkBox.setSelected(value);
        }
        finally
        {
            suppressDepth--;
        }
    }

    private void showColor(java.awt.Color value)
    {
        buildUi();
        if (this.cachedColor != null && this.cachedColor.equals(value))
        	return;
        
        suppressDepth++;
        try
        {
            this.cachedColor = value;
            // The icon's color field is set and the button repainted so the swatch shows the new
            // color.
            if (this.colorIcon != null)
            	colorIcon.color = this.cachedColor;
            if (this.colorButton != null)
            	this.colorButton.repaint();
        }
        finally
        {
            suppressDepth--;
        }
    }
    
    private void buildUi()
    {
        if (initialized)
            return;
        initialized = true;

    	this.setLayout(new CollapsibleLayout());
    	
        // Color and text labels get the "Initial " prefix; the NAME parameter's label does not.
        String initialText = "Initial ";
    
        if (param.paramType == ScreenControl.ParamType.T_BOOLEAN)
        {
        	checkBox = new JCheckBox(param.label);
            checkBox.addItemListener(this);
            ComponentUtils.setNarrowWidth(checkBox);
            this.add(checkBox);
        }
        else if (param.paramType == ScreenControl.ParamType.T_COLOR)
        {
            JPanel row = new JPanel();
            row.setBackground(this.getBackground());
            row.setLayout(new BoxLayout(row, BoxLayout.X_AXIS));
            row.add(new CollapsibleLabel(initialText + param.label + ":"));

            row.add(Box.createHorizontalGlue());
            colorIcon = ColorIcon.createSmall();
            colorButton = new JButton(colorIcon);
            colorButton.addActionListener(this);

            row.add(colorButton);
            this.add(row);
        }
        else
        {
            if (param == ScreenControl.Param.NAME)
            	initialText = "";

        	// Doubles are labelled in percent, matching the times-100 scaling in showDouble and
        	// the divide-by-100 in changedUpdate.
        	if (param.paramType == ScreenControl.ParamType.T_DOUBLE)
	            this.add(new CollapsibleLabel(initialText + param.label + " (in %):"));
        	else
        		this.add(new CollapsibleLabel(initialText + param.label + ":"));

        	// Bold dark red label, hidden until showError reports a parse problem.
        	errorLabel = new CollapsibleLabel("");
    		Font currentFont = errorLabel.getFont();
    		
    		errorLabel.setFont(currentFont.deriveFont(Font.BOLD));
    		errorLabel.setForeground(new java.awt.Color(128,0,0));
    		errorLabel.setVisible(false);
        	this.add(errorLabel);

            textField = new JTextField();
            textField.getDocument().addDocumentListener(this);
            textField.setPreferredSize(new Dimension(0, 21));
            ComponentUtils.setNarrowWidth(this.textField);
            
            if (param == ScreenControl.Param.FILENAME)
            {
            	// FILENAME gets the text field plus a "..." button in one row, with the field
            	// taking the variable space.
            	JPanel fileRow = PanelUtil.createSpacedPanel(3, true, false);
            	
            	fileRow.add(textField, "variable");
            	fileButton = new JButton("...");
                fileButton.setMaximumSize(new Dimension(25, 21));
                fileButton.addActionListener(this);
            	fileRow.add(fileButton);
                ComponentUtils.setHeight(fileRow, 21);
                
            	this.add(fileRow);
            }
            else
            {
                this.add(this.textField);
            }
        }
    }



    /**
     * React to check box changes.
     * 
     * @param e
     */
    public final void itemStateChanged(java.awt.event.ItemEvent e)
    {
        // Skips the item events raised by showBoolean's own setSelected.
        if (suppressDepth != 0)
            return;
        
    	// The cache is updated before setValue so that the control's echo of this value matches it
    	// and is ignored.
    	if (this.cachedBoolean == null || checkBox.isSelected() != cachedBoolean.booleanValue())
    	{
    		cachedBoolean = Boolean.valueOf(checkBox.isSelected());
    		control.setValue(param, checkBox.isSelected(), true, true, true);
    	}
    }



	/**
	 * One ColorPicker shared by every editor, created on the first color button press with that
	 * editor as its argument.
	 */
	private static ColorPicker colorChooser = null;
	
    /**
     * React to button presses.
     * @param e
     */
    public final synchronized void actionPerformed(java.awt.event.ActionEvent e)
    {
        if (suppressDepth != 0)
            return;
          
        ScreenControl screenControl = this.control;
        if (screenControl == null)
        	return;
        
    	if (e.getSource() == this.colorButton)
    	{
    		if (colorChooser == null)
    		{
    			colorChooser = new ColorPicker(this);
    		}
    		
    		// The picker starts at the control's current value for this param; the result is
    		// stored under Param.COLOR.
    		java.awt.Color newColor = colorChooser.pickColor(screenControl.getColorValue(param));
    		
    		screenControl.setValue(ScreenControl.Param.COLOR, newColor, true, true, true);
    	}
    	else if (e.getSource() == this.fileButton)
    	{
    		if (textField != null)
    		{
    			// Putting the chosen path in the field raises the document events that send it to
    			// the control through changedUpdate; a null result changes nothing.
    			String oldFile = textField.getText();
    			String newFile = FileChooserUtil.chooseFile(oldFile);
    			if (newFile != null)
    			{
    				ComponentUtils.setTextPreservingCaret(this.textField, newFile);
    			}
    		}
    	}
    }

    /**
     * React to text box changes.
     * @param e
     */
    public final void changedUpdate(DocumentEvent e)
    {
        // Skips document events caused by showString.
        if (suppressDepth != 0)
            return;

        String text = textField.getText();
        
        if (text.equals(this.cachedString))
        	return;
        
        // The raw text is cached before parsing, so the same text, valid or not, is not handled
        // twice.
        this.cachedString = text;
        
        switch (param.paramType)
        {
        case T_DOUBLE:
            try
            {
                if (text.length() > 0)
                {
                    double newValue = Double.parseDouble(text);
                    // Caches the percent at two decimals like showDouble so the echo is
                    // recognised: typing 12.5 stores 0.125 in the control, and the echo 0.125
                    // rounds back to 12.5, so the field keeps what was typed.
                    cachedDouble = (double)Math.round(newValue*100)/100;
                    if (control != null)
                        control.setValue(param, newValue/100, true, true, true);
                    
            		showError(null);
                    return;
                }
            }
            catch (NumberFormatException ex)
            {
                // reported below
            }
            // Reached for empty text as well as unparsable text; the control keeps its old value.
            showError("Please enter a number.");
            break;

        case T_INT:
            try
            {
                if (text.length() > 0)
                {
                    int newValue = Integer.parseInt(text);
                    if (control != null)
                        control.setValue(param, newValue, true, true, true);
                    
            		showError(null);
                    return;
                }
            }
            catch (NumberFormatException ex)
            {
                // reported below
            }
            showError("Please enter a number.");
            break;

        // Strings, empty ones included, go to the control exactly as typed.
        case T_STRING:
            if (control != null)
                control.setValue(param, text, true, true, true);
                
    		showError(null);
            return;
        }
    }


    /**
     * Insertions and removals take the same path as attribute changes, so each keystroke is
     * handled in changedUpdate.
     */
    public final void insertUpdate(DocumentEvent e)
    {
        changedUpdate(e);
    }

    public final void removeUpdate(DocumentEvent e)
    {
        changedUpdate(e);
    }
}
