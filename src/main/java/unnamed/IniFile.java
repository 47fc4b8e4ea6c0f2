package unnamed;

import com.selrimex.mt.swing.Constants;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Hashtable;

/**
 * Simple utility for reading in INI files.
 */
public final class IniFile {
	/**
	 * The no-argument constructor sets an empty path, so load needs a real path to succeed.
	 */
	private String path = "";   	
	private File file;
	private boolean dirty = false;

	public Hashtable sections = new Hashtable();

	public IniFile() { setPath(""); }

	public IniFile(String path) { setPath(path); }

	/**
	 * Loads the file into memory.
	 * @param sectionFilter  null for all values, only section read if sectionFilter is not null
	 * @return  true if load successful
	 */  
	public boolean load(String sectionFilter) {
		//hashtable to map encountered sections to
		Hashtable newSection;
		try {
			//open file to read
			BufferedReader in = new BufferedReader(new FileReader(file));
			try {
				String line;
				String section = "";
				while((line = in.readLine()) != null) {
					//get the current line, strip leading/trialing spaces
					line = line.trim();

					//if it is blank or starts with ; then skip line
					if (line.isEmpty() || line.startsWith(";"))
						continue;

					//should be section, key, value, or bad file
					int sectionEnd;
					// A line is a section header only if it starts with '[' and has a ']' after
					// it; "[a]x" gives section "a".
					String sectionIfPossible = line.charAt(0) == '[' && (sectionEnd = line.indexOf("]")) > 0
							? line.substring(1, sectionEnd).trim() : null;
					if (sectionIfPossible != null) {
						// With a filter, reading stops at the first header after the filtered
						// section, so later sections with the same name are skipped.
						if (sectionFilter != null && section.equals(sectionFilter)) {
							// we have hit the termination condition
							// of the request section
							break;
						}
						section = sectionIfPossible;
					}
					else if (sectionFilter == null || section.equals(sectionFilter)) {
						// we have the request section or we
						// want all of the sections.
						int idx = line.indexOf("=");
						if (idx != -1) {

							//get the key and value around the =
							String key = line.substring(0, idx).trim();
							// Only the first '=' splits, so "a=b=c" gives key "a" and value "b=c".
							String val = line.substring(idx+1, line.length()).trim();

							//check to see if this is a different section then we have seen
							Hashtable current = (Hashtable)sections.get(section);
							// Sections are created lazily, so a section with no key lines never
							// appears in the table.
							if(current == null) {
								newSection = new Hashtable();
								//store for the next pass
								sections.put(section, newSection);
								//newSection is the current section
								current = newSection;
							}							
							//put this key and value into the current section
							current.put(key, val);
						}
						else {
							// Lines without '=' are logged and skipped; they do not fail the load.
							Constants.logError(this.getClass(), "WARN, invalid Ini file line: "+line);
						}
					}
				}
				//all loaded and in memory, not dirty now
				dirty = false;
				//we are ok now so good load
				return true;
			}
			finally
			{
				//close the file
				in.close();
			}
		}
		catch(IOException e)
		{ 
			// there was an error so return bad load
			Constants.logError(this.getClass(), e);
			// Any read failure, including a missing file, returns false, and sections may hold the
			// lines read before it.
			return false;
		}
	}

	
	// ----------------------------------------------------------------------
	// Private Helper Methods
	// ----------------------------------------------------------------------
	private void setPath(String path) { 
		this.path = path;
		file = new File(path);
	}
}
