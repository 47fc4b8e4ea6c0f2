package unnamed;

import com.selrimex.mt.jni.PresetJNI;
import com.selrimex.mt.jni.TranslatorJNI;

import java.awt.Component;
import java.awt.event.MouseEvent;

import javax.swing.AbstractButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class EditSpikeTest
{
	static void toolbar(TreeAction a) throws Exception
	{
		TestProgram.onEdt(() -> {
			for (Component c : MainToolBar.getInstance().getComponents())
				if (c instanceof AbstractButton && ((AbstractButton) c).getAction() == EditMenuActions.getAction(a)) { ((AbstractButton) c).doClick(); return null; }
			throw new AssertionError("no button " + a);
		});
	}

	static void name(AddRowTable t, String name) throws Exception
	{
		TestProgram.waitFor(t::isEditing, "the name editor");
		TestProgram.onEdt(() -> { ((JTextField) t.getEditorComponent()).setText(name); t.getCellEditor().stopCellEditing(); return null; });
	}

	@Test
	public void spike() throws Exception
	{
		MainWindow main = TestProgram.start();
		toolbar(TreeAction.newPreset);
		name(PresetTable.getInstance(), "A");
		toolbar(TreeAction.newTranslator);
		name(TranslatorTable.getInstance(), "a1");
		toolbar(TreeAction.newTranslator);
		name(TranslatorTable.getInstance(), "a2");
		TestProgram.onEdt(() -> {
			System.out.println("SPIKE presets " + PresetJNI.getPresetCount() + " " + PresetJNI.getPresetName(0) + " tr " + TranslatorJNI.getTranslatorCount(0) + " " + TranslatorJNI.getTranslatorName(0, 0) + "," + TranslatorJNI.getTranslatorName(0, 1));
			System.out.println("SPIKE panel " + EditState.getInstance().currentPanel + " title " + main.getTitle() + " focus " + java.awt.KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner());
			TranslatorTable t = TranslatorTable.getInstance();
			java.awt.Rectangle r = t.getCellRect(0, 1, true);
			t.dispatchEvent(new MouseEvent(t, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), MouseEvent.BUTTON3_DOWN_MASK, r.x + 5, r.y + 5, 1, true, MouseEvent.BUTTON3));
			for (java.awt.event.MouseListener l : t.getMouseListeners()) System.out.println("SPIKE l " + l);
			System.out.println("SPIKE popup " + MainMenuBar.getInstance().getEditPopup().isShowing());
			return null;
		});
	}
}
