package unnamed;

import java.io.File;

import javax.swing.JFileChooser;

/**
 * File chooser operations.
 * <p>
 * Share one unique instance over all programmed file dialogs.
 */
public final class FileChooserUtil {
    /**
     * Shared singleton.
     */
    private static FileChooserDialog chooser = null;

    /**
     * Prepares a file selection dialog.
     *
     * @param filename File name or path, only used as initial selection if it exists.
     * @return Preselected File item inside the file selection dialog
     */
    private static File prepareFileChooser(String filename) {
        if (FileChooserUtil.chooser == null) {
            FileChooserUtil.chooser = new FileChooserDialog("Select File");
        }

        // Start searching for a selected file in the project directory.
        File prjdir = AppController.getProjectDirectory();
        // An empty filename resolves to File(""), which does not exist, so the dialog falls back
        // to the project directory.
        File pre = resolveFile(filename);
        if (pre.exists() && pre.isFile()) {
            FileChooserUtil.chooser.setSelectedFile(pre); // select the file
        } else {
            // If the filename is a full path of a directory,
            // try to set that as starting point for file chooser,
            // with empty file name.
            if (pre.exists() && pre.isDirectory()) {
                // For an existing directory, pre stays that directory and becomes the dialog's
                // starting folder.
                chooser.setFileName("");
            } else {
                // File or directory does not exist,
                // Set just the file name, and select the parent folder path.
                chooser.setFileName(pre.getName());
                pre = pre.getParentFile();
                // A bare name has no parent. File("") then fails the exists test below, which
                // leads to the project directory.
                if (pre == null) {
                    pre = new File("");
                }
            }

            // Make sure the directory exists.
            if (pre.exists()) {
                chooser.setDirectory(pre);
            } else {
                // Selected file does not exist, go to project directory instead.
                chooser.setDirectory(prjdir);
            }
        }
        // The return value is the preselected file, or the directory that was tried.
        return pre;
    }

    /**
     * Resolve relative filename with the current project directory.
     *
     * @param filename with slashes as separators.
     * @return Existing or non-existing File object
     */
    public static File resolveFile(String filename) {
        // Replace separators at first!
        String name = filename.replace('/', File.separatorChar);

        File prjdir = AppController.getProjectDirectory();
        File pre = new File(name);

        // If the filename is not an absolute path, use the path relative to the project directory.
        if (name.length() > 0 && !pre.isAbsolute()) {
            pre = new File(prjdir, name);

        }
        return pre;
    }

    /**
     * Choose a single file, project-relative.
     * <p>
     * The preselected filename argument for the dialog can be a full path,
     * relative path to the current project directory, or an empty string.
     *
     * @param filename File name or path, only used as initial selection if it exists.
     * @return Selected file name (relative path if inside project directory),
     * or null for cancel at dialog.
     */
    public static synchronized String chooseFile(String filename) {
        prepareFileChooser(filename);

        int ret = FileChooserUtil.chooser.showOpenDialog(DialogHelper.findParentWindow());

        if (ret != JFileChooser.APPROVE_OPTION) {
            // Selection was cancelled
            return null;
        }

        File selectedFile = chooser.getSelectedFile();

        String absoluteSaveFile = selectedFile.getAbsolutePath();
        File prjdir = AppController.getProjectDirectory();
        String cdir = prjdir != null ? prjdir.getAbsolutePath() : "";
        // The startsWith check includes the separator, so a sibling folder sharing the same
        // prefix does not match. The +1 skips the separator after the project path.
        if (cdir.length() > 0 && absoluteSaveFile.startsWith(cdir + File.separator)) {
            // Return as a path fragment relative to the project folder, with slashes as separators.
            String newfilename = absoluteSaveFile.substring(cdir.length() + 1);
            newfilename = newfilename.replace(File.separatorChar, '/');
            return newfilename;
        } else {
            return absoluteSaveFile;
        }
    }
}
