package unnamed;

import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * This class implements a panel which holds the header of the preset table,
 * the project edit window and the scrollable preset table.
 */
public final class AliasPanel extends JPanel implements ComponentListener {

	/**
	 * Constructs a new project edit pane containing a table of presets and a
	 * window for controlling the project.
	 */
	public AliasPanel() {
		super();
		this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		if (AppMetalTheme.applied) {
			this.setBorder(BorderFactory.createLineBorder(AppMetalTheme.black));
		}

		{
			// The preset table header is placed above the project edit window, apart from its
			// scroll pane, so that window sits between header and rows.
			JTableHeader header = PresetTable.getInstance()
					.getTableHeader();
			header.setResizingAllowed(false);
			this.add(header);
		}
		this.add(ProjectEditWindow.getInstance());

		// The scroll pane is built only once, so listeners and the popup are not attached twice.
		if (scrollPane == null) {
			scrollPane = new JScrollPane(PresetTable.getInstance());
			PopupMenuMouseListener.attach(
					MainMenuBar.getInstance().getProjectPopup(),
					PresetTable.getInstance(), scrollPane);

			FocusOnPressListener.install(scrollPane, PresetTable
					.getInstance());

			scrollPane.addComponentListener(this);
			scrollPane.setBorder(null);
		}
		this.add(scrollPane);
		{
			TableColumnModel cols = 
				PresetTable.getInstance().getTableHeader()
					.getColumnModel();
			// The header's column model is capped too, so the separately placed header stays
			// aligned with the table's checkbox column.
			TableColumn col = cols.getColumn(0);
			if (col != null) {
				col.setMaxWidth(20);
				col.setResizable(false);
			}
		}
		PresetTable.getInstance().getColumnModel().getColumn(0).setMaxWidth(20);

	}

	/**
	 * Called by the scroll pane when the component is resized.
	 */
	@Override
	public final void componentResized(ComponentEvent e) {

		// The detached header does not follow table resizes by itself; column 1's width is copied
		// over on each resize.
		if (PresetTable.getInstance()
				.getColumnModel().getColumnCount() >= 2) {
			TableColumn col = PresetTable.getInstance()
					.getColumnModel().getColumn(1);
			if (col != null) {
				int w = col.getWidth();
				col = PresetTable.getInstance()
						.getTableHeader().getColumnModel().getColumn(1);
				if (col != null) {
					col.setWidth(w);
				}
			}
		}
	}

	/**
	 * Ignored.
	 */
	@Override
	public final void componentMoved(ComponentEvent e) {
		// padding for implementing interface
	}

	/**
	 * Ignored.
	 */
	@Override
	public final void componentShown(ComponentEvent e) {
		// padding for implementing interface
	}

	/**
	 * Ignored.
	 */
	@Override
	public final void componentHidden(ComponentEvent e) {
		// padding for implementing interface
	}

	/**
	 * The scroll pane wrapping the table of presets.
	 */
	private JScrollPane scrollPane;
}
