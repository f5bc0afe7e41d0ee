// Stand-in for ExoPlayer 2's SimpleExoPlayer (the library is served by no registry here). It loads the
// media and learns its length through the MediaSource, runs the playback clock and reports states and
// errors; decoding and showing frames (a renderer) is not rebuilt.
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.source.MediaSource;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SimpleExoPlayer implements Player {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<Player.EventListener> listeners = new CopyOnWriteArrayList<>();
	private final List<AnalyticsListener> analyticsListeners = new CopyOnWriteArrayList<>();
	private boolean playWhenReady;
	private int state = STATE_IDLE;
	/** Length in ms, negative while unknown (not yet loaded, or live). */
	private long duration = -1;
	/** Position in ms at clockStart; the clock runs only while READY and playWhenReady. */
	private long position;
	private long clockStart;
	/** Counts prepare and stop calls, so that a load finishing after a later one is dropped. */
	private int preparations;
	private final Runnable end = () -> update(playWhenReady, STATE_ENDED);

	SimpleExoPlayer() {}

	public void addListener(Player.EventListener listener) {
		listeners.add(listener);
	}

	public void addAnalyticsListener(AnalyticsListener listener) {
		analyticsListeners.add(listener);
	}

	public void setPlayWhenReady(boolean playWhenReady) {
		update(playWhenReady, state);
	}

	/** Goes BUFFERING, loads the source on a background thread, then goes READY or reports the error. */
	public void prepare(final MediaSource mediaSource) {
		final int preparation = ++preparations;
		update(playWhenReady, STATE_BUFFERING);
		position = 0;
		duration = -1;
		new Thread(() -> {
			try {
				final long length = mediaSource.load();
				handler.post(() -> {
					if (preparation == preparations) {
						duration = length;
						update(playWhenReady, STATE_READY);
					}
				});
			} catch (final Exception e) {
				handler.post(() -> {
					if (preparation == preparations) {
						ExoPlaybackException error = new ExoPlaybackException(e);
						for (Player.EventListener listener : listeners) {
							listener.onPlayerError(error);
						}
						for (AnalyticsListener listener : analyticsListeners) {
							listener.onPlayerError(error);
						}
						update(playWhenReady, STATE_IDLE);
					}
				});
			}
		}, "MediaSourceLoader").start();
	}

	public long getDuration() {
		return duration;
	}

	public long getCurrentPosition() {
		long now = isClockRunning() ? position + SystemClock.elapsedRealtime() - clockStart : position;
		return duration >= 0 ? Math.min(now, duration) : now;
	}

	public void stop() {
		preparations++;
		update(playWhenReady, STATE_IDLE);
	}

	public void release() {
		stop();
		listeners.clear();
		analyticsListeners.clear();
	}

	private boolean isClockRunning() {
		return playWhenReady && state == STATE_READY;
	}

	/** Moves to the given values, restarts the clock and tells the listeners when either changed. */
	private void update(boolean newPlayWhenReady, int newState) {
		position = getCurrentPosition();
		clockStart = SystemClock.elapsedRealtime();
		handler.removeCallbacks(end);
		boolean changed = newPlayWhenReady != playWhenReady || newState != state;
		playWhenReady = newPlayWhenReady;
		state = newState;
		if (isClockRunning() && duration >= 0) {
			handler.postDelayed(end, duration - position);
		}
		if (changed) {
			for (Player.EventListener listener : listeners) {
				listener.onPlayerStateChanged(playWhenReady, state);
			}
			for (AnalyticsListener listener : analyticsListeners) {
				listener.onPlayerStateChanged(playWhenReady, state);
			}
		}
	}
}
