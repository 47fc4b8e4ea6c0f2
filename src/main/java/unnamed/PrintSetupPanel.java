/*
 * Builds the print options form (printer, page setup, screen size, centering) and acts as the
 * placer that centers a print item on the page. The constructor looks up print services and builds
 * the controls. It then restores paper size, margins, orientation, printer, size choice and custom
 * dimensions from settings that store lengths in thousandths of an inch. Edits to the size combo
 * or the custom fields call refresh, which lays out the selected item against the current page
 * format and shows its size in inches and millimetres. The page button replaces that format
 * through the printer job's page dialog.
 */
package unnamed;

import com.selrimex.mt.swing.Constants;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.util.ArrayList;
import java.util.Locale;

import javax.print.DocFlavor;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class PrintSetupPanel extends JPanel implements PagePlacer, ActionListener,
        DocumentListener {
    JComboBox printerCombo;
    PrinterJob printerJob;
    /**
     * Page format used for every layout and handed to printing. It is replaced only when the page
     * dialog returns a non-null format.
     */
    PageFormat pageFormat;
    private CollapsibleLabel pageSetupLabel;
    private JButton pageButton;
    JCheckBox centerCheck;
    JComboBox screenSizeCombo;
    private JTextField fixedWidthField;
    private JTextField fixedHeightField;
    private JTextField customWidthField;
    private JTextField customHeightField;
    private JLabel sizeLabel;
    /**
     * Supplies the list of sizes, the custom and default size items compared by reference, and the
     * component that layout is run against.
     */
    private PrintSetup owner;

    public PrintSetupPanel(PrintSetup owner) {
        this.owner = owner;
        // lookupServices throws IllegalArgumentException when there is neither a Pageable-capable
        // service nor a default one, so construction fails in that case.
        PrintService[] services = lookupServices();
        printerJob = PrinterJob.getPrinterJob();

        // A job with no service gets the first looked-up one. A PrinterException here is only
        // printed, and only in debug mode.
        if (printerJob.getPrintService() == null) {
            try {
                printerJob.setPrintService(services[0]);
            }
            catch (PrinterException e) {
                if (Constants.debugEnabled)
                    e.printStackTrace();
            }
        }

        // The default page supplies the format object, and its paper is replaced below.
        pageFormat = printerJob.defaultPage();

        buildControls(services);

        // Set up user selected paper
        final Paper printerPaper = new Paper();
        // The stored size is applied only when both values are positive; otherwise the new Paper
        // keeps its own default size. For example, 8500 x 11000 gives 612 x 792 points.
        int prefPageWidth = SettingsManager.getInstance().getIntSetting(
                PreferenceKeys.keyPrintOptionsPaperWidth);
        int prefPageHeight = SettingsManager.getInstance().getIntSetting(
                PreferenceKeys.keyPrintOptionsPaperHeight);

        if (prefPageWidth > 0 && prefPageHeight > 0) {
            printerPaper.setSize(
                    milsToPoints(prefPageWidth),
                    milsToPoints(prefPageHeight));
        }

        // Set imageable area
        printerPaper.setImageableArea(
                prefPoints(PreferenceKeys.keyPrintOptionsMarginLeft),
                prefPoints(PreferenceKeys.keyPrintOptionsMarginTop),
                printerPaper.getWidth() - prefPoints(PreferenceKeys.keyPrintOptionsMarginLeft)
                        - prefPoints(PreferenceKeys.keyPrintOptionsMarginRight),
                printerPaper.getHeight() - prefPoints(PreferenceKeys.keyPrintOptionsMarginTop)
                        - prefPoints(PreferenceKeys.keyPrintOptionsMarginBottom));

        // The imageable area set above is the paper size minus the stored margins. Letter paper
        // with 1000 on the left and on the right leaves 612 - 72 - 72 = 468 points of width.
        pageFormat.setPaper(printerPaper);
        // The stored value is used directly as the PageFormat orientation constant.
        pageFormat.setOrientation(SettingsManager.getInstance().getIntSetting(
                PreferenceKeys.keyPrintOptionsPageOrientation));

        centerCheck.setSelected(SettingsManager.getInstance().getBoolSetting(
                PreferenceKeys.keyPrintOptionsCenterOnPage));

        // The printer is chosen in this order: the stored name, then the job's current service by
        // its toString, then the first entry.
        if (!selectItem(
                printerCombo,
                SettingsManager.getInstance()
                        .getStringSetting(PreferenceKeys.keyPrintOptionsPrinterName))) {
            if (printerJob != null && printerJob.getPrintService() != null) {
                selectItem(printerCombo, printerJob.getPrintService().toString());
            } else if (printerCombo.getItemCount() > 0) {
                printerCombo.setSelectedIndex(0);
            }
        }

        // The size combo must have a selection before the custom fields are filled in. Setting
        // their text fires the document listener, and refresh reads the selected item without a
        // null check.
        if (!selectItem(
                screenSizeCombo,
                SettingsManager.getInstance()
                        .getStringSetting(PreferenceKeys.keyPrintOptionsPrintSize))) {
            screenSizeCombo.setSelectedIndex(0);
        }

        // Locale.ROOT keeps '.' as the decimal separator that Double.parseDouble expects in
        // getCustomWidth. A stored 6500 becomes "6.50".
        customWidthField.setText(String.format(Locale.ROOT, "%.2f",
                prefInches(PreferenceKeys.keyPrintOptionsCustomWidth)));
        customHeightField.setText(String.format(Locale.ROOT, "%.2f",
                prefInches(PreferenceKeys.keyPrintOptionsCustomHeight)));

        // These calls run after both combos are selected, because each one reads the current
        // selection or page format.
        updatePaperLabel();
        refresh();
        updateCenterCheck();
    }

    /**
     * Returns the services able to print a Pageable, or only the default service when that list is
     * empty or the lookup threw. Lookup exceptions are swallowed and printed only in debug mode.
     */
    private PrintService[] lookupServices() {
        PrintService[] allServices = null;
        PrintService defaultService = null;

        try {
            defaultService = PrintServiceLookup.lookupDefaultPrintService();
            allServices = PrintServiceLookup.lookupPrintServices(DocFlavor.SERVICE_FORMATTED.PAGEABLE, null);
        }
        catch (Exception e) {
            if (Constants.debugEnabled)
                e.printStackTrace();
        }

        if (allServices == null || allServices.length == 0) {
            if (defaultService != null) {
                allServices = new PrintService[] { defaultService };
            }
            else {
                throw new IllegalArgumentException("No printers available.");
            }
        }

        return allServices;
    }

    /**
     * Fills the panel as a single column from top to bottom. It needs owner already set, because
     * owner fills the size list, and every field that later methods read is created here.
     */
    public void buildControls(PrintService[] services) {
        setOpaque(true);

        setLayout(new ColumnLayout2(0, true, true));

        add(new CollapsibleLabel("<b>Printer:</b>"));
        // The combo holds PrintService objects, so selectItem matches printers by their toString.
        printerCombo = new JComboBox(services);
        // Widths are capped slightly above the preferred width, and heights are fixed at 21.
        printerCombo.setMaximumSize(new Dimension(
                printerCombo.getPreferredSize().width + 10, 21));
        add(printerCombo);
        add(Box.createVerticalStrut(10));

        add(new CollapsibleLabel("<b>Page Setup:</b>"));
        JPanel pageRow = PanelUtil.createSpacedPanel(3, true, true);
        pageRow.setBackground(getBackground());
        pageSetupLabel = new CollapsibleLabel();
        pageRow.add(pageSetupLabel, "variable");
        pageButton = new JButton("Page...");
        pageButton.addActionListener(this);
        pageRow.add(pageButton);
        add(pageRow);
        add(Box.createVerticalStrut(5));

        add(new CollapsibleLabel("<b>Screen Size:</b>"));

        ArrayList<PrintItem> sizeItems = new ArrayList<PrintItem>(20);
        owner.addPaperSizes(sizeItems);

        screenSizeCombo = new JComboBox(sizeItems.toArray(new PrintItem[sizeItems.size()]));
        screenSizeCombo.setMaximumSize(new Dimension(
                screenSizeCombo.getPreferredSize().width + 10, 21));
        screenSizeCombo.addActionListener(this);
        add(screenSizeCombo);

        JPanel screenRow = PanelUtil.createSpacedPanel(3, true, true);
        screenRow.setBackground(getBackground());
        screenRow.add(new JLabel("Size (inches):"));
        // The disabled fixed fields show the computed size, and the editable custom fields take
        // user input. Both pairs share one row, and refresh shows only one pair at a time.
        fixedWidthField = new JTextField(5);
        fixedWidthField.setEnabled(false);
        // All four fields take the preferred width of the first one so the row does not shift when
        // refresh swaps the pairs.
        int widthFieldWidth = fixedWidthField.getPreferredSize().width;
        ComponentUtils.setFixedSize(fixedWidthField, widthFieldWidth, 21);
        screenRow.add(fixedWidthField);
        customWidthField = new JTextField(5);
        ComponentUtils.setFixedSize(customWidthField, widthFieldWidth, 21);
        customWidthField.getDocument().addDocumentListener(this);
        screenRow.add(customWidthField);
        screenRow.add(new JLabel(" x "));
        fixedHeightField = new JTextField(5);
        fixedHeightField.setEnabled(false);
        ComponentUtils.setFixedSize(fixedHeightField, widthFieldWidth, 21);
        screenRow.add(fixedHeightField);
        customHeightField = new JTextField(5);
        ComponentUtils.setFixedSize(customHeightField, widthFieldWidth, 21);
        customHeightField.getDocument().addDocumentListener(this);
        screenRow.add(customHeightField);
        sizeLabel = new JLabel();
        screenRow.add(sizeLabel);
        add(screenRow);

        centerCheck = new JCheckBox("Center on Page");
        centerCheck.setBackground(getBackground());
        add(centerCheck);
    }

    /**
     * Compares sizes in truncated tenths of an inch and accepts either orientation. A4 at 595 x
     * 842 points gives 82 x 116, and so does 8.27 x 11.69, so they match.
     */
    private final boolean matchesPaper(Paper paper, double width, double height) {
        // assume dims in inches
        int pw = (int) (width * 10);
        int ph = (int) (height * 10);
        int cw = (int) (paper.getWidth() / 72.0 * 10);
        int ch = (int) (paper.getHeight() / 72.0 * 10);
        return (pw == cw && ph == ch) || (pw == ch && ph == cw);
    }

    private void updatePaperLabel() {
        Paper paper = pageFormat.getPaper();
        double realwidth, realheight;

        // Both landscape orientations swap the paper's width and height, so the label shows the
        // page as it is oriented.
        switch (pageFormat.getOrientation()) {
        case PageFormat.LANDSCAPE:
            realwidth = paper.getHeight();
            realheight = paper.getWidth();
            break;
        case PageFormat.REVERSE_LANDSCAPE:
            realwidth = paper.getHeight();
            realheight = paper.getWidth();
            break;
        default:
            realwidth = paper.getWidth();
            realheight = paper.getHeight();
            break;
        }

        // Millimetres are rounded by adding 0.5 before truncating. Letter gives 8.5 in -> 215.9 mm
        // -> 216 and 11 in -> 279.4 mm -> 279.
        String s = String.format("%.2f\"x%.2f\" / %dmm x %dmm",
                realwidth / 72.0,
                realheight / 72.0,
                (int) ((realwidth / 72.0) * 25.4 + 0.5),
                (int) ((realheight / 72.0) * 25.4 + 0.5));
        // Names are matched against the unrotated paper, and matchesPaper already ignores
        // orientation.
        String name = "";

        if (matchesPaper(paper, 8.5, 11)) {
            name = "letter";
        }
        else if (matchesPaper(paper, 8.5, 14)) {
            name = "legal";
        }
        else if (matchesPaper(paper, 8.27, 11.69)) {
            name = "A4";
        }
        else if (matchesPaper(paper, 5.83, 8.27)) {
            name = "A5";
        }
        else if (matchesPaper(paper, 4.13, 5.83)) {
            name = "A6";
        }
        else if (matchesPaper(paper, 11.69, 16.54)) {
            name = "A3";
        }

        // A recognised name wraps the dimensions, as in letter (8.50"x11.00" / 216mm x 279mm).
        // Otherwise name is still the same "" literal and only the dimensions are shown.
        if (name != "")
            s = name + " (" + s + ")";

        pageSetupLabel.setText(s);
    }

    /**
     * Shows the custom fields only while the owner's custom item is selected, then reruns that
     * item's layout with this panel as placer.
     */
    public final void refresh() {
        PrintItem screen = getSelectedScreen();
        boolean custom = screen == owner.customPaperSize;

        fixedWidthField.setVisible(!custom);
        fixedHeightField.setVisible(!custom);
        customWidthField.setVisible(custom);
        customHeightField.setVisible(custom);

        // Any exception from layout is dropped, and the item's current width, height and scale are
        // displayed as they are.
        try {
            screen.layout(owner.screenPrinter, pageFormat, this);
        }
        catch (Exception e) {
            // ignore
        }

        double wi = screen.getScaledWidth();
        double hi = screen.getScaledHeight();

        if (!custom) {
            fixedWidthField.setText(String.format("%.2f", wi));
            fixedHeightField.setText(String.format("%.2f", hi));
        }

        // A 6.5-inch scaled width gives 165.1 + 0.5, which truncates to 165 mm.
        sizeLabel.setText(String.format("%dmm x %dmm",
                (int) (wi * 25.4 + 0.5),
                (int) (hi * 25.4 + 0.5)));
        revalidate();
    }

    public final PrintItem getSelectedScreen() {
        return (PrintItem) screenSizeCombo.getSelectedItem();
    }

    @Override
    public Dimension getPreferredSize() {
        // Adds 40 pixels of width to whatever the column layout asks for.
        Dimension sz = super.getPreferredSize();
        sz.width += 40;

        return sz;
    }

    /**
     * A non-numeric or empty field becomes an IllegalArgumentException whose message says printing
     * is aborted.
     */
    public final double getCustomWidth() {
        try {
            return Double.parseDouble(customWidthField.getText());
        }
        catch (NumberFormatException e) {
            throw new IllegalArgumentException(
                    "Error: wrong value for print width. Printing Aborted.");
        }
    }

    public final double getCustomHeight() {
        try {
            return Double.parseDouble(customHeightField.getText());
        }
        catch (NumberFormatException e) {
            throw new IllegalArgumentException(
                    "Error: wrong value for print height. Printing Aborted.");
        }
    }

    @Override
    public void actionPerformed(ActionEvent ev) {
        // After the dialog only the paper label is updated, and the selected item is not laid out
        // again here. A null result keeps the current format.
        if (ev.getSource() == pageButton) {
            PageFormat pf = printerJob.pageDialog(pageFormat);
            if (pf != null) {
                pageFormat = pf;
            }

            updatePaperLabel();
        }
        else if (ev.getSource() == screenSizeCombo) {
            refresh();
        }

        // This runs for every source, so the center check state follows the size selection.
        validate();
        updateCenterCheck();
    }

    /**
     * Centering is turned off only when the selected item is the owner's default size item,
     * compared by reference.
     */
    public void updateCenterCheck() {
        centerCheck.setEnabled(getSelectedScreen() != owner.defaultPaperSize);
    }

    private final double prefPoints(PreferenceKeys ks) {
        return milsToPoints(SettingsManager.getInstance().getIntSetting(ks));
    }

    private final double prefInches(PreferenceKeys ks) {
        // Converts stored thousandths of an inch to inches, so 6500 gives 6.5.
        return ((double) SettingsManager.getInstance().getIntSetting(ks)) / 1000.0;
    }

    /**
     * 1000 of these units equal 72 points, so 500 gives 36.
     */
    private final double milsToPoints(int mils) {
        return ((double) mils) * 72.0 / 1000.0;
    }

    /**
     * Truncates, so 36.5 points give 506.94, which becomes 506.
     */
    final int pointsToMils(double points) {
        return (int) (points * 1000 / 72.0);
    }

    /**
     * Selects the first item whose toString equals name. It returns false, leaving the selection
     * unchanged, for a null or empty name or when nothing matches.
     */
    private boolean selectItem(JComboBox combo, String name) {
        if (name == null || name.length() == 0)
            return false;

        for (int i = 0, ii = combo.getItemCount(); i < ii; i++) {
            if (name.equals(combo.getItemAt(i).toString())) {
                combo.setSelectedIndex(i);
                return true;
            }
        }

        return false;
    }

    /**
     * When centering is on, sets offsets in inches so the item is centred on the oriented full
     * page, measured from the imageable origin. An 8.5-inch page, a 6.5-inch item and a 1-inch
     * imageable x give (8.5 - 6.5) / 2 - 1 = 0. When centering is off, the offsets stay as the
     * layout left them.
     */
    @Override
    public void place(PrintItem item, Component renderer, PageFormat page) {
        if (centerCheck.isSelected()) {
            double pageW = page.getWidth() / 72.0;
            double pageH = page.getHeight() / 72.0;

            item.offsetX = (pageW - item.getScaledWidth()) / 2.0 - page.getImageableX() / 72.0;
            item.offsetY = (pageH - item.getScaledHeight()) / 2.0 - page.getImageableY() / 72.0;
        }
    }

    /**
     * Every insert, removal or attribute change in either custom field triggers refresh.
     */
    @Override
    public void insertUpdate(DocumentEvent e) {
        refresh();
    }

    @Override
    public void removeUpdate(DocumentEvent e) {
        refresh();
    }

    @Override
    public void changedUpdate(DocumentEvent e) {
        refresh();
    }
}
