package unnamed;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File filter for one file name extension (such as ".bmtp"); folders pass so the chooser can
 * browse them.
 */
public class ExtensionFilter extends FileFilter {
	public final String extension;
	private final String description;

	public ExtensionFilter(String extension, String description) {
		this.extension = extension;
		this.description = description;
	}

	@Override
	public boolean accept(File file) {
		// Only the file name is lower-cased, so the extension must be given in lower case to
		// match.
		return file.isDirectory() || file.getName().toLowerCase().endsWith(extension);
	}

	@Override
	public String getDescription() {
		return description;
	}
}
