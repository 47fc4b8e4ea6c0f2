/*
 * Native access to a translator's rules, addressed by preset, translator and rule index.
 * Convenience overloads take the first two indexes from the TranslatorSelection singleton; when no
 * translator is selected they return null, 0 or false without calling native code. Rule objects
 * are created empty in Java and filled by native code, either from a stored rule or from rule
 * text.
 */
package com.selrimex.mt.jni;

import com.selrimex.mt.swing.TranslatorSelection;
import com.selrimex.mt.swing.optionsPanel.rules.Rule;
import com.selrimex.mt.swing.optionsPanel.rules.Rule.Operation;

public class RulesJNI 
{
	/**
	 * Reads the selection's presetIndex and translatorIndex fields at call time, so the result
	 * follows whatever is selected at that moment.
	 */
	public static String getRuleDisplayText(int ruleIndex) {
		TranslatorSelection translatorSelection = TranslatorSelection.getInstance(); 

		if (translatorSelection.isTranslatorSelected()) {
			return getRuleDisplayText(translatorSelection.presetIndex, translatorSelection.translatorIndex, ruleIndex); 
		}
		return null;
	}	
	public static native String getRuleDisplayText(int presetIndex, int translatorIndex, int ruleIndex);

	public static String getRuleErrorText(int ruleIndex) {
		TranslatorSelection translatorSelection = TranslatorSelection.getInstance(); 
		if (translatorSelection.isTranslatorSelected()) {
			return getRuleErrorText(translatorSelection.presetIndex, translatorSelection.translatorIndex, ruleIndex); 
		}
		return null;
	}
	public static native String getRuleErrorText(int presetIndex, int translatorIndex, int ruleIndex);
	
	/**
	 * With nothing selected the count is 0, so a loop over the rules runs zero times.
	 */
	public static int getRuleCount() {
		TranslatorSelection translatorSelection = TranslatorSelection.getInstance(); 
		if (translatorSelection.isTranslatorSelected()) {
			return getRuleCount(translatorSelection.presetIndex, translatorSelection.translatorIndex); 
		}
		return 0;
	}	
	public static native int getRuleCount(int presetIndex, int translatorIndex);
	
	public static boolean addRule(int ruleIndex, boolean replaceRule, Operation defaultOp) {
		TranslatorSelection translatorSelection = TranslatorSelection.getInstance(); 
		if (translatorSelection.isTranslatorSelected()) {
			// The operation goes to native code as its ordinal, so reordering Operation
			// constants changes which operation is used.
			return addRule(translatorSelection.presetIndex, translatorSelection.translatorIndex, ruleIndex, replaceRule, defaultOp.ordinal()); 
		}
		return false;		
	}
	/**
	 * Explicit-index variant that skips the selection lookup.
	 */
	public static boolean addRule(int presetIndex, int translatorIndex, int ruleIndex, boolean replaceRule, Operation defaultOp) {
		return addRule(presetIndex, translatorIndex, ruleIndex, replaceRule, defaultOp.ordinal());
	}
	private static native boolean addRule(int presetIndex, int translatorIndex, int ruleIndex, boolean replaceRule, int defaultOp);
	
	public static native String[] parseCode(int presetIndex, int translatorIndex, String code);
	public static native void parseLine(int presetIndex, int translatorIndex, int ruleIndex, String code);
	
	/**
	 * Returns null instead of the Rule whenever nPopulateRule returns false, so a partly filled
	 * object is never handed out.
	 */
	public static Rule getRule(int presetIndex, int translatorIndex, int ruleIndex) {
		Rule rule = new Rule();
		return nPopulateRule(rule, presetIndex, translatorIndex, ruleIndex)?rule:null;
	}
	private static native boolean nPopulateRule(Rule rule, int presetIndex, int translatorIndex, int ruleIndex);
	
	/**
	 * Same pattern for free rule text: the Rule is returned only when nParseRule returns true.
	 */
	public static Rule getRule(String ruleText) {
		Rule rule = new Rule();
		return nParseRule(rule, ruleText)?rule:null;
	}	
	private static native boolean nParseRule(Rule rule, String ruleText);
	
	public static native boolean isErronous(int presetIndex, int translatorIndex, int ruleIndex);
}
