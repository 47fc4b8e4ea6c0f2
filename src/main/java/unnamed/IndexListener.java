/*
 * Callback that passes a single changed integer index to its listener.
 */
package unnamed;

public
interface IndexListener {

	void valueChanged(int newIndex);
}
