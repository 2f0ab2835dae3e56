package com.lorretor.android.parser;

/**
 * Central log for non-fatal parse errors. Uses System.err so it also works on a plain JVM.
 */
public class ParserLog {

	public static boolean sEnabled = true;

	public static void printStackTrace(Throwable t) {
		if (sEnabled && t != null) {
			t.printStackTrace();
		}
	}
}
