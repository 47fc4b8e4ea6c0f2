/*
 * Mirrors one native screen control's parameter values in a Java array and keeps the two in step
 * through JNI calls addressed by screen index and control index. update pulls every parameter that
 * the control's Type lists and converts each one by its ParamType. The typed setValue overloads
 * store a changed value, can write it back to native code and mark the edit state unsaved, and can
 * notify Java listeners. Type fixes which parameters each kind of control has, Param gives each
 * parameter a slot in the values array and a value type, and Listener receives either
 * per-parameter or whole-control change notices. invalidate sets both indices to -1, after which
 * update returns at once.
 */
package com.selrimex.mt.jni.screens;

import com.selrimex.mt.swing.Constants;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import unnamed.EditState;

/**
 * Java 'wrapper' for native ScreenControl object
 */
public class ScreenControl {
	
	private int index;				// index of control in screen
	private int controlId;			// ID of screen control
	private int screenIndex;		// index of screen that owns the control
	private Type type;
	/**
	 * One slot per Param, indexed by Param.index and sized by Param.count. A null slot has never
	 * been loaded or set: getters then return a default, and commitToNative skips it.
	 */
	private Object[] values;
	/**
	 * Passed to every native get and set as the useInitialValues flag, so it selects which native
	 * value set this object reads and writes.
	 */
	private boolean usingInitialValues;
	/**
	 * Holds the only listener while there is exactly one. With two or more, all of them move into
	 * listeners and this is null, so at most one of the two fields is non-null.
	 */
	private Listener listener = null;
	private List listeners = null;
	
	/**
	 * Reads the live value set (usingInitialValues false) and leaves index at 0 until setIndex is
	 * called.
	 */
	ScreenControl(int screenIndex) {
		this.type = Type.REGION;
        this.values = new Object[Param.count];
        this.usingInitialValues = false;
		this.screenIndex = screenIndex;
	}
    
    /**
     * Targets the native initial-value set. The type is a placeholder until update reads the real
     * one.
     */
    public ScreenControl(int screenIndex, int controlIndex) {
        this.type = Type.REGION; // init to some value...
        this.values = new Object[Param.count];
        this.usingInitialValues = true;
        this.screenIndex = screenIndex;
        this.index = controlIndex;
    }
    
    /**
     * The clone's values come fresh from the native initial-value set through update, not from
     * this object's cached array.
     */
    public ScreenControl createInitialValueClone() {
        ScreenControl sc2 = new ScreenControl(this.screenIndex, this.index);
        sc2.update();
        return sc2;
    }
    
    public boolean isUsingInitialValues() {
        return this.usingInitialValues;
    }
    
    static native int nGetID(int screenIndex, int controlIndex);
    static native int nGetType(int screenIndex, int controlIndex);
    
    private static native int nGetIntParam(int screenIndex, int controlIndex, int param, boolean useInitialValues);
    private static native double nGetDoubleParam(int screenIndex, int controlIndex, int param, boolean useInitialValues);
    private static native String nGetStringParam(int screenIndex, int controlIndex, int param, boolean useInitialValues);
    
    private static native boolean nSetIntParam(int screenIndex, int controlIndex, int param, int value, boolean useInitialValues, boolean fireChangeEvent);
    private static native boolean nSetDoubleParam(int screenIndex, int controlIndex, int param, double value, boolean useInitialValues, boolean fireChangeEvent);
    private static native boolean nSetStringParam(int screenIndex, int controlIndex, int param, String value, boolean useInitialValues, boolean fireChangeEvent);
    private static native void nFireChangeEvent(int screenIndex, int controlIndex, boolean useInitialValues);
    
