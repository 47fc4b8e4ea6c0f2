/*
 * Side panel that shows one screen control's details: a combo box to choose the control, a type
 * label, and one editor per ScreenControl.Param. Only the editors for parameters the control has
 * are visible. Widgets are built lazily on the first setPanel or refresh. User selections in the
 * combo are passed to the visitor, while selections set by refresh are suppressed through the
 * updating flag.
 */
package unnamed;

import com.selrimex.mt.jni.screens.ScreenControl;
import com.selrimex.mt.swing.lookAndFeel.UpdatingComboboxUI;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.UIManager;

/**
 * View showing detailed properties of a ScreenControl.
 */
public final class PropertyInspector extends JPanel implements ActionListener {

    private ScreenControlView currentPanel;
    private boolean built = false;
    private ScreenParamEditor[] paramEditors;
    JComboBox controlBox;
    private JComboBox sourceBox;
    private CollapsibleLabel typeLabel;
    private ScreenControlVisitor listener;
    /**
     * Set while refresh changes the combo selection, so actionPerformed ignores the action event
     * that change fires.
     */
    volatile boolean updating;

    public PropertyInspector(JComboBox sourceBox, ScreenControlVisitor listener) {
        super();
        this.sourceBox = sourceBox;
        this.listener = listener;
    }

    public final void setPanel(ScreenControlView panel) {
        this.build();
        // Setting the same panel again does nothing; a different one, including null, refreshes.
        if (panel != this.currentPanel) {
            this.currentPanel = panel;
            this.refresh();
        }
    }

    public final synchronized void refresh() {
        this.build();
        // A null panel means no control: the combo selection is set to null, and every editor and
        // the type label are hidden.
        ScreenControl sc = this.currentPanel == null ? null : this.currentPanel.getScreenControl();
        this.updating = true;
        try {
            controlBox.getModel().setSelectedItem(sc);
        } finally {
            this.updating = false;
        }

        this.showControl(sc);
    }

    final void showControl(ScreenControl sc) {
        for (ScreenParamEditor editor : paramEditors) {
            // Editors for parameters the control lacks get null and are hidden, so none keeps a
            // previous control.
            boolean isVisible = sc != null && sc.hasParam(editor.param);
            editor.setControl(isVisible ? sc : null);
            editor.setVisible(isVisible);
        }
        if (sc != null) {
            this.typeLabel.setText(sc.getType().label);
        }
        this.typeLabel.setVisible(sc != null);
    }

    private JComboBox createComboBox(ComboBoxModel model) {
        JComboBox comboBox = new JComboBox(model);
        comboBox.setEditable(false);
        comboBox.setUI(new UpdatingComboboxUI());
        comboBox.addActionListener(this);
        comboBox.setMaximumRowCount(20);
        return comboBox;
    }

    final void build() {
        // Runs once; later calls return at once because built is set before any widget is made.
        if (this.built) return;
        this.built = true;

        Color bgColor = this.getBackground();
        Color darkColor = UIManager.getColor("Panel.background.darker");
        Color lightColor = UIManager.getColor("TableHeader.background");

        this.setLayout(new BorderLayout());
        this.setBorder(BorderFactory.createMatteBorder(0, 5, 5, 0, bgColor));
        this.setBackground(darkColor);

        JPanel topPanel = PanelUtil.createPanelWithGap(0);
        topPanel.setBorder(BorderFactory.createMatteBorder(5, 5, 5, 5, lightColor));
        topPanel.setBackground(lightColor);

        CollapsibleLabel titleLabel = new CollapsibleLabel("Property Inspector");
        titleLabel.setBorder(BorderFactory.createMatteBorder(0, 0, 5, 0, lightColor));
        this.controlBox = this.createComboBox(new ScreenControlComboModel(true, true, this.sourceBox));
        ComponentUtils.setHeight(this.controlBox, 21);
        this.typeLabel = new CollapsibleLabel("");

        topPanel.add(titleLabel);
        topPanel.add(this.controlBox);
        topPanel.add(this.typeLabel);

        this.add(topPanel, BorderLayout.NORTH);

        titleLabel.setFont(ComponentUtils.deriveFontSize(titleLabel.getFont(), 1.0f));

        JPanel controlsPanel = new JPanel(new ColumnLayout2(5));
        controlsPanel.setBackground(darkColor);
        controlsPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        // Editors are stored at each Param's index in an array sized by Param.count, so every
        // index must be below that count. A slot left unfilled would be null when showControl
        // loops over the array.
        this.paramEditors = new ScreenParamEditor[ScreenControl.Param.count];

        for (ScreenControl.Param param : ScreenControl.Param.values()) {
            ScreenParamEditor editor = new ScreenParamEditor(param);
            editor.setBackground(darkColor);
            // Editors start hidden until showControl picks them for a control.
            editor.setVisible(false);
            this.paramEditors[param.index] = editor;
            controlsPanel.add(editor);
        }

        JScrollPane scroll = new JScrollPane(controlsPanel);
        scroll.setBackground(darkColor);
        scroll.setBorder(BorderFactory.createEmptyBorder());
        scroll.getVerticalScrollBar().setUnitIncrement(20);
        scroll.getVerticalScrollBar().setBlockIncrement(20);
        scroll.scrollRectToVisible(new Rectangle(0, 0, 0, 0));
        this.add(scroll, BorderLayout.CENTER);
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        if (listener != null && !this.updating) {
            Object sel = this.controlBox.getSelectedItem();
            // No selection or the placeholder entry visits null; any other non-control item is
            // ignored.
            if (sel == null || sel == ScreenControlComboModel.PLACEHOLDER_CONTROL) {
                listener.visit(null);
            } else if (sel instanceof ScreenControl) {
                listener.visit((ScreenControl) sel);
            }
        }
    }
}
