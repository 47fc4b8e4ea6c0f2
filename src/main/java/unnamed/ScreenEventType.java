package unnamed;

/**
* The events at the visualizer window that cause the screen info to be updated.<br>
* <b><code>resized, moved, opened, shown, selected, run</code></b>
*/
enum ScreenEventType {
	/**
	 * Each value is only logged in showScreenInfo to tell which event caused the update.
	 */
	resized, 
	moved, 
	opened, 
	shown,
	selected, 
	run
}
