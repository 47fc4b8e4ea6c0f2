package unnamed;

import java.awt.Color;
import java.awt.Font;
import java.util.Enumeration;

import javax.swing.BorderFactory;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.FontUIResource;
import javax.swing.plaf.InsetsUIResource;
import javax.swing.plaf.metal.DefaultMetalTheme;

/**
 * Custom metal theme holding the application's colours, with switchable light and dark
 * schemes, and the UI defaults that install the custom look and feel classes, borders and icons.
 */
public final class AppMetalTheme extends DefaultMetalTheme
{
  /**
   * Creates a new {@link ColorUIResource} with the given RGB components.
   *
   * @param r red component (0-255)
   * @param g green component (0-255)
   * @param b blue component (0-255)
   * @return a new color resource instance
   */
  private static ColorUIResource createColor(int r, int g, int b)
  {

    return new ColorUIResource(r, g, b);
  }

  // ======== Dark / Light Toggle ========

  /** Whether a theme has been applied via {@link #applyLightTheme()} or {@link #applyDarkTheme()} */
  public static boolean applied = false;

  /** Whether the dark theme is active. */
  public static boolean darkMode = false;

  /**
   * Caps a value at 255.
   * @param max not used
   * @param val value to cap
   * @return capped value
   */
  private static int clampMax(int max, int val) { return Math.min(255, val); }

  /**
   * Clamps a value to the range [0, 255].
   * @param val value to clamp
   * @param min not used
   * @param max not used
   * @return clamped value
   */
  private static int clamp(int val, int min, int max) {
    // Values below 0 become 0 and above 255 become 255, so a shift of +100 on 200 gives 255 and
    // -100 on 50 gives 0.
    if (val < 0) return 0;
    if (val > 255) return 255;
    return val;
  }

  /** Scales each component of a color by the given percentage, capped at 255. */
  private static ColorUIResource scaleColor(Color base, int alphaPercent) {
    // Integer division truncates: 185 * 140 / 100 = 259, capped to 255; scaling by 50 halves each
    // channel, 200 becomes 100.
    int r = clampMax(255, base.getRed() * alphaPercent / 100);
    int g = clampMax(255, base.getGreen() * alphaPercent / 100);
    int b = clampMax(255, base.getBlue() * alphaPercent / 100);
    return new ColorUIResource(r, g, b);
  }

  /**
   * Returns a contrasting color for {@code c}: dark colors are lightened, light colors are darkened.
   * If the theme has already been applied (dark or light) this is an identity passthrough.
   *
   * @param c the input color
   * @return a contrasting color resource (always identity when theme is applied)
   */
  public static ColorUIResource ensureContrast(Color c) {
    // Once a scheme is applied the colour is returned unchanged, wrapped as a new resource.
    if (applied) return new ColorUIResource(c);
    // Average of the three channels, 0-255; e.g. (166 + 201 + 37) / 3 = 134 counts as light.
    int brightness = (c.getRed() + c.getGreen() + c.getBlue()) / 3;
    if (brightness < 128) {
      // Dark input -> lighten
      return offsetColor(c, 100);
    } else {
      // Light input -> darken
      return scaleColor(c, 50);
    }
  }

  /**
   * Returns a color shifted by the given brightness delta, clamped to valid range.
   *
   * @param c the input color
   * @param delta brightness delta
   * @return shifted color resource
   */
  public static ColorUIResource offsetColor(Color c, int delta) {
    return new ColorUIResource(
        clamp(c.getRed() + delta, 0, 255),
        clamp(c.getGreen() + delta, 0, 255),
        clamp(c.getBlue() + delta, 0, 255));
  }

  /** The base white color, used for light-backgrounds. Overridden in dark mode. */
  public static ColorUIResource white = createColor(255, 255, 255);

  /** The base black color, used for text. Overridden in dark mode. */
  public static ColorUIResource black = createColor(0, 0, 0);

  /** Fully transparent color (used to suppress tab highlights). */
  private static ColorUIResource transparent = new ColorUIResource(new Color(0, 0, 0, 0));

  /** Primary accent green. */
  public static ColorUIResource primary = createColor(166, 201, 37);
  private static ColorUIResource primaryBright = createColor(185, 219, 19);
  public static ColorUIResource primaryLight = createColor(215, 249, 49);
  private static ColorUIResource primaryLighter = createColor(235, 255, 69);
  public static ColorUIResource primaryDark = createColor(126, 161, 0);
  public static ColorUIResource primaryDarker = createColor(86, 121, 0);

