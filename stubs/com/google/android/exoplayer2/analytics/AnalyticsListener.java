// Stand-in for ExoPlayer 2's AnalyticsListener (the library is served by no registry here).
package com.google.android.exoplayer2.analytics;

import com.google.android.exoplayer2.ExoPlaybackException;

/** Told of the player's states and errors, on the main looper. */
public interface AnalyticsListener {
	void onPlayerStateChanged(boolean playWhenReady, int playbackState);

	void onPlayerError(ExoPlaybackException error);
}
