package unnamed;

import java.awt.Window;

/**
 * Bring a window to front and request the focus for it.
 * Meant to be invoked later on the event dispatching thread.
 */
final class WindowActivator implements Runnable {

        private Window window;

        WindowActivator(Window w) {
            this.window = w;
        }

        @Override
		public void run() {
            // The window must not be null. bounceAndFocus only creates this for a non-null parent.
            window.toFront();
            window.requestFocus();
        }
}
