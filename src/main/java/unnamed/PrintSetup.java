/*
 * Singleton that runs screen printing. getInstance reflectively builds whatever class selfClass
 * holds, so a subclass can be substituted if selfClass is set before the first call. printScreen
 * loads the screen into a reusable ScreenPanel and creates a session panel through createSession.
 * It then repeats the settings dialog until the user cancels or a job is submitted, and it warns
 * when the image exceeds the printable area. After the loop, paper size, margins, orientation and
 * the chosen options are written to SettingsManager.
 */
package unnamed;

import com.selrimex.mt.jni.screens.Screen;
import com.selrimex.mt.swing.Constants;

import java.awt.print.Paper;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

import javax.print.PrintService;

public class PrintSetup
{

    // class instantiated by getInstance()
    public static Class selfClass = PrintSetup.class;
    // lets the user set a custom page size
    public final PrintItem customPaperSize = new CustomPaperSize();
    // default page size
    public final PrintItem defaultPaperSize = new FullPageItem();

    private static PrintSetup instance;

    public static PrintSetup getInstance()
    {
        if( instance == null )
        {
            try
            {
                Constructor constructor = selfClass.getConstructor();
                instance = (PrintSetup)constructor.newInstance();
            }
            catch( InstantiationException ex )
            {
                // Instantiation and access failures become IllegalArgumentException carrying only
                // the message. A missing constructor or a throwing constructor is wrapped in
                // RuntimeException.
                throw new IllegalArgumentException( ex.getLocalizedMessage() );
            }
            catch( IllegalAccessException ex )
            {
                throw new IllegalArgumentException( ex.getLocalizedMessage() );
            }
            catch( NoSuchMethodException ex )
            {
                throw new RuntimeException( ex );
            }
            catch( InvocationTargetException ex )
            {
                throw new RuntimeException( ex );
            }
        }
        return instance;
    }

    
    /**
     * Adds exactly three items in order: the default full page, a fresh 6 x 4 item on each call,
     * and the shared custom item last.
     */
    public void addPaperSizes( ArrayList list )
    {
        list.add( defaultPaperSize );
        list.add( new PrintItem( "6\" x 4\"", 6, 4 ) );
        // the custom size comes last
        list.add( customPaperSize );
    }

    ScreenPanel screenPrinter;
    /**
     * The current dialog session; it is set to null once the options are saved.
     */
    PrintSetupPanel printSession;

