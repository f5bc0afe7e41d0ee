package com.zallelix.xcahost;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Serves media made here on 127.0.0.1, an unknown path as a 404, answers held from hold() to open(). */
final class MediaServer implements AutoCloseable {
	private final Map<String, byte[]> files = new HashMap<>();
	private volatile CountDownLatch gate = new CountDownLatch(1);
	private final HttpServer server;

	MediaServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			byte[] body = files.get(path);
			try {
				gate.await(10, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				if (body != null) {
					out.write(body);
				}
			}
		});
		server.start();
	}

	/** Serves body at path and returns its URL. */
	String put(String path, byte[] body) {
		files.put(path, body);
		return url(path);
	}

	String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	@Override
	public void close() {
		open();
		server.stop(0);
	}

	/** Lets the held answers and all later ones go. */
	void open() {
		gate.countDown();
	}

	void hold() {
		gate = new CountDownLatch(1);
	}

	/** A media playlist of segments of the given seconds, closed by #EXT-X-ENDLIST unless live. */
	static byte[] hls(boolean live, double... seconds) {
		StringBuilder playlist = new StringBuilder("#EXTM3U\n#EXT-X-TARGETDURATION:60\n");
		for (int i = 0; i < seconds.length; i++) {
			playlist.append("#EXTINF:").append(seconds[i]).append(",\nsegment").append(i).append(".ts\n");
		}
		return (playlist + (live ? "" : "#EXT-X-ENDLIST\n")).getBytes(StandardCharsets.UTF_8);
	}

	/** An MP4 of an ftyp box and a moov box whose mvhd (version 0) gives the length in ms. */
	static byte[] mp4(int milliseconds) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeInt(16);
		out.writeBytes("ftypisom");
		out.writeInt(0);
		out.writeInt(8 + 108);
		out.writeBytes("moov");
		out.writeInt(108);
		out.writeBytes("mvhd");
		out.write(new byte[12]);
		out.writeInt(600);
		out.writeInt(milliseconds * 600 / 1000);
		out.write(new byte[80]);
		return bytes.toByteArray();
	}

	/** An FLV whose first tag is onMetaData with the length as its duration. */
	static byte[] flv(double seconds) throws IOException {
		ByteArrayOutputStream script = new ByteArrayOutputStream();
		DataOutputStream meta = new DataOutputStream(script);
		meta.writeByte(2);
		meta.writeUTF("onMetaData");
		meta.writeByte(8);
		meta.writeInt(1);
		meta.writeUTF("duration");
		meta.writeByte(0);
		meta.writeDouble(seconds);
		meta.write(new byte[] {0, 0, 9});
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeBytes("FLV");
		out.write(new byte[] {1, 5, 0, 0, 0, 9, 0, 0, 0, 0, 18, 0});
		out.writeShort(script.size());
		out.write(new byte[7]);
		script.writeTo(out);
		return bytes.toByteArray();
	}
}
