package unnamed;

import com.selrimex.mt.jni.screens.Screen;
import com.selrimex.mt.jni.screens.ScreenControl;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * ScreenChooserDialog is a VisualizerWindow descendant which lets the user select
 * either a Screen or a ScreenControl.
 */
public final class ScreenChooserDialog extends VisualizerWindow
    implements SelectionListener2, KeyListener
{
	// the combo box for the ScreenControl choice
	private JComboBox screenCombo2;

	// the OK button
	private JButton okButton;

	// the Cancel button
	private JButton cancelButton;

	// the None button
	private JButton noneButton;

	// true if and only if the Dialog was cancelled by the user
	private boolean cancelled;

	/**
	 * Protected constructor
	 */
	protected ScreenChooserDialog()
	{
		super("Choose Screen Control");
		setContentPane(createContentPane());
		setSize(600, 400);
		ComponentUtils.centerOnParent((Component) this);
		addKeyListener(this);
	}

	/**
	 * Show a ScreenChooserDialog, where the user can select a Screen or
	 * a ScreenControl.
	 *
	 * @param  currentScreen    the current Screen, or null
	 * @param  currentControl   the current ScreenControl, or null
	 *
	 * @return  the chosen ScreenControl, or null if the Dialog was 
	 *          cancelled by the user or no ScreenControl was chosen
	 */
	public static ScreenControl chooseScreenControl(Screen currentScreen, ScreenControl currentControl)
	{
		// The dialog is modal, so setVisible(true) below blocks until confirm() or cancel() hides
		// it.
		ScreenChooserDialog dialog = new ScreenChooserDialog();
		dialog.setModal(true);
		dialog.start2();

		// A control with a negative index is treated as gone, so only its screen is preselected,
		// if one was given.
		if (currentControl != null && currentControl.getIndex() >= 0)
		{
			dialog.setScreen(currentControl.getOwnerScreen());
			((SelectionPanel)dialog.getModel()).setControlSelection(currentControl, true, true);
		}
		else if (currentScreen != null)
		{
			dialog.setScreen(currentScreen);
		}
		// Starts as cancelled, so closing the window in any way other than OK, Enter or a
		// double-click returns null.
		dialog.cancelled = true;
		dialog.setVisible(true);
		// The dialog is read before stop(), while the combo still holds the choice.
		ScreenControl result = (dialog.cancelled) ? null : (ScreenControl)dialog.getScreenCombo2().getSelectedItem();
		dialog.stop();
		return result;
	}

	// overridden
	protected final ScreenPanel createModel()
	{
		SelectionPanel model = new SelectionPanel();
		model.setMultiSelect(false);
		model.addKeyListener(this);
		return model;
	}    

	// confirm the current selection of Screen/ScreenControl
	private void confirm()
	{
		this.cancelled = false;
		setVisible(false);
	}

	// abandon the Dialog
	private void cancel()
	{
		this.cancelled = true;
		setVisible(false);
	}

	// implement ActionListener interface
	public final void actionPerformed(ActionEvent event)
	{
		if (event.getSource() == this.okButton)
		{
			confirm();
		}
		else if (event.getSource() == this.cancelButton)
		{
			cancel();
		}
		else if (event.getSource() == this.noneButton)
		{
			// The none button clears the control choice without closing the dialog.
			getScreenCombo2().setSelectedItem(null);
			getScreenCombo2().repaint();
		}
		else if (event.getSource() == this.screenCombo2)
		{
			ScreenControl control = (ScreenControl)this.screenCombo2.getSelectedItem();
			((SelectionPanel)getModel()).setControlSelection(control, (control != ScreenControlComboModel.PLACEHOLDER_CONTROL), true);
		}
		super.actionPerformed(event);
	}

	// overridden
	public final void updatePrintButton()
	{
		super.updatePrintButton();
	}
	
	// overridden
	public final JComponent createToolBar()
	{
		JPanel canvasBar = new JPanel();
		canvasBar.setBorder(BorderFactory.createEmptyBorder(5,5,5,0));
		canvasBar.setLayout(new BoxLayout(canvasBar, BoxLayout.LINE_AXIS));

		canvasBar.add(getScreenCombo());
		getScreenCombo().setMaximumSize(new Dimension(250, 100));
		canvasBar.add(Box.createHorizontalStrut(5));
		canvasBar.add(getScreenCombo2());
		canvasBar.add(Box.createHorizontalGlue());
		getScreenCombo2().setMaximumSize(new Dimension(250, 100));
	    super.updatePrintButton();
		return canvasBar;
	}
	
	// overridden
	public final JComponent createScreenPanel()
	{
	    JPanel buttonBar = new JPanel();
	    buttonBar.setLayout(new BoxLayout(buttonBar, BoxLayout.LINE_AXIS));
	    buttonBar.setBorder(BorderFactory.createEmptyBorder(5,3,5,5));

	    this.noneButton = new JButton("none");
	    this.noneButton.addActionListener(this);
	    this.noneButton.addKeyListener(this);

	    this.cancelButton = new JButton("Cancel");
	    this.cancelButton.addActionListener(this);
	    this.cancelButton.addKeyListener(this);

	    this.okButton = new JButton("OK");
	    this.okButton.addActionListener(this);
	    this.okButton.addKeyListener(this);
	    int buttonWidth = Math.max(this.noneButton.getPreferredSize().width, this.cancelButton.getPreferredSize().width);
	    buttonWidth = Math.max(buttonWidth, this.okButton.getPreferredSize().width);
	    buttonWidth += 10;
	    int buttonHeight = this.okButton.getPreferredSize().height;
	    ComponentUtils.setFixedSize(this.noneButton, buttonWidth, buttonHeight);
	    ComponentUtils.setFixedSize(this.cancelButton, buttonWidth, buttonHeight);
	    ComponentUtils.setFixedSize(this.okButton, buttonWidth, buttonHeight);
	    buttonBar.add(this.noneButton);
	    buttonBar.add(Box.createHorizontalStrut(3));
	    buttonBar.add(Box.createHorizontalGlue());
	    buttonBar.add(this.cancelButton);
	    buttonBar.add(Box.createHorizontalStrut(3));
	    buttonBar.add(this.okButton);

	    super.updatePrintButton();
		return buttonBar;
	}

	// overridden
	protected final JComboBox createScreenCombo()
	{
		JComboBox combo = new JComboBox(new ScreenComboModel(true));

		combo.addKeyListener(this);
		combo.setMaximumRowCount(20);
		return combo;
	}

	// get the Control combo
	private JComboBox getScreenCombo2()
	{
		if (this.screenCombo2 == null)
		{
			// Lists the controls of the screen chosen in the first combo.
			this.screenCombo2 = new JComboBox(new ScreenControlComboModel(true, this.getScreenCombo()));
			this.screenCombo2.setMaximumSize(new Dimension(400, 20));
			this.screenCombo2.addActionListener(this);
			this.screenCombo2.addKeyListener(this);
			this.screenCombo2.setMaximumRowCount(20);
		}
		return this.screenCombo2;
	}

	// overridden
	public final void updateTitle()
	{
		// empty, because the title is set in the constructor and
		// never changed in the implementation
	}

	// implement SelectionListener2 interface
	public final void onSelectionChanged(ScreenControlView control, boolean hasSelection)
	{
		if (!hasSelection)
		{
			// A cleared selection empties the control combo.
			getScreenCombo2().setSelectedItem(null);
		}
		else
		{
			getScreenCombo2().setSelectedItem(control.getScreenControl());
		}
		getScreenCombo2().repaint();
	}

	// implement SelectionListener2 interface
	public final void onSelectionCleared()
	{
		SelectionPanel model = (SelectionPanel)getModel();
		ScreenControlView oldControl = model.selected;
		if (oldControl != null)
		{
			// Re-reports the last selected control, using its highlighted flag as the selection
			// state.
			onSelectionChanged(oldControl, oldControl.highlighted);
		}
	}

	// implement SelectionListener2 interface
	public final void onControlDoubleClicked(ScreenControlView control)
	{
		confirm();
	}
	
	// implement SelectionListener2 interface
	public final void onControlRightClicked(ScreenControlView control, int x, int y)
	{
		/*
		 * No right click handling for chooser
		 */
	}

	// implement KeyListener interface
	public final void keyPressed(KeyEvent event)
	{
		// Enter confirms and Escape cancels. The buttons, combos and panel all send key events
		// here.
		if (event.getKeyCode() == KeyEvent.VK_ENTER)
		{
			confirm();
		}
		else if (event.getKeyCode() == KeyEvent.VK_ESCAPE)
		{
			cancel();
		}
	}

	// implement KeyListener interface
	public final void keyReleased(KeyEvent event)
	{
	}

	// implement KeyListener interface
	public final void keyTyped(KeyEvent event)
	{
	}
}
