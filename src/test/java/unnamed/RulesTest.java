/*
 * Exercises the rule text area, the rules wizard and its editors for each operation, the rule
 * description, saving rules with the project and the log window's variable dump. The wizard, its
 * editor panel and the text area are taken once from the running main window. Before each test, a
 * new preset and a new translator are added and the Rules section is brought into view. rules()
 * and sel() read the current preset and translator from TranslatorSelection. Each edit made in the
 * text or in the wizard is checked both against the rules the engine parsed and against the text
 * shown.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.selrimex.mt.jni.MTHighLevel;
import com.selrimex.mt.jni.ProjectJNI;
import com.selrimex.mt.jni.RulesJNI;
import com.selrimex.mt.swing.TranslatorSelection;
import com.selrimex.mt.swing.optionsPanel.rules.Rule.Comparator;
import com.selrimex.mt.swing.optionsPanel.rules.Rule.Operation;
import com.selrimex.mt.swing.optionsPanel.rules.Rule.Operator;
import com.selrimex.mt.swing.optionsPanel.rules.RuleTextArea;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The Rules section of a translator: the rule text, the wizard, the description, saving, and the
 * log window's variable dump.
 */
public class RulesTest
{
	/**
	 * Set once in start and shared by all tests.
	 */
	static MainWindow main;
	static RulesWizardPanel wizard;
	static RuleEditorPanel editor;
	static RuleTextArea area;

	@BeforeClass
	public static void start() throws Exception
	{
		main = TestProgram.start();
		// The content of the Rules tab is cast to the wizard; the editor panel and its text area
		// come from it.
		wizard = (RulesWizardPanel) main.getRightPanel().getRulesTab().content;
		editor = wizard.getRulesPanel();
		area = editor.ruleArea;
	}

	/** Each test gets a new preset and translator, with its Rules section in view. */
	@Before
	public void newTranslator() throws Exception
	{
		add(TreeAction.newPreset, PresetTable.getInstance());
		add(TreeAction.newTranslator, TranslatorTable.getInstance());
		// The Rules section is shown only after the translator exists, so the text area is
		// enabled.
		viewRules();
	}

	static void viewRules() throws Exception
	{
		TestProgram.onEdt(() -> { ViewActions.getAction(ViewAction.viewRules).actionPerformed(new ActionEvent(main, 0, "viewRules")); return null; });
		TestProgram.waitFor(() -> area.isShowing() && area.isEnabled(), "the Rules section");
	}

	/** Opens the project file as File > Open does after its dialog. */
	static void open(File f) throws Exception
	{
		TestProgram.onEdt(() -> {
			EditState.getInstance().setUnsavedChanges(false);
			return AppController.loadProject(f, false, true, false, null);
		});
		// The wait ends when the engine's file name and the title both show f.
		TestProgram.waitFor(() -> f.getPath().equals(ProjectJNI.getLoadedFilename()) && main.getTitle().startsWith(f.getName() + " - "), f.getName());
	}

	/** Runs the New action and accepts the name the list offers. */
	static void add(TreeAction a, AddRowTable list) throws Exception
	{
		// The action runs in its own block here, and the wait below covers the editor opening
		// afterwards.
		TestProgram.onEdt(() -> { EditMenuActions.getAction(a).actionPerformed(new ActionEvent(main, 0, a.name())); return null; });
		TestProgram.waitFor(list::isEditing, "the name editor");
		// Returns true without stopping when editing already ended, so the name the list offered
		// is kept.
		TestProgram.onEdt(() -> !list.isEditing() || list.getCellEditor().stopCellEditing());
	}

	static String[] rules()
	{
		TranslatorSelection s = TranslatorSelection.getInstance();
		return MTHighLevel.getRules(s.presetIndex, s.translatorIndex);
	}

	static boolean shows(String text)
	{
		// Compares only showing labels, with "<html>" removed from their text; the result tells
		// whether any matched.
		return TestProgram.find(wizard, JLabel.class, l -> l.isShowing() && l.getText().replace("<html>", "").equals(text)) != null;
	}

	static int[] sel()
	{
		TranslatorSelection s = TranslatorSelection.getInstance();
		return new int[] { s.presetIndex, s.translatorIndex };
	}

