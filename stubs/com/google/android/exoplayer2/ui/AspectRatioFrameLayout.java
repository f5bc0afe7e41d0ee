// Stand-in for ExoPlayer 2's AspectRatioFrameLayout (the library is served by no registry here): only
// the resize mode that PlayerView is given.
package com.google.android.exoplayer2.ui;

public final class AspectRatioFrameLayout {
	public static final int RESIZE_MODE_FIT = 0;

	private AspectRatioFrameLayout() {}
}
