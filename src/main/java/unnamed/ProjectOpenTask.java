/*
 * Runnable queued by openProjectAsync that opens the given project, passing its flag as
 * startProject with confirmDiscard false.
 */
package unnamed;

import java.io.File;

final class ProjectOpenTask  implements Runnable {
	private File projectFile;
	private boolean replaceCurrent; 

	ProjectOpenTask(File projectFile, boolean replaceCurrent) {
		this.projectFile = projectFile;
		this.replaceCurrent = replaceCurrent;
	}
	
	@Override public final void run() {
		AppController.openProjectAsync(projectFile, replaceCurrent, false);
	}
}
