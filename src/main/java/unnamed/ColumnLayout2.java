package unnamed;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.util.HashSet;

/**
 * Stacks the visible children top to bottom, gap pixels apart, each at its preferred height. The
 * children added with the constraint "variable" share the extra (or missing) height, in proportion
 * to how far each can grow up to its maximum size (or shrink down to its minimum size). Across,
 * each child is stretched up to its maximum width and placed by its alignmentX; a maximum of 0
 * across sets no limit (in a row, a maximum size of (300, 0) caps only the width). The two flags say
 * whether the container itself may grow in width and in height beyond its preferred size, which
 * gives each child at least its minimum size. RowLayout is the same from left to right.
 */
public class ColumnLayout2 implements LayoutManager2 {
	private final boolean horizontal;
	private final int gap;
	private final boolean variableWidth, variableHeight;
	/**
	 * Children added with the constraint "variable"; removeLayoutComponent takes them out again.
	 */
	private final HashSet<Component> variable = new HashSet<Component>();

	public ColumnLayout2() {
		this(0);
	}

	public ColumnLayout2(int gap) {
		this(gap, true, true);
	}

	public ColumnLayout2(boolean variableWidth, boolean variableHeight) {
		this(0, variableWidth, variableHeight);
	}

	public ColumnLayout2(int gap, boolean variableWidth, boolean variableHeight) {
		this(false, gap, variableWidth, variableHeight);
	}

	protected ColumnLayout2(boolean horizontal, int gap, boolean variableWidth, boolean variableHeight) {
		this.horizontal = horizontal;
		this.gap = gap;
		this.variableWidth = variableWidth;
		this.variableHeight = variableHeight;
	}

	private int along(Dimension d) {
		return horizontal ? d.width : d.height;
	}

	private int across(Dimension d) {
		return horizontal ? d.height : d.width;
	}

	public void addLayoutComponent(Component comp, Object constraints) {
		// Any other constraint, null included, adds a child of fixed length.
		if ("variable".equals(constraints)) variable.add(comp);
	}

	public void addLayoutComponent(String name, Component comp) {
	}

	public void removeLayoutComponent(Component comp) {
		variable.remove(comp);
	}

	private Dimension size(Container parent, boolean minimum) {
		int length = 0, breadth = 0, count = 0;
		for (Component c : parent.getComponents()) {
			// A hidden child takes no space and adds no gap.
			if (!c.isVisible()) continue;
			Dimension d = c.getMinimumSize();
			if (!minimum) {
				Dimension p = c.getPreferredSize();
				// Per axis, the size used is never below the minimum.
				d = new Dimension(Math.max(d.width, p.width), Math.max(d.height, p.height));
			}
			length += along(d);
			breadth = Math.max(breadth, across(d));
			count++;
		}
		// Gaps go only between children: 3 visible children with gap 5 add 10.
		if (count > 1) length += gap * (count - 1);
		Insets in = parent.getInsets();
		return horizontal ? new Dimension(length + in.left + in.right, breadth + in.top + in.bottom)
				: new Dimension(breadth + in.left + in.right, length + in.top + in.bottom);
	}

	public Dimension preferredLayoutSize(Container parent) {
		return size(parent, false);
	}

	public Dimension minimumLayoutSize(Container parent) {
		return size(parent, true);
	}

	public Dimension maximumLayoutSize(Container parent) {
		Dimension d = size(parent, false);
		// Short.MAX_VALUE stands for no limit, as in Swing's own layouts.
		if (variableWidth) d.width = Short.MAX_VALUE;
		if (variableHeight) d.height = Short.MAX_VALUE;
		return d;
	}

	public float getLayoutAlignmentX(Container parent) {
		return 0f;
	}

	public float getLayoutAlignmentY(Container parent) {
		return 0f;
	}

	/**
	 * Nothing is cached, so there is nothing to invalidate.
	 */
	public void invalidateLayout(Container parent) {
	}

	public void layoutContainer(Container parent) {
		Insets in = parent.getInsets();
		int start = horizontal ? in.left : in.top, side = horizontal ? in.top : in.left;
		int length = along(parent.getSize()) - start - (horizontal ? in.right : in.bottom);
		int breadth = across(parent.getSize()) - side - (horizontal ? in.bottom : in.right);
		Component[] comps = parent.getComponents();
		int[] sizes = new int[comps.length];
		long[] weights = new long[comps.length];
		// Starts one gap higher, because the loop subtracts one gap per visible child and the last
		// child has no gap after it. With length 100, gap 5 and sizes 20 and 30: 105 - 25 - 35 =
		// 45.
		int extra = length + gap;
		for (int i = 0; i < comps.length; i++) {
			if (!comps[i].isVisible()) continue;
			sizes[i] = along(comps[i].getPreferredSize());
			extra -= sizes[i] + gap;
		}
		long total = 0;
		for (int i = 0; i < comps.length; i++) {
			if (!comps[i].isVisible() || !variable.contains(comps[i])) continue;
			// The weight is the room left to grow up to the maximum when space is extra, or to
			// shrink down to the minimum when it is short. It is computed in long, so a huge
			// maximum cannot overflow.
			weights[i] = Math.max(0, extra > 0 ? (long) along(comps[i].getMaximumSize()) - sizes[i]
					: sizes[i] - (long) along(comps[i].getMinimumSize()));
			total += weights[i];
		}
		int pos = start;
		for (int i = 0; i < comps.length; i++) {
			Component c = comps[i];
			if (!c.isVisible()) continue;
			// Each variable child gets extra * weight / max(total, |extra|). With extra 45 and
			// weights 100 and 50, the children get 30 and 15. With a single weight of 10, the
			// child gets only 10, so no child passes its maximum and the rest stays empty.
			if (total > 0) sizes[i] += (int) (extra * weights[i] / Math.max(total, Math.abs(extra)));
			int max = across(c.getMaximumSize());
			// A maximum of 0 across means no limit; otherwise the child is capped at its maximum.
			int w = max == 0 ? breadth : Math.min(breadth, max);
			// Alignment 0 puts the child at the start edge, 0.5 centers it, and 1 puts it at the
			// far edge.
			int offset = side + (int) ((breadth - w) * (horizontal ? c.getAlignmentY() : c.getAlignmentX()));
			if (horizontal) c.setBounds(pos, offset, sizes[i], w);
			else c.setBounds(offset, pos, w, sizes[i]);
			pos += sizes[i] + gap;
		}
	}
}