	/** Replaces the rule text as the user does: focus, select all, type. */
	static void type(String text) throws Exception
	{
		// The wait is needed because requestFocusInWindow gives the focus later.
		TestProgram.onEdt(() -> { area.requestFocusInWindow(); return null; });
		TestProgram.waitFor(area::isFocusOwner, "the focus in the rule text");
		// Selecting all and replacing the selection edits the document as typing over it does.
		TestProgram.onEdt(() -> { area.selectAll(); area.replaceSelection(text); return null; });
	}

	/** Puts the caret on that line of the rule text. */
	static void caret(int line) throws Exception
	{
		// Lines count from 0, and JTextArea throws BadLocationException for a line that does not
		// exist.
		TestProgram.onEdt(() -> { area.setCaretPosition(area.getLineStartOffset(line)); return null; });
	}

	static void addRule(Object item) throws Exception
	{
		TestProgram.onEdt(() -> {
			OperationChooserPanel chooser = wizard.getTitlePanel();
			// The item is either an Operation or the combo's display text; the add button inserts
			// that rule at the caret.
			chooser.operationCombo.setSelectedItem(item);
			chooser.addButton.doClick();
			return null;
		});
	}

	static String header()
	{
		return wizard.section.header.getText();
	}

	/** The engine holds these rules and the rule text shows them. */
	static void assertRules(String... expected) throws Exception
	{
		TestProgram.onEdt(() -> {
			// The trailing newline the text keeps is removed by trim before comparing.
			assertEquals(Arrays.asList(expected), Arrays.asList(rules()));
			assertEquals(String.join("\n", expected), area.getText().trim());
			return null;
		});
	}

	static <T extends Component> List<T> all(Component c, Class<T> type)
	{
		List<T> found = new ArrayList<>();
		// find serves as a visitor here: add returns true, so the predicate always returns false.
		// find therefore never stops, and found gathers every component of that type in search
		// order.
		TestProgram.find(c, type, t -> !found.add(t));
		return found;
	}

	@Test
	public void typedRulesAreParsedAndBadRulesShowTheirError() throws Exception
	{
		// Seven lines, written loosely on purpose: "PP=64" is stored as "pp = 64" and the
		// condition "pp = 1" as "pp == 1". The trailing newline adds no rule.
		type("PP=64\nqq = pp + 1\nif pp = 1 then goto \"x\"\nLabel \"x\"\nLog \"text %pp%\"\n// note\nexit rules, skip Outgoing Action\n");
		TestProgram.onEdt(() -> {
			assertEquals(Arrays.asList("pp = 64", "qq = pp + 1", "if pp == 1 then goto \"x\"", "Label \"x\"", "Log \"text %pp%\"", "// note", "exit rules, skip Outgoing Action"), Arrays.asList(rules()));
			assertEquals("Rules: 7 rules", header());
			// The caret sits after the typed text, so "pp = " becomes an eighth rule, index 7,
			// that is missing its right side.
			area.replaceSelection("pp = ");
			int[] s = sel();
			assertTrue(RulesJNI.isErronous(s[0], s[1], 7));
			assertEquals("number or variable expected at the end", RulesJNI.getRuleErrorText(s[0], s[1], 7));
			// The error label numbers rules from 1, so index 7 shows as "Rule 8".
			assertTrue(shows("Rule 8: number or variable expected at the end"));
			assertTrue(shows("Error") && shows("number or variable expected at the end"));
			// Undo from the text's popup takes the bad line back
			for (Component c : area.getComponentPopupMenu().getComponents())
				if (c instanceof JMenuItem && "Undo".equals(((JMenuItem) c).getText())) ((JMenuItem) c).doClick();
			// Undo takes the incomplete line back, leaving the seven parsed rules.
			assertEquals(7, rules().length);
			assertFalse(shows("Rule 8: number or variable expected at the end"));
			return null;
		});
	}

