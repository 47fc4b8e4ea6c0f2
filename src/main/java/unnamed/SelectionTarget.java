package unnamed;

/**
 * Hierarchy Level of a single treenode or bookmark selection.
 */
public enum SelectionTarget
{
	/**
	 * Order follows the hierarchy from project down to translator; Other is used for anything
	 * else.
	 */
	Project
	,Preset
	,Translator
	,Other
}
