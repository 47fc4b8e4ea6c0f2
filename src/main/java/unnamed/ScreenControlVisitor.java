package unnamed;

import com.selrimex.mt.jni.screens.ScreenControl;

/**
 * Callback applied to each screen control during a traversal of screen controls.
 */
public interface ScreenControlVisitor {
	
	/**
	 * Called for each visited screen control.
	 * 
	 * @param sc the screen control being visited
	 */
	public void visit(ScreenControl sc);

}
