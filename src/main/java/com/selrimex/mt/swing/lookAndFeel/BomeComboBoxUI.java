/*
 * Restyles combo boxes with a padded cell renderer, a custom popup, a slim editor border and a
 * flat arrow button for editable combos. Each combo gets its own UI instance, since the base UI
 * keeps per-combo state. Mouse-wheel turns over the combo are passed on to its parent container.
 */
package com.selrimex.mt.swing.lookAndFeel;

import java.awt.Container;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import javax.swing.BorderFactory;
import javax.swing.ComboBoxEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicComboBoxEditor;
import javax.swing.plaf.basic.ComboPopup;
import javax.swing.plaf.metal.MetalComboBoxUI;

import unnamed.AppMetalTheme;
import unnamed.CustomComboPopup;
import unnamed.PaddedListCellRenderer;

/**
 * UI for {@link JComboBox}.
 *
 */
public class BomeComboBoxUI extends MetalComboBoxUI implements MouseWheelListener
{
    public static ComponentUI createUI(JComponent c)
    {
        return new BomeComboBoxUI();
    }

    @Override
    public void installUI(JComponent c)
    {
        super.installUI(c);
        JComboBox combo = (JComboBox)c;
        combo.setOpaque(false);
        combo.setRenderer(new PaddedListCellRenderer());
        // Editability is read when the UI is installed: editable combos get a white field, others
        // lose their border.
        if (combo.isEditable())
        {
            combo.setBackground(AppMetalTheme.white);
        }
        else
        {
            // don't use a border if we're not editable
            combo.setBorder(null);
        }
    }

    @Override
    protected void installListeners()
    {
        super.installListeners();
        // Added after the base listeners and removed before them, so install and uninstall mirror
        // each other.
        comboBox.addMouseWheelListener(this);
    }

    @Override
    protected void uninstallListeners()
    {
        comboBox.removeMouseWheelListener(this);
        super.uninstallListeners();
    }

    @Override
    protected ComboPopup createPopup()
    {
        return new CustomComboPopup(comboBox);
    }

    @Override
    protected ComboBoxEditor createEditor()
    {
        BasicComboBoxEditor editor = new BasicComboBoxEditor();
        JTextField tf = (JTextField)editor.getEditorComponent();
        // Two pixels of empty space on the left and right, none above or below.
        tf.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 2));
        return editor;
    }

    @Override
    protected JButton createArrowButton()
    {
        JButton button = super.createArrowButton();

        // The combo's editability at the moment the button is created decides whether it is made
        // borderless, square and filled.
        if (comboBox.isEditable())
        {
            button.setBorder(null);
            button.putClientProperty("IsRounded", Boolean.FALSE);
            button.setContentAreaFilled(true);
            button.setOpaque(true);
        }

        return button;
    }

    @Override
    public void mouseWheelMoved(MouseWheelEvent event)
    {
        // A zero rotation, as from movement smaller than one notch, is ignored.
        if (event.getWheelRotation() != 0)
        {
            if (event.getSource() instanceof JComponent)
            {
                JComponent source = (JComponent)event.getSource();
                Container parent = source.getParent();
                if (parent == null)
                {
                    // ignore
                }
                else if (parent instanceof JPopupMenu)
                {
                    // not forwarded inside popups
                }
                else
                {
                    // The event goes to the source's parent unless there is none or it is a popup
                    // menu, so wheel turns inside a popup stay there.
                    parent.dispatchEvent(event);
                }
            }
        }
    }
}
