/*
 * Lists three module-showing modes and turns an ordinal back into a mode, defaulting to SHOW_NEW.
 */
package com.brilavex.teleport.sdk.core;

import android.util.Log;

public enum ScriptShowTiming {
    SHOW_NEW,
    SHOW_OLD_NOW_THEN_NEW,
    SHOW_ALL_NOW;

    private final static ScriptShowTiming[] shows = ScriptShowTiming.values();
    
     /**
      * Out of range, such as 3 or -1, logs an error and gives SHOW_NEW.
      */
     public static ScriptShowTiming fromInteger(int val) {
        ScriptShowTiming result = SHOW_NEW;
        if (val >= shows.length || val < 0) {
            Log.e("Manager", "Cause ordinal "+val+" is out of range!");
        } else {
            result = shows[val];
        }
        return result;
    }   
}
