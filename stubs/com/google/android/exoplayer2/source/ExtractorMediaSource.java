// Stand-in for ExoPlayer 2's ExtractorMediaSource (the library is served by no registry here). It reads
// an MP4 or FLV file's headers for its length; anything else is an unrecognized format.
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.DataSource;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public final class ExtractorMediaSource extends MediaSource {
	public static final class Factory {
		private final DataSource.Factory dataSourceFactory;

		public Factory(DataSource.Factory dataSourceFactory) {
			this.dataSourceFactory = dataSourceFactory;
		}

		public ExtractorMediaSource createMediaSource(Uri uri) {
			return new ExtractorMediaSource(dataSourceFactory, uri);
		}
	}

	private static final byte[] FLV_DURATION = "\0\10duration\0".getBytes(StandardCharsets.ISO_8859_1);

	private ExtractorMediaSource(DataSource.Factory dataSourceFactory, Uri uri) {
		super(dataSourceFactory, uri);
	}

	@Override
	public long load() throws IOException {
		return load(uri, ExtractorMediaSource::readLength);
	}

	private static long readLength(InputStream input) throws IOException {
		DataInputStream data = new DataInputStream(new BufferedInputStream(input));
		byte[] header = data.readNBytes(9);
		String signature = new String(header, StandardCharsets.ISO_8859_1);
		if (header.length == 9 && signature.startsWith("FLV")) {
			data.skipNBytes(ByteBuffer.wrap(header).getInt(5) - 9 + 4);
			return readFlvLength(data);
		}
		if (header.length == 9 && signature.startsWith("ftyp", 4)) {
			data.skipNBytes(ByteBuffer.wrap(header).getInt(0) - 9);
			return readMp4Length(data);
		}
		// Only MP4 and FLV are recognized here, by the first nine bytes; ExoPlayer's
		// ExtractorMediaSource instead tries each of its default extractors, such as Matroska, MP3
		// and TS as well, and fails with an UnrecognizedInputFormatException only when none can
		// read the stream.
		throw new IOException("Unrecognized input format: neither MP4 nor FLV");
	}

	/** The duration, in seconds, of the onMetaData script tag that opens the file, else unknown. */
	private static long readFlvLength(DataInputStream data) throws IOException {
		int tagType = data.readUnsignedByte();
		int size = data.readUnsignedShort() << 8 | data.readUnsignedByte();
		data.skipNBytes(7);
		byte[] script = data.readNBytes(size);
		for (int i = 0; tagType == 18 && i + FLV_DURATION.length + 8 <= script.length; i++) {
			if (Arrays.equals(script, i, i + FLV_DURATION.length, FLV_DURATION, 0, FLV_DURATION.length)) {
				return Math.round(ByteBuffer.wrap(script).getDouble(i + FLV_DURATION.length) * 1000);
			}
		}
		return -1;
	}

	/** Walks the top-level boxes into moov and reads mvhd's duration and timescale (versions 0 and 1). */
	private static long readMp4Length(DataInputStream data) throws IOException {
		while (true) {
			long size = data.readInt() & 0xFFFFFFFFL;
			String type = new String(data.readNBytes(4), StandardCharsets.ISO_8859_1);
			long body = size == 1 ? data.readLong() - 16 : size - 8;
			if (type.equals("mvhd")) {
				int version = data.readInt() >>> 24;
				data.skipNBytes(version == 1 ? 16 : 8);
				long timescale = data.readInt() & 0xFFFFFFFFL;
				long duration = version == 1 ? data.readLong() : data.readInt() & 0xFFFFFFFFL;
				return duration * 1000 / timescale;
			}
			if (size == 0) {
				throw new IOException("No moov box with an mvhd");
			}
			if (!type.equals("moov")) {
				data.skipNBytes(body);
			}
		}
	}
}
