// Stand-in for ExoPlayer 2's DataSource (the library is served by no registry here), cut to what the
// stand-in's sources need: a factory that opens a URI for reading.
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

public interface DataSource {
	interface Factory {
		InputStream open(Uri uri) throws IOException;
	}
}