    /**
     * Reloads all values from the native object
     */
    public void update() {
        // update state from native object
        if (this.index < 0) return;
        int ordinal = nGetType(screenIndex, index);
        // The native type number indexes Type.values(). A value outside 0..Type.count-1
        // invalidates this control, so later update calls return early and toString gives
        // "(none)".
        if (ordinal < 0 || ordinal >= Type.count) {
            Constants.logError(ScreenControl.class, "Error: ScreenControl cannot get type. this: " + this.toString3());
            invalidate();
        } else {
            this.type = Type.values()[ordinal];
            this.controlId = nGetID(screenIndex, index);
            int sz = this.type.params.size();
            // Each value is stored with fireChangeEvent true and commit false, so listeners hear
            // about every parameter that differs from the cache, but nothing is written back to
            // native code.
            for (int i=0; i<sz; i++) {
                Param param = (Param)this.type.params.get(i);
                switch (param.paramType) {
                case T_DOUBLE:
                    setValue(param, nGetDoubleParam(screenIndex, index, param.index, this.usingInitialValues), true, false, false);
                    break;
                case T_BOOLEAN:
                    setValue(param, nGetIntParam(screenIndex, index, param.index, this.usingInitialValues)!=0, true, false, false);
                    break;
                case T_COLOR:
                    // Colours go through setColorValue, which forces full alpha and skips the
                    // store when the RGB equals the cached colour or the grey default.
                    setColorValue(param, nGetIntParam(screenIndex, index, param.index, this.usingInitialValues), true, false, false);
                    break;
                case T_INT:
                    setValue(param, nGetIntParam(screenIndex, index, param.index, this.usingInitialValues), true, false, false);
                    break;
                case T_STRING:
                    setValue(param, nGetStringParam(screenIndex, index, param.index, this.usingInitialValues), true, false, false);
                    break;
                }
            }
        }
    }
    
    /**
     * Sends one cached value to native code, converting it back to the native int, double or
     * string form. A colour is sent as getRGB, alpha included, and a boolean as 1 or 0.
     */
    private void commitToNative(Param param, boolean useInitialValues, boolean fireChangeEvent) {
        Object val = this.values[param.index];
        if (val == null) return;
        switch (param.paramType) {
        case T_DOUBLE:
            nSetDoubleParam(screenIndex, index, param.index, ((Double)val).doubleValue(), useInitialValues, fireChangeEvent);
            break;
        case T_BOOLEAN:
            nSetIntParam(screenIndex, index, param.index, ((Boolean)val).booleanValue() ? 1 : 0, useInitialValues, fireChangeEvent);
            break;
        case T_COLOR:
            nSetIntParam(screenIndex, index, param.index, ((Color)val).getRGB(), useInitialValues, fireChangeEvent);
            break;
        case T_INT:
            nSetIntParam(screenIndex, index, param.index, ((Integer)val).intValue(), useInitialValues, fireChangeEvent);
            break;
        case T_STRING:
            nSetStringParam(screenIndex, index, param.index, (String)val, useInitialValues, fireChangeEvent);
            break;
        }
    }
    
    /**
     * Write all the values to the native object.
     */
    public void commitAllToNative(boolean fireChangeEvent) {
        // Writes every parameter of the current type with no per-parameter native event. For an
        // initial-value object, each parameter except VALUE and VALUE2 is also copied into the
        // live set. The loop is followed by at most one native event per set. The edit state is
        // marked unsaved even when nothing differs.
        int sz = this.type.params.size();
        for (int i=0; i<sz; i++) {
            Param param = (Param)this.type.params.get(i);
            commitToNative(param, this.usingInitialValues, false);
            if (this.usingInitialValues) { 
                if (!(param == Param.VALUE || param == Param.VALUE2)) {
                    commitToNative(param, false, false);
                }
            }
        }
        if (fireChangeEvent) {
            nFireChangeEvent(screenIndex, index, this.usingInitialValues);
            if (this.usingInitialValues) {
                nFireChangeEvent(screenIndex, index, false);
            }
        }
        
        EditState state = EditState.getInstance();
        state.setUnsavedChanges(true);
    }
	
	/**
	 * Also drops all listeners, so no further change notices are delivered.
	 */
	void invalidate() {
		this.index = -1;
		this.screenIndex = -1;
		this.listeners = null;
		this.listener = null;
	}
	
	public int getScreenIndex() {
		return screenIndex;
	}
    
    public Screen getOwnerScreen() {
        return ScreenManager.instance().getScreen(this.screenIndex);
    }
    
    public int getID() {
        return controlId;
    }
	
    /**
     * For internal use only!
     */
	public int getIndex() {
		return index;
	}
	
