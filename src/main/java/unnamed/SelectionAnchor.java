/*
 * Four selection positions declared in the order first, lead selection, after last selected and
 * last, which gives them ordinals 0 to 3.
 */
package unnamed;

public enum SelectionAnchor {
	FIRST,
	LEAD_SELECTION,
	AFTER_LAST_SELECTED,
	LAST;
}
