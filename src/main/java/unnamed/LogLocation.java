package unnamed;

/**
 * A location within a project: the kind of object, its indexes and an
 * optional rule line.
 */
public final class LogLocation
{
	/**
	 * The kind of selected object.
	 * -1 for none, 0 general, 1 incoming, 2 rule, 3 outgoing.
	 */
	public int kind;

	/**
	 * The index of the selected object, or -1.
	 */
	public int index;

	/**
	 * The index of the first sub object, or -1 if no such item.
	 */
	public int subIndex;

	/**
	 * The index of the second sub object, or -1 if no such item.
	 */
	public int subSubIndex;

	/**
	 * The index of the rule line, or -1 if no such item.
	 */
	public int lineIndex;

	/** Creates a location object. */
	public LogLocation()
	{
		kind = -1;
		index = subIndex = subSubIndex = lineIndex = -1;
	}

	/**
	 * Examples: index 3, subIndex 1, kind 2 gives "Rule 3.1". Adding subSubIndex 0 and lineIndex 4
	 * gives "Rule 3.1.0:5". With no subIndex and kind -1, lineIndex 4 gives "Rule 3:5". If index
	 * is below 0, the result is "".
	 */
	public final String toString()
	{
		String s = "";
		if (index >= 0)
		{
			s += index;
			if (subIndex >= 0)
			{
				s += "." + subIndex;
				// The kind prefix is added only when a subIndex is present.
				if (kind == 0)
					s = "General " + s;
				else if (kind == 1)
					s = "Incoming " + s;
				else if (kind == 2)
					s = "Rule " + s;
				else if (kind == 3)
					s = "Outgoing " + s;
				if (subSubIndex >= 0)
					s += "." + subSubIndex;
			}
			if (lineIndex >= 0)
			{
				// use as "rule" if no kind is set
				if (kind < 0)
					s = "Rule " + s;
				// The line number is shown 1-based.
				s += ":" + (lineIndex + 1);
			}
		}
		return s;
	}

}
