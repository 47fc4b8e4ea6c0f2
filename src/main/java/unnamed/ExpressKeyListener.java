/*
 * Receives edits to an express key's text or image filename, keyed by 1-based key number.
 */
package unnamed;

public interface ExpressKeyListener
{
  public void textChanged (int keyIndex, String text);
  public void imageChanged (int keyIndex, String imagefile);
}
