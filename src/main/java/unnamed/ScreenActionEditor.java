/*
 * Edits one screen action with a Swing form: show a screen in a named window, hide a window, or
 * set one property of a screen control. Three radio buttons pick the action type, and combo boxes
 * hold its arguments. buildContent creates the widgets and sets initialized; from then on,
 * updateVisibility shows only the rows and hints that fit the chosen type and property type.
 * applyContent loads a ScreenAction with EditState updates off and then sets active. User edits
 * then reach actionPerformed or itemStateChanged, which call applyAction to check the inputs and,
 * when not quiet, send the new translation through the ScreenAction native calls.
 */
package unnamed;

import com.selrimex.mt.jni.TTransType;
import com.selrimex.mt.jni.VarOrNumber;
import com.selrimex.mt.jni.screens.Screen;
import com.selrimex.mt.jni.screens.ScreenAction;
import com.selrimex.mt.jni.screens.ScreenControl;
import com.selrimex.mt.jni.screens.ScreenControl.Param;
import com.selrimex.mt.jni.screens.ScreenControl.ParamType;
import com.selrimex.mt.jni.screens.ScreenManager;
import com.selrimex.mt.swing.Constants;
import com.selrimex.mt.swing.TranslatorSelection;
import com.selrimex.mt.swing.lookAndFeel.UpdatingComboboxUI;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

    /**
 * The editor for screen actions.
 */
    public final class ScreenActionEditor extends TransTypeAction implements ActionListener, ItemListener
    {
        /**
         * The three radio buttons share one ButtonGroup, so at most one is selected;
         * selectedActionType maps that choice to a ScreenAction.Type.
         */
        private JRadioButton showRadio;
        private JRadioButton hideRadio;
        private JRadioButton setControlRadio;
        /**
         * Arguments for SHOW; showScreenBox is made non-editable, so only listed screens can be
         * chosen.
         */
        private JComboBox showWindowBox;
        private JComboBox showScreenBox;
        /**
         * Window name for HIDE.
         */
        private JComboBox hideWindowBox;
        /**
         * Arguments for SETCONTROL; controlBox's model is built with controlScreenBox passed in.
         */
        private JComboBox controlScreenBox;
        private JComboBox controlBox;
        private JComboBox paramBox;
        /**
         * updateVisibility swaps valueBox between textModel and boolModel, depending on the
         * selected property's type.
         */
        private JComboBox valueBox;
        private JButton colorButton;
        /**
         * Icon shown on colorButton; refreshValue sets its color from the value text when the
         * property is a color.
         */
        private ColorIcon colorSwatch;
        /**
         * One hint per property type; each is visible only for SETCONTROL with a matching type.
         */
        private JPanel stringHintPanel;
        private JComponent colorHint;
        private JComponent intHint;
        private JComponent boolHint;
        private JComponent doubleHint;

        private ComboBoxModel boolModel;
        private ComboBoxModel textModel;

        /**
         * Static, so one ColorPicker is created on the first colour-button click and shared by
         * every instance of this editor.
         */
        private static ColorPicker colorChooser;
        /**
         * Last valueBox text seen by actionPerformed, used to drop a repeated event with the same
         * text; applyContent and refresh reset it to null, so the first value after loading is
         * never dropped.
         */
        private String lastValue = null;
        /**
         * Gates event handling: false until applyContent or onOpen, and cleared by refresh and
         * onClose.
         */
        private volatile boolean active;
        /**
         * Keeps updateVisibility from touching widgets before buildContent has created them.
         */
        private boolean initialized;

        public ScreenActionEditor()
        {
            super(false);
        }

        @Override
        public final TTransType getTransType()
        {
            return TTransType.ttScreen;
        }

        private JComboBox createEmptyComboBox() {return createComboBox(new DefaultComboBoxModel(), 300);}

        private JComboBox createComboBox(ComboBoxModel model) {return createComboBox(model, 300);}

        /**
         * Every combo made here is editable, reports to this editor's actionPerformed, is 21
         * pixels high and shows up to 20 rows; a positive columnWidth caps the maximum width,
         * while zero or less leaves it open. Callers that need a fixed list switch editing off
         * afterwards.
         */
        private JComboBox createComboBox(ComboBoxModel model,
                                         int columnWidth)
        {
            JComboBox cb = new JComboBox(model);
            cb.setEditable(true);
            cb.setUI(new UpdatingComboboxUI());
            cb.addActionListener(this);
            cb.setMaximumRowCount(20);
            ComponentUtils.setHeight(cb, 21);
            if (columnWidth > 0)
                cb.setMaximumSize(new Dimension(columnWidth, 21));
            return cb;
        }

        /**
         * Collects each label so buildContent can later give all of them the same size.
         */
        private JLabel createLabel(final String text,
                                   final ArrayList labels)
        {
            final JLabel label = new JLabel(text);
            labels.add(label);
            return label;
        }

        @Override
        public final void buildContent()
        {
            final ArrayList labels = new ArrayList(10);

            final ButtonGroup group = new ButtonGroup();

            setLayout(new ColumnLayout2(3, true, false));




            // Each section is a bold radio button followed by rows indented with a 20-pixel strut.
            showRadio = new JRadioButton("Show Screen Window");
            ComponentUtils.makeBold(showRadio);
            showRadio.addActionListener(this);
            group.add(showRadio);
            add(showRadio);

            JPanel panel = PanelUtil.createSpacedPanel(3, true, false);
            panel.add(Box.createHorizontalStrut(20));
            panel.add(createLabel("Window Name:", labels));
            showWindowBox = createComboBox(new ControlNameModel());
            panel.add(showWindowBox, "variable");
            add(panel);



            panel = PanelUtil.createSpacedPanel(3, true, false);
            panel.add(Box.createHorizontalStrut(20));
            panel.add(createLabel("Screen Name:", labels));
            showScreenBox = createEmptyComboBox();
            // Picking a screen here fires itemStateChanged, which runs a quiet applyAction.
            showScreenBox.setModel(new ScreenComboModel(false));
            showScreenBox.setEditable(false);
            showScreenBox.addItemListener(this);
            panel.add(showScreenBox, "variable");
            add(panel);


            hideRadio = new JRadioButton("Hide Screen Window");
            hideRadio.addActionListener(this);
            ComponentUtils.makeBold(hideRadio);
            group.add(hideRadio);
            add(hideRadio);

            panel = PanelUtil.createSpacedPanel(3, true, false);
            panel.add(Box.createHorizontalStrut(20));
            panel.add(createLabel("Window Name:", labels));
            hideWindowBox = createComboBox(new ControlNameModel());
            panel.add(hideWindowBox, "variable");
            add(panel);


            setControlRadio = new JRadioButton("Set Screen Control Property");
            group.add(setControlRadio);
            setControlRadio.addActionListener(this);
            ComponentUtils.makeBold(setControlRadio);
            add(setControlRadio);

            panel = PanelUtil.createSpacedPanel(3, true, false);
            panel.add(Box.createHorizontalStrut(20));
            panel.add(createLabel("Screen Name:", labels));
            controlScreenBox = createEmptyComboBox();
            controlScreenBox.setModel(new ScreenComboModel(false));
            controlScreenBox.setEditable(false);
            controlScreenBox.addItemListener(this);
            panel.add(controlScreenBox, "variable");
            add(panel);


            panel = PanelUtil.createSpacedPanel(3, true, false);
            panel.add(Box.createHorizontalStrut(20));
            panel.add(createLabel("Control Name:", labels));
            // The control list is given controlScreenBox, the screen combo just above it.
            controlBox = createComboBox(new ScreenControlComboModel(false, true, controlScreenBox));
            panel.add(controlBox, "variable");
            add(panel);


            panel = PanelUtil.createSpacedPanel(3, true, false);
            panel.add(Box.createHorizontalStrut(20));
            panel.add(createLabel("Control Property:", labels));
            paramBox = createEmptyComboBox();
            paramBox.setEditable(false);
            // A fixed list of properties; selectedParamType reads the paramType of the chosen one.
            paramBox.addItem(Param.VALUE);
            paramBox.addItem(Param.VALUE2);
            paramBox.addItem(Param.CAPTION);
            paramBox.addItem(Param.DESCRIPTION);
            paramBox.addItem(Param.COLOR);
            paramBox.addItem(Param.VISIBLE);
            showScreenBox.addItemListener(this);
            panel.add(paramBox, "variable");
            add(panel);



            panel = PanelUtil.createSpacedPanel(3, true, false);
            panel.add(Box.createHorizontalStrut(20));
            panel.add(createLabel("Property Value:", labels));

            // Choices shown when the property is boolean; the number in each label gives its
            // meaning.
            boolModel = new DefaultComboBoxModel(new String[] {"FALSE (0)", "TRUE (1)"});
            textModel = new DefaultComboBoxModel();

            // valueBox starts on the free-text model; updateVisibility may switch it to boolModel
            // later.
            valueBox = createComboBox(textModel);
            panel.add(valueBox, "variable");
            colorSwatch = ColorIcon.createSmall();
            colorSwatch.setOvalBounds(1, 1, 15, 15);
            colorButton = new JButton("Color...", colorSwatch);
            colorButton.addActionListener(this);
            // Fixed to its preferred width and to the 21-pixel height of the combos.
            ComponentUtils.setFixedSize(colorButton, colorButton.getPreferredSize().width, 21);
            panel.add(colorButton);
            add(panel);

            stringHintPanel = PanelUtil.createPanelWithGap(3);
            // A 23-pixel left inset places the hints under the indented rows; the hints below use
            // the same inset.
            stringHintPanel.setBorder(BorderFactory.createEmptyBorder(0,23,0,0));
            stringHintPanel.add(new CollapsibleLabel("In the text, you can embed variables using the following scheme:<br>" + ExecuteFilePanel.getVariableHelp()));
            add(stringHintPanel);

            colorHint = new CollapsibleLabel("Enter a color value in hex notation (R,G,B), or select a color with the button, or use a variable. E.g. for red, use 0xFF0000 (or a variable of the same value).");
            colorHint.setBorder(BorderFactory.createEmptyBorder(0,23,0,0));
            add(colorHint);

            intHint = new CollapsibleLabel("Enter a numerical value as a decimal, or as a hexadecimal number with 0x prefix, or use a variable.");
            intHint.setBorder(BorderFactory.createEmptyBorder(0,23,0,0));
            add(intHint);

            boolHint = new CollapsibleLabel("Select a TRUE or FALSE value. You can also use a number or a variable, where 0 means FALSE and every other value means TRUE.");
            boolHint.setBorder(BorderFactory.createEmptyBorder(0,23,0,0));
            add(boolHint);

            doubleHint = new CollapsibleLabel("Enter a scaled percentage value as a decimal, where 1'000'000 means 100%. You can also use variables.");
            doubleHint.setBorder(BorderFactory.createEmptyBorder(0,23,0,0));
            add(doubleHint);

            // Two passes: find the widest and tallest preferred label size, add 5 pixels of width,
            // then fix every label to that size so the combo column lines up. Example: labels 90
            // and 110 wide both become 115 wide.
            final Dimension labelDim = new Dimension();
            for (Iterator i = labels.iterator(); i.hasNext(); )
            {
                JLabel label = (JLabel)i.next();
                Dimension pref = label.getPreferredSize();
                if (pref.width > labelDim.width) labelDim.width = pref.width;
                if (pref.height > labelDim.height) labelDim.height = pref.height;
            }
            labelDim.width += 5;
            for (Iterator i = labels.iterator(); i.hasNext(); )
            {
                JLabel label = (JLabel)i.next();
                ComponentUtils.setFixedSize(label, labelDim.width, labelDim.height);
            }

            // Must be set before updateVisibility, which returns at once while this is false.
            initialized = true;
            updateVisibility();
        }

        /**
         * Returns null when no radio is selected; applyAction then does nothing, and
         * updateVisibility hides every row.
         */
        private ScreenAction.Type selectedActionType()
        {
            ScreenAction.Type savedType = null;
            if (showRadio.isSelected())
                savedType = ScreenAction.Type.SHOW;
            else
            if (hideRadio.isSelected())
                savedType = ScreenAction.Type.HIDE;
            else
            if (setControlRadio.isSelected())
                savedType = ScreenAction.Type.SETCONTROL;
            return savedType;
        }

        /**
         * Returns null when no property is selected, as after refresh clears paramBox.
         */
        private ParamType selectedParamType()
        {
            ParamType rc = null;
            Param param = (Param)paramBox.getSelectedItem();
            if (param != null)
                rc = param.paramType;
            return rc;
        }

        /**
         * Hiding the parent hides the whole row, label and strut included; a component with no
         * parent is only enabled or disabled.
         */
        private void setEnabledWithParent(final JComponent comp,
                                          final boolean enable)
        {
            comp.setEnabled(enable);
            if (comp.getParent() != null)
                comp.getParent().setVisible(enable);
        }

        private void updateVisibility()
        {
            if (!initialized) return;

            ScreenAction.Type savedType = selectedActionType();

            // Each row is shown only for its own action type, so a null type hides them all.
            setEnabledWithParent(showWindowBox, savedType == ScreenAction.Type.SHOW);
            setEnabledWithParent(showScreenBox, savedType == ScreenAction.Type.SHOW);

            setEnabledWithParent(hideWindowBox, savedType == ScreenAction.Type.HIDE);

            setEnabledWithParent(controlScreenBox, savedType == ScreenAction.Type.SETCONTROL);
            setEnabledWithParent(controlBox, savedType == ScreenAction.Type.SETCONTROL);
            setEnabledWithParent(paramBox, savedType == ScreenAction.Type.SETCONTROL);
            setEnabledWithParent(valueBox, savedType == ScreenAction.Type.SETCONTROL);

            ParamType paramType = selectedParamType();

            // Colour button and hints depend on both the action type and the property type; with
            // no property selected, none of them shows.
            colorButton.setVisible(savedType == ScreenAction.Type.SETCONTROL && paramType == ParamType.T_COLOR);
            stringHintPanel.setVisible(savedType == ScreenAction.Type.SETCONTROL && paramType == ParamType.T_STRING);
            colorHint.setVisible(savedType == ScreenAction.Type.SETCONTROL && paramType == ParamType.T_COLOR);

            intHint.setVisible(savedType == ScreenAction.Type.SETCONTROL && paramType == ParamType.T_INT);

            boolHint.setVisible(savedType == ScreenAction.Type.SETCONTROL && paramType == ParamType.T_BOOLEAN);

            doubleHint.setVisible(savedType == ScreenAction.Type.SETCONTROL && paramType == ParamType.T_DOUBLE);

            // Boolean properties get the TRUE/FALSE list; every other type, and no selection, gets
            // the free-text model.
            ComboBoxModel newModel = textModel;
            if (paramType == ParamType.T_BOOLEAN)
                newModel = boolModel;

            // Only swaps when the model changes. The current selection is carried into the new
            // model, so a typed "1" stays selected after switching to boolModel. Updates are off
            // so the events from setModel do not run applyAction.
            if (newModel != valueBox.getModel())
            {
                EditState.getInstance().setUpdatesEnabled(false);
                try
                {
                    newModel.setSelectedItem(valueBox.getSelectedItem());
                    valueBox.setModel(newModel);
                }
                finally
                {
                    // Re-enabled in finally so an exception cannot leave updates switched off.
                    EditState.getInstance().setUpdatesEnabled(true);
                }
            }
        }

        @Override
        public final void actionPerformed(final ActionEvent e)
        {
            // Ignores events while the editor is inactive or while code is changing the widgets
            // with updates off.
            if (!active || !EditState.getInstance().isUpdatesEnabled()) return;

            // For valueBox events, skips the call when the text matches the last one seen, because
            // one edit can fire more than one action event. A null item leaves lastValue
            // unchanged.
            if (e.getSource() != paramBox && e.getSource() == valueBox)
            {
                Object obj = valueBox.getSelectedItem();
                if (obj != null)
                {
                    String value = obj.toString();
                    if (lastValue != null && value.equals(lastValue))
                        return; // ignore if unchanged
                    lastValue = obj.toString();
                }
            }

            // Colour button: starts from the value text when it is a number, else from the swatch
            // colour. It writes the picked colour back as "0x" plus six uppercase hex digits.
            if (e.getSource() == colorButton)
            {
                if (colorChooser == null)
                    colorChooser = new ColorPicker(this);
                Color color = selectedColor();
                if (color == null)
                    color = colorSwatch.color;
                color = colorChooser.pickColor(color);
                // The mask drops the alpha byte, so only R, G and B remain.
                String hexColor = Integer.toHexString(color.getRGB() & 0x00FFFFFF).toUpperCase();
                // Zero-pads to six digits; pure blue gives "FF", which becomes "0000FF" and then
                // "0x0000FF".
                while (hexColor.length() < 6)
                    hexColor = "0" + hexColor;
                String formatted = "0x" + hexColor;
                valueBox.setSelectedItem(formatted);
            }
            // A non-quiet apply, so valid input is sent to the native side at once.
            applyAction(false, e.getSource());
            // After a property change, the value box is reloaded with that property's current
            // display value; for colour values, only the swatch is brought in line with the text.
            if (e.getSource() == paramBox)
            {
                refreshValue(true);
            }
            else
            if (selectedParamType() == ParamType.T_COLOR)
            {
                refreshValue(false);
            }
            updateVisibility();
        }

        @Override
        public final void itemStateChanged(final ItemEvent e)
        {
            if (!active || !EditState.getInstance().isUpdatesEnabled()) return;

            // Quiet: only checks the inputs and updates the header text, with no native call and
            // no unsaved-change flag. It is reached from showScreenBox and controlScreenBox, which
            // are the boxes with this item listener.
            applyAction(true, e.getSource());
            updateVisibility();
        }

        /**
         * Returns trimmed text, or "" when nothing is selected, so blank and whitespace-only input
         * both count as empty.
         */
        private String getBoxText(final JComboBox cb)
        {
            String rc = "";
            Object obj = cb.getSelectedItem();
            if (obj != null)
                rc = obj.toString().trim();
            return rc;
        }

        @Override
        public final void execute()
        {
            // No committer, so SETCONTROL takes its value from valueBox.
            applyAction(false, null);
        }

        /**
         * Quiet calls check the inputs and report to the owner without sending anything. Non-quiet
         * calls also need updates enabled and active, and they send the translation and mark
         * unsaved changes. A plain Exception carries a message for the user; on success the
         * owner's clear is called.
         */
        private void applyAction(final boolean quiet,
                                 final Object committer)
        {
            if (!quiet && !(EditState.getInstance().isUpdatesEnabled() && active)) return;

            final TranslatorSelection sel = TranslatorSelection.getInstance();
            // Nothing to update when no translator is selected.
            if (!sel.isTranslatorSelected()) return;

            ScreenAction.Type actionType = selectedActionType();
            if (actionType == null)
                return;

            try
            {
                String windowName;
                String screenName;
                switch (actionType)
                {
                    case SHOW:
                        // Show screen

                        windowName = getBoxText(showWindowBox);
                        screenName = getBoxText(showScreenBox);
                        // Each missing input throws a plain Exception whose message goes to the
                        // header text.
                        if (windowName.length() == 0)
                        {
                            throw new Exception("enter an (arbitrary) window name");
                        }

                        if (screenName.length() == 0)
                            throw new Exception("select a screen name");

                        if (!quiet)
                        {
                            Constants.logInfo(getClass(), "Update Screen Show Outgoing Action: window=" + windowName + " screen=" + screenName);
                            // Targets the translator given by the selection's preset and
                            // translator indices.
                            ScreenAction.nCreateShowTranslation(sel.presetIndex, sel.translatorIndex, windowName, screenName);
                        }
                        // Runs for SHOW and HIDE even in quiet mode.
                        ControlNameModel.markStale();
                        break;

                    case HIDE:

                        windowName = getBoxText(hideWindowBox);
                        if (windowName.length() == 0)
                        {
                            throw new Exception("enter an arbitrary window name");
                        }

                        if (!quiet)
                        {
                            Constants.logInfo(getClass(), "Update Screen Hide Outgoing Action: window=" + windowName);
                            ScreenAction.nCreateHideTranslation(sel.presetIndex, sel.translatorIndex, windowName);
                        }

                        ControlNameModel.markStale();
                        break;

                    case SETCONTROL:

                        // The selected item is a Screen object; controlName must name a control
                        // inside that screen.
                        Screen screen = (Screen)controlScreenBox.getSelectedItem();
                        if (screen == null)
                        {
                            throw new Exception("select a screen");
                        }

                        String controlName = getBoxText(controlBox);
                        if (controlName.length() == 0)
                            throw new Exception("select a control");

                        ScreenControl control = screen.getControl(controlName);
                        if (control == null)
                            throw new Exception("control '" + controlName + "' does not exist in this screen.");

                        Param param = (Param) paramBox.getSelectedItem();
                        if (param == null)
                            throw new Exception("select a parameter");

                        String value;
                        // When the property combo made the change, null is sent instead of the
                        // value box text, which belongs to the previously selected property;
                        // actionPerformed then reloads the value with refreshValue(true).
                        if (committer == paramBox)
                        {
                            value = null;
                        }
                        else
                        {
                            value = getBoxText(valueBox);
                            // Only string properties may be empty; an empty caption passes, but an
                            // empty colour or number is rejected.
                            if (value.length() == 0 && param.paramType != ParamType.T_STRING)
                                throw new Exception("enter a control value");
                        }

                        if (!quiet)
                        {
                            Constants.logInfo(getClass(), "Update Screen SetControl Outgoing Action: screen=" + screen + " control+" + controlName + " param=" + param + "  value=" + value);
                            ScreenAction.nCreateSetControlStrValueTranslation(sel.presetIndex, sel.translatorIndex, screen.toString(), controlName, param.index, value);
                        }
                        break;
                }

                // Only a real send marks unsaved changes; quiet checks do not.
                if (!quiet) EditState.getInstance().setUnsavedChanges(true);
                owner.clear();
            }
            catch (Exception ex)
            {
                // A plain Exception is a user message and is shown without a trace. Any subclass,
                // such as a ClassCastException or a runtime error from a native call, is also
                // printed as a stack trace.
                if (ex.getClass() == Exception.class)
                    owner.updateHeaderText(ex.getLocalizedMessage());
                else
                {
                    ex.printStackTrace();
                    owner.updateHeaderText(ex.getLocalizedMessage());
                }
            }
        }

        /**
         * Returns a colour only when the value text parses as a number; a variable or invalid text
         * gives null. new Color(int) ignores the high byte, so 0xFF0000 gives red.
         */
        private Color selectedColor()
        {
            Color color = null;
            try
            {
                VarOrNumber varNumber = new VarOrNumber(getBoxText(valueBox), null);
                if (varNumber != null && varNumber.isNumber())
                {
                    color = new Color(varNumber.getNumber());
                }
            }
            catch (IllegalArgumentException ex) // thrown if not a valid value
            {
            }
            return color;
        }

        /**
         * With updateDisplay true, fetches the control's display value for the selected translator
         * into valueBox. In every case it then syncs the colour swatch when the property is a
         * colour.
         */
        private void refreshValue(final boolean updateDisplay)
        {
            if (updateDisplay)
            {
                TranslatorSelection sel;
                if ((sel = TranslatorSelection.getInstance()).isTranslatorSelected())
                {
                    String currentValue = ScreenAction.nGetControlDisplayValue(sel.presetIndex, sel.translatorIndex, false);
                    Constants.logInfo(getClass(), "Updating control value to: " + currentValue);
                    // Updates are off so setting the fetched value does not trigger applyAction
                    // and send it back.
                    EditState.getInstance().setUpdatesEnabled(false);
                    try
                    {
                        valueBox.setSelectedItem(currentValue);
                    }
                    finally
                    {
                        EditState.getInstance().setUpdatesEnabled(true);
                    }
                }
            }

            if (selectedParamType() == ParamType.T_COLOR)
            {
                // May set null when the text is not a number, such as a variable name.
                colorSwatch.color = selectedColor();
                colorButton.repaint();
            }
        }

        @Override
        public final void applyContent(final Object object)
        {
            // Loads the action with updates off so none of the setSelectedItem calls below sends
            // anything.
            EditState.getInstance().setUpdatesEnabled(false);
            try
            {
                lastValue = null;
                // Refreshes the window-name lists before the window names below are selected.
                ControlNameModel.refreshNames();
                final ScreenAction action = (ScreenAction)object;
                final ScreenAction.Type type = action.getType();
                showRadio.setSelected(type == ScreenAction.Type.SHOW);
                hideRadio.setSelected(type == ScreenAction.Type.HIDE);
                setControlRadio.setSelected(type == ScreenAction.Type.SETCONTROL);
                showWindowBox.setSelectedItem(action.getWindowName());
                // One screen lookup serves both the SHOW and SETCONTROL screen combos; the control
                // is looked up only when that screen exists, otherwise controlBox is set to null.
                Screen scr = ScreenManager.instance().getScreenByName(action.getScreenName());
                showScreenBox.setSelectedItem(scr);
                hideWindowBox.setSelectedItem(action.getWindowName());

                controlScreenBox.setSelectedItem(scr);

                ScreenControl control = null;
                if (scr != null)
                    control = scr.getControl(action.getControlName());

                controlBox.setSelectedItem(control);
                final Param param = action.getControlParam();
                paramBox.setSelectedItem(param);

                String value = action.getControlStrValue();
                valueBox.setSelectedItem(value);
                // A quiet apply checks the loaded action, so the header can show a message for
                // incomplete data without sending anything.
                applyAction(true, null);
                updateVisibility();
                // Set last, so that loading the widgets could not commit anything.
                active = true;
            }
            finally
            {
                EditState.getInstance().setUpdatesEnabled(true);
            }
        }

        @Override
        public final void refresh()
        {
            // Resets the form to SHOW with empty fields and clears active; events stay ignored
            // until applyContent or onOpen.
            EditState.getInstance().setUpdatesEnabled(false);
            try
            {
                active = false;
                lastValue = null;
                showRadio.setSelected(true);
                hideRadio.setSelected(false);
                setControlRadio.setSelected(false);
                showWindowBox.setSelectedItem(null);
                showScreenBox.setSelectedItem(null);
                hideWindowBox.setSelectedItem(null);
                controlScreenBox.setSelectedItem(null);
                controlBox.setSelectedItem(null);
                paramBox.setSelectedItem(null);
                valueBox.setSelectedItem(null);
            }
            finally
            {
                EditState.getInstance().setUpdatesEnabled(true);
            }
        }

        @Override
        public final void onOpen()
        {
            // Re-enables event handling and re-applies row visibility for the current selection.
            active = true;
            updateVisibility();
        }

        @Override
        public final void onClose()
        {
            // From now on actionPerformed and itemStateChanged return at once, and non-quiet
            // applyAction calls send nothing.
            active = false;
        }
    }