	@Test
	public void theWizardAddsDeletesAndMovesRules() throws Exception
	{
		type("pp = 1\n");
		caret(0);
		addRule(Operation.smoLog);
		addRule("Conditional (IF pp=10 THEN ...)");
		assertRules("Log \"\"", "if pp == 0 then pp = 0", "pp = 1");
		caret(2);
		TestProgram.onEdt(() -> { all(editor, ArrowButton.class).get(0).doClick(); return null; });
		assertRules("Log \"\"", "pp = 1", "if pp == 0 then pp = 0");
		caret(0);
		// Del removes the rule on the caret line, which is Log here.
		TestProgram.onEdt(() -> { TestProgram.findButton(editor, "Del").doClick(); return null; });
		assertRules("pp = 1", "if pp == 0 then pp = 0");
	}

	@Test
	public void theWizardEditsTheRuleAtTheCaret() throws Exception
	{
		type("pp = 64\nqq = pp + 1\nif pp == 1 then goto \"x\"\nLabel \"x\"\nLog \"text\"\n");
		caret(0);
		TestProgram.onEdt(() -> {
			// The first combo of the assignment editor lists variable names; picking g0 turns "pp
			// = 64" into "g0 = 64".
			JComboBox<?> left = all(wizard.getOperationHandler(Operation.smoAssign), JComboBox.class).get(0);
			List<Object> names = new ArrayList<>();
			for (int i = 0; i < left.getModel().getSize(); i++) names.add(left.getModel().getElementAt(i));
			assertTrue(names.containsAll(Arrays.asList("pp", "qq", "zz", "oo", "g0", "nz")));
			left.setSelectedItem("g0");
			return null;
		});
		caret(1);
		// The third combo of the plus editor is the operator: "qq = pp + 1" becomes "qq = pp * 1".
		TestProgram.onEdt(() -> { all(wizard.getOperationHandler(Operation.smoPlus), JComboBox.class).get(2).setSelectedItem(Operator.MULTIPLY); return null; });
		caret(2);
		TestProgram.onEdt(() -> {
			assertTrue(wizard.ruleEditor.isShowing());
			JComboBox<?> target = all(wizard.getOperationHandler(Operation.smoGoto), JComboBox.class).get(0);
			// The jump target list offers only the labels in the text, which is "x" alone.
			assertEquals(1, target.getItemCount());
			assertEquals("x", target.getItemAt(0));
			// Combo 1 sets the comparator and combo 3 the operation after "then". The operation
			// smoExecuteTranslator reads back as "exit rules, execute Outgoing Action".
			all(wizard.ruleEditor, JComboBox.class).get(1).setSelectedItem(Comparator.smcGreater);
			all(wizard.ruleEditor, JComboBox.class).get(3).setSelectedItem(Operation.smoExecuteTranslator);
			return null;
		});
		caret(3);
		TestProgram.onEdt(() -> { all(wizard.getOperationHandler(Operation.smoLabel), JComboBox.class).get(0).setSelectedItem("y"); return null; });
		caret(4);
		TestProgram.onEdt(() -> { all(wizard.getOperationHandler(Operation.smoLog), JTextField.class).get(0).setText("value %pp%"); return null; });
		assertRules("g0 = 64", "qq = pp * 1", "if pp > 1 then exit rules, execute Outgoing Action", "Label \"y\"", "Log \"value %pp%\"");
	}

	@Test
	public void theLabelAndJumpNamesAreEnteredInTheWizard() throws Exception
	{
		type("Label \"x\"\ngoto \"x\"\n");
		Operation[] ops = { Operation.smoLabel, Operation.smoGoto };
		for (int i = 0; i < 2; i++) {
			caret(i);
			Operation op = ops[i];
			JComboBox<?> name = TestProgram.onEdt(() -> all(wizard.getOperationHandler(op), JComboBox.class).get(0));
			// The combo of the line just chosen must be laid out with a height before typing into
			// it.
			TestProgram.waitFor(() -> name.isShowing() && name.getHeight() > 0, "a name field with a height");
			TestProgram.onEdt(() -> { TestProgram.type(name, "y"); return null; });
		}
		// Both the label and the jump are renamed, each to "y".
		assertRules("Label \"y\"", "goto \"y\"");
	}

	@Test
	public void theDescriptionIsStoredAndShownInTheHeader() throws Exception
	{
		type("pp = 1\n");
		TestProgram.onEdt(() -> {
			JTextField field = TestProgram.find(editor, JTextField.class, f -> true);
			// The first text field of the editor panel holds the description. It is stored at
			// once, and the header shows it in place of the rule count.
			field.setText("Count the notes");
			int[] s = sel();
			assertEquals("Count the notes", MTHighLevel.getRuleDescription(s[0], s[1]));
			assertEquals("Rules: Count the notes", header());
			field.setText("");
			return null;
		});
	}

