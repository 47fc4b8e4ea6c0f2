/*
 * Wraps one native translation action through a long handle, reading its type, target screen,
 * window, control, parameter and value through native getters. Static native methods create show,
 * hide and set-control translations and list the project's window names. startEvents and
 * stopEvents add and remove one shared ScreenNavigator on the EventDispatcher. That navigator
 * closes the named VisualizerWindow on hide, and on show opens the named window and places the
 * screen in it.
 */
package com.selrimex.mt.jni.screens;

import com.selrimex.mt.jni.TTransAction;
import com.selrimex.mt.jni.VarOrNumber;

import unnamed.EventDispatcher;
import unnamed.ScreenNavigator;
import unnamed.VisualizerWindow;

public class ScreenAction extends TTransAction {

    /**
     * Created lazily once and kept across stop and start cycles, so stopEvents removes the same
     * object startEvents added.
     */
    private static ScreenNavigator screenHandler = null;

    /**
     * getType uses the native number as an index into values(), so the constant order must follow
     * the native numbering.
     */
    public static enum Type {
        SHOW, HIDE, SETCONTROL;

        private static int valueCount = values().length;

        private Type() {
        }
    }

    @Override
    public void init(int presetIndex, int translationIndex, boolean flag) {
        // Every getter passes this handle to native code, so init must run before them.
        this.handle = nGetInstance(presetIndex, translationIndex, flag);
    }

    private static native long nGetInstance(int presetIndex, int translationIndex, boolean flag);

    public Type getType() {
        // A native number outside the constant range throws ArrayIndexOutOfBoundsException.
        return Type.values()[nGetType(this.handle)];
    }

    private static native int nGetType(long handle);

    public String getScreenName() {
        return nGetScreenName(this.handle);
    }

    private static native String nGetScreenName(long handle);

    public String getWindowName() {
        return nGetWindowName(this.handle);
    }

    private static native String nGetWindowName(long handle);

    public String getControlName() {
        return nGetControlName(this.handle);
    }

    private static native String nGetControlName(long handle);

    public ScreenControl.Param getControlParam() {
        return ScreenControl.Param.values()[nGetControlParam(this.handle)];
    }

    private static native int nGetControlParam(long handle);

    public VarOrNumber getControlVarOrNumber() {
        // Always built as vonNumber from the control's string value.
        return new VarOrNumber(nGetControlStrValue(this.handle), VarOrNumber.Type.vonNumber, 0);
    }

    public String getControlStrValue() {
        return nGetControlStrValue(this.handle);
    }

    private static native String nGetControlStrValue(long handle);

    public static native void nCreateShowTranslation(int presetIndex, int translationIndex, String screenName, String windowName);

    public static native void nCreateHideTranslation(int presetIndex, int translationIndex, String windowName);

    public static native void nCreateSetControlIntValueTranslation(int presetIndex, int translationIndex, String screenName, String controlName, int paramIndex, boolean flag, int value);

    public static native void nCreateSetControlStrValueTranslation(int presetIndex, int translationIndex, String screenName, String controlName, int paramIndex, String value);

    public static native String nGetControlDisplayValue(int presetIndex, int translationIndex, boolean flag);

    public static native String[] getProjectWindowNames();

    public static synchronized void startEvents()
    {
        // With no screens, nothing is created or registered.
        if(!ScreenManager.hasScreens()){
            return;
        }
        if (screenHandler == null) {
            screenHandler = new ScreenNavigator() {
                @Override
                public void hideScreenWindow(String windowName) {
                    VisualizerWindow.closeWindow(windowName);
                }

                @Override
                public void showScreen(Screen screen, String windowName) {
                    VisualizerWindow w = VisualizerWindow.openWindow(windowName, null);
                    // openWindow may return null, and the screen is assigned only when a window is
                    // obtained.
                    if (w != null) {
                        w.setScreen(screen);
                    }
                }
            };
        }
        // Registration runs on every call that passes the check above.
        EventDispatcher dispatcher = EventDispatcher.getInstance();
        dispatcher.addListener(dispatcher.screenListeners, screenHandler);
    }

    public static synchronized void stopEvents() {
        // Keeps a stopEvents call before any successful startEvents from reaching the dispatcher.
        if (screenHandler != null) {
            EventDispatcher dispatcher = EventDispatcher.getInstance();
            dispatcher.removeListener(dispatcher.screenListeners, screenHandler);
        }
    }

}
