package com.log.print;

import android.util.Log;

/**
 * Stand-in for the outside tag logger that the app calls as TagLog.tag("Tag").d("message")
 * (its callers also named it TagLogger, DebugLogger, Logger and a scrambled a_2). Writes debug
 * lines through android.util.Log under the given tag.
 */
public class TagLog {

	private final String tag;

	private TagLog(String tag) {
		this.tag = tag;
	}

	public static TagLog tag(String tag) {
		return new TagLog(tag);
	}

	public void d(String message) {
		Log.d(tag, message);
	}
}
