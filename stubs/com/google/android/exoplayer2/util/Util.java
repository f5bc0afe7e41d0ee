// Stand-in for ExoPlayer 2's Util (the library is served by no registry here).
package com.google.android.exoplayer2.util;

import android.content.Context;
import android.os.Build;

public final class Util {
	private Util() {}

	/** The HTTP User-Agent for the application: its name, then the Android release. */
	public static String getUserAgent(Context context, String applicationName) {
		return applicationName + " (Linux;Android " + Build.VERSION.RELEASE + ")";
	}
}
