// Stand-in for ExoPlayer 2's DefaultHttpDataSourceFactory (the library is served by no registry here).
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Opens http(s) URIs with HttpURLConnection; any status but 2xx fails. */
public final class DefaultHttpDataSourceFactory implements DataSource.Factory {
	private static final int MAX_REDIRECTS = 20;
	private final String userAgent;
	private final int connectTimeoutMillis;
	private final int readTimeoutMillis;
	private final boolean allowCrossProtocolRedirects;

	public DefaultHttpDataSourceFactory(String userAgent, int connectTimeoutMillis, int readTimeoutMillis, boolean allowCrossProtocolRedirects) {
		this.userAgent = userAgent;
		this.connectTimeoutMillis = connectTimeoutMillis;
		this.readTimeoutMillis = readTimeoutMillis;
		this.allowCrossProtocolRedirects = allowCrossProtocolRedirects;
	}

	@Override
	public InputStream open(Uri uri) throws IOException {
		URL url = new URL(uri.toString());
		for (int redirects = 0; ; redirects++) {
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setRequestProperty("User-Agent", userAgent);
			connection.setConnectTimeout(connectTimeoutMillis);
			connection.setReadTimeout(readTimeoutMillis);
			// Redirects within one protocol are followed by the connection itself; those between http
			// and https come back here.
			connection.setInstanceFollowRedirects(true);
			int code = connection.getResponseCode();
			String location = connection.getHeaderField("Location");
			if (allowCrossProtocolRedirects && code / 100 == 3 && location != null && redirects < MAX_REDIRECTS) {
				connection.disconnect();
				url = new URL(url, location);
			} else if (code / 100 != 2) {
				connection.disconnect();
				throw new IOException("Response code: " + code);
			} else {
				return connection.getInputStream();
			}
		}
	}
}
