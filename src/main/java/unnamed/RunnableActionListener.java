/*
 * Adapts a Runnable to an ActionListener: each action event runs the task on the calling thread.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class RunnableActionListener implements ActionListener {

	RunnableActionListener( Runnable task ) {
		this.task = task;
	}

	public final void actionPerformed( ActionEvent e ) {
		task.run();
	}

	private Runnable task;

}
