package unnamed;

/**
 * Top to bottom stack without gaps for rows that are shown and hidden: hidden rows take no space.
 */
public class CollapsibleLayout extends ColumnLayout2 {
}
