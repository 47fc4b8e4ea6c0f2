/*
 * Extends PrintSetup with a list of tablet models, each given a name and two dimensions. It
 * supplies PrintEnlargePanel as its session panel. registerCatalog stores this class in the
 * inherited selfClass field.
 */
package unnamed;

import java.util.ArrayList;

/**
 * Adds the known tablet models and their sizes to the list.
 */
public class TabletCatalog extends PrintSetup {
    
    public final void addPaperSizes( ArrayList list ) {
        
        list.add( new PrintItem( "Cintiq 12WX", 10.3, 6.4));
        list.add( new PrintItem( "Cintiq 21UX", 17.0, 12.75));
        list.add( new PrintItem( "Intuos 4 S", 6.2, 3.9));
        list.add( new PrintItem( "Intuos 4 M", 8.8, 5.5));
        list.add( new PrintItem( "Intuos 4 L", 12.8, 8.0));
        list.add( new PrintItem( "Intuos 4 XL", 18.2, 12.0));
        list.add( new PrintItem( "Intuos 4 Wireless", 8.0, 5.0));
        list.add( new PrintItem( "Bamboo", 5.8, 3.6));
        list.add( new PrintItem( "Bamboo Pen&Touch", 5.8, 3.6));
        list.add( new PrintItem( "Bamboo Touch", 4.9, 3.4));
        list.add( new PrintItem( "Bamboo Fun", 8.5, 5.4));
        list.add( new PrintItem( "Bamboo Craft", 5.8, 3.6));
        
        // The superclass entries are appended after the tablet models, so the tablets come first
        // in the list.
        super.addPaperSizes( list );
    }

    public final PrintSetupPanel createSession() {
        
        return new PrintEnlargePanel( this );
    }

    /**
     * Registers this class as the one PrintSetup uses.
     */
    public static void registerCatalog() {
        selfClass = TabletCatalog.class;
    }
}
