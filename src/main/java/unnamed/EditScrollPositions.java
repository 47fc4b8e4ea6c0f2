/*
 * Stacks three lazily built scroll containers in a vertical box, one each for trigger, preset and
 * project editing, and keeps only one of them visible. Each container is filled on first access
 * with named edit sections in a fixed order, and the tab getters fetch a section by that position.
 * showSection maps a kind to its container through getSectionPanel, shows it, moves focus into it
 * when focus sat in another section, and hides the rest.
 */
package unnamed;

import java.awt.Dimension;

import javax.swing.BoxLayout;
import javax.swing.JPanel;

/**
 * Panel holding the trigger, preset and project editing sections, each
 * in its own scroll container. Only one section is visible at a time.
 */
public final class EditScrollPositions extends JPanel
{
	//--------------------------------------------------------------------------
	// Fields
	//--------------------------------------------------------------------------

	/**
	 * The Project section panel (author info, default MIDI ports, MIDI router, global script)
	 */
	private ScrollContainer projectPanel;
	/**
	 * The Preset section panel (preset properties, default MIDI ports)
	 */
	private ScrollContainer presetPanel;
	/**
	 * The Trigger section panel (translator options, incoming, rules, outgoing)
	 */
	private ScrollContainer triggerPanel;

	//--------------------------------------------------------------------------
	// Constructor
	//--------------------------------------------------------------------------

	/**
	 * Creates an instance.
	 */
	public EditScrollPositions()
	{
		super();
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		setBackground(AppMetalTheme.windowBackground);
		// The getters create the containers here, so the preset and project tab getters below can
		// read their fields directly.
		add(getTriggerPanel());
		add(getPresetPanel());
		add(getProjectPanel());
		// A null kind matches no container, so this hides all three sections until a kind is
		// chosen.
		showSection(null);
		setMinimumSize(new Dimension(200, -1));
	}

	//--------------------------------------------------------------------------
	// Class Methods
	//--------------------------------------------------------------------------

	public final void showSection(PanelKind type)
	{
		ScrollContainer lastVisible = null, panel;

		// find the section that has the focus
		for (PanelKind t : PanelKind.values())
		{
			if ((panel = getSectionPanel(t)) != null)
			{
				if (ComponentUtils.isFocusInside(panel))
				{
					lastVisible = panel;
					break;
				}
			}
		}

		// show this one, moving the focus to it
		if ((panel = getSectionPanel(type)) != null)
		{
			panel.setVisible(true);
			// Focus moves only when it was inside a different section; for example, focus in
			// Trigger and a switch to Preset puts it on Preset's first focusable component, while
			// a switch with focus elsewhere leaves it alone.
			if (lastVisible != null && lastVisible != panel)
				ComponentUtils.requestFirstFocus(panel);
		}

		// hide others
		ScrollContainer other;
		for (PanelKind t : PanelKind.values())
		{
			// When type is null, panel is null and every container gets hidden.
			if ((other = getSectionPanel(t)) != null && other != panel)
			{
				other.setVisible(false);
			}
		}
	}

	public final ScrollContainer getSectionPanel(PanelKind type)
	{
		// Null is passed by the constructor and means no section.
		if (type == null)
			return null;
		switch (type)
		{
			case TRIGGER:
				return getTriggerPanel();
			case PRESET:
				return getPresetPanel();
			case PROJECT:
				return getProjectPanel();
			default:
				return null;
		}
	}

	public final ScrollContainer getTriggerPanel()
	{
		if (triggerPanel == null)
		{
			// Sections are added in the order the tab getters below assume: 0 options, 1 incoming,
			// 2 rules, 3 outgoing.
			triggerPanel = new ScrollContainer();
			triggerPanel.setHeader(new TranslatorStatusLabel());
			EditorContainer comp;
			EditSection tab;

			comp = new TranslatorNamePanel();
			tab = new EditSection(triggerPanel, comp, "Translator Options");
			triggerPanel.addSection(tab);

			comp = new IncomingTranslatorPanel();
			tab = new EditSection(triggerPanel, comp, "Incoming");
			triggerPanel.addSection(tab);

			comp = new RulesWizardPanel();
			tab = new EditSection(triggerPanel, comp, "Rules");
			triggerPanel.addSection(tab);

			comp = new OutgoingTranslatorPanel();
			tab = new EditSection(triggerPanel, comp, "Outgoing");
			triggerPanel.addSection(tab);
		}
		return triggerPanel;
	}

	public final EditSection getTranslatorOptionsTab()
	{
		// Indexes depend on the addSection order in getTriggerPanel; inserting a section there
		// shifts every later getter.
		return getTriggerPanel().getSection(0);
	}

	public final EditSection getIncomingTab()
	{
		return getTriggerPanel().getSection(1);
	}

	public final EditSection getRulesTab()
	{
		return getTriggerPanel().getSection(2);
	}

	public final EditSection getOutgoingTab()
	{
		return getTriggerPanel().getSection(3);
	}

	public final ScrollContainer getPresetPanel()
	{
		if (presetPanel == null)
		{
			// Section order here sets the indexes used by the preset tab getters: 0 properties, 1
			// MIDI ports.
			presetPanel = new ScrollContainer();
			presetPanel.setHeader(new PresetLabelPanel());
			EditorContainer comp;
			EditSection tab;

			comp = PresetEditPanel.getInstance();
			tab = new EditSection(presetPanel, comp, "Preset Properties");
			presetPanel.addSection(tab);

			comp = new DefaultPortsPanel();
			tab = new EditSection(presetPanel, comp, "Preset Default MIDI Ports");
			presetPanel.addSection(tab);
		}
		return presetPanel;
	}

	public final EditSection getPresetPropertiesTab()
	{
		// Reads the field directly, which is already set because the constructor called
		// getPresetPanel.
		return presetPanel.getSection(0);
	}

	public final EditSection getPresetMidiPortsTab()
	{
		return presetPanel.getSection(1);
	}

	public final ScrollContainer getProjectPanel()
	{
		if (projectPanel == null)
		{
			// Section order here fixes indexes 0 to 3 used by the project tab getters below.
			projectPanel = new ScrollContainer();
			projectPanel.setHeader(new ProjectTitleLabel());
			EditorContainer comp;
			EditSection tab;

			comp = ProjectPropertiesPanel.getInstance();
			tab = new EditSection(projectPanel, comp, "Author Info");
			projectPanel.addSection(tab);

			comp = new ProjectMidiPanel();
			tab = new EditSection(projectPanel, comp, "Project Default MIDI Ports");
			projectPanel.addSection(tab);

			comp = MidiThruPanel.getInstance();
			tab = new EditSection(projectPanel, comp, "MIDI Router");
			projectPanel.addSection(tab);

			comp = GlobalScriptPanel.getInstance();
			tab = new EditSection(projectPanel, comp, "Global AppleScript");
			projectPanel.addSection(tab);
		}
		return projectPanel;
	}

	public final EditSection getAuthorInfoTab()
	{
		// Relies on the constructor having built projectPanel through getProjectPanel.
		return projectPanel.getSection(0);
	}

	public final EditSection getProjectMidiPortsTab()
	{
		return projectPanel.getSection(1);
	}

	public final EditSection getMidiRouterTab()
	{
		return projectPanel.getSection(2);
	}

	public final EditSection getAppleScriptTab()
	{
		return projectPanel.getSection(3);
	}
}
