/*
 * Callbacks for screen list updates, screen renames, and control value or control changes.
 * Listeners receive screen and control references, along with new values where a value changes.
 */
package unnamed;

public
interface ScreenListener {

	void screenListChangeStart();

	void screenListChangeEnd();

	void screenChanged(int screenRef);

	void screenNameChanged(int screenRef);

	void screenControlValue1Changed(int screenRef, int controlRef, int newValue);

	void screenControlValue2Changed(int screenRef, int controlRef, int newValue);

	void screenControlChanged(int screenRef, int controlRef);
}
