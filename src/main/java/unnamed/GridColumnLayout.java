package unnamed;

import java.awt.GridLayout;

/**
 * Grid of equal cells with the same gap in both directions; 0 rows and 1 column give a column of
 * radio buttons.
 */
public class GridColumnLayout extends GridLayout {
	public GridColumnLayout(int rows, int cols, int gap) {
		// The one gap is used both between columns and between rows.
		super(rows, cols, gap, gap);
	}
}
