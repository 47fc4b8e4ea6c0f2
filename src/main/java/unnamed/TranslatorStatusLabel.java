/*
 * Shows the selected translator in the header's title label as "Translator preset.translator:
 * name", or a placeholder when none is selected. The label is refreshed on selection, rename,
 * preset and edit-panel events.
 */
package unnamed;

import com.selrimex.mt.jni.TranslatorJNI;
import com.selrimex.mt.swing.TranslatorSelection;

import javax.swing.JLabel;

/**
 * TranslatorStatusLabel displays the currently selected Translator.
 */
public final class TranslatorStatusLabel extends HeaderPanel
{
  /**
   * Constructor
   */
  public TranslatorStatusLabel() 
  {
  }

  public final void onEvent(UpdateEvent eventID) 
  {
    /*
     * Update the label if the Translator has been renamed
     * or a new translator has been selected.
     */
    if (eventID == UpdateEvent.TRANSLATOR_SELECTED
		|| eventID == UpdateEvent.TRANSLATOR_RENAMED_FROM_LIST
		|| eventID == UpdateEvent.TRANSLATOR_RENAMED_FROM_PROPERTIES
		|| eventID == UpdateEvent.PRESET_SELECTED
		|| eventID == UpdateEvent.EDITPANEL_CHANGED) 
	{
      EditState state = EditState.getInstance();
      // The label is refreshed only while the trigger panel is current and the header has a title.
      if (state.currentPanel == PanelKind.TRIGGER)
      {
    	  if (hasTitle())
    	  {
    		  initTitle();
    	  }
      }
    }
  }
  
  public final void initTitle()
  {
	  TranslatorSelection selection = TranslatorSelection.getInstance();
	  if (selection.isTranslatorSelected()) 
	  {
		  JLabel label = getTitleLabel();
		  // For example, preset 2 and translator 5 give "Translator 2.5: " followed by the name
		  // that the JNI call returns for that pair.
		  label.setText("Translator " + selection.presetIndex + "." + selection.translatorIndex + ": " + TranslatorJNI.getTranslatorName(selection.presetIndex, selection.translatorIndex));
	  }
	  else
	  {
		  getTitleLabel().setText("(no Translator selected)");
	  }
  }
}
