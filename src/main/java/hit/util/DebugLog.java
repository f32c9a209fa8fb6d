/*
 * Writes to Android's log under one tag, and each message ends with the file name and line of the
 * caller. Every call does nothing while DEBUGABLE is false. The varargs methods format with
 * String.format and pass the text on to the single-argument forms.
 */
package hit.util;

import android.text.TextUtils;
import android.util.Log;

public class DebugLog {
	private static final String TAG = "Hit";
	/**
	 * Public and mutable, so code can switch all logging off at run time.
	 */
	public static boolean DEBUGABLE = true;

	public static final void d(String msg, Object... objects) {
		if (DEBUGABLE) {
			// Formatting happens only when logging is on, and the result goes to the
			// single-argument d, which checks the flag again.
			d(String.format(msg, objects));
		}
	}

	public static final void i(String msg, Object... objects) {
		if (DEBUGABLE) {
			i(String.format(msg, objects));
		}
	}

	public static final void e(String msg, Object... objects) {
		if (DEBUGABLE) {
			e(String.format(msg, objects));
		}
	}
	
	public static final void d(String msg) {
		if (DEBUGABLE) {
			Log.d(TAG, formatMessage(msg));
		}
	}
	
	public static final void i(String msg) {
		if (DEBUGABLE) {
			Log.i(TAG, formatMessage(msg));
		}
	}
	
	public static final void e(String msg) {
		if (DEBUGABLE) {
			Log.e(TAG, formatMessage(msg));
		}
	}
	
	/**
	 * Walks the current stack; the frame after the last frame of this class is the caller, so it
	 * gives the file and line.
	 */
	private static String formatMessage(String msg) {
		String className = null;
		int lineNumber = 0;
		StackTraceElement[] stack = null;
		try {
			stack  = Thread.currentThread().getStackTrace();
			for (int i = 0; i < stack.length; i++) {
				if (TextUtils.equals(DebugLog.class.getName(), stack[i].getClassName())) {
					className = stack[i + 1].getFileName();
					lineNumber = stack[i + 1].getLineNumber();
				}
			}
		} catch (Exception e) {
			// ignore error
		}
		// If no frame matched, className stays null and the text ends with "null:0".
		return msg + " " + className + ":" + lineNumber;
	}
}
