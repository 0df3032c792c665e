/*
 * Sends error and info messages to the Android log under one fixed tag; the debug and warning
 * methods accept their arguments but log nothing.
 */
package com.bralerex.utils;

import android.util.Log;

/**
 * Simple log wrapper to avoid clutter in logs
 * 
 */
public class DeerVallyLog {

    private static final String LOG_TAG = "DeerVally";

    public static final void e(String printString) {
        Log.e(LOG_TAG, printString);
    }
    public static final void d(String printString) {
    }
    public static final void d(String tag, String printString) {
    }
    public static final void w(String printString) {
    }
    public static final void i(String printString) {
        Log.i(LOG_TAG, printString);
    }

}
