/*
 * Static logging helpers over android.util.Log, plus a random integer helper. v and d log only
 * when their level flag is on. In debug mode they also drop a message that equals, ignoring case,
 * the last one logged under the same enabled tag. e and w always log, and t logs under trace with
 * a prefixed tag. All of this state is static and shared by every caller.
 */
package com.jalriren.rules;

import android.util.Log;

import java.util.HashMap;
import java.util.Random;

public class RuleUtil {
	final static String PROJ_ID = "KBHawkeye";
	static boolean debug = false;
	static boolean verbose = false;
    static boolean trace = false;
	/**
	 * Last message per tag for the repeat filter. setDebug(true) creates it, and it is read only
	 * while debug is on.
	 */
	static HashMap<String,String> debugMsgList;
	/**
	 * Chooses which tags get the repeat filter: while null every tag does, but once any tag is
	 * set, tags never set are not filtered.
	 */
	static HashMap<String,Boolean> tagEnableList;
	public static void setDebug(boolean mode) {
		debug = mode;
		if (debug == true) {
			if (debugMsgList == null)
				debugMsgList = new HashMap<String, String>();
		}
	}
    public static void setTrace(boolean mode) {
        trace = mode;
    }

	public static void now(String msg)
	{
		// Logs at error level under a fixed tag, so it shows whatever the debug and verbose flags
		// are.
		RuleUtil.e("DebugNow1234567890", msg);

	}
	public static void setDebug(boolean mode,String tag) {
		if(tagEnableList == null)
			tagEnableList = new HashMap<String, Boolean>();
		tagEnableList.put(tag, mode);
		// Enabling a tag also turns on global debug; disabling one leaves debug as it is.
		if(mode == true)
		{
			setDebug(mode);
		}


	}

	private static boolean isTagEnabled(String tag) {
		if(tagEnableList == null)
			return true;
		Boolean enable = tagEnableList.get(tag);
		if(enable == null )
			return false;
		else return enable.booleanValue();
	}

	/**
	 * Returns the level flag unless debug is on, the tag is enabled and msg repeats that tag's
	 * last message. Example: "a" then "A" under one enabled tag logs only the first.
	 */
	private static boolean isToDisplayMsg(boolean mode_enabled, String tag, String msg) {
		boolean display = false;
		if (mode_enabled) {
			if (debug == true) {
				if(isTagEnabled(tag))
				{
					String last_msg = debugMsgList.get(tag);
					if (last_msg != null && last_msg.equalsIgnoreCase(msg)) {
						return display;
					} else {
						debugMsgList.put(tag, msg);
					}
				}
			}
			display = true;
		}
		return display;
	}

    public static void exception(String tag,String func_name,Exception e)
    {
        Log.e(tag + " >" + func_name, " catch exception:" + e.getMessage());
    }


	public static void v(String hint, String msg) {
		if (isToDisplayMsg(verbose, hint, msg))
			Log.v(hint, msg);
	}

	public static void d(String hint, String msg) {
		if (isToDisplayMsg(debug, hint, msg))
			Log.d(hint, msg);
	}

	public static void e(String hint, String msg) {
			Log.e(hint, msg);
	}
    public static void t(String hint, String msg) {
        if (trace)
            Log.v(PROJ_ID + hint + "-->", msg);
    }

	public static void w(String hint, String msg) {
		Log.w(hint, msg);
	}

	static public int randInt(int min, int max) {
		// nextInt is exclusive of the top value, so add 1 to make it inclusive
		Random rand = new Random();

		// Example: min 3, max 5 gives nextInt(3), which is 0..2, plus 3, which is 3..5.
		int randomNum = rand.nextInt((max - min) + 1) + min;

		return randomNum;
	}
}
