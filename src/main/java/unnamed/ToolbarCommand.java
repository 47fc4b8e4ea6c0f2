/*
 * Enum of the screen editor's toolbar commands. Each constant carries an icon loaded from
 * /icons/<name>.png, where COLOR has none; a tooltip; a mouse mode; and the control type it
 * creates, if any. Mode 0 is a plain action, and any positive mode counts as an area mode, which
 * the toolbar shows as a toggle button. index comes from ToolbarAction.idCounter, incremented once
 * per constant in declaration order, so with the counter at 0 the nineteen constants get 0 to 18.
 * These indexes line up with arrays sized by COUNT.
 */
package unnamed;

import javax.swing.ImageIcon;

/**
 * Simple command descriptor used to map to an action
 */
public enum ToolbarCommand
{
    // icon name, tooltip, mouse mode (> 0: area mode), created control type
    NEW_SCREEN( "toolbar_new", "Create a new screen" ),
    DELETE_SCREEN( "toolbar_delete", "Delete this screen" ),
    COLOR( null, "Set the color" ),
    /**
     * SNAP uses mode 2, which still counts as an area mode.
     */
    SNAP( "sc_editor_snaptogrid", "snap to grid", 2 ),
    COPY( "toolbar_copy", "copy the selected control(s)" ),
    PASTE( "toolbar_paste", "paste controls from clipboard" ),
    CUT( "toolbar_cut", "cut the selected control(s) to clipboard" ),
    DUPLICATE( "toolbar_duplicate", "duplicate the selected control(s)" ),
    DELETE( "toolbar_delete", "delete the selected control(s)" ),
    SELECT( "sc_editor_mouse", "select regions", 1 ),
    REGION( "sc_editor_region", "add a new region", 1, com.selrimex.mt.jni.screens.ScreenControl.Type.REGION ),
    BUTTON( "sc_editor_button", "add a new button", 1, com.selrimex.mt.jni.screens.ScreenControl.Type.BUTTON ),
    KNOB( "sc_editor_knob", "add a new knob", 1, com.selrimex.mt.jni.screens.ScreenControl.Type.KNOB ),
    SLIDER( "sc_editor_slider", "add a new slider", 1, com.selrimex.mt.jni.screens.ScreenControl.Type.SLIDER ),
    IMAGECONTROL( "sc_editor_imgctrl", "add a new image control", 1, com.selrimex.mt.jni.screens.ScreenControl.Type.IMAGECONTROL ),
    LABEL( "sc_editor_statictextlabel", "add a new label", 1, com.selrimex.mt.jni.screens.ScreenControl.Type.LABEL ),
    TEXTFIELD( "sc_editor_textfield", "add a new text field", 1, com.selrimex.mt.jni.screens.ScreenControl.Type.TEXT ),
    XYAREA( "sc_editor_xyarea", "add a new XY area", 1, com.selrimex.mt.jni.screens.ScreenControl.Type.XY_AREA ),
    IMAGE( "sc_editor_image", "add a new image", 1, com.selrimex.mt.jni.screens.ScreenControl.Type.IMAGE );

    /**
     * Computed after all constants exist. VALUES is one shared array that saves callers from
     * copying values() each time.
     */
    public static final int COUNT = ToolbarCommand.values().length;
    public static final ToolbarCommand[] VALUES = ToolbarCommand.values();

    /**
     * command id
     */
    public final int index = ToolbarAction.idCounter++;

    /**
     * associated icon
     */
    final ImageIcon icon;

    /**
     * description visible on tooltip
     */
    final String description;

    /**
     * mouse mode, or 0 for none
     */
    public final int mode;

    /**
     * screen control type created by this command, or null
     */
    public final com.selrimex.mt.jni.screens.ScreenControl.Type controlType;

    /**
     * counter for creating unique control names
     */
    private int counter;

    ToolbarCommand( String icon, String description )
    {
        this( icon, description, 0, null );
    }

    ToolbarCommand( String icon, String description, int mode )
    {
        this( icon, description, mode, null );
    }

    ToolbarCommand( String icon, String description, int mode, com.selrimex.mt.jni.screens.ScreenControl.Type controlType )
    {
        // A null name gives a null icon, so ToolbarAction sets no icon for it.
        this.icon = ( icon == null ? null : ImageLoader.loadIcon( "/icons/" + icon + ".png" ) );
        this.description = description;
        this.mode = mode;
        this.controlType = controlType;
    }

    public final boolean isAreaMode()
    {
        return mode > 0;
    }

    public static final ToolbarCommand fromControlType( com.selrimex.mt.jni.screens.ScreenControl.Type type )
    {
        // Returns the first command in declaration order whose controlType is the same object as
        // type, or null when none matches.
        for( ToolbarCommand cmd : ToolbarCommand.VALUES )
        if( cmd.controlType == type )
            return cmd;
        return null;
    }

    /**
     * For a new control type, build a unique name
     */
    public final String nextName()
    {
        // Each constant keeps its own counter, starting at 1. Two calls on one command give its
        // type label followed by 1, then 2, and commands without a type give just "1", "2".
        String name = controlType != null ? controlType.label : "";
        return name + ( ++counter );
    }
}
