package unnamed;

/**
 * Pen end reported by the tablet; the labels are returned by toString().
 */
public enum PenType {

    ANY( -1, "any pen type" ),
    TIP( 0, "tip" ),
	ERASER( 1, "eraser" );
	
	private PenType( int index, String label ) {
	    this.code = index;
	    this.label = label;
	}

	/**
	 * Convenience method. Always returns a valid value.
	 */
	public static PenType fromCode( int code ) {
	    // Unknown codes fall back to TIP, never ANY, so a null result is never returned.
	    PenType[] types = PenType.values();
	    for ( int count = 0; count < types.length; count++ ) {
	        if ( types[count].code == code ) return types[count];
	    }
        return TIP; // default for unknown codes.
	}
	
	public final String toString() {
	    return label;
	}
	
	public final int code;
	
	private String label;

}