	/**
	 * For internal use only!
	 */
	void setIndex(int index) {
		this.index = index;
	}
	
	/**
	 * For internal use only!
	 */
	void setScreenIndex(int screenIndex) {
		this.screenIndex = screenIndex;
	}
	
	/**
	 * Adding A sets listener to A. Adding B then builds the list [A, B] and clears listener. No
	 * duplicate check is made, so adding A twice gives [A, A] and A is called twice.
	 */
	public void addListener(Listener listener) {
		if (this.listeners==null) {
			if (this.listener==null) {
				this.listener = listener;
				return;
			}
			this.listeners = new ArrayList();
			this.listeners.add(this.listener);
			this.listener = null;
		}
		this.listeners.add(listener);
	}
	
	/**
	 * Starting from [A, B], removing A leaves [B], which collapses back into listener = B with the
	 * list null. List.remove drops only the first match of a duplicate.
	 */
	public void removeListener(Listener listener) {
		if (listener==this.listener) {
			this.listener = null;
		}
		if (this.listeners!=null) {
			this.listeners.remove(listener);
			if (this.listeners.size()==1) {
				this.listener = (Listener)this.listeners.get(0);
				this.listeners = null;
			} else if (this.listeners.size()==0) {
				// remove empty listeners array
				this.listeners = null;
			}
		}
	}
		
	public boolean hasParam(Param param) {
		return this.type.hasParam(param);
	}
    
    /**
     * Acts only when the value differs by equals, so an Integer 5 and a Double 5.0 count as
     * different. value must be non-null, because equals is called on it. The steps run in order:
     * store, then commit, then notify, so listeners run after any native write.
     */
    private void setValue_internal(Param param, Object value, boolean fireChangeEvent, boolean commitToNetObject, boolean fireNativeEvent) {
        if (!value.equals(this.values[param.index])) {
            this.values[param.index] = value;
            if (commitToNetObject) {
                EditState state = EditState.getInstance();
                state.setUnsavedChanges(true);
                commitToNative(param, this.usingInitialValues, fireNativeEvent);
                // Same rule as commitAllToNative: an initial-value edit is mirrored into the live
                // set, except for VALUE and VALUE2.
                if (this.usingInitialValues) {
                    if (!(param == Param.VALUE || param == Param.VALUE2)) {
                        commitToNative(param, false, fireNativeEvent);
                    }
                }
            }
            // Listeners are told only about this single parameter and only when its value actually
            // changed.
            if (fireChangeEvent) {
                if (this.listener!=null) {
                    this.listener.screenControlChanged(this, param, value);
                } else if (this.listeners!=null) {
                    Iterator iter = listeners.iterator();
                    while (iter.hasNext()) {
                        Listener listener = (Listener)iter.next();
                        listener.screenControlChanged(this, param, value);
                    }
                }
            }
        }
    }
	
	public void setValue(Param param, int value, boolean fireChangeEvent, boolean commit_to_NetObject, boolean fireNativeEvent) {            
		// These asserts run only when assertions are enabled. Without them, a value of the wrong
		// type is stored as is.
		assert (param.paramType == ParamType.T_INT);
		setValue_internal(param, Integer.valueOf(value), fireChangeEvent, commit_to_NetObject, fireNativeEvent);
	}
	
	public void setValue(Param param, double value, boolean fireChangeEvent, boolean commit_to_NetObject, boolean fireNativeEvent) {
        assert (param.paramType == ParamType.T_DOUBLE);
        setValue_internal(param, Double.valueOf(value), fireChangeEvent, commit_to_NetObject, fireNativeEvent);
    }
	
	public void setValue(Param param, Color value, boolean fireChangeEvent, boolean commit_to_NetObject, boolean fireNativeEvent) {
        assert (param.paramType == ParamType.T_COLOR);
        setValue_internal(param, value, fireChangeEvent, commit_to_NetObject, fireNativeEvent);
	}
    
