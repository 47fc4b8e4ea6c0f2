package com.selrimex.mt.jni;

/**
 * Direction groups used by TEventShows.
 */
public enum TEventShows$EventType {in, out, translating, other}
