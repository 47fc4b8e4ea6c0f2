package unnamed;

import javax.swing.JComponent;
import javax.swing.UIManager;

/**
 * Sets a component's background from a UIManager color key. The names are one operation; a key
 * the theme does not define gives null, so the component takes its parent's background.
 */
public final class ThemeUtil {
	private ThemeUtil() {
	}

	/**
	 * A key the theme lacks sets a null background.
	 */
	public static void applyBackground(String key, JComponent component) {
		component.setBackground(UIManager.getColor(key));
	}

	/**
	 * The six methods below only call applyBackground, so a change there changes all of them.
	 */
	public static void applyBackgroundKey(String key, JComponent component) {
		applyBackground(key, component);
	}

	public static void applyColorKey(String key, JComponent component) {
		applyBackground(key, component);
	}

	public static void applyThemeColor(String key, JComponent component) {
		applyBackground(key, component);
	}

	public static void applyUiColor(String key, JComponent component) {
		applyBackground(key, component);
	}

	public static void setBackgroundKey(String key, JComponent component) {
		applyBackground(key, component);
	}

	public static void registerBackground(String key, JComponent component) {
		applyBackground(key, component);
	}
}
