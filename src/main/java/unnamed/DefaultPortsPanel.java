/*
 * Stacks an explanatory label above preset-scoped input and output MIDI port panels, then keeps
 * both port panels in step with the selected preset. onEvent acts only while the preset panel is
 * current, updates are enabled, and the event is a preset, edit-panel or project selection. It
 * disables updates around the refresh, so a nested call made while the port panels change returns
 * at once instead of refreshing again.
 */
package unnamed;

import com.selrimex.mt.swing.TranslatorSelection;

import java.awt.Color;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.UIManager;

/**
 * Places input and output MIDI port panels on a single panel
 */
public final class DefaultPortsPanel extends EditorContainer {

	private MidiPortPanel inputPorts;
	private MidiPortPanel outputPorts;

	public DefaultPortsPanel() {
		setBackground((Color)UIManager.get("Panel.background.darker"));
		this.setLayout( new javax.swing.BoxLayout( this, BoxLayout.Y_AXIS));

		final CollapsibleLabel label1;
		label1 = new CollapsibleLabel( true, true, "Default MIDI ports for all MIDI Translations in this preset. You can override these default ports in individual translator entries.<br/>A port is used when the port is checked in the list. Port Aliases are displayed in italics."); 
		ComponentUtils.stretchMaximumWidth(label1);
		this.add(label1);

		// A gap!
		add(Box.createVerticalStrut(5));

		inputPorts = new MidiPortPanel(true, AliasScope.PRESET);
		inputPorts.setHeaderSource( PreferenceKeys.keyEditWindowPresetSizeMIDIIn);
		add(inputPorts);

		outputPorts = new MidiPortPanel(false, AliasScope.PRESET);
		outputPorts.setHeaderSource( PreferenceKeys.keyEditWindowPresetSizeMIDIOut);
		add(outputPorts);

		PanelUtil.applyBackground(this);
	}

	@Override
	public final void onEvent(UpdateEvent e) {
		// The && operators bind tighter than ||, so this returns when the preset panel is not
		// current, when the event is none of the three listed kinds, or when updates are already
		// disabled.
		if (EditState.getInstance().currentPanel != PanelKind.PRESET
				|| e != UpdateEvent.PRESET_SELECTED
				&& e != UpdateEvent.EDITPANEL_CHANGED
				&& e != UpdateEvent.PROJECT_SELECTED
				|| !EditState.getInstance().isUpdatesEnabled()) {
			return;
		}
		EditState.getInstance().setUpdatesEnabled(false);

		try {
			TranslatorSelection ts = TranslatorSelection.getInstance();
			// The second argument is true only for a project selection, never for a preset or
			// edit-panel change.
			inputPorts.selectPreset( ts.presetIndex, e == UpdateEvent.PROJECT_SELECTED);
			outputPorts.selectPreset( ts.presetIndex, e == UpdateEvent.PROJECT_SELECTED);
			this.section.setVisible( ts.hasPresetSelected());
		} finally {
			// Restored in finally so an exception during the refresh cannot leave updates disabled
			// for every later event.
			EditState.getInstance().setUpdatesEnabled(true);
		}
	}
}
