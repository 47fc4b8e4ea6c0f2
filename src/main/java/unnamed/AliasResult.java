/*
 * Each value names one way an alias editing request can end.
 */
package unnamed;

/**
 * Outcome of MidiAliasDialog.editAllAliases.
 */
public enum AliasResult {
	DIALOG_ALREADY_VISIBLE,
	NO_ALIASES_TO_EDIT,
	ALIASES_CHANGED,
	NO_ALIASES_CHANGED
}
