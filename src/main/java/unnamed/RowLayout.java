package unnamed;

/**
 * ColumnLayout2 from left to right: the visible children side by side, the "variable" ones
 * sharing the extra width.
 */
public class RowLayout extends ColumnLayout2 {
	public RowLayout() {
		this(0);
	}

	/**
	 * With only a gap given, both width and height are marked variable.
	 */
	public RowLayout(int gap) {
		this(gap, true, true);
	}

	public RowLayout(int gap, boolean variableWidth, boolean variableHeight) {
		super(true, gap, variableWidth, variableHeight);
	}
}
