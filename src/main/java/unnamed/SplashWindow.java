package unnamed;

import com.selrimex.mt.jni.MTHighLevel;
import com.selrimex.mt.swing.Constants;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JWindow;
import javax.swing.SwingConstants;

/**
 * Splash window showing the logo and information on this version and
 * its license. A mouse click closes the window.
 */
@SuppressWarnings("serial")
public class SplashWindow extends JWindow
{
	/**
	 * Shared with SplashAutoHideTask. autoHide stays true while the minimum display delay is
	 * running.
	 */
	boolean hideRequested;
	boolean autoHide;
	private JPanel editionPanel;
	private JLabel licensedLabel;
	private JLabel licenseeLabel;
	private JLabel versionLabel;
	private boolean editionAdded;

	private List closeListeners = null;
	
    /**
     * Creates the splash window with a logo etc. The logo is loaded from
     * "/icons/splash.png", and the splash window is centered on the parent
     * if given, otherwise on the screen.
     *
     * @param parent the parent window or null
     * @param delay the minimum time, in millis, the window stays open on a
     * close request; if this is &lt;= 0, a close request closes the window
     * immediately.
     */
    public SplashWindow(Window parent, int delay)
    {
        super(parent);
        ImageIcon im;
        try
        {
        	// A load failure is logged and rethrown, so no splash is built without its image.
        	im = ImageLoader.loadIcon("/icons/splash.png");
        }
        catch (Throwable t)
        {
            Constants.logError(SplashWindow.class, "Loading splash icon icons: " +
                t.getLocalizedMessage(), t);
            throw new RuntimeException("Error initializing splash icons.", t);
        }
        // Transparent background
        setBackground(new Color(0, 0, 0, 0));
        // Pre-load fields
        // version
        versionLabel = new JLabel("");
        Font bigFont, smallFont;
        smallFont = versionLabel.getFont().deriveFont(Font.PLAIN, 11f);
        bigFont = new Font("Helvetica", Font.BOLD | Font.ITALIC, 22);
        Color color = new Color(200, 255, 255);
        versionLabel.setFont(smallFont);
        versionLabel.setForeground(color);
        versionLabel.setBackground(new Color(0, 71, 83));
        // copyright
        JLabel copyrightLabel = new JLabel(MTHighLevel.getCopyrightNotice());
        copyrightLabel.setFont(smallFont);
        copyrightLabel.setForeground(color);
        // licensed to
        licensedLabel = new JLabel("Licensed to:");
        licensedLabel.setFont(smallFont);
        licensedLabel.setForeground(Color.white);
        licensedLabel.setVisible(false);
        // owner name
        licenseeLabel = new JLabel("");
        licenseeLabel.setFont(smallFont);
        licenseeLabel.setForeground(Color.white);
        // edition label
        editionPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        editionPanel.setOpaque(false);
        // Content
        
		int x = 130;
		int y = 304;

        // absolute positioning
        getContentPane().setLayout(null);

        placeComponent(editionPanel, x, y);
        y += 30;
        placeComponent(licensedLabel, x, y);
        y += 15;
        placeComponent(licenseeLabel, x, y);
        y += 22;
        placeComponent(versionLabel, x, y);
        y += 15;
        placeComponent(copyrightLabel, x, y);
        JLabel imageLabel = new JLabel(im);
        imageLabel.setOpaque(false);
        // Added last, so it gets the highest index and Swing paints it behind the labels.
        placeComponent(imageLabel, 0, 0);

        // Non-opaque, so the transparent window background shows through.
        if (getContentPane() instanceof JComponent)
        	((JComponent)getContentPane()).setOpaque(false);
        // Put window on screen
        Dimension wDim = new Dimension(im.getIconWidth(), im.getIconHeight());
        Point wLoc = new Point();
        // center on parent or screen
        if (parent == null)
        {
            Dimension screenDim = Toolkit.getDefaultToolkit().getScreenSize();
            // Example: on a screen 1920 wide with a 600 wide image, x = 960 - 300 = 660.
            wLoc.x = (screenDim.width / 2) - (wDim.width / 2);
            wLoc.y = (screenDim.height / 2) - (wDim.height / 2);
        }
        else
        {
            Dimension wDim2 = parent.getSize();
            Point wLoc2 = parent.getLocation();
            wLoc.x = wLoc2.x + (wDim2.width / 2) - (wDim.width / 2);
            wLoc.y = wLoc2.y + (wDim2.height / 2) - (wDim.height / 2);
        }
        // set bounds
        setLocation(wLoc);
        setSize(wDim);
        // add the click listener
        addMouseListener(new SplashClickListener(this));
        setVisible(true);
        // Paints once right away, so the splash appears before a queued repaint runs.
        Graphics g = getGraphics();
        try
        {
	        update(g);
        }
        finally
        {
        	g.dispose();
        }
        repaint();
        // finally init the timer
        autoHide = (delay > 0);
        // With a delay of 0 or less no timer starts, and requestClose closes at once.
        if (autoHide)
        {
            hideRequested = false;
            ComponentUtils.invokeAfterDelay(new SplashAutoHideTask(this), delay);
        }
    }