  /** Neutral lightness — white in light mode, black in dark mode. */
  public static ColorUIResource lightest = createColor(255, 255, 255);
  private static ColorUIResource secondaryLightest = createColor(250, 250, 250);
  private static ColorUIResource lightGray = createColor(245, 245, 245);
  private static ColorUIResource paleGray = createColor(234, 234, 234);
  private static ColorUIResource gray = createColor(222, 222, 222);
  public static ColorUIResource mediumGray = createColor(200, 200, 200);
  private static ColorUIResource darkGray = createColor(140, 140, 140);

  public static ColorUIResource errorRed = createColor(255, 50, 50);
  public static ColorUIResource errorPink = createColor(255, 180, 170);
  /**
   * Computed once at class load from the initial primaryBright (185, 219, 19): 259, 306 and 26
   * become 255, 255, 26. The light scheme leaves it unchanged; the dark scheme replaces it.
   */
  public static ColorUIResource selectionTint = scaleColor(primaryBright, 140);

  /**
   * These roles copy the references held at class load; reassigning the source fields later does
   * not update them, which is why each apply method sets them again.
   */
  private static ColorUIResource
      primary1 = mediumGray,
      primary2 = lightGray,
      primary3 = lightest,

      secondary1 = darkGray,
      secondary2 = gray,
      secondary3 = secondaryLightest,

      borderColor = black;

  public static ColorUIResource
      dimGray = darkGray;

  private static ColorUIResource
      pressedColor = primary,
      selectColor = primaryLight;

  public static ColorUIResource
      hoverColor = primaryBright,
      treeSelection = primaryBright,
      sliderThumb = primary,
      thumbSelected = primary,

      menuText = black,
      disabledText = darkGray;

  private static ColorUIResource
      selectedText = white,
      infoColor   = createColor(200, 255, 100),
      warnColor   = createColor(255, 255, 100),
      errorColor  = createColor(255, 50, 50);

  public static ColorUIResource
      windowBackground = primary2,
      menuBackground = primary3,

      routeColor = primaryDark,
      routeHighlightColor = primaryLight,
      routeSelectedColor = black;

  /**
   * Applies the light color scheme to all theme colors in-place.
   * Must be called before creating any UI components that reference theme colors.
   */
  public static void applyLightTheme()
  {
    // Set first so ensureContrast and addCustomEntriesToTable see the applied state for everything
    // built afterwards.
    applied = true;
    darkMode = false;

    // Neutral surfaces -> white, with gray and black for lines
    lightest = createColor(255, 255, 255);
    secondaryLightest = createColor(255, 255, 255);
    lightGray = createColor(255, 255, 255);
    paleGray = createColor(255, 255, 255);
    gray = createColor(255, 255, 255);
    mediumGray = createColor(130, 130, 130);
    darkGray = createColor(0, 0, 0);

    // All accent shades -> the lighter accent
    primaryBright = primary = primaryLighter;
    primaryLight = primaryLighter;
    primaryLighter = primaryLighter;
    primaryDark = primaryLighter;
    primaryDarker = primaryLighter;

    // Text and message colors
    disabledText = mediumGray;
    selectedText = black;
    infoColor = createColor(30, 30, 30);
    warnColor = createColor(30, 30, 0);
    errorColor = createColor(40, 0, 0);
    errorRed = createColor(255, 100, 100);
    errorPink = createColor(255, 180, 170);

    // Apply to all dynamic color roles
    primary1 = mediumGray;
    primary2 = lightGray;
    primary3 = lightest;

    secondary1 = darkGray;
    secondary2 = gray;
    secondary3 = secondaryLightest;

    borderColor = black;
    dimGray = darkGray;

    pressedColor = primary;
    selectColor = primaryLight;
    hoverColor = primaryBright;
    treeSelection = primaryBright;
    sliderThumb = primary;
    thumbSelected = primary;

    menuText = black;
    windowBackground = primary2;
    menuBackground = primary3;

    routeColor = primaryDark;
    routeHighlightColor = primaryLight;
    routeSelectedColor = black;
  }

