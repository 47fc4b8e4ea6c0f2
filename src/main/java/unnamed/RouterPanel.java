/*
 * Swing component that draws input aliases down the left, output aliases down the right, and each
 * route as a line between their icons. Users create a route by dragging between two icons, select
 * one by clicking its line, and delete, step through or toggle routes with keys. computeLayout
 * sizes the panel from the wrapped labels. paint lays the icons out again and records their
 * positions in inputPoints and outputPoints, and every mouse hit test reads those positions from
 * the last paint. Selection, creation, deletion and toggling are all reported to the route
 * listeners.
 */
package unnamed;

import com.selrimex.mt.jni.MIDI;
import com.selrimex.mt.swing.Constants;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * Allows to add routes between input and output aliases. I/O aliases are
 * dumped left and right, existing routes are dumped between.
 */
public final class RouterPanel extends JComponent
    implements FocusListener, MouseListener, MouseMotionListener
{
    /**
     * Size of one alias icon, taken from the normal icon image; layout, hit tests and route end
     * points all use it.
     */
    private Dimension cellSize;
    private Image normalIcon;
    private Image glowIcon;
    /**
     * Set by setAliasesAndRoutes; a null list makes that column draw nothing. Route ends are
     * located with indexOf in these lists.
     */
    private List inputAliases;
    private List outputAliases;
    /**
     * Measured lazily, either from getGraphics in computeLayout or from the paint Graphics, and
     * then kept; wrapLabel needs it to measure text.
     */
    private FontMetrics fontMetrics = null;
    /**
     * Top-left corner of each icon, in the same order as the alias lists and rebuilt on every
     * paint; hit tests and route lines index into them.
     */
    private List inputPoints;
    private List outputPoints;
    /**
     * Read and changed directly by the key actions and DeleteRouteTask as well as by this class.
     */
    List routes;
    /**
     * Current selection or null; changes go through selectRoute so listeners are told.
     */
    MIDI.Route selectedRoute = null;
    /**
     * Notified in insertion order by selectRoute, setSelectedDisabled, mouseReleased and
     * DeleteRouteTask.
     */
    List routeListeners = new ArrayList(1);

    /**
     * X of the input and output icon columns as set by the last paint; findRouteAt uses them to
     * limit hits to the gap between the columns.
     */
    private int inputX = 0;
    private int outputX = 0;

    /**
     * Created on first use by getScrollHelper.
     */
    private PanelUtil scrollHelper;
    /**
     * Cleared by invalidate and set by computeLayout; validate and getPreferredSize recompute the
     * layout while it is false.
     */
    private boolean layoutValid = false;
    private Color focusBackground;
    private Color selectedLineColor;
    private int preferredWidth;
    private int preferredHeight;

    /**
     * Widths 7 and 4 match the highlight offsets in paint (add = 7 or 4), so the thin highlight
     * sits just above the centre of the line.
     */
    private static Stroke thickStroke = new BasicStroke(7, 1, 1);
    private static Stroke mediumStroke = new BasicStroke(4, 1, 1);
    private static Stroke thinStroke = new BasicStroke(1, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
    /**
     * Dashed strokes mark disabled routes: 2 pixels drawn, 4 skipped.
     */
    private static Stroke dashedSelectedStroke = new BasicStroke(2, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 10.0f, new float[]{2.0f, 4.0f}, 2.0f);
    private static Stroke dashedStroke = new BasicStroke(1, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 10.0f, new float[]{2.0f, 4.0f}, 2.0f);

    /** Holds the midiInIndex when mousePressed was called */
    private int pressedInputIndex;
    /** Holds the midiOutIndex when mousePressed was called */
    private int pressedOutputIndex;
    /**
     * True from a primary-button press on an icon until its release. While it is true, the drag's
     * end icons are highlighted instead of the selected route's.
     */
    private boolean dragging = false;
    /**
     * Corner of the icon where the drag began, taken from inputPoints or outputPoints.
     */
    private Point dragOrigin;
    /**
     * Latest mouse position during a drag; the rubber-band line ends here.
     */
    private Point dragPoint = new Point();
    private boolean dragFromOutput = false; // true when the drag started at an input alias

    private static final Cursor handCursor = new Cursor(Cursor.HAND_CURSOR);
    private static final Cursor defaultCursor = new Cursor(Cursor.DEFAULT_CURSOR);

    /**
     * Loads both icons, whose size fixes the cell size, and reads theme colours with fallbacks. It
     * then registers for mouse and focus events and binds Delete and Backspace, Up, Down and Space
     * to the four actions while focused.
     */
    public RouterPanel()
    {
        normalIcon = ImageLoader.loadImage("/icons/router_midi.png");
        glowIcon = ImageLoader.loadImage("/icons/router_midi_glow.png");
        cellSize = new Dimension(normalIcon.getWidth(null), normalIcon.getHeight(null));
        inputPoints = new ArrayList();
        outputPoints = new ArrayList();
        routes = new ArrayList();
        setOpaque(true);
        setFocusable(true);
        setRequestFocusEnabled(true);
        ThemeUtil.registerBackground("RouterPanel.background", this);
        // When the theme defines no focus colour, the ordinary background is used, so focus gives
        // no visual change.
        focusBackground = UIManager.getColor("RouterPanel.backgroundFocused");
        if (focusBackground == null) {
            focusBackground = getBackground();
        }
        selectedLineColor = UIManager.getColor("RouterPanel.lineColorSelected");
        if (selectedLineColor == null) {
            selectedLineColor = AppMetalTheme.routeSelectedColor;
        }
        // Marks the layout stale so that the first validate or getPreferredSize call computes it.
        invalidate();

        addMouseListener(this);
        addMouseMotionListener(this);
        addFocusListener(this);
        // WHEN_FOCUSED bindings fire only while this panel owns the focus, which mousePressed
        // requests.
        InputMap inputMap = getInputMap(JComponent.WHEN_FOCUSED);
        ActionMap actionMap = getActionMap();
        DeleteAction deleteAction = new DeleteAction(this, "Delete");
        PreviousAction previousAction = new PreviousAction(this, "Previous");
        NextAction nextAction = new NextAction(this, "Next");
        EnableDisableAction enableDisableAction = new EnableDisableAction(this, "Enable/Disable");
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), "Delete");
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE, 0), "Delete");
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0), "Previous");
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0), "Next");
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, 0), "Enable/Disable");
        actionMap.put("Delete", deleteAction);
        actionMap.put("Previous", previousAction);
        actionMap.put("Next", nextAction);
        actionMap.put("Enable/Disable", enableDisableAction);
    }

    /**
     * Besides the normal invalidation, this drops the cached preferred size so the next validate
     * recomputes it.
     */
    public final void invalidate()
    {
        layoutValid = false;
        super.invalidate();
    }

    public final void validate()
    {
        if (!layoutValid) {
            computeLayout();
        }
        super.validate();
    }

    /**
     * The width is fixed: two columns of 100 pixels of label space, plus an icon and a 10-pixel
     * margin each. Each column's height begins and ends with 5 pixels. Each alias adds its label
     * height plus 5, padded up to the icon height when the label is shorter. For example, with a
     * 32-pixel icon and one 15-pixel line, an alias adds 17 + 15 + 5 = 37. The taller column sets
     * the height.
     */
    private void computeLayout()
    {
        if (fontMetrics == null) {
            Graphics g = getGraphics();
            // Before the component is displayable there is no Graphics, so it returns with
            // layoutValid still false and the next call tries again.
            if (g == null) {
                return;
            }
            fontMetrics = g.getFontMetrics(getFont());
        }
        preferredWidth = 2 * (100 + cellSize.width + 10);
        int leftHeight = 5;
        if (inputAliases != null) {
            for (int i = 0, n = inputAliases.size(); i < n; i++) {
                MIDI.Alias alias = (MIDI.Alias) inputAliases.get(i);
                ArrayList lines = wrapLabel(alias.getAliasName());
                int labelHeight = lines.size() * fontMetrics.getHeight();
                if (labelHeight <= cellSize.height) {
                    leftHeight += cellSize.height - labelHeight;
                }
                leftHeight += labelHeight + 5;
            }
        }
        leftHeight += 5;
        int rightHeight = 5;
        if (outputAliases != null) {
            for (int i = 0, n = outputAliases.size(); i < n; i++) {
                MIDI.Alias alias = (MIDI.Alias) outputAliases.get(i);
                ArrayList lines = wrapLabel(alias.getAliasName());
                int labelHeight = lines.size() * fontMetrics.getHeight();
                if (labelHeight <= cellSize.height) {
                    rightHeight += cellSize.height - labelHeight;
                }
                rightHeight += labelHeight + 5;
            }
        }
        rightHeight += 5;
        if (leftHeight > rightHeight) {
            preferredHeight = leftHeight;
        } else {
            preferredHeight = rightHeight;
        }
        layoutValid = true;
    }

    /**
     * Recomputes on demand. If the layout still cannot be computed, it returns the last stored
     * size, which is zero at first.
     */
    public final Dimension getPreferredSize()
    {
        if (!layoutValid) {
            computeLayout();
        }
        return new Dimension(preferredWidth, preferredHeight);
    }

    /**
     * Minimum equals preferred, so layouts that honour minimum sizes keep the whole content
     * visible.
     */
    public final Dimension getMinimumSize()
    {
        return getPreferredSize();
    }

    /**
     * Replaces both alias lists and then the routes; setRoutes does the relayout and repaint. Like
     * setRoutes, it locks on the panel.
     */
    public final synchronized void setAliasesAndRoutes(List inputAliases, List outputAliases, List routes)
    {
        Constants.logDebug(getClass(), "setAliasesAndPaint");
        this.inputAliases = inputAliases;
        this.outputAliases = outputAliases;
        setRoutes(routes);
    }

    /**
     * Clears the selection through selectRoute, so listeners hear of it, when the new list lacks
     * the selected route. It then invalidates before the ancestor validation so the new preferred
     * size is recomputed, and repaints.
     */
    public final synchronized void setRoutes(List routes)
    {
        Constants.logDebug(getClass(), "setRoutesAndPaint");
        this.routes = routes;
        // A null list skips the membership check, so the current selection is kept.
        if (this.routes != null) {
            if (!this.routes.contains(selectedRoute)) {
                selectRoute(null);
            }
        }
        invalidate();
        ComponentUtils.validateAncestors(this, 5);
        repaint();
    }

    /**
     * Fills the background, then lays out and draws each alias column while recording icon
     * positions, then the route lines, and finally the rubber-band line of a drag in progress.
     * Antialiasing hints are turned on for the drawing and restored at the end, leaving the
     * Graphics as it was received.
     */
    public final void paint(Graphics g)
    {
        Graphics2D g2 = (Graphics2D) g;

        // Use a different background while the panel has the keyboard focus
        if (isFocusOwner()) {
            g2.setColor(focusBackground);
        } else {
            g2.setColor(getBackground());
        }
        g2.fillRect(0, 0, getWidth(), getHeight());

        Font font = getFont().deriveFont(Font.PLAIN);
        Font italicFont = font.deriveFont(Font.ITALIC);
        // The first paint can come before computeLayout had a Graphics, so the metrics are
        // measured here as well.
        if (fontMetrics == null) {
            fontMetrics = g2.getFontMetrics(font);
        }
        Object oldAntialiasingHint = g2.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        Object oldTextAntialiasingHint = g2.getRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING);
        g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

        // Positions are rebuilt from scratch each time so they match the current alias lists and
        // panel width.
        inputPoints.clear();
        outputPoints.clear();
        g2.setColor(getForeground());
        if (inputAliases != null) {
            int y = 5;
            for (int i = 0, n = inputAliases.size(); i < n; i++) {
                MIDI.Alias alias = (MIDI.Alias) inputAliases.get(i);
                ArrayList lines = wrapLabel(alias.getAliasName());
                int labelHeight = lines.size() * fontMetrics.getHeight();
                int lineHeight = fontMetrics.getHeight();
                g2.setFont(alias.isDeviceAlias() ? font : italicFont);
                int labelY;
                // A label taller than the icon starts at y, and the icon is centred on the label
                // block. For three 15-pixel lines, a 32-pixel icon and y = 5, labelY = 5 + 22 - 16
                // = 11.
                if (labelHeight > cellSize.height) {
                    for (int j = 0; j < lines.size(); j++) {
                        g2.drawString((String) lines.get(j), 5, y + (lineHeight * (j + 1)));
                    }
                    labelY = y + (labelHeight / 2) - (cellSize.height / 2);
                } else {
                    // A shorter label is centred within the icon height, and y advances by that
                    // padding again so the row ends below the icon. With y = 5, a 32-pixel icon
                    // and a 15-pixel label: labelY = 13, iconY = 4, y becomes 21, then 41 after
                    // the label and gap.
                    labelY = y + (cellSize.height - labelHeight) / 2;
                    int iconY = labelY + (labelHeight / 2) - (cellSize.height / 2);
                    for (int j = 0; j < lines.size(); j++) {
                        g2.drawString((String) lines.get(j), 5, labelY + (lineHeight * (j + 1)));
                    }
                    y = labelY + (cellSize.height - labelHeight) / 2;
                    labelY = iconY;
                }
                y += labelHeight + 5;
                // Icons are drawn 5 pixels below the computed row position.
                labelY += 5;
                // Input icons sit at x = 100, right of the labels drawn from x = 5.
                inputX = 100;
                inputPoints.add(new Point(inputX, labelY));
                boolean highlighted = false;
                // During a drag, the icon at each tracked index is highlighted. Otherwise the
                // selected route's input alias is highlighted.
                if (dragging) {
                    if (pressedInputIndex == i) {
                        highlighted = true;
                    }
                } else if (selectedRoute != null) {
                    if (alias.equals(selectedRoute.getInput())) {
                        highlighted = true;
                    }
                }
                g2.drawImage(highlighted ? glowIcon : normalIcon, inputX, labelY, null);
            }
        }

        if (outputAliases != null) {
            int x, y = 5;
            // Output labels start 95 pixels from the right edge, and their icons sit one icon
            // width plus 5 pixels further left.
            x = getSize().width - 5 - 90;
            for (int i = 0, n = outputAliases.size(); i < n; i++) {
                MIDI.Alias alias = (MIDI.Alias) outputAliases.get(i);
                ArrayList lines = wrapLabel(alias.getAliasName());
                int labelHeight = lines.size() * fontMetrics.getHeight();
                int lineHeight = fontMetrics.getHeight();
                g2.setFont(alias.isDeviceAlias() ? font : italicFont);
                int labelY;
                if (labelHeight > cellSize.height) {
                    for (int j = 0; j < lines.size(); j++) {
                        g2.drawString((String)lines.get(j), x, y + (lineHeight * (j + 1)));
                    }
                    labelY = y + (labelHeight / 2) - (cellSize.height / 2);
                } else {
                    labelY = y + (cellSize.height - labelHeight) / 2;
                    int iconY = labelY + (labelHeight / 2) - (cellSize.height / 2);
                    for (int j = 0; j < lines.size(); j++) {
                        g2.drawString((String)lines.get(j), x, labelY + (lineHeight * (j + 1)));
                    }
                    y = labelY + (cellSize.height - labelHeight) / 2;
                    labelY = iconY;
                }
                y += labelHeight + 5;
                labelY += 5;
                outputX = x - cellSize.width - 5;
                outputPoints.add(new Point(outputX, labelY));
                boolean highlighted = false;
                if (dragging) {
                    if (pressedOutputIndex == i) {
                        highlighted = true;
                    }
                } else if (selectedRoute != null) {
                    if (alias.equals(selectedRoute.getOutput())) {
                        highlighted = true;
                    }
                }
                g2.drawImage(highlighted ? glowIcon : normalIcon, outputX, labelY, null);
            }
        }
        
        RouteLine file = null;

        // One RouteLine is reused for every route; routes whose aliases are not listed get null
        // and are skipped.
        for (Iterator i = routes.iterator(); i.hasNext();) {
            MIDI.Route route = (MIDI.Route) i.next();
            file = computeRouteLine(file, route.getInput(), route.getOutput());
            if (file != null) {
                boolean disabled = route.isDisabled();
                // Selection styling is suppressed while dragging so that only the new line stands
                // out.
                boolean selected = route.equals(selectedRoute) && !dragging;
                // Disabled routes get dashed strokes and no highlight. Enabled routes are drawn
                // thick when selected, otherwise medium, with a thin highlight on top.
                if (disabled) {
                    g2.setStroke(selected ? dashedSelectedStroke : dashedStroke);
                } else {
                    g2.setStroke(selected ? thickStroke : mediumStroke);
                }
                if (selected) {
                    g2.setColor(selectedLineColor);
                } else {
                    g2.setColor(AppMetalTheme.routeColor);
                }
                g2.drawLine(file.x1, file.y1, file.x2, file.y2);
                if (!disabled) {
                    g2.setColor(AppMetalTheme.routeHighlightColor);
                    g2.setStroke(thinStroke);
                    // The offset follows the stroke width: (add/2)+1 puts the highlight 2 pixels
                    // above the centre of the 7-pixel line (7/2 = 3) and 1 pixel above it for the
                    // 4-pixel line.
                    int add = selected ? 7 : 4;
                    g2.drawLine(file.x1, file.y1-(add/2)+1, file.x2, file.y2-(add/2)+1);
                }
            }
        }

        if (dragOrigin != null && dragging) {
            // A route is being dragged
            int dragX1 = dragOrigin.x;
            // A drag begun on an input icon (dragFromOutput true) leaves from the icon's right
            // edge; one begun on an output icon leaves from its left edge. Both start at
            // mid-height.
            if (dragFromOutput) {
                dragX1 += cellSize.getWidth();
            }
            int dragY1 = (int)(dragOrigin.y + (cellSize.getHeight()/2));
            int dragX2 = dragPoint.x;
            int dragY2 = dragPoint.y;
            g2.setStroke(thickStroke);
            g2.setColor(selectedLineColor);
            g2.drawLine(dragX1, dragY1, dragX2, dragY2);
            g2.setColor(AppMetalTheme.routeHighlightColor);
            g2.setStroke(thinStroke);
            g2.drawLine(dragX1, dragY1-3+1, dragX2, dragY2-3+1);
        }

        // Restore original graphics preferences
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, oldAntialiasingHint);
        g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, oldTextAntialiasingHint);
    }

    /** End points of one drawn route line. */
    private static final class RouteLine
    {
        int x1, y1, x2, y2;
    }

    /**
     * Returns null when either alias is missing from its list. Otherwise it fills, or creates, the
     * given line from the icon positions of the last paint, joining the facing edges at
     * mid-height: normally the input's right edge to the output's left edge, reversed if the
     * output column lies left of the input. Callers reuse one instance to avoid allocating per
     * route.
     */
    private RouteLine computeRouteLine(RouteLine reusableLine, MIDI.Alias input, MIDI.Alias output)
    {
        int midiInIndex = inputAliases.indexOf(input);
        int midiOutIndex = outputAliases.indexOf(output);
        if (midiInIndex < 0 || midiOutIndex < 0) {
            return null;
        }
        if (reusableLine == null) {
            reusableLine = new RouteLine();
        }
        Point midiIn = (Point)inputPoints.get(midiInIndex);
        Point midiOut = (Point)outputPoints.get(midiOutIndex);
        int x1, y1, x2, y2;
        if (midiOut.x < midiIn.x) {
            x1 = midiIn.x;
            y1 = (int)(midiIn.y + (cellSize.getHeight()/2));
            x2 = (int)(midiOut.x + cellSize.getWidth());
            y2 = (int)(midiOut.y + (cellSize.getHeight()/2));
        } else {
            x1 = (int)(midiIn.x + cellSize.getWidth());
            y1 = (int)(midiIn.y + (cellSize.getHeight()/2));
            x2 = midiOut.x;
            y2 = (int)(midiOut.y + (cellSize.getHeight()/2));
        }
        reusableLine.x1 = x1;
        reusableLine.y1 = y1;
        reusableLine.x2 = x2;
        reusableLine.y2 = y2;
        return reusableLine;
    }

    /** Wraps the alias name into at most 3 lines of up to 90 pixels. */
    private ArrayList wrapLabel(String aliasName)
    {
        // A long name is cut repeatedly. The longest prefix no wider than 90 pixels is found by
        // shortening from the end. It is then cut back to just after its last space, unless it
        // ends in a space or has none. A word is split only when no space falls within that
        // prefix. The loop ends once the remainder fits.
        int textWidth = fontMetrics.stringWidth(aliasName);
        ArrayList lines = new ArrayList();
        if (textWidth > 90) {
            boolean done = false;
            while (!done) {
                for (int i = aliasName.length()-1; i >= 0; i--) {
                    String line = aliasName.substring(0, i);
                    if (fontMetrics.stringWidth(line) > 90) {
                        continue;
                    }
                    int lastSpace = line.lastIndexOf(" ");
                    if (line.endsWith(" ") || lastSpace == -1) {
                        // keep the line as it is
                    } else {
                        // exclude last word, break at space
                        if (line.length() > lastSpace + 1) {
                            lastSpace++;
                        }
                        line = line.substring(0, lastSpace);
                    }
                    aliasName = aliasName.substring(line.length(), aliasName.length());
                    lines.add(line.trim());
                    break;
                }
                if (fontMetrics.stringWidth(aliasName) <= 90) {
                    lines.add(aliasName);
                    done = true;
                }
            }
        } else {
            lines.add(aliasName);
        }
        int linesCount;
        // Lines beyond the third are dropped, so the end of a very long name is not shown.
        if ((linesCount = lines.size()) > 3) {
            for (int i = linesCount - 1; i > 2; i--) {
                lines.remove(i);
            }
            linesCount = lines.size();
        }
        int breakIndex;
        // When the last line has 1 or 2 characters and the previous line's last space is past
        // index 3, that line's last word moves down to join it. For example, 'Port A input' and
        // 'B2' become 'Port A' and 'input B2'.
        if (linesCount > 1) {
            if (((String)lines.get(linesCount - 1)).length() <= 2) {
                if ((breakIndex = ((String)lines.get(linesCount - 2)).lastIndexOf(' ')) > 3) {
                    lines.set(linesCount - 1, ((String)lines.get(linesCount - 2)).substring(breakIndex + 1) + " " + (String)lines.get(linesCount - 1));
                    lines.set(linesCount - 2, ((String)lines.get(linesCount - 2)).substring(0, breakIndex));
                }
            }
        }
        return lines;
    }

    /**
     * Compares by identity, so selecting the same route again fires nothing; null clears the
     * selection. Listeners are told before the repaint is queued.
     */
    final void selectRoute(MIDI.Route route)
    {
        if (route != selectedRoute) {
            selectedRoute = route;
            for (Iterator i = routeListeners.iterator(); i.hasNext();) {
                RouteListener listener = (RouteListener) i.next();
                listener.onRouteSelected(selectedRoute);
            }
            repaint();
        }
    }

    /**
     * Sets the flag on the route object itself and notifies listeners even when the value was
     * already the same.
     */
    public final void setSelectedDisabled(boolean disabled)
    {
        if (selectedRoute != null) {
            selectedRoute.setDisabled(disabled);
            for (Iterator i = routeListeners.iterator(); i.hasNext();) {
                RouteListener listener = (RouteListener) i.next();
                listener.onRouteDisabledChanged(selectedRoute);
            }
        }
    }

    /**
     * Returns at once, so the routes list is unchanged when the caller continues; the dialog and
     * removal happen later in DeleteRouteTask.
     */
    public final void deleteSelectedRoute()
    {
        // Confirm and delete later on the event dispatch thread
        SwingUtilities.invokeLater(new DeleteRouteTask(this));
    }

    /**
     * Walks up the ancestors once to find the nearest JScrollPane and caches a helper for it.
     * Without one it returns null, and the search repeats on the next call.
     */
    private PanelUtil getScrollHelper()
    {
        if (scrollHelper == null) {
            Container parent = getParent();
            do {
                if (parent instanceof JScrollPane) {
                    scrollHelper = new PanelUtil((JScrollPane)parent, this, false, true);
                    break;
                }
                parent = parent.getParent();
            } while (parent != null);
        }
        return scrollHelper;
    }

    /** Since this component is often inserted in multiple layers of panels,
     * find the parent JPanel and change its cursor.
     */
    private void setPanelCursor(Cursor cursor)
    {
        Container panel = this;
        Container parent = getParent();
        do {
            if (parent instanceof JPanel) {
                panel = parent;
                break;
            }
            parent = parent.getParent();
        } while (parent != null);
        // With no JPanel ancestor, the cursor is set on this component itself.
        panel.setCursor(cursor);
    }

    /**
     * Checks routes from last to first, so the route drawn on top wins. A point hits when it lies
     * between the input icons' right edge and the output column, and within 7 pixels vertically of
     * the route's line. For a line from (132, 30) to (300, 90), the slope is 60/168, the line is
     * at y = 60 when x = 216, so y from 53 to 67 hits there.
     */
    private int findRouteAt( Point point )
    {
        for (int i = routes.size()-1; i>=0; i--) {
            MIDI.Route route = (MIDI.Route) routes.get(i);
            MIDI.Alias inAlias = route.getInput();
            MIDI.Alias outAlias = route.getOutput();
            boolean found = false;
            if ((point.x - cellSize.width) >= inputX && point.x <= outputX) {
                RouteLine line = computeRouteLine(null, inAlias, outAlias);
                if (line == null) {
                    continue;
                }
                // NOTE: I assume there are no vertical lines
                double lineSlope = ((double)line.y1 - line.y2) / (line.x1 - line.x2);
                double lineYAt0 = line.y1 - lineSlope * line.x1;
                double correctY = lineSlope * point.x + lineYAt0;
                double delta = point.y - correctY;
                if (delta < 0.0) {
                    delta = -delta;
                }
                if (delta <= 7.0) {
                    found = true;
                }
            }
            if (found) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Shows a hand cursor, on the enclosing JPanel, while the mouse is over a route line.
     */
    public final void mouseMoved( MouseEvent event )
    {
        Point point = event.getPoint();
        if (findRouteAt(point) >= 0) {
            setPanelCursor(handCursor);
        } else {
            setPanelCursor(defaultCursor);
        }
    }

    /**
     * Only the primary button acts. A press on an input or output icon starts a drag anchored at
     * that icon. A press elsewhere selects the route line under it, and a press on empty space
     * leaves the selection unchanged. A started drag is passed straight to mouseDragged so the
     * drawing reflects the press point.
     */
    public final void mousePressed( MouseEvent event )
    {
        if (event.getButton() != MouseEvent.BUTTON1) {
            return;
        }
        requestFocusInWindow(); // for keyboard actions
        Point point = event.getPoint();
        Constants.logDebug(getClass(), "mousePressed x="+point.x+" y="+point.y);
        // Both indices are kept: the one at the anchor stays fixed, and mouseDragged updates the
        // other to follow the mouse.
        pressedInputIndex = findInputAt(point);
        pressedOutputIndex = findOutputAt(point);
        dragging = false;
        if (pressedInputIndex >= 0) {
            Constants.logDebug(getClass(), "mousePressed midiInIndex: "+pressedInputIndex);
            dragging = true;
            dragFromOutput = true;
            dragOrigin = (Point) inputPoints.get(pressedInputIndex);
        } else if (pressedOutputIndex >= 0) {
            Constants.logDebug(getClass(), "mousePressed midiOutIndex: "+pressedOutputIndex);
            dragging = true;
            dragFromOutput = false;
            dragOrigin = (Point) outputPoints.get(pressedOutputIndex);
        } else {
            int routeIndex;
            if ((routeIndex = findRouteAt(point)) >= 0) {
                selectRoute((MIDI.Route) routes.get(routeIndex));
            }
        }

        if (dragging) {
            mouseDragged(event);
        }
    }

    /**
     * Updates only the opposite end of the drag. From an input icon it looks up the output icon
     * under the mouse, and the reverse from an output icon. The anchor index stays fixed, and -1
     * means no icon is under the mouse.
     */
    public final void mouseDragged( MouseEvent event )
    {
        if (dragging && dragOrigin != null) {
            dragPoint = event.getPoint();
            if (dragFromOutput) {
                pressedOutputIndex = findOutputAt(dragPoint);
            } else {
                pressedInputIndex = findInputAt(dragPoint);
            }
            if (getScrollHelper() != null) {
                // Scroll vertically when dragging near the top or bottom of the viewport
                PanelUtil helper = getScrollHelper();
                JViewport viewport = helper.scrollPane.getViewport();
                if (viewport != null) {
                    Point viewPosition = viewport.getViewPosition();
                    int height = viewport.getExtentSize().height;
                    // Within the helper's tight top inset, the view moves up by its loose top
                    // inset, stopping at 0. Near the bottom it moves down by the loose bottom
                    // inset, stopping at the component height less the visible height.
                    if (helper.enabled && dragPoint.y - viewPosition.y < helper.tightInsets.top) {
                        viewport.setViewPosition(new Point(viewPosition.x, Math.max(viewPosition.y - helper.looseInsets.top, 0)));
                    } else if (helper.enabled && viewPosition.y + height - dragPoint.y < helper.tightInsets.bottom) {
                        viewport.setViewPosition(new Point(viewPosition.x,
                                Math.min(viewPosition.y + helper.looseInsets.bottom, helper.component.getHeight() - height)));
                    }
                }
            }
            repaint();
        }
    }

    /**
     * Finishes a drag by applying the final position. If both ends lie on icons and no route
     * already joins the same two alias objects, it creates one with MIDI.createRoute, appends it,
     * tells listeners and selects it. dragging is cleared even when no route is made.
     */
    public final void mouseReleased( MouseEvent event )
    {
        if (event.getButton() != MouseEvent.BUTTON1) {
            return;
        }
        Point point = event.getPoint();
        Constants.logDebug(getClass(), "mouseReleased x="+point.x+" y="+point.y);
        if (dragging) {
            mouseDragged(event);
            int midiInIndex = pressedInputIndex;
            int midiOutIndex = pressedOutputIndex;
            if (midiInIndex >= 0 && midiOutIndex >= 0) {
                MIDI.Alias input = (MIDI.Alias) inputAliases.get(midiInIndex);
                MIDI.Alias output = (MIDI.Alias) outputAliases.get(midiOutIndex);
                boolean exists = false;
                for (Iterator i=routes.iterator(); i.hasNext();) {
                    MIDI.Route route = (MIDI.Route) i.next();
                    // Aliases are compared by reference here, while paint matches aliases with
                    // equals.
                    if (route.getInput() == input && route.getOutput() == output) {
                        exists = true;
                        break;
                    }
                }
                if (!exists) {
                    MIDI.Route route = MIDI.createRoute(input, output);
                    routes.add(route);
                    for (Iterator i = routeListeners.iterator(); i.hasNext();) {
                        RouteListener listener = (RouteListener) i.next();
                        listener.onRouteCreated(route);
                    }
                    selectRoute(route);
                }
            }
            dragging = false;
        }
        repaint();
    }

    /**
     * Required by MouseListener; clicks, entering and exiting need no handling because press, drag
     * and release do the work.
     */
    public final void mouseClicked( MouseEvent event )
    {
    }

    public final void mouseEntered( MouseEvent event )
    {
    }

    public final void mouseExited( MouseEvent event )
    {
    }

    /**
     * Scans the icon rectangles from the last paint with edges inclusive, returning the first
     * match or -1.
     */
    private int findInputAt( Point point )
    {
        for (int i=0, n=inputPoints.size(); i<n; i++) {
            Point alias = (Point) inputPoints.get(i);
            if (point.x >= alias.x &&
                    point.x <= (alias.x + cellSize.getWidth()) &&
                    point.y >= alias.y &&
                    point.y <= (alias.y + cellSize.getHeight())
                    ) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Same scan as findInputAt, over the output icon rectangles.
     */
    private int findOutputAt( Point point )
    {
        for (int i=0, n=outputPoints.size(); i<n; i++) {
            Point alias = (Point) outputPoints.get(i);
            if (     point.x >= alias.x &&
                    point.x <= (alias.x + cellSize.getWidth()) &&
                    point.y >= alias.y &&
                    point.y <= (alias.y + cellSize.getHeight())
                    ) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Entries are kept in insertion order and are not checked for duplicates, so a listener added
     * twice is called twice.
     */
    public final void addRouteListener(RouteListener listener)
    {
        routeListeners.add(listener);
    }

    /**
     * Repaints so the background switches between the focus colour and the normal one.
     */
    public final void focusGained( FocusEvent e )
    {
        Constants.logDebug(getClass(), "focusGained()");
        repaint();
    }

    public final void focusLost( FocusEvent e )
    {
        Constants.logDebug(getClass(), "focusLost()");
        repaint();
    }
}
