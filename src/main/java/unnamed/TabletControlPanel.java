/*
 * Provides a visualizer window that drives a pen tablet through TabletJNI. It builds toolbar
 * controls: a tablet combo, a mapping action, and full-tablet, auto-capture, auto-release and
 * capture toggles. showScreenInfo turns the visualizer's on-screen bounds into fractions of its
 * monitor and sends them as the active area of the selected tablet. Window, component and delayed
 * run events recompute that area, and updatePrintButton reads the capture state back from
 * TabletJNI. The tablet index is always the combo index minus one, and settings are saved and
 * restored under scoped keys.
 */
package unnamed;

import com.selrimex.mt.jni.TabletJNI;
import com.selrimex.mt.swing.Constants;

import java.awt.Dimension;
import java.awt.GraphicsConfiguration;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JToggleButton;

public class TabletControlPanel extends VisualizerWindow
	implements SelectionListener, ComponentListener, MouseListener, WindowListener, Runnable, PenHoverListener
{
	/**
	 * These toggles are created in addToolbarButtons, so code that reads them runs only after the
	 * toolbar is built; updatePrintButton checks captureButton for null for this reason.
	 */
	private JToggleButton captureButton, autoReleaseButton, useFullTabletButton, autoCaptureButton;
	private JComboBox tabletCombo;
	/**
	 * Holds the last known capture state. mouseEntered sets it on auto capture, and
	 * updatePrintButton overwrites it from TabletJNI.
	 */
	private boolean tabletCaptured;
	
	private static ImageIcon 
		captureIcon = loadIcon("captureTablet")
		,mappingIcon = loadIcon("tabletMapping")
		,autoReleaseIcon = loadIcon("autoReleaseTablet")
		,autoCaptureIcon = loadIcon("autoCaptureTablet")
		,useFullIcon = loadIcon("useFullTablet")
	;
		
	private int eventCounter = 0;
	private int retryCount = 0;

	public TabletControlPanel()
	{
		addWindowListener(this);
		model.addMouseListener(this);
		addComponentListener(this);
	}
	
	public static void onSelectionCleared()
	{
		TabletControlPanel.windowClass = TabletControlPanel.class;
		TabletCatalog.registerCatalog();
	}
	
	@Override
	public final ScreenPanel createModel()
	{
		return new PenPreviewPanel();
	}
	
	@Override
	public final void start()
	{
		super.start();
		showScreenInfo(ScreenEventType.opened);
	}
	
	/**
	 * When the window is running, this registers itself as a button listener and the preview model
	 * as a channel and value listener; otherwise it removes all three. The casts need model to be
	 * the PenPreviewPanel that createModel returns.
	 */
	@Override
	public final void updateView() 
	{
		super.updateView();
		if (isRunning())
		{
			EventDispatcher.getInstance().addButtonListener(this);
			EventDispatcher.getInstance().addChannelListener((PenPreviewPanel)model);
			EventDispatcher.getInstance().addValueListener((PenPreviewPanel)model);
		}
		else
		{
			EventDispatcher.getInstance().removeButtonListener(this);
			EventDispatcher dispatcher = EventDispatcher.getInstance();
			dispatcher.removeListener(dispatcher.channelListeners, (PenPreviewPanel)model);
			dispatcher = EventDispatcher.getInstance();
			dispatcher.removeListener(dispatcher.valueListeners, (PenPreviewPanel)model);
		}
	}
	
	@Override
	public final void addToolbarButtons()
	{
		super.addToolbarButtons();
		toolBar.add(Box.createHorizontalStrut(10));
		toolBar.add(new JLabel("Tablet:"));
		// The combo is created only once and then reused if the toolbar is rebuilt, so its
		// selection and listener survive. The toggle buttons below are created anew on each call.
		if (tabletCombo == null)
		{
			tabletCombo = new JComboBox();
			tabletCombo.setModel(new TabletComboModel());
			tabletCombo.addActionListener(this);
			tabletCombo.setMaximumSize(new Dimension(400, 21));
			tabletCombo.setMinimumSize(new Dimension(50, 21));
		}
		toolBar.add(tabletCombo);
		toolBar.add(Box.createHorizontalStrut(5));
		
		TranslatorAction action;
		JButton btn;

		action = TabletActions.getAction(TabletAction.tabletMapping);
		action.putValue("SmallIcon", mappingIcon);
		btn = ComponentUtils.createButton(action);
		toolBar.add(btn);
		toolBar.add(Box.createHorizontalStrut(10));
		
		useFullTabletButton = ComponentUtils.createToggleButton(
			new TranslatorAction(null, -1, "Use Full Tablet", useFullIcon, 
				"Full Tablet: if selected, the entire tablet is used. If unselected, MIDI Translator only uses the portion corresponding to the visualizer.", null)
		);
		useFullTabletButton.addActionListener(this);
		toolBar.add(useFullTabletButton);

		toolBar.add(Box.createHorizontalStrut(3));
		
		autoCaptureButton = ComponentUtils.createToggleButton(
			new TranslatorAction(null, -1, "Auto Capture", autoCaptureIcon, 
				"Auto Capture: capture tablet whenever the pen enters the visualizer region", null)
		);
		autoCaptureButton.addActionListener(this);
		toolBar.add(autoCaptureButton);
		
		toolBar.add(Box.createHorizontalStrut(3));
		
		autoReleaseButton = ComponentUtils.createToggleButton(
			new TranslatorAction(null, -1, "Auto Release", autoReleaseIcon, 
				"Auto Release: when pen exceeds visualizer bounds, release tablet", null)
		);
		autoReleaseButton.addActionListener(this);
		toolBar.add(autoReleaseButton);

		toolBar.add(Box.createHorizontalStrut(5));
		
		captureButton = ComponentUtils.createToggleButton(
			new TranslatorAction(null, -1, "Capture Tablet", captureIcon, "Capture Tablet", null)
		);
		captureButton.addActionListener(this);
		toolBar.add(captureButton);

		toolBar.add(Box.createHorizontalStrut(10));
		
		// The initial toggle states come from the unscoped preference keys; loadState later
		// overrides them from the scoped keys.
		useFullTabletButton.setSelected(PreferenceKeys.keyTabletUseFullTablet.getBoolValue());
		autoCaptureButton.setSelected(PreferenceKeys.keyTabletAutoCapture.getBoolValue());
		autoReleaseButton.setSelected(PreferenceKeys.keyTabletAutoRelease.getBoolValue());
		
		updatePrintButton();
	}
	
	@Override
	public void actionPerformed(ActionEvent e)
	{
		super.actionPerformed(e);
		// This returns after the superclass has handled the event but before any tablet call.
		// loadState sets suppressEvents so that its own combo change is ignored here.
		if (suppressEvents || updating)
			return;
		
		if (e.getSource() == useFullTabletButton)
		{
			applyTabletEnabled(useFullTabletButton.isSelected(), false);
		}
		else if (e.getSource() == captureButton)
		{
			showScreenInfo(ScreenEventType.shown);
			// The capture toggle first recomputes the active area, then enables or disables
			// mapping for the selected tablet to match the toggle.
			TabletJNI.setMappedTabletEnabled(applySelection(), captureButton.isSelected());
		}
		else if (e.getSource() == autoReleaseButton)
		{
			setAutoRelease(autoReleaseButton.isSelected());
		}
		else if (e.getSource() == autoCaptureButton)
		{
		}
		else if (e.getSource() == tabletCombo)
		{
			((PenPreviewPanel)model).setActivePen(applySelection());
			updatePrintButton();
		}
		// Every event that passes the guard refreshes the windows, except changes of the tablet
		// combo.
		if (e.getSource() != tabletCombo)
			refreshWindows(name);
	}

	/**
	 * Refreshes the buttons on the toolbar. 
	 * There may be no {@link PenPreviewPanel} or the toolbar buttons have not yet been be initialized.
	 */
	@Override
	public final void updatePrintButton()
	{
		super.updatePrintButton();
		// The method can be called before the model or the toolbar exists, and then only the
		// superclass part runs.
		if (model == null || captureButton == null){
			// no PenPreviewPanel or toolbar buttons have not yet been created.
			return;
		}
		boolean use = useFullTabletButton.isSelected();
		// With the full tablet in use, auto release and auto capture are disabled, which also
		// stops mouseEntered from auto capturing.
		autoReleaseButton.setEnabled(!use);
		autoCaptureButton.setEnabled(!use);
		tabletCaptured = TabletJNI.isMappedTabletEnabled(((PenPreviewPanel)model).activeIndex);
		captureButton.setSelected(tabletCaptured);
	}
							   
	/**
	 * Copies the tablet settings from the specified panel to this one.
	 * @param source the panel to copy settings from
	 */
	@Override
	public final void copyScreenFrom(VisualizerWindow source)
	{
		// The source must be a TabletControlPanel with its toolbar built, or the cast or the field
		// reads fail. The tablet selection is copied before the superclass copy.
		TabletControlPanel src = (TabletControlPanel)source;
		boolean b = src.autoReleaseButton.isSelected();
		autoReleaseButton.setSelected(b);
		b = src.useFullTabletButton.isSelected();
		useFullTabletButton.setSelected(b);
		autoCaptureButton.setSelected(src.autoCaptureButton.isSelected());
		
		int ind = src.tabletCombo.getSelectedIndex();
		tabletCombo.setSelectedIndex(ind);
		((PenPreviewPanel)model).setActivePen(applySelection());
		super.copyScreenFrom(source);
	}
	
	private void applyTabletEnabled(boolean use, boolean updateCheckBox)
	{
		// A user click passes false and enables mapping for the selected tablet; loadState passes
		// true and skips that step. Both paths then recompute the active area and refresh the
		// buttons.
		if (!updateCheckBox){
			TabletJNI.setMappedTabletEnabled(applySelection(), true);
		}
		
		showScreenInfo(ScreenEventType.shown);
		updatePrintButton();
	}

	private void setAutoRelease(boolean autoRelease)
	{
		TabletJNI.setMappedAutoRelease(applySelection(), autoRelease);
	}
	
	private int applySelection()
	{
		// The combo's first entry maps to -1, so entry 2 gives tablet 1. saveState stores this
		// value, and loadState adds 1 back.
		int ind = tabletCombo.getSelectedIndex();
		return ind - 1;
	}

	private synchronized void showScreenInfo(ScreenEventType showCase)
	{
		Constants.logDebug(getClass(), "Show Screen Info: Show Case: "+showCase.name());
		
		GraphicsConfiguration gc = null;
		// The model's graphics configuration is preferred so that the monitor holding the
		// visualizer is measured; without one, nothing is sent.
		if (model == null)
			gc = getGraphicsConfiguration();
		else
			gc = model.getGraphicsConfiguration();
		if (gc == null)
			return;

		Rectangle m = gc.getBounds();
		Constants.logDebug(getClass(), "Show Screen Info: monitor bounds: "+m);
		
		// With the full tablet selected or the visualizer hidden, the active area is the whole
		// unit square (0, 0, 1, 1).
		if (useFullTabletButton.isSelected() || !model.isShowing())
		{
			TabletJNI.setMappedActiveArea(applySelection(), 0, 0, 1, 1);
			return;
		}

		if (model == null || !model.isShowing())
			return;

		// A monitor with zero width or height would cause division by zero below, so nothing is
		// sent.
		if (m.width <= 0 || m.height <= 0)
			return;

		Point p = model.getLocationOnScreen();
		Dimension size = model.getSize();
		Constants.logDebug(getClass(), "how Screen Info: visualizer pos: "+p+" size:"+size);

		// The position is made relative to the monitor's origin. For a monitor at (1920, 0) sized
		// 1920x1080, a visualizer at screen (2400, 270) sized 480x540 gives (480, 270), and so an
		// area of (0.25, 0.25, 0.25, 0.5).
		p.x -= m.x;
		p.y -= m.y;
		int ind = applySelection();
		TabletJNI.setMappedActiveArea(ind, 
			(double)p.x / (double)m.width, (double)p.y / (double)m.height, 
			(double)size.width / (double)m.width, (double)size.height / (double)m.height);
	}
	
	// <WindowListener>
	@Override
	public void windowActivated(WindowEvent e)
	{}
	@Override
	public void windowClosed(WindowEvent e)
	{}
	@Override
	public void windowClosing(WindowEvent e)
	{}
	@Override
	public void windowDeactivated(WindowEvent e)
	{}
	@Override
	public void windowDeiconified(WindowEvent e)
	{}
	@Override
	public void windowIconified(WindowEvent e)
	{}
	@Override
	public void windowOpened(WindowEvent e)
	{
		showScreenInfo(ScreenEventType.opened);
	}
	// </WindowListener>

	// <ComponentListener>
	@Override
	public void componentHidden(ComponentEvent e)
	{}
	@Override
	public void componentMoved(ComponentEvent e)
	{
		showScreenInfo(ScreenEventType.moved);
		// The area is recomputed at once, and again in run after a delay of 1000, to catch the
		// final position after a move.
		ComponentUtils.invokeAfterDelay((Runnable)this, 1000);
	}
	@Override
	public void componentResized(ComponentEvent e)
	{
		showScreenInfo(ScreenEventType.resized);
	}
	@Override
	public void componentShown(ComponentEvent e)
	{
		showScreenInfo(ScreenEventType.shown);
	}
	// </ComponentListener>
	
	@Override
	public final void scheduleRefresh(boolean off)
	{
		ComponentUtils.invokeAfterDelay((Runnable)this, 1000);
	}

	@Override
	public void run()
	{
		// This runs after the delay set in componentMoved or scheduleRefresh. It recomputes the
		// area and syncs the buttons with the tablet state.
		showScreenInfo(ScreenEventType.run);
		updatePrintButton();
	}

	@Override
	public void mouseClicked(MouseEvent e)
	{}
	
	@Override
	public void mouseEntered(MouseEvent e)
	{
		// Auto capture happens once per uncaptured state, and only when the toggle is selected and
		// enabled, that is, when the full tablet is not in use.
		if (!tabletCaptured && autoCaptureButton.isEnabled() && autoCaptureButton.isSelected())
		{
			Constants.logDebug(getClass(), "Auto capture tablet");
			tabletCaptured = true;
			TabletJNI.setMappedTabletEnabled(applySelection(), true);
		}
	}
	
	@Override
	public void mouseExited(MouseEvent e)
	{
	}
	
	@Override
	public void mousePressed(MouseEvent e)
	{}
	
	@Override
	public void mouseReleased(MouseEvent e)
	{}

	@Override
	public final void onHover(MouseEvent e)
	{
		// Pen hover is treated like the mouse entering the visualizer, so hovering can trigger
		// auto capture.
		mouseEntered(e);
	}

	@Override
	public final void setFlag(int id, boolean flag)
	{
		Constants.logDebug(getClass(), "OnTabletCaptureChanged: tablet "+id+"  captured="+tabletCaptured);
		// updatePrintButton reads the capture state back from TabletJNI, so the capture toggle and
		// tabletCaptured follow the change.
		updatePrintButton();
	}

	@Override
	public final void reset()
	{}

	/**
	 * Does nothing. 
	 */
	@Override
	public final void select(int index)
	{
		// nothing to do here
	}

	@Override
	public final void saveState()
	{
		super.saveState();
		SettingsManager.getInstance().setSetting(scopedKey(PreferenceKeys.keyTabletAutoRelease), autoReleaseButton.isSelected());
		SettingsManager.getInstance().setSetting(scopedKey(PreferenceKeys.keyTabletUseFullTablet), useFullTabletButton.isSelected());
		SettingsManager.getInstance().setSetting(scopedKey(PreferenceKeys.keyTabletAutoCapture), autoCaptureButton.isSelected());
		// The tablet index is stored as the combo index minus one.
		SettingsManager.getInstance().setSetting(scopedKey(PreferenceKeys.keyTabletTabletIndex), applySelection());
	}

	/** loads the settings of this frame
	 */
	@Override
	public final void loadState()
	{
		super.loadState();
		// The tablet is restored first, so the area and auto release below go to it.
		// The combo change is made with events suppressed so actionPerformed does not react, and
		// the pen is set directly instead.
		suppressEvents = true;
		try {
			int index = SettingsManager.getInstance().getIntSetting(scopedKey(PreferenceKeys.keyTabletTabletIndex));
			// The stored tablet index is shifted by 1 to get back to a combo position.
			tabletCombo.setSelectedIndex(index + 1);
			((PenPreviewPanel)model).setActivePen(applySelection());
		}
		finally {
			suppressEvents = false;
		}
		boolean b = SettingsManager.getInstance().getBoolSetting(scopedKey(PreferenceKeys.keyTabletUseFullTablet));
		useFullTabletButton.setSelected(b);
		// Passing true skips enabling the mapped tablet and only recomputes the area and buttons
		// for the restored full-tablet state.
		applyTabletEnabled(b, true);
		b = SettingsManager.getInstance().getBoolSetting(scopedKey(PreferenceKeys.keyTabletAutoRelease));
		autoReleaseButton.setSelected(b);
		// Auto release is pushed to the native side for the restored tablet. Auto capture below
		// only sets the toggle, because mouseEntered reads it when needed.
		setAutoRelease(b);
		b = SettingsManager.getInstance().getBoolSetting(scopedKey(PreferenceKeys.keyTabletAutoCapture));
		autoCaptureButton.setSelected(b);
	}
	
}
