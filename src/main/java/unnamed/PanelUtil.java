/*
 * Builds Swing panels that share one theme background color, fixes the heights of rows and fields
 * at 21 pixels, passes a container's background down to nested controls, and copies directory
 * trees on disk. The static helpers work on their own; instances only hold a scroll pane, a
 * component, two inset presets and two flags set by the constructor.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;

/*
 * Helper class to reduce to code used for component panels
 */
public final class PanelUtil
{
  /**
   * The first call applies the theme color and caches the result in panel_background; later panels
   * take that cached color directly, so each panel gets the same background as the first one.
   */
  public static JPanel createPanel(LayoutManager layout)
  {
    JPanel panel = new JPanel(layout);
    if (panel_background == null)
    {
      ThemeUtil.applyThemeColor("Panel.background.darker", panel);
      panel_background = panel.getBackground();
    }
    else panel.setBackground(panel_background);
    return panel;
  }
  public static JPanel createSpacedPanel(int vgap, boolean dummy, boolean mm) {
    return createPanel(new RowLayout(vgap, true, mm));
  }
  public static JPanel createPanelWithGap(int size /* in pixel */) {
    return createPanel(new ColumnLayout2(size /*vgap*/, true, true));
  }

  // the height is always 21 pixel
  public static void setFixedHeight(JComponent panel, int height /* in pixel */) {
    // Width comes from the layout's preferred size when a layout is set, otherwise from the
    // component's own preferred size; with the height overwritten, this maximum stops the
    // component from growing past that width or taller.
    Dimension dim;
    if (panel.getLayout() != null)
      dim = panel.getLayout().preferredLayoutSize(panel);
    else
      dim = panel.getPreferredSize();
    dim.height = 21;
    ComponentUtils.setHeight(panel, 21);
    panel.setMaximumSize(dim);
  }
  public static void setFieldSize(JComponent field, int width /* in pixel */) {
    // Minimum and preferred width are zero, so only the maximum limits the width; for example,
    // width 120 lets the field span 0 to 120 pixels at a fixed height of 21.
    Dimension dim = new Dimension(0, 21); // height = 21 pixel
    field.setMinimumSize(dim);
    field.setPreferredSize(dim);
    field.setMaximumSize(new Dimension(width, 21));
  }
  /*
   * Make sure radiobuttons are repainted with the background color
   * instead of being transparent
   */
  public static void applyBackground(Container container) {
    paintRecursive(container.getBackground(), container);
  }

  /*
   * Make sure radiobuttons are repainted with the background color
   * instead of being transparent
   */
  private static void paintRecursive(Color color, Container container) {
    // Recurses into every child that is a Container, not only the matched types, so controls
    // nested deeper inside other components also get the color.
    for (int i=0; i < container.getComponentCount(); ++i) {
      Component component = container.getComponent(i);
      if ( component instanceof JRadioButton
        || component instanceof CollapsibleHeader
        || component instanceof JPanel
        || component instanceof JCheckBox)
        component.setBackground(color);
      if (component instanceof Container) paintRecursive(color, (Container)component);
    }
  }

  //////////////////
  // public member
  public Component component;

  public JScrollPane scrollPane;
  public Insets tightInsets = new Insets(1, 1, 1, 1); // top, left, bottom, right
  public Insets looseInsets = new Insets(5, 5, 5, 5); // top, left, bottom, right

  private boolean collapsed;
  public boolean enabled;

  // private stuff
  private static Color panel_background;

  // copy given directory and all its contents to destination directory
  public static void copyDirectory(File sourceLocation, File targetLocation) throws IOException {
    if (!sourceLocation.exists()) {
      throw new IOException("Source directory '"+sourceLocation+"' does not exist!");
    }
    if (!sourceLocation.isDirectory()) {
      throw new IOException("Source path '"+sourceLocation+"' is not directory!");
    }
    if (!targetLocation.exists()) { 
      ensureDirectory(targetLocation); // may throw IOException
    }
    // Checked again after ensureDirectory, so a target that still does not exist fails here with
    // its own message.
    if (!targetLocation.exists()) {
      throw new IOException("Cannot create destination directory: " + targetLocation);
    }
    if (!targetLocation.isDirectory()) {
      throw new IOException("Destination directory '"+targetLocation+"' is not directory!");
    }

    File[] children = sourceLocation.listFiles();
    File inFile, outFile;
    FileInputStream inStream;
    FileOutputStream outStream;
    FileChannel inChannel, outChannel;
    for (int i=0; i < children.length; ++i) {
      inFile = children[i];
      outFile = new File(targetLocation, inFile.getName());

      // Subdirectories are copied by recursion, which creates the matching target directory
      // through ensureDirectory before copying into it.
      if (inFile.isDirectory()) {
        copyDirectory(inFile, outFile); // recursion, may throw IOException
      } else { // copy file
        // Each file is copied by one channel transfer of its full size starting at position 0; a
        // target file with the same name is overwritten.
        inStream = new FileInputStream(inFile);
        inChannel = inStream.getChannel();
        outStream = new FileOutputStream(outFile);
        outChannel = outStream.getChannel();
        outChannel.transferFrom(inChannel, 0, inChannel.size());
        inChannel.close();
        outChannel.close();
        inStream.close();
        outStream.close();
      }
    }
  }

  /**
   * An existing directory passes unchanged and an existing plain file is rejected; mkdirs also
   * creates missing parent directories, and if it fails an IOException is raised.
   */
  public static void ensureDirectory(File dir) throws IOException {
    if (dir.exists()) {
      if (dir.isFile()) {
        throw new IOException("Cannot create directory: "+dir+" is a existing file!");
      }
    }
    else if (!dir.mkdirs()) {
      throw new IOException("Cannot create directory: "+dir);
    }
  }

  /**
   * The instance always starts expanded and enabled; only the scroll pane and the component are
   * kept from the arguments.
   */
  public PanelUtil(JScrollPane set_scrollPane, Component dummy, boolean dummy0, boolean set_wide)
  {
    this.scrollPane = set_scrollPane;
    this.component = dummy;
    this.collapsed = false;
    this.enabled = true;
  }
}
