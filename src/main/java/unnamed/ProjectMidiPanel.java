/*
 * Shows the project-wide default MIDI input and output port lists, stacked vertically under an
 * explanatory note. Each list keeps its height under its own preference key. When the project is
 * selected or the edit panel changes, and the project panel is current, both lists are reloaded
 * with write-back switched off.
 */
package unnamed;

import javax.swing.Box;
import javax.swing.BoxLayout;

public final class ProjectMidiPanel extends EditorContainer
{
	// Members
	private MidiPortPanel midiInPorts;
	private MidiPortPanel midiOutPorts;
	
	public ProjectMidiPanel()
	{
		ThemeUtil.applyThemeColor("Panel.background.darker", this);
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		
		{
			CollapsibleLabel msg = new CollapsibleLabel(true, true, "Default MIDI ports for the entire project. You can override these default ports in the preset default ports, or in individual translator entries.<br/>A port is used when the port is checked in the list. Port Aliases are displayed in italics.");
			ComponentUtils.centerOnParent(msg);
			add(msg);
			add(Box.createVerticalStrut(5));
		}
		
		// True is passed for the input list and false for the output list. Both use project alias
		// scope.
		midiInPorts = new MidiPortPanel(true, AliasScope.PROJECT);
		midiInPorts.setHeaderSource(PreferenceKeys.keyEditWindowProjectSizeMIDIIn);
		add(midiInPorts);
		
		add(Box.createVerticalStrut(10));

		midiOutPorts = new MidiPortPanel(false, AliasScope.PROJECT);
		midiOutPorts.setHeaderSource(PreferenceKeys.keyEditWindowProjectSizeMIDIOut);
		add(midiOutPorts);
		
		PanelUtil.applyBackground(this);
	}

	@Override
	public final void onEvent(UpdateEvent e)
	{
		if (EditState.getInstance().currentPanel != PanelKind.PROJECT)
			return;
		if (e == UpdateEvent.PROJECT_SELECTED || e == UpdateEvent.EDITPANEL_CHANGED)
		{
			// Returns early when updates are already off. A refresh that arrives while something
			// else is filling fields therefore does nothing and does not switch updates back on
			// through its finally block.
			if (!EditState.getInstance().isUpdatesEnabled())
				return;
			EditState.getInstance().setUpdatesEnabled(false);
			try
			{
				midiInPorts.refresh();
				midiOutPorts.refresh();
			} finally
			{
				EditState.getInstance().setUpdatesEnabled(true);
			}
		}
	}
}
