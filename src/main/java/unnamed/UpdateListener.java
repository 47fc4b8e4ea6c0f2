package unnamed;

/**
 * Receives update events from EditState.
 */
public interface UpdateListener
{
		/**
		 * Called on every dispatched event unless updates are suppressed; exceptions are caught by
		 * the dispatcher.
		 */
		public void onEvent(UpdateEvent what);
}
