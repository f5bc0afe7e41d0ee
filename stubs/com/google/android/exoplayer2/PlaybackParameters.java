// Stand-in for ExoPlayer 2's PlaybackParameters (the library is served by no registry here).
package com.google.android.exoplayer2;

/** Playback speed and pitch, a plain value; the stand-in plays at normal speed and never changes it. */
public final class PlaybackParameters {}
