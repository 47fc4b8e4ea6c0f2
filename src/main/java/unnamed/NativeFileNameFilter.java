package unnamed;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Adapts the owner's current ExtensionFilter to an AWT FilenameFilter, read at each call.
 */
final class NativeFileNameFilter implements FilenameFilter
{
	private FileChooserDialog owner;
	
	NativeFileNameFilter (FileChooserDialog inOwner)
	{
		owner = inOwner;
	}
	
	public boolean accept (File dir, String name)
	{
		// The path is joined from dir and name, with the platform separator inserted.
		File file = new File (dir, name);
		return owner.fileFilter.accept (file);
	}
}
