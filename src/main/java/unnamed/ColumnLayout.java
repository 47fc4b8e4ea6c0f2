package unnamed;

/**
 * The column layout of the license panel: the same top to bottom stack as ColumnLayout2.
 */
public class ColumnLayout extends ColumnLayout2 {
	/**
	 * Grows in width and height, as ColumnLayout2(gap) does.
	 */
	public ColumnLayout(int gap) {
		super(gap);
	}

	public ColumnLayout(int gap, boolean variableWidth, boolean variableHeight) {
		super(gap, variableWidth, variableHeight);
	}
}