    /**
     * Setting Color values is a special case: the stored Color object is only
     * replaced if the RGB value differs.
     */
    public void setColorValue(Param param, int color, boolean fireChangeEvent, boolean commit_to_NetObject, boolean fireNativeEvent) {
        // Example: native value 0x00336699 becomes 0xFF336699 and is compared with the cached
        // colour. An empty slot compares against the grey default 0xFF787878, so a native grey of
        // exactly that RGB is never stored and the slot stays null.
        assert (param.paramType == ParamType.T_COLOR);
        color |= 0xFF000000;
        Color val = getColorValue(param);
        if (val.getRGB()==color) return;
        setValue(param, new Color(color), fireChangeEvent, commit_to_NetObject, fireNativeEvent);
    }
	
	public void setValue(Param param, boolean value, boolean fireChangeEvent, boolean commit_to_NetObject, boolean fireNativeEvent) {
		assert (param.paramType == ParamType.T_BOOLEAN);
        setValue_internal(param, value, fireChangeEvent, commit_to_NetObject, fireNativeEvent);
	}
	
	public void setValue(Param param, String value, boolean fireChangeEvent, boolean commit_to_NetObject, boolean fireNativeEvent) {
		assert (param.paramType == ParamType.T_STRING);
        setValue_internal(param, value, fireChangeEvent, commit_to_NetObject, fireNativeEvent);
	}
	
	/**
	 * An empty slot reads as 0.
	 */
	public int getIntValue(Param param) {
		assert (param.paramType == ParamType.T_INT);
		Object o = this.values[param.index];
		if (o==null) {
			return 0;
		} else {
			assert (o instanceof Integer);
			return ((Integer)o).intValue();
		}
	}
	
	public double getDoubleValue(Param param) {
		assert (param.paramType == ParamType.T_DOUBLE);
		Object o = this.values[param.index];
		if (o==null) {
			return 0;
		} else {
			assert (o instanceof Double);
			return ((Double)o).doubleValue();
		}
	}
	
	public Color getColorValue(Param param) {
		assert (param.paramType == ParamType.T_COLOR);
		Object o = this.values[param.index];
		// An empty slot yields a new opaque grey Color (120, 120, 120) on each call.
		if (o==null) {
			return new Color(120, 120, 120);
		} else {
			assert (o instanceof Color);
			return (Color)o;
		}
	}
	
	public boolean getBooleanValue(Param param) {
		assert (param.paramType == ParamType.T_BOOLEAN);
		Object o = this.values[param.index];
		if (o==null) {
			return false;
		} else {
			assert (o instanceof Boolean);
			return ((Boolean)o).booleanValue();
		}
	}
	public String getStringValue(Param param) {
		assert (param.paramType == ParamType.T_STRING);
		Object o = this.values[param.index];
		// An empty slot reads as the empty string, so this never returns null.
		if (o==null) {
			return "";
		} else {
			assert (o instanceof String);
			return (String)o;
		}
	}
    
    /**
     * Only swaps the parameter list used by update, commitAllToNative and toString4. Cached values
     * stay in their slots.
     */
    public void setType(Type type) {
        this.type = type;
    }
	
	public Type getType() {
		return type;
	}
	
	public void setBounds(
        double x,
        double y,
        double width,
        double height,
        boolean fireChangeEvent,
        boolean commitChanges,
        boolean fireNativeEvent
    ) {        
		// Each coordinate is stored with no per-parameter listener or native event. The events are
		// raised once below instead of up to four times.
		setValue(Param.X, x, false, commitChanges, false);
		setValue(Param.Y, y, false, commitChanges, false);
		setValue(Param.WIDTH, width, false, commitChanges, false);
		setValue(Param.HEIGHT, height, false, commitChanges, false);
        // A native event is sent once to the active set, plus once to the live set for an
        // initial-value object, and only when changes were committed.
        if (commitChanges && fireNativeEvent) {
            nFireChangeEvent(screenIndex, index, usingInitialValues);
            if (usingInitialValues) {
                nFireChangeEvent(screenIndex, index, false);
            }
        }
        // The whole-control notice is sent whenever fireChangeEvent is set, even if none of the
        // four values changed.
        if (fireChangeEvent) {
            fireControlChangedEvent();
        }
	}
    
