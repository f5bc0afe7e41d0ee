package com.zallelix.xcahost;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.zallelix.xcahost.module.videoplayer.XCVideoPlayer;

/**
 * The launcher activity: plays the intent's data (the media URL) in an XCVideoPlayer over main_view.
 * The int extra "duration" is the length in ms: 0 (the default) for a live stream, -1 when unknown.
 */
public class MainActivity extends Activity implements XCVideoPlayer.Listener {
	private static final String TAG = "MainActivity";
	private static final int CALLBACK_ID = 1;
	private Uri _uri;
	private int _duration;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		_uri = getIntent().getData();
		_duration = getIntent().getIntExtra("duration", 0);
		new XCVideoPlayer(this, CALLBACK_ID).init(this);
	}

	/** Plays by the URL path's ending: .m3u8 as HLS, .flv as FLV, anything else as MP4. */
	private void play(XCVideoPlayer player) {
		String url = _uri.toString();
		String path = _uri.getPath();
		if (path.endsWith(".m3u8")) {
			player.playHLS(url, _duration);
		} else if (path.endsWith(".flv")) {
			player.playFLV(url, _duration);
		} else {
			player.playMP4(url, _duration);
		}
	}

	@Override
	public void onInit(XCVideoPlayer player, Exception error) {
		if (error == null) {
			play(player);
		} else {
			Log.e(TAG, "onInit", error);
		}
	}

	@Override
	public void onStart(XCVideoPlayer player) {
		Log.i(TAG, "onStart");
	}

	@Override
	public void onReplay(XCVideoPlayer player) {
		play(player);
	}

	@Override
	public void onEnd(XCVideoPlayer player) {
		Log.i(TAG, "onEnd");
	}

	@Override
	public void onError(XCVideoPlayer player, Exception error) {
		Log.e(TAG, "onError", error);
	}

	@Override
	public void onClose(XCVideoPlayer player) {
		finish();
	}
}