  /**
   * Applies a dark color scheme to all theme colors in-place.
   * Must be called before creating any UI components that reference theme colors.
   */
  public static void applyDarkTheme()
  {
    // Dark mode swaps white and black, so every getWhite and getBlack lookup and every role copied
    // from them is inverted.
    applied = true;
    darkMode = true;

    // We swap the meaning: "white" = darkest surface, "black" = lightest text
    white = createColor(0, 0, 0);
    black = createColor(255, 255, 255);
    // These share the one black instance created above rather than separate objects.
    lightest = white;
    secondaryLightest = white;
    lightGray = white;
    paleGray = white;
    gray = white;
    mediumGray = createColor(180, 180, 180);
    darkGray = black;

    // All accent shades -> the darker accent
    primaryBright = primary = primaryDarker;
    primaryLight = primaryDarker;
    primaryLighter = primaryDarker;
    primaryDark = primaryDarker;
    primaryDarker = primaryDarker;

    // Text and message colors
    disabledText = mediumGray;
    selectedText = black;
    infoColor = createColor(230, 230, 230);
    warnColor = createColor(255, 255, 230);
    errorColor = createColor(255, 230, 230);
    errorRed = createColor(60, 0, 0);
    errorPink = createColor(100, 40, 40);
    selectionTint = createColor(20, 20, 20);

    // Apply to all dynamic color roles
    primary1 = mediumGray;
    primary2 = lightGray;
    primary3 = lightest;

    secondary1 = darkGray;
    secondary2 = gray;
    secondary3 = secondaryLightest;

    borderColor = black;
    dimGray = darkGray;

    pressedColor = primary;
    selectColor = primaryLight;
    hoverColor = primaryBright;
    treeSelection = primaryBright;
    sliderThumb = primary;
    thumbSelected = primary;

    menuText = black;
    windowBackground = primary2;
    menuBackground = primary3;

    routeColor = primaryDark;
    routeHighlightColor = primaryLight;
    routeSelectedColor = black;
  }

  /**
   * Sets every font in the UI defaults to an 11 pt plain font of the same family
   * and disables combo box actions on key navigation.
   */
  public AppMetalTheme()
  {
    // Walks a snapshot of the current defaults; fonts installed later by the look and feel are not
    // resized by this loop.
    Enumeration keys = UIManager.getDefaults().keys();
    while (keys.hasMoreElements())
    {
      Object key = keys.nextElement();
      Object value = UIManager.get(key);
      if (value instanceof Font)
      {
        Font font = (Font) value;
        // Keeps only the family name; any bold or italic style and any size are replaced with
        // plain 11 pt.
        UIManager.put(key, new FontUIResource(font.getName(), Font.PLAIN, 11));
      }
    }
    UIManager.put("ComboBox.noActionOnKeyNavigation", Boolean.TRUE);
  }

  @Override
  public final String getName()
  {
    return "Meadow";
  }

  @Override
  protected final ColorUIResource getPrimary1() { return primary1; }

  @Override
  protected final ColorUIResource getPrimary2() { return primary2; }

  @Override
  protected final ColorUIResource getPrimary3() { return primary3; }

  @Override
  protected final ColorUIResource getSecondary1() { return secondary1; }

  @Override
  protected final ColorUIResource getSecondary2() { return secondary2; }

  @Override
  protected final ColorUIResource getSecondary3() { return secondary3; }

  @Override
  public final ColorUIResource getFocusColor() { return darkGray; }

  @Override
  public final ColorUIResource getWindowBackground() { return windowBackground; }

  @Override
  public final ColorUIResource getMenuBackground() { return menuBackground; }

  @Override
  public final ColorUIResource getMenuForeground() { return menuText; }

  @Override
  public final ColorUIResource getMenuDisabledForeground() { return disabledText; }

  @Override
  public final ColorUIResource getMenuSelectedForeground() { return menuText; }

  @Override
  public final ColorUIResource getMenuSelectedBackground() { return primaryLight; }

  @Override
  public final ColorUIResource getControlDisabled() { return disabledText; }

  @Override
  public final ColorUIResource getInactiveSystemTextColor() { return disabledText; }

  @Override
  protected final ColorUIResource getWhite() { return white; }

  @Override
  protected final ColorUIResource getBlack() { return black; }

