package unnamed;

/**
 * Provides a display name, an id and a tooltip.
 */
public interface LabelProvider {

	/**
	 * Text shown to the user; getId gives the key and getTooltip the hover text.
	 */
	String getDisplayName();

	String getId();
		
	String getTooltip();
}
