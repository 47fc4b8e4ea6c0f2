package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.selrimex.mt.jni.Device;
import com.selrimex.mt.jni.DeviceTypes;
import com.selrimex.mt.jni.SerialPortDevice;
import com.selrimex.mt.jni.TabletJNI;

import java.awt.EventQueue;
import java.awt.event.ActionEvent;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.JToggleButton;

import org.junit.BeforeClass;
import org.junit.Test;

public class SerialAndTabletTest
{
	static MainWindow main;

	@BeforeClass
	public static void start() throws Exception
	{
		main = TestProgram.start();
	}

	static void tablet(TabletAction a)
	{
		TabletActions.getAction(a).actionPerformed(new ActionEvent(main, 0, a.name()));
	}

	/** Opens the settings at that page and returns the page's editor of that type. */
	static <T extends JComponent> T settingsPage(String page, Class<T> type) throws Exception
	{
		EventQueue.invokeLater(() -> ViewActions.showSettingsDialog(page));
		TestProgram.waitFor(() -> TestProgram.activeSettings() != null && TestProgram.find(TestProgram.activeSettings(), type, JComponent::isShowing) != null, "the settings page " + page);
		return TestProgram.onEdt(() -> TestProgram.find(TestProgram.findWindow(SettingsWindow.class), type, JComponent::isShowing));
	}

	static void closeSettings() throws Exception
	{
		TestProgram.onEdt(() -> { TestProgram.findButton(TestProgram.findWindow(SettingsWindow.class), "OK").doClick(); return null; });
		TestProgram.waitFor(() -> TestProgram.findWindow(SettingsWindow.class) == null, "the settings closed");
	}

	/** The shown tablet visualizer (a window or a tab of the main window), null if none. */
	static TabletControlPanel visualizer()
	{
		for (Object w : VisualizerWindow.getAllWindows())
			if (w instanceof TabletControlPanel && ((TabletControlPanel) w).shown) return (TabletControlPanel) w;
		return null;
	}

	static Device serialDevice(String name)
	{
		for (Device d : DeviceTypes.getSerialPortManager().getDevices(true, true, true, true))
			if (d.getName().equals(name)) return d;
		return null;
	}

	/** Selects the row of that device in the table; false if it is not listed. */
	static boolean select(DeviceTable table, String name)
	{
		for (int row = 0; row < table.getRowCount(); row++)
			if (table.model.deviceAt(row).getName().equals(name)) {
				table.getSelectionModel().setSelectionInterval(row, row);
				return true;
			}
		return false;
	}

	@Test
	public void serialPortAliasesAreCreatedAndPortsConfigured() throws Exception
	{
		DevicePanel page = settingsPage("Serial Ports", DevicePanel.class);
		TestProgram.waitFor(() -> TestProgram.find(page, AliasPanel2.class, p -> true) != null, "the serial port list");
		AliasPanel2 aliases = TestProgram.onEdt(() -> TestProgram.find(page, AliasPanel2.class, p -> true));
		EventQueue.invokeLater(() -> TestProgram.findButton(aliases, "Create Alias").doClick());
		TestProgram.waitFor(() -> TestProgram.anywhere(JOptionPane.class, p -> true) != null, "the alias dialog");
		TestProgram.onEdt(() -> {
			JOptionPane pane = TestProgram.anywhere(JOptionPane.class, p -> true);
			TestProgram.find(pane, JTextField.class, f -> true).setText("Sensor");
			TestProgram.find(pane, JComboBox.class, c -> true).setSelectedItem("Serial Loopback");
			TestProgram.findButton(pane, "OK").doClick();
			return null;
		});
		TestProgram.waitFor(() -> select(aliases.table, "Sensor"), "the new alias in the list");
		assertEquals("Serial Loopback", serialDevice("Sensor").getAssignedDeviceName());
		EventQueue.invokeLater(() -> TestProgram.findButton(aliases, "Configure Port").doClick());
		TestProgram.waitFor(() -> TestProgram.findWindow(SerialPortConfigDialog.class) != null, "the port dialog");
		TestProgram.onEdt(() -> {
			SerialPortConfigDialog d = TestProgram.findWindow(SerialPortConfigDialog.class);
			JComboBox<?> baud = TestProgram.find(d, JComboBox.class, c -> c.isEditable());
			baud.setSelectedItem("31250");
			TestProgram.find(d, JCheckBox.class, c -> true).setSelected(true);
			TestProgram.findButton(d, "OK").doClick();
			return null;
		});
		TestProgram.waitFor(() -> TestProgram.findWindow(SerialPortConfigDialog.class) == null, "the port dialog closed");
		SerialPortDevice port = new SerialPortDevice(serialDevice("Serial Loopback"));
		assertEquals(31250, port.getBaudRate());
		assertTrue(port.isExposedToMIDI());
		closeSettings();
	}

	@Test
	public void tabletsAreCapturedAndReleasedFromTheMenu() throws Exception
	{
		TestProgram.onEdt(() -> {
			tablet(TabletAction.captureAllTablets);
			assertTrue(TabletJNI.isMappedTabletEnabled(-1));
			tablet(TabletAction.releaseAllTablets);
			assertFalse(TabletJNI.isMappedTabletEnabled(-1));
			return null;
		});
	}

	@Test
	public void theTabletVisualizerCapturesTheTablet() throws Exception
	{
		TestProgram.onEdt(() -> { tablet(TabletAction.viewVisualizer); return null; });
		TestProgram.waitFor(() -> visualizer() != null, "the tablet visualizer");
		TestProgram.onEdt(() -> {
			JToggleButton capture = TestProgram.find(visualizer().getPage(), JToggleButton.class, b -> "Capture Tablet".equals(b.getAction() != null ? b.getAction().getValue("Name") : b.getText()));
			capture.doClick();
			assertTrue(TabletJNI.isMappedTabletEnabled(-1));
			capture.doClick();
			assertFalse(TabletJNI.isMappedTabletEnabled(-1));
			return null;
		});
	}

	@Test
	public void tabletMappingAssignsATabletToAnIndex() throws Exception
	{
		EventQueue.invokeLater(() -> tablet(TabletAction.tabletMapping));
		TestProgram.waitFor(() -> TestProgram.activeSettings() != null && TestProgram.find(TestProgram.activeSettings(), TabletMappingPanel.class, JComponent::isShowing) != null, "the Tablet page");
		TestProgram.onEdt(() -> {
			TabletMappingPanel page = TestProgram.find(TestProgram.findWindow(SettingsWindow.class), TabletMappingPanel.class, JComponent::isShowing);
			TestProgram.find(TestProgram.findWindow(SettingsWindow.class), JCheckBox.class, c -> c.getText().equals("Enable tablet mapping")).doClick();
			assertTrue(TabletJNI.isTabletMappingEnabled());
			JComboBox<?> second = TestProgram.find(page, JComboBox.class, c -> ((JComponent) c.getParent()).getComponent(0) instanceof javax.swing.JLabel
				&& ((javax.swing.JLabel) ((JComponent) c.getParent()).getComponent(0)).getText().contains("#2"));
			second.setSelectedItem(TabletJNI.getTabletName(0));
			assertEquals(0, TabletJNI.getIndexFromMappedIndex(1));
			return null;
		});
		closeSettings();
	}
}