	@Test
	public void rulesAreSavedWithTheProjectAndLoadedAgain() throws Exception
	{
		File f = new File(Files.createTempDirectory("rules").toFile(), "rules.bmtp");
		type("pp = 64\nLog \"pp is %pp%\"\n");
		TestProgram.onEdt(() -> { TestProgram.find(editor, JTextField.class, t -> true).setText("Saved rules"); return null; });
		// The selection is noted before saving, so the same preset and translator can be selected
		// again after the reload.
		int[] s = sel();
		SwingUtilities.invokeLater(() -> AppController.getAction(ProjectAction.saveAsProject).actionPerformed(new ActionEvent(main, 0, "saveAs")));
		TestProgram.chooseFile(f);
		TestProgram.answer("OK");
		TestProgram.waitFor(() -> !EditState.getInstance().hasUnsavedChanges, "the save");
		File other = new File(f.getParentFile(), "other.bmtp");
		// A second project with one preset; loading it first makes the second open of f read the
		// rules from disk.
		Files.write(other.toPath(), Arrays.asList("[Project]", "Version=1", "[Preset]", "Name=Other"));
		open(other);
		open(f);
		TestProgram.onEdt(() -> {
			// Reopening changes the selection, so the saved indices are selected again before the
			// rules are read.
			PresetTable.getInstance().getSelectionModel().setSelectionInterval(s[0], s[0]);
			TranslatorTable.getInstance().getSelectionModel().setSelectionInterval(s[1], s[1]);
			return null;
		});
		viewRules();
		assertRules("pp = 64", "Log \"pp is %pp%\"");
		TestProgram.onEdt(() -> { assertEquals("Saved rules", TestProgram.find(editor, JTextField.class, t -> true).getText()); return null; });
	}

	/** The log window's Dump Vars button, in its own window or docked in the main window. */
	static JButton dumpVars()
	{
		// Searches every open window and returns the first Dump Vars button that is showing.
		for (Window w : Window.getWindows()) {
			JButton b = TestProgram.findButton(w, "Dump Vars");
			if (b != null && b.isShowing()) return b;
		}
		return null;
	}

	@Test
	public void dumpVarsListsTheGlobalsTheRulesSet() throws Exception
	{
		File f = new File(Files.createTempDirectory("rules").toFile(), "vars.bmtp");
		// The translator's rules are traced as follows: g0 = 7, the jump skips "g0 = 1", g1 = 7 *
		// 6 = 42, "skip next rule" passes over "g1 = 0", pp = 5, and because 42 < 100 the rules
		// exit before "g2 = pp".
		Files.write(f.toPath(), Arrays.asList("[Project]", "Version=1", "[Preset]", "Name=Vars", "Active=1", "[Translator]", "Name=On open",
				"Rule=g0 = 7", "Rule=if g0 == 7 then goto \"a\"", "Rule=g0 = 1", "Rule=Label \"a\"", "Rule=g1 = g0 * 6", "Rule=skip next rule", "Rule=g1 = 0",
				"Rule=pp = 5", "Rule=if g1 < 100 then exit rules, skip Outgoing Action", "Rule=g2 = pp", "[Incoming]", "Type=Project", "ProjectType=2"));
		open(f);
		// Showing the log window brings up a dialog, which is answered OK below.
		SwingUtilities.invokeLater(() -> ViewActions.setLogWindowVisible(true));
		TestProgram.answer("OK");
		TestProgram.waitFor(() -> dumpVars() != null, "the log window");
		TestProgram.onEdt(() -> {
			dumpVars().doClick();
			Window w = SwingUtilities.getWindowAncestor(dumpVars());
			// Only g0 and g1 may be listed, as 7 and 42; pp must not appear, and g2 was never set.
			assertTrue(TestProgram.find(w, JTextArea.class, a -> a.getText().contains("List of all global variables:\ng0=7 g1=42 \n")) != null);
			return null;
		});
	}
}
