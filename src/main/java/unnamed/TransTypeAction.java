/*
 * Base for rule editors of one translator type; stateChoice, fixed at construction, selects
 * trigger-state mode instead of plain action mode.
 */
package unnamed;

import com.selrimex.mt.jni.TTransType;

public abstract class TransTypeAction extends RuleBasePanel {
	protected boolean stateChoice;

	public TransTypeAction(boolean stateChoice) {
		this.stateChoice = stateChoice;
	}

	public final boolean isStateChoice() {
		return stateChoice;
	}

	public abstract TTransType getTransType();

	public abstract void execute();

	public void onOpen() {
	}

	public void onClose() {
	}
}
