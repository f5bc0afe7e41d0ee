// Stand-in for ExoPlayer 2's HlsMediaSource (the library is served by no registry here). It reads the
// playlists only; no segment is loaded.
package com.google.android.exoplayer2.source.hls;

import android.net.Uri;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DataSource;

import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;

public final class HlsMediaSource extends MediaSource {
	public static final class Factory {
		private final DataSource.Factory dataSourceFactory;

		public Factory(DataSource.Factory dataSourceFactory) {
			this.dataSourceFactory = dataSourceFactory;
		}

		/** Changes nothing: the stand-in always prepares from the playlists alone. */
		public Factory setAllowChunklessPreparation(boolean allowChunklessPreparation) {
			return this;
		}

		public HlsMediaSource createMediaSource(Uri uri) {
			return new HlsMediaSource(dataSourceFactory, uri);
		}
	}

	private HlsMediaSource(DataSource.Factory dataSourceFactory, Uri uri) {
		super(dataSourceFactory, uri);
	}

	/**
	 * A master playlist leads to its first variant. A media playlist's length is the sum of its
	 * #EXTINF durations when #EXT-X-ENDLIST closes it, else unknown (live).
	 */
	@Override
	public long load() throws IOException {
		Uri playlistUri = uri;
		while (true) {
			String playlist = load(playlistUri, input -> new String(input.readAllBytes(), StandardCharsets.UTF_8));
			if (!playlist.startsWith("#EXTM3U")) {
				throw new IOException("Input does not start with the #EXTM3U header");
			}
			boolean master = false;
			boolean ended = false;
			String variant = null;
			double seconds = 0;
			for (String line : playlist.split("\\R")) {
				line = line.trim();
				if (line.startsWith("#EXT-X-STREAM-INF")) {
					master = true;
				} else if (master && !line.isEmpty() && !line.startsWith("#")) {
					variant = line;
					break;
				} else if (line.startsWith("#EXTINF:")) {
					seconds += Double.parseDouble(line.substring(8).split(",")[0].trim());
				} else if (line.equals("#EXT-X-ENDLIST")) {
					ended = true;
				}
			}
			if (variant == null) {
				return ended ? Math.round(seconds * 1000) : -1;
			}
			playlistUri = Uri.parse(URI.create(playlistUri.toString()).resolve(variant).toString());
		}
	}
}
