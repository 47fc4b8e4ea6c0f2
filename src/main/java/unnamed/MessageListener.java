/*
 * Receives info, warning and error message strings from the application.
 */
package unnamed;

public
interface MessageListener {
	void messageInfo(String message);

	void messageWarning(String message);

	void messageError(String message);
}
