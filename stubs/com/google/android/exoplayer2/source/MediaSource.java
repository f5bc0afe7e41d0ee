// Stand-in for ExoPlayer 2's MediaSource (the library is served by no registry here). A source loads
// what it needs to learn the media's length; it decodes nothing.
package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;
import android.util.Pair;

import com.google.android.exoplayer2.source.MediaSourceEventListener.LoadEventInfo;
import com.google.android.exoplayer2.source.MediaSourceEventListener.MediaLoadData;
import com.google.android.exoplayer2.upstream.DataSource;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public abstract class MediaSource {
	/** Names a period of the media; the stand-in's media have one, so events carry none. */
	public static final class MediaPeriodId {}

	protected interface Reader<T> {
		T read(InputStream input) throws IOException;
	}

	protected final Uri uri;
	private final DataSource.Factory dataSourceFactory;
	private final List<Pair<Handler, MediaSourceEventListener>> eventListeners = new CopyOnWriteArrayList<>();

	protected MediaSource(DataSource.Factory dataSourceFactory, Uri uri) {
		this.dataSourceFactory = dataSourceFactory;
		this.uri = uri;
	}

	public void addEventListener(Handler handler, MediaSourceEventListener eventListener) {
		eventListeners.add(Pair.create(handler, eventListener));
	}

	/** Loads the media on the calling thread; returns its length in ms, or -1 when it is unknown (live). */
	public abstract long load() throws IOException;

	/** Opens uri and reads it, telling the event listeners that the load started, then completed or failed. */
	protected <T> T load(Uri uri, Reader<T> reader) throws IOException {
		LoadEventInfo info = new LoadEventInfo();
		MediaLoadData data = new MediaLoadData();
		report(listener -> listener.onLoadStarted(0, null, info, data));
		try (InputStream input = dataSourceFactory.open(uri)) {
			T result = reader.read(input);
			report(listener -> listener.onLoadCompleted(0, null, info, data));
			return result;
		} catch (IOException e) {
			report(listener -> listener.onLoadError(0, null, info, data, e, false));
			throw e;
		}
	}

	private void report(Consumer<MediaSourceEventListener> event) {
		for (Pair<Handler, MediaSourceEventListener> pair : eventListeners) {
			pair.first.post(() -> event.accept(pair.second));
		}
	}
}