  @Override
  /*
   * Populates UIDefaults with the custom UI classes, themed colors, borders and
   * option pane icons for the UI component types (buttons, scrollbars, menus, etc.).
   */
  public final void addCustomEntriesToTable(UIDefaults lookAndFeelDefaults)
  {
    // Borders capture the current colour references, so the scheme must be applied before the look
    // and feel installs this table.
    Border
        cellBorder = BorderFactory.createEmptyBorder(2, 2, 2, 2),
        focusedCellHighlightBorder = BorderFactory.createMatteBorder(1, 1, 1, 1, borderColor),
        menuItemBorder = BorderFactory.createEmptyBorder(4, 4, 4, 4),
        tooltipBorder = focusedCellHighlightBorder,
        // With a theme applied: bottom line plus right separator; otherwise only the right separator
        tableHeaderBorder = applied ? BorderFactory.createCompoundBorder(
            BorderFactory.createMatteBorder(0, 0, 1, 0, black),
            BorderFactory.createMatteBorder(0, 0, 0, 1, primary2)) : BorderFactory.createMatteBorder(0, 0, 0, 1, primary2),
            // With a theme applied: outer line plus inner padding; otherwise none
            tableCellBorderHL = applied ? BorderFactory.createCompoundBorder(
                BorderFactory.createMatteBorder(1, 1, 1, 1, borderColor),
                BorderFactory.createEmptyBorder(1, 2, 1, 2)) : null,
        textInputPadding = BorderFactory.createEmptyBorder(0, 2, 0, 2);

    // Keys come in key/value pairs; a null value removes that default. Several entries depend on
    // applied, so a different table results before and after a scheme is chosen.
    lookAndFeelDefaults.putDefaults(new Object[]
        {
            "MenuUI", "com.selrimex.mt.swing.lookAndFeel.BomeMenuUI",
            "MenuBar.background", menuBackground,
            "MenuBar.border", null,
            "Menu.background", menuBackground,
            "Menu.border", menuItemBorder,
            "PopupMenuUI", "com.selrimex.mt.swing.lookAndFeel.BomePopupMenuUI",
            "PopupMenu.background", menuBackground,
            "PopupMenu.border", new RoundedBorder(),
            "MenuItemUI", "com.selrimex.mt.swing.lookAndFeel.BomeMenuUI$BomeMenuItemUI",
            "MenuItem.acceleratorForeground", menuText,
            "MenuItem.border", menuItemBorder,
            "CheckBoxMenuItemUI", "com.selrimex.mt.swing.lookAndFeel.BomeMenuUI$BomeCheckBoxMenuItemUI",
            "CheckBoxMenuItem.checkIcon", new MenuCheckIcon(),
            "CheckBoxMenuItem.acceleratorForeground", menuText,
            "CheckBoxMenuItem.border", menuItemBorder,
            "RadioButtonMenuItemUI", "com.selrimex.mt.swing.lookAndFeel.BomeMenuUI$BomeRadioButtonMenuItemUI",
            "RadioButtonMenuItem.acceleratorForeground", menuText,
            "RadioButtonMenuItem.border", menuItemBorder,
            "ToolBar.nonrolloverBorder", cellBorder,
            "ToolTip.border", tooltipBorder,
            "List.background", menuBackground,
            "List.cellRenderer", new SelectedCellRenderer(),
            "List.selectionBackground", applied ? menuBackground : primaryDark,
            "List.selectionForeground", applied ? menuText : selectedText,
            "List.focusCellBackground", applied ? menuBackground : primaryDark,
            "List.focusSelectedCellHighlightBorder", tableCellBorderHL,
            "List.cellNoFocusBorder", null,
            "BomeList.selectedCellBorder", tableCellBorderHL,
            "ResizeGrip.background", menuBackground,
            "LabelUI", "com.selrimex.mt.swing.lookAndFeel.BomeLabelUI",
            "ComboBoxUI", "com.selrimex.mt.swing.lookAndFeel.BomeComboBoxUI",
            "ComboBox.selectionBackground", primaryBright,
            "ComboBox.selectionForeground", menuText,
            "ComboBox.opaque", false,
            "ComboBox.border", applied ? new RoundedLineBorder() : null,
            "TableUI", "com.selrimex.mt.swing.lookAndFeel.BomeTableUI",
            "Table.background", menuBackground,
            "Table.gridColor", primary3,
            "Table.selectionBackground", primaryDark,
            "Table.selectionForeground", selectedText,
            "Table.border", null,
            "Table.background.brighter", gray,
            "Table.selectionBackground.darker", primaryDark,
            "Table.scrollPaneBorder", BorderFactory.createEmptyBorder(),
            "Table.focusCellBackground", primaryDark,
            "TableHeader.foreground", menuText,
            "TableHeader.background", primary1,
            "TableHeader.cellBorder", tableHeaderBorder,
            "SplitPaneUI", "com.selrimex.mt.swing.lookAndFeel.BomeSplitPaneUI",
            "SplitPane.background", windowBackground,
            "SplitPane.border", BorderFactory.createEmptyBorder(),
            "SplitPaneDivider.border", BorderFactory.createEmptyBorder(),
            "SplitPane.supportsOneTouchButtons", false,
            "SplitPane.roundedGrip", false,
            "SplitPane.thumb", primary1,
            "SplitPane.thumbSelected", primary,
            "SplitPane.dividerSize", 9,
            "Panel.background.darker", gray,
            "Panel.background.brighter", secondaryLightest,
            "HorizontalLine.color", applied ? black : paleGray,
            "Viewport.background", menuBackground,
            // Top and bottom lines
            "Header.border", BorderFactory.createMatteBorder(1, 0, 1, 0, primary1),
            "TableRules.border", BorderFactory.createMatteBorder(1,1,1,1, primary1),
            "User.info", infoColor,
            "User.warn", warnColor,
            "User.error", errorColor,
            "OptionPane.errorIcon", ImageLoader.loadIcon("/icons/dlg_error.png"),
            "OptionPane.informationIcon", ImageLoader.loadIcon("/icons/dlg_info.png"),
            "OptionPane.warningIcon", ImageLoader.loadIcon("/icons/dlg_warning.png"),
            "OptionPane.questionIcon", ImageLoader.loadIcon("/icons/dlg_question.png"),

            "ButtonUI", "com.selrimex.mt.swing.lookAndFeel.BomeButtonUI",
            "Button.border", new RoundedLineBorder(),
            "Button.opaque", false,
            "Button.rollover", true,
            "ToggleButtonUI", "com.selrimex.mt.swing.lookAndFeel.BomeToggleButtonUI",
            "ToggleButton.border", new RoundedLineBorder(),
            "ToggleButton.opaque", false,
            "ToggleButton.rollover", true,
            "ToggleButton.select", selectColor,
            "ToggleButton.pressed", pressedColor,
            "ToggleButton.disabledText", disabledText,
            "Spinner.editorBorderPainted", false,

            "RadioButtonUI", "com.selrimex.mt.swing.lookAndFeel.BomeRadiobuttonUI",
            "RadioButton.icon", new RadioButtonIcon(),
            "CheckBoxUI", "com.selrimex.mt.swing.lookAndFeel.BomeCheckboxUI",
            "CheckBox.icon", new CheckBoxIcon(),
            "ScrollBarUI", "com.selrimex.mt.swing.lookAndFeel.BomeScrollbarUI",
            "ScrollBar.thumb", primary1,
            "ScrollBar.border", BorderFactory.createEmptyBorder(1, 1, 1, 1),
            "ScrollBar.width", 9,

            "ScrollPaneUI", "com.selrimex.mt.swing.lookAndFeel.BomeScrollPaneUI",
            "ScrollPane.border", applied ? focusedCellHighlightBorder : null,
            "TabbedPaneUI", "com.selrimex.mt.swing.lookAndFeel.BomeTabbedPaneUI",
            "TabbedPane.background", paleGray,
            "TabbedPane.shadow", paleGray,
            // With a theme applied: visible tab borders; otherwise transparent
            "TabbedPane.darkShadow", applied ? mediumGray : transparent,
            "TabbedPane.selected", primaryBright,
            "TabbedPane.selectHighlight", applied ? menuText : transparent,
            "TabbedPane.tabAreaInsets", new InsetsUIResource(0, 0, 0, 0),
            "TabbedPane.tabInsets", new InsetsUIResource(0, 0, 0, 0),
            "TabbedPane.contentBorderInsets", new InsetsUIResource(0, 0, 0, 0),

            "TextArea.background", menuBackground,
            "TextArea.selectionBackground", primaryBright,
            "TextArea.selectionForeground", menuText,
            "TextArea.border", null,

            "TextField.background", menuBackground,
            "TextField.selectionBackground", primaryBright,
            "TextField.selectionForeground", menuText,
            "TextField.border", applied ? focusedCellHighlightBorder : textInputPadding,

            "TreeUI", "com.selrimex.mt.swing.lookAndFeel.BomeTreeUI",
            "Tree.leafIcon", null,
            "Tree.openIcon", null,
            "Tree.rendererFillBackground", false,
            "Tree.background", menuBackground,
            "Tree.selectionBackground", primaryBright,
            "Tree.selectionBorderColor", primaryBright,
            "Tree.textBackground", menuBackground,
            "RouterPanel.background", primary2,
            "RouterPanel.backgroundFocused", primary3,
            "RouterPanel.lineColorSelected", applied ? black : primary
        });
  }


}
