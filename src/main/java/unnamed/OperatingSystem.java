/*
 * Lists operating systems; toString gives the display label, such as "macOS" for MAC_OS_X.
 */
package unnamed;

public enum OperatingSystem {
	UNKNOWN("Unknown"),
	MAC_OS_X("macOS"),
	WINDOWS("Windows"), 
	LINUX("Linux"),
	SOLARIS("Solaris");

	private String label;

	OperatingSystem(String label) {
		this.label = label;
	}

	@Override
	public final String toString()
	{
		return label;
	}
}
