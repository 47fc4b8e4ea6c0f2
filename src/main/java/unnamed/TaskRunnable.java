package unnamed;

/**
* This runs the selected task on the given containingFrame.
*/
final class TaskRunnable implements Runnable{
	private int taskCode;
	private MainWindow containingFrame;

	/**This constructor define the task to be run and the containingFrame it belongs to.
	 * @param containingFrame - The MainWindow that contains this task.
	 * @param taskCode - The "id" of the task to be run
	 */
	TaskRunnable(MainWindow containingFrame, int taskCode)
	{
		super();
		this.containingFrame = containingFrame;
		this.taskCode = taskCode;
	}
	
	/** Run the assigned job task on the given MainWindow.*/
	@Override
	public final void run()
	{
		// Task codes: 1 restores the frame, 2 exits the program, 3 minimizes the window; any other
		// code does nothing.
		switch (taskCode) {
		case 1: containingFrame.restore(true); break;
		case 2: AppController.exitProgram(); break;
		case 3: containingFrame.minimizeWindow(); break;
		default: break;
		}
	}
}
