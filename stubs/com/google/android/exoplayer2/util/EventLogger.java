// Stand-in for ExoPlayer 2's EventLogger (the library is served by no registry here).
package com.google.android.exoplayer2.util;

import android.util.Log;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

/** Logs the states and errors that the player tells it. */
public class EventLogger implements AnalyticsListener {
	private static final String TAG = "EventLogger";
	private static final String[] STATES = {"?", "IDLE", "BUFFERING", "READY", "ENDED"};

	public EventLogger(DefaultTrackSelector trackSelector) {}

	@Override
	public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
		Log.d(TAG, "state [" + playWhenReady + ", " + STATES[playbackState] + "]");
	}

	@Override
	public void onPlayerError(ExoPlaybackException error) {
		Log.e(TAG, "playerFailed", error);
	}
}
