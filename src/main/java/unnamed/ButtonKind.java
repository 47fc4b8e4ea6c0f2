package unnamed;

/**
 * The two kinds of tablet buttons ButtonActionEditor edits: pen buttons (with pen and control
 * area) and the tablet's express keys (neither).
 */
enum ButtonKind {
	PEN_BUTTON("Pen Button", 3, "Button down", "Button up", true, true),
	EXPRESS_KEY("Express Key", 16, "Key down", "Key up", false, false);

	final String label;
	/**
	 * 3 pen buttons, 16 express keys.
	 */
	final int buttonCount;
	final String downLabel;
	final String upLabel;
	final boolean usesPen;
	final boolean usesControlArea;

	ButtonKind(String label, int buttonCount, String downLabel, String upLabel, boolean usesPen, boolean usesControlArea) {
		this.label = label;
		this.buttonCount = buttonCount;
		this.downLabel = downLabel;
		this.upLabel = upLabel;
		this.usesPen = usesPen;
		this.usesControlArea = usesControlArea;
	}
}
