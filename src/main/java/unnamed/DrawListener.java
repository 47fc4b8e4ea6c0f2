/*
 * Declares callbacks through which an implementer receives requests to draw tiles, fill spans and
 * draw boxes.
 */
package unnamed;

/** Drawing callbacks. */
public interface DrawListener
{
  void drawTile(int x1, int y1, int invert, int skipUpdate, int color, int regularSize, int drawAlphaThreshold, String skipZeroSize);

  void fillSpan(int x, int y, int length);

  void drawBox(int i, int i1, int i2, int i3, int i4);
}
