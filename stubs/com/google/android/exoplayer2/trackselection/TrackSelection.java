// Stand-in for ExoPlayer 2's TrackSelection (the library is served by no registry here). The stand-in
// decodes no tracks, so there is nothing to select.
package com.google.android.exoplayer2.trackselection;

public interface TrackSelection {
	interface Factory {}
}
