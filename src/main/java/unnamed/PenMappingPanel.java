/*
 * Lets the user choose, per tablet, which pen fills each of five mapped slots, and sends every
 * change straight to the native tablet layer. The combo panels are built lazily on the first
 * refresh while the inherited check box is selected. refreshFromDevice then refills each combo
 * with a "(none)" entry followed by the tablet's pen names, and selects the current assignment.
 * The listening flag is cleared during that refill so the action events the combos fire are not
 * taken as user choices.
 */
package unnamed;

import com.selrimex.mt.jni.TabletJNI;
import com.selrimex.mt.swing.Constants;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Pen Mapping settings.
 */
public final class PenMappingPanel extends BoundSettingEditor implements
		ActionListener {

	/** Pen mapping for up to 5 pens. */
	private JPanel container;
	private Hashtable comboTable; /* use 'TabletIndex' as key, with the value of array of combos assigned to each tablet's pens */
	/**
	 * False while refreshFromDevice fills the combos; actionPerformed ignores combo events until
	 * it is set back.
	 */
	private boolean listening;

	@Override
	public final void buildUi() {

		listening = true;
		setLayout(new ColumnLayout2());
	}

	private void buildPanels() {

		container = new JPanel();
		ThemeUtil.applyBackgroundKey("Panel.background.darker", container);
		container.setLayout(new ColumnLayout2());

		// The tablet count is read only here; tablets that appear later get no combos and are
		// skipped by the null checks in the refresh and action code.
		int tabletCount = TabletJNI.getTabletCount();
		comboTable = new Hashtable();

		for (int tabIndex = 0; tabIndex < tabletCount; tabIndex++) {

			// build the tablet heading.
			JPanel tPanel = new JPanel();
			tPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
			ThemeUtil.applyBackgroundKey("Panel.background.darker", tPanel);
			tPanel.add(new JLabel("<html><u>"
					+ TabletJNI.getTabletName(tabIndex) + " : </u></html>"));
			container.add(tPanel);

			// Pen combo's container
			JPanel pensPanel = new JPanel();
			ThemeUtil.applyBackgroundKey("Panel.background.darker", pensPanel);
			pensPanel.setLayout(new ColumnLayout2());

			JComboBox[] penCombos = new JComboBox[5];
			// The int loop index is autoboxed to Integer, so later lookups with an int tablet
			// index find the same entry.
			comboTable.put(tabIndex, penCombos);

			for (int i = 0; i < penCombos.length; i++) {
				JComboBox combo = new JComboBox();
				penCombos[i] = combo;

				combo.setPreferredSize(new Dimension(150, 25));
				combo.addActionListener(this);

				JPanel penPanel = new JPanel();
				ThemeUtil.applyBackgroundKey("Panel.background.darker", penPanel);
				penPanel.setLayout(new FlowLayout(FlowLayout.LEFT));

				String s = "  Pen #" + String.valueOf(i + 1)
						+ " assigned to:";
				if (tabIndex < 9)
					s = s + "   ";
				else
					s = s + "  ";
				JLabel label = new JLabel((s));
				label.setPreferredSize(new Dimension(150, 20));
				penPanel.add(label);
				penPanel.add(penCombos[i]);

				pensPanel.add(penPanel);
			}
			container.add(pensPanel);
		}

		// Stays hidden until refreshFromDevice has filled the combos with mapping enabled.
		container.setVisible(false);
		add(container);

		revalidate();
	}

	private void refreshFromDevice() {

		// With mapping disabled the panels stay hidden and no device calls are made.
		if (checkBox == null || !checkBox.isSelected()) {

			if (container != null)
				container.setVisible(false);

			return;
		}

		try {

			// Reset in the finally block, so an exception from the native calls cannot leave combo
			// events muted.
			listening = false;
			if (container == null) {
				buildPanels();
			}

			int liveTabletCount = TabletJNI.getTabletCount();

			if (container == null) {
				buildPanels();
			}

			// re-build pen list combo's for all tablets.
			int newTabletCount = TabletJNI.getTabletCount();

			for (int tabIndex = 0; tabIndex < newTabletCount; tabIndex++) {
				String[] pensName = TabletJNI.getPensNameOfTablet(tabIndex);
				JComboBox[] penCombos = (JComboBox[]) (comboTable
						.get(tabIndex));
				if (penCombos == null) {
					continue;
				}

				for (int i = 0; i < penCombos.length; i++) {
					penCombos[i].removeAllItems();
					penCombos[i].addItem("(none)");

					for (int pen = 0; pen < pensName.length; pen++) {

						penCombos[i].addItem(pensName[pen]);
					}
				}
			}

			// select the assigned pen for each tablet
			for (int tabIndex = 0; tabIndex < liveTabletCount; tabIndex++) {

				JComboBox[] penCombos = (JComboBox[]) (comboTable
						.get(tabIndex));
				if (penCombos == null) {
					continue;
				}

				for (int pen = 0; pen < penCombos.length; pen++) {

					// Item count minus the "(none)" entry: with "(none)", "A" and "B" this gives 2
					// pens.
					int livePenCount = penCombos[pen].getItemCount() - 1;

					int assignedPenIndex = TabletJNI.getPenIndexFromMappedIndex(
							tabIndex, pen);

					// no pen assigned yet ?
					if (assignedPenIndex < 0
							|| assignedPenIndex >= livePenCount) {

						// Negative or out-of-range indexes fall back to -1, which selects "(none)"
						// at combo index 0.
						assignedPenIndex = -1;
					}

					// set the combo to the assigned Pen index
					if (penCombos[pen].getItemCount() > assignedPenIndex + 1) {
						penCombos[pen].setSelectedIndex(assignedPenIndex + 1);
					}
				}
			}

			container.setVisible(true);
		} finally {
			listening = true;
		}
	}

	@Override
	public final void loadValue() {

		if (checkBox != null) {

			checkBox.setSelected(TabletJNI.isPenMappingEnabled());
		}
		refreshFromDevice();
	}

	@Override
	public final void actionPerformed(ActionEvent event) {
		if (event.getSource() == checkBox) {
			TabletJNI.setPenMappingEnabled(checkBox.isSelected());
			refreshFromDevice();
			revalidate();
			return;
		}

		// Compares the exact class, so only plain JComboBox sources pass and subclass instances
		// are ignored.
		if (!(event.getSource().getClass().equals(JComboBox.class))) {
			return;
		}

		// Skips events fired while the combos are being refilled.
		if (!listening) {
			return;
		}

		// find which combo is selected and find it's tablet and pen indexes.
		int liveTabletCount = TabletJNI.getTabletCount();
		for (int tabletIndex = 0; tabletIndex < liveTabletCount; tabletIndex++) {

			JComboBox[] penCombos = (JComboBox[]) comboTable.get(tabletIndex);
			if (penCombos == null) {
				continue;
			}

			for (int mappedIndex = 0; mappedIndex < penCombos.length; mappedIndex++) {

				if (event.getSource() == penCombos[mappedIndex]) {

					int livePenCount = penCombos[mappedIndex].getItemCount() - 1;

					// find the current assigned Pen for this index
					int assignedPenIndex = TabletJNI.getPenIndexFromMappedIndex(tabletIndex, mappedIndex);

					// Shifts past the "(none)" entry: picking "B" at combo index 2 gives pen index
					// 1, and "(none)" gives -1.
					int selectedPenIndex = penCombos[mappedIndex].getSelectedIndex() - 1;

					// is it a valid selection for this combo box ?
					if (selectedPenIndex >= 0 || assignedPenIndex < livePenCount) {
						// A pen choice is always sent; a "(none)" choice is sent only when the
						// current assignment is below the live pen count.
						Constants.logDebug(getClass(),
								"SET Pen MAPPING: tabletIndex: "
										+ tabletIndex + " mapped Index: "
										+ mappedIndex + " PenIndex: "
										+ selectedPenIndex);

						TabletJNI.setPenMapping(tabletIndex, mappedIndex,
								selectedPenIndex);
					}

					// Stops once the combo that fired the event has been found.
					return;
				}
			}
		}
	}

	@Override
	public final void saveValue() {}

	@Override
	protected final void initComponents() {

		checkBox.addActionListener(this);
		if (TabletJNI.isPenMappingEnabled()) {
			checkBox.setSelected(true);
		}
	}
}
