package unnamed;

/**
 * Lists the eight handle positions around a control plus CENTER and NONE, pairing each with an
 * integer index and the predefined AWT cursor shown over it. The isTop, isRight, isLeft and
 * isBottom tests tell which edges a corner or side handle lies on; CENTER and NONE answer false to
 * all four.
 */
enum ResizeDirection
{
    NONE(-1, java.awt.Cursor.DEFAULT_CURSOR),
    CENTER(0, java.awt.Cursor.MOVE_CURSOR),
    LEFT_TOP(1, java.awt.Cursor.NW_RESIZE_CURSOR),
    TOP(2, java.awt.Cursor.N_RESIZE_CURSOR),
    RIGHT_TOP(3, java.awt.Cursor.NE_RESIZE_CURSOR),
    RIGHT(4, java.awt.Cursor.E_RESIZE_CURSOR),
    RIGHT_BOTTOM(5, java.awt.Cursor.SE_RESIZE_CURSOR),
    BOTTOM(6, java.awt.Cursor.S_RESIZE_CURSOR),
    LEFT_BOTTOM(7, java.awt.Cursor.SW_RESIZE_CURSOR),
    LEFT(8, java.awt.Cursor.W_RESIZE_CURSOR)
    ;
    
    /**
     * Runs from -1 for NONE and 0 for CENTER, then 1 to 8 clockwise from the top-left corner.
     */
    public final int index;
    public final java.awt.Cursor cursor;
    
    /**
     * The count of all directions, including NONE and CENTER.
     */
    public static final int count = values().length;
    
    
    public final boolean isTop()
    {
        return (this==LEFT_TOP || this==TOP || this==RIGHT_TOP);
    }

    public final boolean isRight()
    {
        return (this==RIGHT_TOP || this==RIGHT || this==RIGHT_BOTTOM);
    }

    public final boolean isLeft()
    {
        return (this==LEFT_TOP || this==LEFT || this==LEFT_BOTTOM);
    }
    
    public final boolean isBottom()
    {
        return (this==LEFT_BOTTOM || this==BOTTOM || this==RIGHT_BOTTOM);
    }
    
    ResizeDirection(int iIndex, int iCursor)
    {
       index=iIndex;
       // The cursor object is looked up once per constant when the enum loads.
       cursor = java.awt.Cursor.getPredefinedCursor(iCursor);
    }
}
