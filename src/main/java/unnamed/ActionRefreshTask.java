/*
 * Deferred step after a type-combo change: reloads the selected action, commits it again, then
 * revalidates the combo's ancestors.
 */
package unnamed;

final class ActionRefreshTask implements Runnable {

	private MidiCapturePanel panel;

	ActionRefreshTask(MidiCapturePanel panel) {
		this.panel = panel;
	}

	@Override
	public final void run() {
		panel.showSelectedAction();
		panel.execute();
		ComponentUtils.validateAncestors(panel.typeCombo, 4);
	}
}
