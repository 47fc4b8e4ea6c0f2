/*
 * Shows an LED indicator per native event kind, in three left-to-right columns: incoming,
 * translating and outgoing. The first startMonitoring call builds the images and panels, adding
 * indicators only for the plugin types that getPlugins reports; later calls just register the
 * ticker again. Showing or activating the window starts monitoring, hiding or deactivating stops
 * it, and saveBounds stores whether monitoring was on. The ticker reaches individual indicators
 * through getIndicator, by event ordinal.
 */
package unnamed;

import com.selrimex.mt.jni.MTHighLevel;
import com.selrimex.mt.jni.TEventShows;
import com.selrimex.mt.jni.TEventShows.EventType;
import com.selrimex.mt.jni.TTransType;
import com.selrimex.mt.swing.Constants;
import com.selrimex.mt.swing.MidiTranslator;

import java.awt.BorderLayout;
import java.awt.Image;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Shows an indicator for each kind of event, grouped into incoming, translating and outgoing.
 */
public class EventMonitorWindow extends BaseFrame {
	
	/**
	 * Indexed by TEventShows ordinal; entries stay null until the first startMonitoring fills one
	 * for every value.
	 */
	private LedIndicator[] indicators;
	private JPanel panel;

	private static Image ledBlueImage;
	private static Image ledRedImage;
	private static Image animationImage;
	/**
	 * Static, so after icon loading fails once, every window constructed later throws this same
	 * exception.
	 */
	private static RuntimeException initError = null;
	
	public EventMonitorWindow() {
		super("Event Monitor");
		if (initError != null) {
			throw initError;
		}
		indicators = new LedIndicator[TEventShows.count];
		ticker = new TimedLedDriver(this);
	}
	
	private void startMonitoring() {
		// A null inPanel marks the first start, so this whole block runs once per window.
		if (inPanel == null) {
			// The images are static and load once for all windows.
			if (ledBlueImage == null) {
				try {
					ledBlueImage = ImageLoader.loadImage("/icons/mt_led3_blue_10.png");
					ledRedImage = ImageLoader.loadImage("/icons/mt_led3_red_10.png");
					animationImage = ImageLoader.loadImage("/icons/mt_animation_22-150x40.png");
					Constants.logDebug(EventMonitorWindow.class, "Loaded images.");
				} catch (Throwable e) {
					Constants.logError(EventMonitorWindow.class, "Loading icons: " + e.getLocalizedMessage(), e);
					// The failure is only recorded here; this window goes on building its panels,
					// and later constructors throw it.
					initError = new RuntimeException("Error initializing icons.", e);
				}
			}
			inPanel = new javax.swing.JPanel();
			inPanel.setLayout(new javax.swing.BoxLayout(inPanel, javax.swing.BoxLayout.Y_AXIS));
			outPanel = new javax.swing.JPanel();
			outPanel.setLayout(new javax.swing.BoxLayout(outPanel, javax.swing.BoxLayout.Y_AXIS));
			translatingPanel = new javax.swing.JPanel();
			translatingPanel.setLayout(new javax.swing.BoxLayout(translatingPanel, javax.swing.BoxLayout.Y_AXIS));
			// getContentComponent creates panel if needed, so panel is set for the next two adds;
			// the columns are added in the order in, translating, out.
			getContentComponent().add(inPanel);
			panel.add(translatingPanel);
			panel.add(outPanel);
			
			// Every event kind gets an indicator, even one never added to a panel. In kinds use
			// the blue strip and other kinds the red one, both with five stacked frames. The
			// translating animation has 22 frames and starts with visible false.
			for(TEventShows show : TEventShows.values()) {
				if (show.type != EventType.translating) {
					if (show.type == EventType.in)
						indicators[show.ordinal()] = new LedIndicator(ledBlueImage, 5, false);
					else
						indicators[show.ordinal()] = new LedIndicator(ledRedImage, 5, false);
					indicators[show.ordinal()].setBorder(BorderFactory.createEmptyBorder(3, 5, 0, 5));
				} else {
					indicators[show.ordinal()] = new LedIndicator(animationImage, 22, false);
					indicators[show.ordinal()].visible = false;
				}
			}
			
			boolean hasMiscIn = false;
			// Each known input type adds its own row. Any other type except unknown, none and
			// legacy only sets a flag, so at most one misc row is added after the loop.
			for(int inplugin : MTHighLevel.getPlugins(true)) {
				final TTransType type = TTransType.getType(inplugin);
				switch(type) {
					case ttMidi: addIndicator(TEventShows.esMidiIn, inPanel); break;
					case ttKey: 	addIndicator(TEventShows.esKeyIn, inPanel); break;
					case ttTimer: addIndicator(TEventShows.esTimerIn, inPanel); break;
					case ttSerialPort: addIndicator(TEventShows.esSerialIn, inPanel); break;
					default: if (type != TTransType.ttUnknown && type != TTransType.ttNone && type != TTransType.ttLegacy) hasMiscIn = true;
				}
			}
			if (hasMiscIn) addIndicator(TEventShows.esMiscIn, inPanel);
			// The translating indicator is always added, whatever plugins exist.
			addIndicator(TEventShows.esTranslating, translatingPanel);
			
			boolean hasMiscOut = false;
			for(int outplugin : MTHighLevel.getPlugins(false)) {
				final TTransType type = TTransType.getType(outplugin);
				switch(type) {
					// A MIDI output plugin adds both the out row and the thru row.
					case ttMidi: 
						addIndicator(TEventShows.esMidiOut, outPanel);
						addIndicator(TEventShows.esMidiThru, outPanel);
						break; 
					case ttKey: addIndicator(TEventShows.esKeyOut, outPanel); break;
					case ttTimer: addIndicator(TEventShows.esTimerOut, outPanel); break;
					case ttSerialPort: addIndicator(TEventShows.esSerialOut, outPanel); break;
					case ttMouse: addIndicator(TEventShows.esMouseOut, outPanel); break;
					default: if (type != TTransType.ttUnknown && type != TTransType.ttNone && type != TTransType.ttLegacy) hasMiscOut = true;
				}
			}
			if (hasMiscOut) addIndicator(TEventShows.esMiscOut, outPanel);
			PanelUtil.applyBackground(panel);
		}
		// Runs on every start, including repeated ones; stopMonitoring undoes it with unregister.
		ticker.register();
		monitoring = true;
	}
	
