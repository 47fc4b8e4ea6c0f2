/*
 * Project and program commands; index mirrors the ordinal and COUNT gives the number of constants.
 */
package unnamed;

public enum ProjectAction {
    newProject, openProject, saveProject, saveAsProject, saveProjectAsText, closeProject, restartProject, exitProgram;
    public final int index = ordinal();
    public static final int COUNT = values().length;
}
