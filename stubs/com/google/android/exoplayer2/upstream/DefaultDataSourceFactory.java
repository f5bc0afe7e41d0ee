// Stand-in for ExoPlayer 2's DefaultDataSourceFactory (the library is served by no registry here).
package com.google.android.exoplayer2.upstream;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/** Opens http(s) URIs through the base factory, and others (file, content) through the ContentResolver. */
public final class DefaultDataSourceFactory implements DataSource.Factory {
	private final Context context;
	private final DataSource.Factory baseDataSourceFactory;

	public DefaultDataSourceFactory(Context context, DataSource.Factory baseDataSourceFactory) {
		this.context = context.getApplicationContext();
		this.baseDataSourceFactory = baseDataSourceFactory;
	}

	@Override
	public InputStream open(Uri uri) throws IOException {
		String scheme = uri.getScheme();
		if ("http".equals(scheme) || "https".equals(scheme)) {
			return baseDataSourceFactory.open(uri);
		}
		return context.getContentResolver().openInputStream(uri);
	}
}
