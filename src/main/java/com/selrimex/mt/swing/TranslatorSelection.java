/*
 * Keeps a snapshot of which preset and translator rows are selected, and answers queries about
 * selection and focus by reading the preset and translator table singletons. The indices are only
 * refreshed by updateSelection, which the constructor calls once, so callers must call it again
 * after the tables change. restoreSelection does the opposite: it pushes a saved log location back
 * into the tables, the edit panels and the editor's focused section, ignoring any failure.
 */
package com.selrimex.mt.swing;

import unnamed.EditMenuActions;
import unnamed.EditState;
import unnamed.PanelKind;
import unnamed.LogLocation;
import unnamed.PresetTable;
import unnamed.ProjectEditWindow;
import unnamed.RulesWizardPanel;
import unnamed.ScrollContainer;
import unnamed.TranslatorTable;

public class TranslatorSelection {

	public int presetIndex;
	/**
	 * -1 when no translator is selected, or when the translator table is showing a different
	 * preset than presetIndex.
	 */
	public int translatorIndex;

	private static TranslatorSelection instance;
	public static TranslatorSelection getInstance() { 
		if (instance == null) instance = new TranslatorSelection();
		return instance;
	}
	
	private TranslatorSelection() {
		updateSelection();
	}
	
	public final void updateSelection() {
		PresetTable pt = PresetTable.getInstance();
		presetIndex = pt.getLeadRowIndex();
		if (presetIndex != -1) {
			// A lead translator row counts only if the translator table belongs to the selected
			// preset.
			translatorIndex = (TranslatorTable.getInstance().presetIndex != presetIndex) ? -1 : TranslatorTable.getInstance().getLeadRowIndex();
		} else {
			translatorIndex = -1;
		}
	}
	
	public final boolean isProjectTableActive() {
		return (ProjectEditWindow.getInstance()).hasFocus;
	}
	
	public final boolean isTranslatorSelected() {
		return (presetIndex >= 0 && translatorIndex >= 0); 
	}
	public final boolean isTranslatorTableActive() {
		return (TranslatorTable.getInstance()).hasFocus;
	}
	public final boolean hasMultipleTranslatorsSelected() {
		return (TranslatorTable.getInstance().getSelectedRowCount() > 1);
	}
	public final int getLastTranslatorIndex() {
		// Clamps the highest selected index to the last row. With no selection, the selection
		// model returns -1, which passes through unchanged.
		int index = TranslatorTable.getInstance().getSelectionModel().getMaxSelectionIndex();
		if (index >= TranslatorTable.getInstance().rowCount()) index = TranslatorTable.getInstance().rowCount() - 1;
		return index;
	}
	
	public final boolean hasPresetSelected() {
		return (presetIndex >= 0); 
	}
	public final boolean isPresetTableActive() {
		return (PresetTable.getInstance()).hasFocus;
	}
	public final boolean hasMultiplePresetsSelected() {
		return (PresetTable.getInstance().getSelectedRowCount() > 1);
	}
	public final int getLastPresetIndex() {
		int index = PresetTable.getInstance().getSelectionModel().getMaxSelectionIndex();
		if (index >= PresetTable.getInstance().rowCount()) index = PresetTable.getInstance().rowCount() - 1;
		return index;
	}
	
	public static void restoreSelection(LogLocation entry) {
		try {
			ScrollContainer cont = null;
			// A negative kind means no section was recorded; a negative index restores the project
			// panel, and a negative subIndex restores the preset panel.
			int section = entry.kind;

			if (entry.index >= 0) {
				PresetTable.getInstance().selectRange(entry.index, entry.index);
				if (entry.subIndex >= 0) {
					TranslatorTable.getInstance().selectRange(entry.subIndex, entry.subIndex);
					TranslatorTable.getInstance().requestFocus();
					EditState.getInstance().selectEditPanel(PanelKind.TRIGGER);
					cont = (MidiTranslator.requireMainFrame().getRightPanel().getTriggerPanel());
					// a rule row implies the rules section
					if (section < 0 && entry.lineIndex >= 0) section = 2;
				} else {
					TranslatorTable.getInstance().clearSelection();
					EditState.getInstance().selectEditPanel(PanelKind.PRESET);
					PresetTable.getInstance().requestFocus();
					cont = (MidiTranslator.requireMainFrame().getRightPanel().getPresetPanel());
				}
			} else {
				ProjectEditWindow.getInstance().requestFocus();				
				EditState.getInstance().selectEditPanel(PanelKind.PROJECT);
				cont = (MidiTranslator.requireMainFrame().getRightPanel().getProjectPanel());
			}
			// focus section
			if (cont != null && section >= 0) {
				// if editor is open, focus section
				if (MidiTranslator.requireMainFrame().editorOpen) {
					// Sections are focused only while the editor is open; otherwise only the table
					// selection and the edit panel are restored.
					cont.focusSection(section, true);
					// if a translator is selected, also select the rule
					if ((entry.index >= 0 && entry.subIndex >= 0)) {
						// restore rule table selection 
						if (section == 2 && entry.lineIndex >= 0) {
							// A rule line is focused only for section 2, in the rules tab, when
							// both a preset and a translator were restored.
							RulesWizardPanel pnl = ((RulesWizardPanel) MidiTranslator.requireMainFrame().getRightPanel().getRulesTab().content);
							pnl.getRulesPanel().focusLine(entry.lineIndex);
						}
					}
				}
			}
		} catch (Exception ex) {
			// ignore
		}
	}
	
	@Override public String toString() {
		// For example, preset 3 with translator 1 gives "preset 3, translator 1. Focus: " followed
		// by the focus description.
		String str = "";
		if (hasPresetSelected()) {
			str += "preset " + presetIndex;
			if (isTranslatorSelected()) str += ", translator " + translatorIndex;
			str += ".";
		} else {
			str += "nothing selected.";			
		}
		str += " Focus: " + EditMenuActions.getFocusDescription();
		return str;
	}
	
}