	private void stopMonitoring() {
		ticker.unregister();
		monitoring = false;
	}
	
	@Override
	protected final void onHide() {
		stopMonitoring();
	}

	@Override
	protected final void onShow() {
		startMonitoring();
	}
	
	@Override
	protected final void restoreBounds() {
		restoreBounds(
			PreferenceKeys.keyEventWindowLeft,
			PreferenceKeys.keyEventWindowTop,
			PreferenceKeys.keyEventWindowWidth,
			PreferenceKeys.keyEventWindowHeight,
			PreferenceKeys.keyEventWindowDialog);
	}
	
	@Override
	protected final void saveBounds() {
		saveBounds(
			PreferenceKeys.keyEventWindowLeft,
			PreferenceKeys.keyEventWindowTop,
			PreferenceKeys.keyEventWindowWidth,
			PreferenceKeys.keyEventWindowHeight,
			PreferenceKeys.keyEventWindowDialog);
		// The monitoring state is stored with the window bounds each time they are saved.
		SettingsManager.getInstance().setBoolSetting(
			PreferenceKeys.keyEventWindowMonitorStarted, 
			monitoring);
	}
	
	/**
	 * Wraps an indicator and its label in a row. In rows put the LED east with right-aligned text,
	 * out rows put it west, and the translating row holds only the LED in the center. A null kind
	 * adds nothing; any other type shows a message and adds the label alone.
	 */
	private void addIndicator(TEventShows indicator, JPanel toPanel) {
		if (indicator == null) return;
		JPanel ind = new JPanel(new BorderLayout(0, 0));
		JLabel label = new JLabel(indicator.label);
		String indicatorPos = null;
		if (indicator.type == EventType.in) {
			indicatorPos = BorderLayout.EAST;
			label.setHorizontalAlignment(SwingConstants.RIGHT);
		} else if (indicator.type == EventType.out) {
			indicatorPos = BorderLayout.WEST;
		} else if (indicator.type == EventType.translating) {
			indicatorPos = BorderLayout.CENTER;
		} else {
			MidiTranslator.showMessage("EventType other is not implemented yet");
		}
		
		if (indicatorPos != null) ind.add(indicators[indicator.ordinal()], indicatorPos);
		if (indicator.type != EventType.translating) ind.add(label, BorderLayout.CENTER);
		toPanel.add(ind);
	}

	@Override
	protected final JComponent getContentComponent() {
		// Built once; startMonitoring adds the in column through this call before using panel
		// directly.
		if (panel == null) {
			panel = new JPanel();
			panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
			ThemeUtil.applyColorKey("Panel.background.darker", panel);
			if (AppMetalTheme.applied)
				panel.setBorder(BorderFactory.createLineBorder(AppMetalTheme.black));
		}
		return panel;
	}

	public final LedIndicator getIndicator(TEventShows msg) {
		// Returns null for every kind until startMonitoring has run once.
		return indicators[msg.ordinal()];
	}

	@Override
	protected final JComponent createButtonPanel() {
		return null;
	}
	
	// states
	
	private boolean monitoring;
	public TimedLedDriver ticker;
	private JPanel inPanel = null;
	private JPanel outPanel = null;
	private JPanel translatingPanel = null;
	
	@Override
	public final void onActiveChanged(boolean isActive) {
		// monitoring follows the active state unless that is turned off
		if (!ignoreActiveChange) {
			if (isActive) {
				startMonitoring();
			} else {
				stopMonitoring();
			}
		}
	}	
}
