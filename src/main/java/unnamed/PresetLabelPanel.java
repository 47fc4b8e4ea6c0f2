/*
 * Keeps a header title in step with the selected preset. On selection, panel change, deletion or
 * either kind of rename, it rebuilds the title, but only while the preset panel is current and the
 * header has a title.
 */
package unnamed;

import com.selrimex.mt.jni.PresetJNI;
import com.selrimex.mt.swing.TranslatorSelection;

public final class PresetLabelPanel extends HeaderPanel
{
	@Override
	public final void onEvent(UpdateEvent e)
	{
		if (e==UpdateEvent.PRESET_SELECTED || e==UpdateEvent.EDITPANEL_CHANGED || e==UpdateEvent.PRESET_DELETED || e==UpdateEvent.PRESET_RENAMED_FROM_LIST || e==UpdateEvent.PRESET_RENAMED_FROM_PROPERTIES)
		{
			EditState o = EditState.getInstance();
			if (o.currentPanel==PanelKind.PRESET && this.hasTitle())
			{
				initTitle();
			}
		}
	}
	
	@Override
	public final void initTitle()
	{
		TranslatorSelection o = TranslatorSelection.getInstance();
		if (!o.hasPresetSelected())
		{
			getTitleLabel().setText("(no Preset selected)");
		}
		else
		{
			// Combines the index and the name. For example, index 3 named "Drums" gives "Preset 3:
			// Drums".
			getTitleLabel().setText("Preset " + o.presetIndex + ": " + PresetJNI.getPresetName(o.presetIndex));
		}
	}
}
