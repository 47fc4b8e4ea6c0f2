/*
 * Deferred from a description edit: ticks the description checkbox with busyCount raised so
 * listeners ignore it, then commits.
 */
package unnamed;

final class DescriptionCheckTask implements Runnable {

	private MidiCapturePanel panel;

	DescriptionCheckTask(MidiCapturePanel panel) {
		this.panel = panel;
	}

	@Override
	public final void run() {
		panel.busyCount++;
		try {
			panel.descriptionCheckBox.setSelected(true);
		}
		finally {
			panel.busyCount--;
		}
		panel.execute();
	}
}
