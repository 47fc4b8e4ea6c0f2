package unnamed;

/**
 * Describes the scope of a MIDI alias / device list.
 */
public enum AliasScope {
	/**
	 * Project-wide settings
	 */
    PROJECT,
    /**
     * Settings on a per-preset basis
     */
    PRESET,
    /**
     * Settings for a single action
     */
    ACTION ;
}
