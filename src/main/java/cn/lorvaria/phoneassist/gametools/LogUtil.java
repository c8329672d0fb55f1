/*
 * Static logging helpers that write under the fixed tag "phoneassist", gated by comparing the
 * constant LOG_LEVEL with Android's Log priorities. The At and Message variants append the
 * caller's stack frame, read from a throwaway exception. stackTraceToString renders an exception
 * and its cause chain, with countFramesInCommon trimming the frames that a cause shares with the
 * trace above it.
 */
package cn.lorvaria.phoneassist.gametools;

import android.util.Log;

public class LogUtil {

	private static final String TAG = "phoneassist";
	/**
	 * DEBUG through ERROR are 3 through 6, so at Log.DEBUG every check below passes; setting
	 * Log.WARN would silence the debug and info calls.
	 */
	private static final int LOG_LEVEL = Log.DEBUG;

	public static void logDebugAt(String message) {
		if (LOG_LEVEL <= Log.DEBUG) {
			// Element 0 of this exception's trace is this method, so element 1 is the caller's
			// frame.
			Exception e = new RuntimeException();
			String strToLog = String.format("%-50s", message) + "\t\t\t@"
					+ e.getStackTrace()[1];
			Log.d(TAG, strToLog);
		}
	}
	
	public static void logDebugMessage(String message, boolean onNewLine) {
		if (LOG_LEVEL <= Log.DEBUG) {
			Exception e = new RuntimeException();
			String strToLog = message + "\n" + String.format("%-50s", "") + "\t\t\t@"
					+ e.getStackTrace()[1];
			Log.d(TAG, strToLog);
		}
	}
	
	public static void logInfo(String message) {
		if (LOG_LEVEL <= Log.INFO) {
			Log.i(TAG, message);
		}		
	}
	
	public static void logWarn(String message) {
		if (LOG_LEVEL <= Log.WARN) {
			Log.w(TAG, message);
		}
	}
	

	public static void logErrorAt(String message) {

		if (LOG_LEVEL <= Log.ERROR) {
			Exception e = new RuntimeException();
			String strToLog = String.format("%-50s", message) + "\t\t\t@"
					+ e.getStackTrace()[1];
			Log.e(TAG, strToLog);
		}
	}
	
	
	public static void logErrorMessage(String message, boolean onNewLine) {
		if (LOG_LEVEL <= Log.ERROR) {
			Exception e = new RuntimeException();
			String strToLog = message + "\n" + String.format("%-50s", "") + "\t\t\t@"
					+ e.getStackTrace()[1];
			Log.e(TAG, strToLog);
		}
	}	
	
	public static void logException(Exception e) {
		if (LOG_LEVEL <= Log.ERROR) {
			Log.e(TAG, stackTraceToString(e));
		}
	}

	public static void error(Exception e) {
		logException(e);
	}

	public static String stackTraceToString(Exception e) {
		StringBuilder builder;
		builder = new StringBuilder();
		builder.append(e.toString() + "\n");
		StackTraceElement[] trace = e.getStackTrace();
		for (StackTraceElement traceElement : trace)
			builder.append("\tat " + traceElement + "\n");
		// Print cause, if any
		Throwable ourCause = e.getCause();
		while (ourCause != null) {
			builder.append("Caused by: ");
			builder.append(ourCause + "\n");
			StackTraceElement[] parentTrace = trace;
			trace = ourCause.getStackTrace();
			// Print only the frames not shared with the enclosing trace
			int framesInCommon = countFramesInCommon(trace, parentTrace);
			// Shared frames sit at the end of a trace, so only the leading frames are printed; a
			// 10-frame cause sharing 7 prints 3 lines, then "... 7 more".
			for (int i = 0; i < trace.length - framesInCommon; i++)
				builder.append("\tat " + trace[i] + "\n");
			if (framesInCommon > 0)
				builder.append("\t... " + framesInCommon + " more" + "\n");
			ourCause = ourCause.getCause();
		}
		return builder.toString();
	}

	/**
	 * Counts the frames that both traces share at their ends.
	 */
	private static int countFramesInCommon(StackTraceElement[] trace,
			StackTraceElement[] parentTrace) {
		int n = parentTrace.length;
		int m = trace.length;
		int framesInCommon = 0;
		// Compares from the last elements backwards until a mismatch or until either array runs
		// out; traces of lengths 5 and 8 whose last 3 frames match give 3.
		while (--m >= 0 && --n >= 0 && parentTrace[n].equals(trace[m])) {
			framesInCommon++;
		}
		return framesInCommon;
	}

	public static void noOp(String s) {
		// no-op
	}
	
}