    public void fireControlChangedEvent() {
        if (this.listener!=null) {
            this.listener.screenControlChanged(this);
        } else if (this.listeners!=null) {
            Iterator iter = listeners.iterator();
            while (iter.hasNext()) {
                Listener listener = (Listener)iter.next();
                listener.screenControlChanged(this);
            }
        }        
    }
	
	public void setPosition(double x, double y, boolean fireChangeEvent, boolean commitChanges, boolean fireNativeEvent) {
		// Unlike setBounds, each coordinate raises its own listener and native events.
		setValue(Param.X, x, fireChangeEvent, commitChanges, fireNativeEvent);
		setValue(Param.Y, y, fireChangeEvent, commitChanges, fireNativeEvent);
	}
	
	public double getX() {
		return getDoubleValue(Param.X);
	}
	
	protected void setX(double x) {
		// Always commits, notifies listeners and sends the native event.
		setValue(Param.X, x, true, true, true);
	}
	
	public double getY() {
		return getDoubleValue(Param.Y);
	}
	
	protected void setY(double y) {
		setValue(Param.Y, y, true, true, true);
	}
	
	public void setDimension(double width, double height, boolean fireChangeEvent, boolean commitChanges, boolean fireNativeEvent) {
		setValue(Param.WIDTH, width, fireChangeEvent, commitChanges, fireNativeEvent);
		setValue(Param.HEIGHT, height, fireChangeEvent, commitChanges, fireNativeEvent);
	}
	
	public double getWidth() {
		return getDoubleValue(Param.WIDTH);
	}
	
	protected void setWidth(double width) {
		setValue(Param.WIDTH, width, true, true, true);
	}
	
	public double getHeight() {
		return getDoubleValue(Param.HEIGHT);
	}
	
	protected void setHeight(double height) {
		setValue(Param.HEIGHT, height, true, true, true); 
	}
	
	/**
	 * Treats both rectangles as closed intervals, so touching edges count. Example: this has x 0
	 * and width 10, other has x 10 and width 5. The second clause holds, because 10 >= 10 and 10
	 * <= 15. The third clause catches this fully covering other.
	 */
	public final boolean intersects(ScreenControl other) {
		if (other==null) {
			return false;
		}
		boolean intersectsHoriz = (
			(this.getX() >= other.getX() && this.getX() <= other.getX() + other.getWidth()) ||
			((this.getX() + this.getWidth() >= other.getX()) && (this.getX() + this.getWidth() <= other.getX() + other.getWidth())) ||
			(this.getX() <= other.getX() && this.getX() + this.getWidth() >= other.getX() + other.getWidth()));
		boolean intersectsVert = (
			(this.getY() >= other.getY() && this.getY() <= other.getY() + other.getHeight()) ||
			((this.getY() + this.getHeight() >= other.getY()) && (this.getY() + this.getHeight() <= other.getY() + other.getHeight())) ||
			(this.getY() <= other.getY() && this.getY() + this.getHeight() >= other.getY() + other.getHeight())); 
		return (intersectsHoriz && intersectsVert);
	}
	
	void onValue1Changed(int value) {
		// Stores VALUE and notifies listeners, without writing back to native code or marking the
		// edit state unsaved.
		setValue_internal(Param.VALUE, Integer.valueOf(value), true, false, false);
	}
	
	void onValue2Changed(int value) {
		setValue_internal(Param.VALUE2, Integer.valueOf(value), true, false, false);
	}
    
    public String toXMLString() {
        String str = nToXMLString(screenIndex, index);
        return str;
    }
    
    private static native String nToXMLString(int screenIndex, int controlIndex);
    
    public boolean applyXMLString(String xml, boolean convertCanvasToCurrentDevice, boolean offsetX, boolean offsetY, boolean pasteWithNewID, boolean setIDs) {
        // The cached values are reloaded only when setIDs is true. Otherwise they are left as they
        // were before the native apply.
        boolean ret = nApplyXMLString(screenIndex, index, xml, convertCanvasToCurrentDevice, offsetX, offsetY, pasteWithNewID, setIDs);
        if (setIDs) {
            // reload the applied values into Java
            update();
        }
        return ret;
    }
    
    private static native boolean nApplyXMLString(int screenIndex, int controlIndex, String xml, boolean convertCanvasToCurrentDevice, boolean offsetX, boolean offsetY, boolean pasteWithNewID, boolean setIDs);
    