    /** Simple helper that places a component in the content pane. */
    private void placeComponent(Component comp, int x, int y)
    {
        // The layout is null, so each component needs an explicit size and location.
        comp.setSize(comp.getPreferredSize());
        comp.setLocation(x, y);
        getContentPane().add(comp);
    }

    /** Creates the label with an edition icon. */
    private static JLabel createEditionLabel(String desc)
    {
        try
        {
        	// The file name comes from the lowercased description, so "Trial" loads
        	// "/icons/edition_trial.png".
        	BorderedImageIcon im = ImageLoader.loadIcon("/icons/edition_" +
                    desc.toLowerCase() + ".png");
            JLabel edition = new JLabel(" ", im, SwingConstants.LEFT);
            edition.setVerticalAlignment(SwingConstants.CENTER);
            return edition;
        }
        catch (Throwable t)
        {
            Constants.logError(SplashWindow.class, "Loading edition icon " +
                desc + ": " + t.getLocalizedMessage(), t);
            throw new RuntimeException("Error initializing splash edition icon.", t);
        }
    }

    /** Adds the edition. */
    private void addEditionLabel(String text)
    {
    	editionPanel.add(createEditionLabel(text));
    }

    /** Shows the bottom part of the splash with the
     * edition, licensee, and other stuff.
     */
    public final void showEdition()
    {
    	String ed = MTHighLevel.getEdition();
    	// no edition?
    	if (ed == null || ed.length() == 0)
    		return;
    	// been here?
    	if (editionAdded)
    		return;
    	// Set before adding labels, so later calls add nothing.
    	editionAdded = true;

    	addEditionLabel(ed);
        if (MTHighLevel.isDemoOnly())
        	addEditionLabel("Trial");

        // RC takes precedence over Beta, and only one of them is shown.
        if (MTHighLevel.isRC())
        	addEditionLabel("RC");
        else
    	if (MTHighLevel.isBeta())
    		addEditionLabel("Beta");

    	// The layout is null, so the panel has to be resized after labels are added.
    	editionPanel.setSize(editionPanel.getPreferredSize());
    	
    	if (MTHighLevel.isAcceptingLicenseKeys())
    		licenseeLabel.setText(MTHighLevel.getLicenseName());
    	
        // "Licensed to:" shows only when a licensee name is set.
        licensedLabel.setVisible(licenseeLabel.getText().length() > 0);
        licensedLabel.setSize(licensedLabel.getPreferredSize());
        licenseeLabel.setSize(licenseeLabel.getPreferredSize());
    	
    	versionLabel.setText(Constants.getVersionWithBuild());
        versionLabel.setSize(versionLabel.getPreferredSize());

        repaint();
    }

    /** Requests a close of the splash window. If the delayed hide timer
     * is still running, the close is done by the timer task started in the
     * constructor; otherwise the window is closed right away.
     */
    public final synchronized void requestClose()
    {
        // While the timer runs, the request is only recorded. SplashAutoHideTask clears autoHide
        // and calls this again, and then it closes.
        if (autoHide)
        	hideRequested = true;
        else
            close();
    }

    /** Directly closes the splash window and notifies the close listeners. */
    public final synchronized void close()
    {
        // Acts only once, since a second call finds the window hidden.
        if (isVisible())
        {
            setVisible(false);
            dispose();
            // notify
            if (closeListeners != null)
            {
                // Iterates backward and rechecks the size, so a listener that removes itself
                // during onClosed does not cause a skipped or out-of-range index.
                for (int j = closeListeners.size() - 1; j >= 0; j--)
                {
                    if (j < closeListeners.size())
                        ((SplashCloseListener)closeListeners.get(j)).onClosed();
                }
            }
        }
    }

    public final synchronized void addCloseListener(SplashCloseListener l)
    {
        if (closeListeners == null)
            closeListeners = new ArrayList();
        // Duplicates are ignored.
        if (!closeListeners.contains(l))
            closeListeners.add(l);
    }

    public final synchronized void removeCloseListener(SplashCloseListener l)
    {
        if (closeListeners != null)
        {
            closeListeners.remove(l);
        }
    }


} // class SplashWindow
