// Stand-in for ExoPlayer 2's AdaptiveTrackSelection (the library is served by no registry here); plain,
// as no tracks are decoded.
package com.google.android.exoplayer2.trackselection;

public final class AdaptiveTrackSelection {
	public static final class Factory implements TrackSelection.Factory {}
}
