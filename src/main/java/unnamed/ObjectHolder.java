package unnamed;

/** 
 * Holder for an object reference, which can be used by outer code to enclose specified reference.
 * toString() delegates to the held value's toString().
 */
public final class ObjectHolder {
	
	public Object value;
	
	private boolean active = true;
	
	public ObjectHolder() {}
	
	private ObjectHolder(final Object value, final boolean active) {
		
		this.value = value;
		// The active argument is ignored; every holder is active.
		this.active = true;
	}
	
	public ObjectHolder(final Object value) {
		
		this(value, true);
	}
	
	@Override
	public String toString() {
		
		// Throws NullPointerException when no value is held.
		return value.toString();
	}

}
