// Stand-in for ExoPlayer 2's Player (the library is served by no registry here).
package com.google.android.exoplayer2;

public interface Player {
	int STATE_IDLE = 1;
	int STATE_BUFFERING = 2;
	int STATE_READY = 3;
	int STATE_ENDED = 4;

	/** Told on the main looper of each change of the player. */
	interface EventListener {
		void onLoadingChanged(boolean isLoading);

		void onPlayerStateChanged(boolean playWhenReady, int playbackState);

		void onRepeatModeChanged(int repeatMode);

		void onPlayerError(ExoPlaybackException error);

		void onPositionDiscontinuity(int reason);

		void onPlaybackParametersChanged(PlaybackParameters playbackParameters);

		void onSeekProcessed();
	}
}
