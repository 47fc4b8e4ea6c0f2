package unnamed;

import com.selrimex.mt.swing.Constants;

import java.io.File;

/**
 * Record built from a row of string fields: enabled flag, name,
 * description, comment and notes.
 */
public final class BmtpFile {

    /**
     * The check is on the name only and is case sensitive, so ".BMTP" does not match. A null file
     * gives false.
     */
    public static boolean isBmtpFile( File file ) {
        if ( file == null ) return false;
        String name = file.getName();
        return name.endsWith( ".bmtp" );
    }

    /**
     * Replace the specified filename extension, or add the new extension
     * if none is found.
     */
    public static String replaceExtension( String file, String suffix ) {
        // The last dot is used even when it sits inside a directory name or starts a hidden file
        // name; suffix should include its own dot.
        int pos = file.lastIndexOf( '.' );
        if ( pos >= 0 )
            return file.substring( 0, pos ) + suffix;
        return file + suffix;
    }

    /**
     * Fields must hold at least five entries. A null array keeps the empty defaults below.
     */
    public BmtpFile( String[] fields ) {
        this.fields = fields;        
        if ( this.fields != null ) {
            enabled = AddRowTable.isTrueValue( this.fields[0] );
            name = this.fields[1];
            // A description equal to Constants.sequencerName, ignoring surrounding spaces, is
            // stored as empty.
            if ( ! this.fields[2].trim().equals( Constants.sequencerName )  )
                description = this.fields[2];
            else
                description = "";
            comment = this.fields[3];
            notes = this.fields[4];
        }
   }

    private String[] fields;
    public boolean enabled;
    public String name = "";
    public String description = "";
    public String comment = "";
    public String notes = "";

}