    public final synchronized void printScreen( Screen screen )
    {
        if( screen == null )
        {
            DialogHelper.showError( "No screen selected to print." );
            return;
        }
        try
        {
            // Created on first print and then reused; each call only swaps its screen.
            if( screenPrinter == null )screenPrinter = new ScreenPanel();
            screenPrinter.setScreen( screen );
            // create container
            printSession = createSession();
            ScreenPageable pageable = new ScreenPageable( this );
            // Each confirmation runs one print attempt. A cancel ends the loop, and a successful
            // print breaks out of it.
            while( DialogHelper.confirmComponent( "Print Screen Settings", this.printSession ) )
            try
            {
                // check if we fit into page?
                PrintSetupPanel session = printSession;
                session.refresh();
                boolean sizeOK = true;
                {
                    PrintItem sel = session.getSelectedScreen();
                    final double imgW = sel.offsetX + sel.getScaledWidth();
                    final double imgH = sel.offsetY + sel.getScaledHeight();
                    // printer size
                    final double pageW = ( session.pageFormat.getImageableX() + session.pageFormat.getImageableWidth() ) / 72;
                    final double pageH = ( session.pageFormat.getImageableY() + session.pageFormat.getImageableHeight() ) / 72;
                    // check for maximum
                    if( imgW > pageW || imgH > pageH )
                    {
                        // ask to proceed
                        sizeOK = DialogHelper.askConfirm( "The printed screen is larger than the printable area.<br>" +
                            "Do you still want to print?" );
                    }
                }
                // Declining the oversize warning reopens the dialog instead of printing.
                if( !sizeOK )continue;
                session.printerJob.setPrintService( (PrintService)session.printerCombo.getSelectedItem() );
                session.printerJob.setJobName( "Screen: " + screen.getName() );
                session.printerJob.setPrintable( pageable, session.pageFormat );
                session.printerJob.setPageable( pageable );
                session.printerJob.print();
                // done
                break;
            }
            catch( Exception ex ) // show error and continue
            {
                // A failed attempt shows the error and the loop shows the dialog again.
                DialogHelper.showError( ex.getMessage() );
                if( Constants.debugEnabled )ex.printStackTrace();
            }
            // store the chosen print options
            PrintSetupPanel session = printSession;
            Paper paper = session.pageFormat.getPaper();
            SettingsManager.getInstance().setSetting( PreferenceKeys.keyPrintOptionsPaperWidth,
                Integer.valueOf( session.pointsToMils( paper.getWidth() ) ) );
            SettingsManager.getInstance().setSetting( PreferenceKeys.keyPrintOptionsPaperHeight,
                Integer.valueOf( session.pointsToMils( paper.getHeight() ) ) );
            SettingsManager.getInstance().setSetting( PreferenceKeys.keyPrintOptionsMarginLeft,
                Integer.valueOf( session.pointsToMils( paper.getImageableX() ) ) );
            SettingsManager.getInstance().setSetting( PreferenceKeys.keyPrintOptionsMarginTop,
                Integer.valueOf( session.pointsToMils( paper.getImageableY() ) ) );
            // Right margin is the width minus the imageable x and width; 612 - 72 - 468 = 72
            // points.
            SettingsManager.getInstance().setSetting( PreferenceKeys.keyPrintOptionsMarginRight,
                Integer.valueOf( session.pointsToMils( paper.getWidth() - paper.getImageableX() - paper.getImageableWidth() ) ) );
            SettingsManager.getInstance().setSetting( PreferenceKeys.keyPrintOptionsMarginBottom,
                Integer.valueOf( session.pointsToMils( paper.getHeight() - paper.getImageableY() - paper.getImageableHeight() ) ) );
            SettingsManager.getInstance().setSetting( PreferenceKeys.keyPrintOptionsPageOrientation,
                Integer.valueOf( session.pageFormat.getOrientation() ) );
            SettingsManager.getInstance().setSetting( PreferenceKeys.keyPrintOptionsCenterOnPage,
                Boolean.valueOf( session.centerCheck.isSelected() ) );
            SettingsManager.getInstance().setSetting( PreferenceKeys.keyPrintOptionsPrinterName,
                session.printerCombo.getSelectedItem().toString() );
            SettingsManager.getInstance().setSetting( PreferenceKeys.keyPrintOptionsPrintSize,
                session.screenSizeCombo.getSelectedItem().toString() );
            try
            {
                // Inches times 1000, truncated, so 8.25 is stored as 8250. It has its own try
                // block, so a failure here only skips this setting.
                SettingsManager.getInstance().setSetting( PreferenceKeys.keyPrintOptionsCustomWidth,
                    Integer.valueOf( (int)( session.getCustomWidth() * 1000 ) ) );
            }
            catch( Exception ex )
            {
                // ignored
            }
            try
            {
                SettingsManager.getInstance().setSetting( PreferenceKeys.keyPrintOptionsCustomHeight,
                    Integer.valueOf( (int)( session.getCustomHeight() * 1000 ) ) );
            }
            catch( Exception ex )
            {
                // ignored
            }
            printSession = null;
        }
        catch( Exception ex )
        {
            DialogHelper.showError( ex.getMessage() );
            if( Constants.debugEnabled )ex.printStackTrace();
        }
    }

    /**
     * Factory hook for the dialog panel, which subclasses can override.
     */
    protected PrintSetupPanel createSession()
    {
        return new PrintSetupPanel( this );
    }
}
