/*
 * Plain holder tying a ScreenControlView to its CopyRectangle.
 */
package unnamed;

final class ItemPair
{
    ScreenControlView model;
    CopyRectangle item;
    public ItemPair(ScreenControlView model, CopyRectangle item)
    {
        this.model = model;
        this.item = item;
    }
}