    /**
     * Joins name and caption with " - " only when both are non-empty. getStringValue never returns
     * null, so the null checks always pass.
     */
    public String toString2() {
        String name = getStringValue(Param.NAME);
        String caption = getStringValue(Param.CAPTION);
        if (name != null && caption != null && name.length() > 0 && caption.length() > 0) {
            name += " - ";
        }
        
        return "ScreenControl " + getType().label + ": " + name + caption;
    }
	
    public String toString3() {
        String name = getStringValue(Param.NAME);
        String caption = getStringValue(Param.CAPTION);
        if (name != null && caption != null && name.length() > 0 && caption.length() > 0) {
            name += " - ";
        }
        
        return "SC ID=" + getID() + 
                " index=" + getIndex() + 
                " screenIndex=" + screenIndex + ": " + getType().label + ": " + name + caption;
    }
    
    /**
     * getRGB includes alpha, so an opaque colour gives eight hex digits, for example "ff336699".
     * Padding applies only to small values such as 0xabc, which becomes "000abc".
     */
    public static final String color2string(Color c) {
        String str = Integer.toHexString(c.getRGB());
        while (str.length() < 6) {
            str = "0" + str;
        }
        return str;
    }
    
    /**
     * Lists every other parameter of the type as label=value, skipping NAME and CAPTION (already
     * shown), empty slots and empty strings. Colours are shown in color2string form.
     */
    public String toString4() {
        String name = getStringValue(Param.NAME);
        String caption = getStringValue(Param.CAPTION);
        if (name != null && caption != null && name.length() > 0 && caption.length() > 0) {
            name += " - ";
        }
        
        StringBuffer buffer = new StringBuffer(200);
        buffer.append("ScreenControl ").append(getType().label).append(": ").append(name).append(caption);
        
        ScreenControl.Type type = getType();
        Iterator iter = type.params.iterator();
        while (iter.hasNext()) {
            ScreenControl.Param param = (ScreenControl.Param) iter.next();
            if (param == ScreenControl.Param.NAME || param == ScreenControl.Param.CAPTION) continue;
            Object obj = values[param.index];
            if (obj == null) continue;
            String str;
            if (obj instanceof Color) {
                str = color2string((Color)obj);
            } else {
                str = obj.toString();
            }
            if (str.length() > 0) {
                buffer.append(", ").append(param.label).append("=").append(str);
            }
        }
        
        return buffer.toString();
    }
	
	/**
	 * "(none)" marks an invalidated control. Otherwise the name is returned, which may be empty.
	 */
	public String toString() {
        if (index < 0) {
            return "(none)";
        } else {
            return getStringValue(Param.NAME);
        }
	}
	
	/**
	 * update turns the native type number into a constant through Type.values(), so declaration
	 * order must keep ordinal equal to index.
	 */
	public enum Type {
		REGION(0, "Region", new Param[] {
				Param.CAPTION, 
				Param.COLOR
		}),
		LABEL(1, "Label", new Param[] {
				Param.CAPTION, 
				Param.COLOR
		}),
		TEXT(2, "Edit Field", new Param[] {
				Param.CAPTION, 
				Param.COLOR
		}),
		BUTTON(3, "Button", new Param[] {
				Param.CAPTION, 
				Param.COLOR
		}),
		TOGGLEBUTTON(4, "Toggle Button", new Param[] {
				Param.CAPTION, 
				Param.COLOR,
				Param.VALUE,
				Param.MIN_VALUE,
				Param.MAX_VALUE
		}),
		SLIDER(5, "Slider", new Param[] {
				Param.COLOR,
				Param.VALUE,
				Param.MIN_VALUE,
				Param.MAX_VALUE,
				Param.HORIZONTAL
		}),
		KNOB(6, "Knob", new Param[] {
				Param.COLOR,
				Param.VALUE,
				Param.MIN_VALUE,
				Param.MAX_VALUE,
				Param.CIRCULAR
		}),
		XY_AREA(7, "X/Y Area", new Param[] {
				Param.COLOR,
				Param.VALUE,
				Param.VALUE2,
				Param.MIN_VALUE,
				Param.MAX_VALUE,
		}),
		VU_METER(8, "VU Meter", new Param[] {
				Param.VALUE,
				Param.MIN_VALUE,
				Param.MAX_VALUE,
		}),
		IMAGE(9, "Image", new Param[] {
				Param.FILENAME
		}),
        IMAGECONTROL(10, "Image Control", new Param[] {
                Param.VALUE,
                Param.MIN_VALUE,
                Param.MAX_VALUE,
                Param.HORIZONTAL,
                Param.FILENAME,
                Param.COUNT
        });
		
