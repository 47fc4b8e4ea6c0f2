/*
 * Lets the user choose which connected tablet fills each of five mapped slots, sending each choice
 * straight to the native tablet layer. The panel of five combos is built lazily on the first
 * refresh while the inherited check box is selected. refreshFromDevice refills the combos with
 * "(none)" plus the tablet names only when they are empty or the tablet count has changed, then
 * selects each slot's current assignment. The listening flag mutes combo events during that
 * refresh.
 */
package unnamed;

import com.selrimex.mt.jni.TabletJNI;
import com.selrimex.mt.swing.Constants;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Pen Tablet settings.
 */
public final class TabletMappingPanel extends BoundSettingEditor implements
		ActionListener {

	/** Tablet mapping for up to 5 tablets. */
	private JPanel[] tabletPanels;
	private JPanel container;
	private JComboBox[] assignCombos;
	private boolean listening;
	/** The number of tablets the combo boxes were last filled with. */
	private int tabletCount;

	@Override
	public final void buildUi() {

		listening = true;
		setLayout(new ColumnLayout2());
	}

	private void buildPanels() {

		container = new JPanel();
		ThemeUtil.applyBackgroundKey("Panel.background.darker", container);
		container.setLayout(new ColumnLayout2());
		// Always five slots, whatever the number of connected tablets; each combo lists every
		// tablet.
		tabletPanels = new JPanel[5];
		assignCombos = new JComboBox[5];

		for (int i = 0; i < tabletPanels.length; i++) {

			JComboBox combo = new JComboBox();
			combo.setPreferredSize(new Dimension(150, 25));
			assignCombos[i] = combo;

			combo.addActionListener(this);
			combo.setMaximumSize(new Dimension(350, Integer.MAX_VALUE));

			JPanel tabletPanel = new JPanel();
			tabletPanels[i] = tabletPanel;
			tabletPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
			String s = "  Tablet #" + String.valueOf(i + 1) + " assigned to:";
			if (i < 9)
				s = s + "   ";
			else
				s = s + "  ";
			JLabel label = new JLabel((s));
			label.setPreferredSize(new Dimension(150, 20));
			tabletPanel.add(label);
			tabletPanel.add(assignCombos[i]);

			ThemeUtil.applyBackgroundKey("Panel.background.darker", tabletPanel);

			container.add(tabletPanel);
		}
		container.setVisible(false);
		add(container);

		revalidate();
	}

	private void refreshFromDevice() {

		if (checkBox == null || !checkBox.isSelected()) {

			if (container != null)
				container.setVisible(false);

			return;
		}

		try {

			listening = false;
			if (container == null) {
				buildPanels();
			}

			// Compared with tabletCount below, so the combo items are rebuilt only when they are
			// empty or the number of connected tablets differs from the last fill.
			int liveTabletCount = TabletJNI.getTabletCount();

			// rebuild the combo's only if they are empty or the count of tablets changed.
			if (assignCombos[0].getItemCount() == 0
					|| tabletCount != liveTabletCount) {
				if (container == null) {
					buildPanels();
				}

				// Recorded so the next refresh can tell whether the tablet count changed.
				tabletCount = TabletJNI.getTabletCount();

				for (int i = 0; i < assignCombos.length; i++) {

					assignCombos[i].removeAllItems();
					assignCombos[i].addItem("(none)");

					for (int tablet = 0; tablet < tabletCount; tablet++) {

						assignCombos[i].addItem(TabletJNI.getTabletName(tablet));
					}
				}

			}

			// select the assigned tablet
			for (int index = 0; index < assignCombos.length; index++) {

				int assignedTabletIndex = TabletJNI
						.getIndexFromMappedIndex(index);

				// no tablet assigned yet ?
				if (assignedTabletIndex < 0
						|| assignedTabletIndex >= liveTabletCount) {

					// Unassigned or out-of-range slots select "(none)" at combo index 0; an
					// assigned index of 1 selects combo index 2.
					assignedTabletIndex = -1;
				}

				// set the combo to the assigned Tablet index
				assignCombos[index].setSelectedIndex(assignedTabletIndex + 1);
			}

			container.setVisible(true);
		} finally {
			listening = true;
		}
	}

	@Override
	public final void loadValue() {

		if (checkBox != null) {

			checkBox.setSelected(TabletJNI.isTabletMappingEnabled());
		}
		refreshFromDevice();
	}

	@Override
	public final void actionPerformed(ActionEvent event) {

		if (event.getSource() == checkBox) {
			TabletJNI.setTabletMappingEnabled(checkBox.isSelected());
			refreshFromDevice();
			revalidate();
			return;
		}

		if (!(event.getSource().getClass().equals(JComboBox.class))) {
			return;
		}

		// Ignores events fired while refreshFromDevice changes the combos.
		if (!listening)
			return;

		int liveTabletCount = TabletJNI.getTabletCount();
		for (int mappedIndex = 0; mappedIndex < tabletPanels.length; mappedIndex++) {

			if (event.getSource() == assignCombos[mappedIndex]) {

				// find the current assigned tablet for this index
				int assignedTabletIndex = TabletJNI
						.getIndexFromMappedIndex(mappedIndex);

				// Combo index minus one, so "(none)" gives -1 and the first tablet gives 0; the
				// check below drops a "(none)" choice only when the current assignment is already
				// out of range.
				int selectedTabletIndex = assignCombos[mappedIndex]
						.getSelectedIndex() - 1;

				// is it a valid selection for this combo box ?
				if (selectedTabletIndex < 0
						&& assignedTabletIndex >= liveTabletCount) {
					return; // ignore it
				}

				// set the assignment
				TabletJNI.setTabletMapping(mappedIndex, selectedTabletIndex);
				Constants.logDebug(getClass(), "SET Tablet MAPPING: "
						+ "mapped Index: " + mappedIndex + " tabletIndex: "
						+ selectedTabletIndex);

				// A single combo is the event source, so the search ends here.
				break;
			}
		}
	}

	/**
	 * Nothing to store here: each combo change is applied in actionPerformed.
	 */
	@Override
	public final void saveValue() {

	}

	@Override
	protected final void initComponents() {

		checkBox.addActionListener(this);
		// Starts the check box at the device's current enabled state.
		checkBox.setSelected(TabletJNI.isTabletMappingEnabled());
	}
}
