// Stand-in for ExoPlayer 2's ExoPlaybackException (the library is served by no registry here).
package com.google.android.exoplayer2;

/** A playback failure, carrying the message of the exception that caused it. */
public final class ExoPlaybackException extends Exception {
	ExoPlaybackException(Exception cause) {
		super(cause.getMessage(), cause);
	}
}