		public final int index;
		public final String label;
		public final List params;
        public static final int count;
        static {
            count = Type.values().length;
        }
		
		/**
		 * Every type's list starts with the same eight shared parameters in a fixed order,
		 * followed by its own, and is made unmodifiable.
		 */
		private Type(int index, String label, Param[] params) {
			this.index = index;
			this.label = label;
			ArrayList list = new ArrayList(params.length+6);
            list.add(Param.NAME);
            list.add(Param.X);
            list.add(Param.Y);
            list.add(Param.WIDTH);
            list.add(Param.HEIGHT);
            list.add(Param.VISIBLE);
            list.add(Param.DISABLED);
            list.add(Param.DESCRIPTION);
            for (int i=0; i<params.length; i++) {
				list.add(params[i]);
			}
            this.params = Collections.unmodifiableList(list);
		}
		
		/**
		 * Linear search through the type's parameter list.
		 */
		public final boolean hasParam(Param param) {
			return this.params.contains(param);
		}
	}
	
	/**
	 * index is both the slot in ScreenControl.values and the parameter number passed to native
	 * code. The indices run 0..17 in declaration order, so count (18) covers every slot.
	 */
	public enum Param { 
        NAME(0, ParamType.T_STRING, "Name"),
		X(1, ParamType.T_DOUBLE, "X"),
		Y(2, ParamType.T_DOUBLE, "Y"),
		WIDTH(3, ParamType.T_DOUBLE, "Width"),
		HEIGHT(4, ParamType.T_DOUBLE, "Height"),
		CAPTION(5, ParamType.T_STRING, "Caption"),
		COLOR(6, ParamType.T_COLOR, "Color"),
		VISIBLE(7, ParamType.T_BOOLEAN, "Visible"),
        VALUE(8, ParamType.T_INT, "Value"),
        VALUE2(9, ParamType.T_INT, "Value 2"),
        DISABLED(10, ParamType.T_BOOLEAN, "Disabled"),
        DESCRIPTION(11, ParamType.T_STRING, "Description"),
        MIN_VALUE(12, ParamType.T_INT, "Min Value"),
        MAX_VALUE(13, ParamType.T_INT, "Max Value"),
        HORIZONTAL(14, ParamType.T_BOOLEAN, "Horizontal"),
        FILENAME(15, ParamType.T_STRING, "Filename"),
        CIRCULAR(16, ParamType.T_BOOLEAN, "Circular"),
        COUNT(17, ParamType.T_INT, "Count")
        ;
		
		public final int index;
		public final ParamType paramType;
		public final String label;
        public static final int count;
        static {
            count = Param.values().length;
        }
		
		private Param(int index, ParamType paramType, String label) {
		    this.paramType = paramType;
		    this.index = index;			
			this.label = label;
		}
		
		/**
		 * Returns the display label, so the constant prints as its label rather than its enum
		 * name.
		 */
		public final String toString() {
			return label;
		}
	}
	
	public enum ParamType {
		T_DOUBLE,
		T_INT, 
		T_STRING,
		T_BOOLEAN,
		T_COLOR,
	}
	
	/**
	 * A single-parameter notice comes from setValue_internal. The whole-control notice comes from
	 * setBounds and fireControlChangedEvent.
	 */
	public static interface Listener {
	    /**
	     * This method is invoked when a single param value has been changed
	     */
		public void screenControlChanged(ScreenControl sc, Param param, Object value);
        
        /**
         * This method is invoked when any/all of the parameters for the control may have changed
         */
        public void screenControlChanged(ScreenControl sc);
	}

}
