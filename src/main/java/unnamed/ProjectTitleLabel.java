/*
 * Header that shows "Project: " plus the project name, refreshed on selection, change-flag or
 * rename events while the project panel is current and titled.
 */
package unnamed;

public final class ProjectTitleLabel extends HeaderPanel {
	
	@Override
	public final void onEvent(UpdateEvent event) {
		if ((event == UpdateEvent.PROJECT_SELECTED || event == UpdateEvent.PROJECT_HAS_CHANGES_CHANGE || event == UpdateEvent.PROJECT_RENAMED) && EditState.getInstance().currentPanel == PanelKind.PROJECT && hasTitle()) {
			initTitle();
		}
	}


	@Override
	public final void initTitle() {
		getTitleLabel().setText("Project: " + AppController.getProjectName());
	}
}
