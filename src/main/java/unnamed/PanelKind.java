/*
 * Edit panel kinds that EditState tracks as its current panel.
 */
package unnamed;

public enum PanelKind
{
	TRIGGER,
	PRESET,
	PROJECT,
	SHARED
}
