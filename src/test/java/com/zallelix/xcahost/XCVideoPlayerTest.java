/*
 * Robolectric tests that start MainActivity with a URL on a local MediaServer and a duration
 * extra, then move the paused main looper to check XCVideoPlayer's views and callbacks. Each
 * test's server holds its answers until awaitLoad opens it, so the buffering screen can be checked
 * first. Callbacks are read from MainActivity's log lines, or from a Recorder for players made
 * directly.
 */
package com.zallelix.xcahost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.exoplayer2.ui.PlayerView;
import com.zallelix.xcahost.module.videoplayer.XCVideoPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class XCVideoPlayerTest {
	/**
	 * Paused: tasks run and the clock moves only when a test calls idle, poll or idleFor.
	 */
	private final ShadowPausedLooper looper = Shadow.extract(Looper.getMainLooper());
	private MediaServer server;
	private Activity activity;

	@Before
	public void serve() throws Exception {
		// A new server's gate starts shut, so every answer waits for awaitLoad or ten seconds.
		server = new MediaServer();
	}

	@After
	public void stop() {
		server.close();
	}

	// Playback of each format and each control, through MainActivity as the app starts it.

	@Test
	public void openPutsTheControllerOverMainViewAndPlays() {
		start(server.put("/a.m3u8", MediaServer.hls(false, 10)), 10000);
		ViewGroup mainView = activity.findViewById(R.id.main_view);
		assertTrue(mainView.getChildAt(0) instanceof PlayerView);
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, mainView.getChildAt(0).getLayoutParams().width);
		assertNotNull(activity.findViewById(R.id.exo_close));
		// MainActivity logs onInit only for an error; onStart is expected while the playlist is
		// still held.
		assertFalse(heard("onInit"));
		assertTrue(heard("onStart"));
	}

	@Test
	public void hlsShowsTheLengthPlaysAndEndsWhereThePlaylistEnds() {
		byte[] master = "#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=800000\nlow/index.m3u8\n".getBytes();
		server.put("/hls/low/index.m3u8", MediaServer.hls(false, 60, 60, 5));
		// The one variant resolves to /hls/low/index.m3u8, whose segments add to 60 + 60 + 5 = 125
		// s; 02:05 shows from the extra before anything loads.
		start(server.put("/hls/master.m3u8", master), 125000);
		assertEquals("02:05", text(R.id.exo_video_duration));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.exo_playerbar).getVisibility());
		assertEquals(View.GONE, centre().getVisibility());
		awaitLoad();
		assertIcon(R.drawable.videoplayer_pause);
		seconds(124);
		assertFalse(heard("onEnd"));
		seconds(1);
		assertTrue(heard("onEnd"));
		assertIcon(R.drawable.videoplayer_replay);
	}

	@Test
	public void flvPlaysToItsEnd() throws Exception {
		start(server.put("/b.flv", MediaServer.flv(4)), 4000);
		awaitLoad();
		assertIcon(R.drawable.videoplayer_pause);
		seconds(4);
		assertTrue(heard("onEnd"));
		assertIcon(R.drawable.videoplayer_replay);
	}

	@Test
	public void mp4OfUnknownLengthLearnsItFromTheFile() throws Exception {
		// mp4(185000) stores 111000 units at timescale 600, read back as 111000 * 1000 / 600 =
		// 185000 ms, so 03:05 replaces 00:00 once loaded.
		start(server.put("/c.mp4", MediaServer.mp4(185000)), -1);
		assertEquals("00:00", text(R.id.exo_video_duration));
		awaitLoad();
		seconds(2);
		assertEquals("03:05", text(R.id.exo_video_duration));
		assertEquals("00:01", text(R.id.exo_video_position));
		seconds(184);
		assertTrue(heard("onEnd"));
	}

	@Test
	public void progressMovesEachSecondAndSnapsToTheLengthAtTheEnd() {
		start(server.put("/d.m3u8", MediaServer.hls(false, 4.5)), 5000);
		awaitLoad();
		seconds(2);
		assertEquals("00:01", text(R.id.exo_video_position));
		seconds(1);
		assertEquals("00:02", text(R.id.exo_video_position));
		seconds(2);
		assertTrue(heard("onEnd"));
		assertIcon(R.drawable.videoplayer_replay);
		// The playlist adds to 4.5 s, yet the ended position is expected to read the extra's
		// 00:05.
		assertEquals("00:05", text(R.id.exo_video_position));
	}

	@Test
	public void centreButtonPausesResumesAndReplays() throws Exception {
		start(server.put("/e.mp4", MediaServer.mp4(2000)), 2000);
		awaitLoad();
		// The controller is the bar's parent, hidden after the load until main_view is touched.
		View controller = ((ViewGroup) activity.findViewById(R.id.main_view).findViewById(R.id.exo_playerbar).getParent());
		assertEquals(View.GONE, controller.getVisibility());
		activity.findViewById(R.id.main_view).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertEquals(View.VISIBLE, controller.getVisibility());
		centre().performClick();
		assertIcon(R.drawable.videoplayer_play);
		seconds(5);
		assertFalse(heard("onEnd"));
		centre().performClick();
		assertIcon(R.drawable.videoplayer_pause);
		assertEquals(View.GONE, controller.getVisibility());
		seconds(2);
		assertIcon(R.drawable.videoplayer_replay);
		// Replay runs MainActivity.onReplay, which plays again: buffering hides the centre and a
		// second onStart is logged.
		centre().performClick();
		assertEquals(View.GONE, centre().getVisibility());
		awaitLoad();
		assertIcon(R.drawable.videoplayer_pause);
		assertEquals(2, starts());
	}

	@Test
	public void closeReleasesRemovesTheViewAndFinishes() {
		start(server.put("/f.m3u8", MediaServer.hls(false, 10)), 10000);
		awaitLoad();
		activity.findViewById(R.id.exo_close).performClick();
		assertTrue(activity.isFinishing());
		assertEquals(0, ((ViewGroup) activity.findViewById(R.id.main_view)).getChildCount());
	}

	@Test
	public void mediaThatCannotBeHadIsAnError() {
		// A known length does not make a failure before the first tick an end.
		start(server.url("/missing.mp4"), 10000);
		awaitLoad();
		assertTrue(heard("onError"));
		assertIcon(R.drawable.videoplayer_error);
		// An exception in a play method's own setup reaches onError too.
		Recorder recorder = new Recorder();
		XCVideoPlayer player = new XCVideoPlayer(activity, 2);
		player.init(recorder);
		player.playHLS(null, 0);
		assertTrue(recorder.errors.get(0) instanceof NullPointerException);
	}

	// The rules for ends, errors, the bar, the centre button and init.

	@Test
	public void errorWithinFiveSecondsOfTheLengthIsAnEnd() {
		// /g.m3u8 was never put, so it answers 404; with only a 4000 ms length the failure is
		// within five seconds of it and is expected as an end.
		start(server.url("/g.m3u8"), 4000);
		seconds(1);
		awaitLoad();
		assertTrue(heard("onEnd") && !heard("onError"));
		assertIcon(R.drawable.videoplayer_replay);
		// Without this the first start's onEnd would answer for the second.
		ShadowLog.clear();
		// The first awaitLoad left the gate open; holding again delays the second 404 the same
		// way, and 60000 ms leaves it far from the end.
		server.hold();
		start(server.url("/h.m3u8"), 60000);
		seconds(1);
		awaitLoad();
		assertTrue(heard("onError") && !heard("onEnd"));
		assertIcon(R.drawable.videoplayer_error);
	}

	@Test
	public void tickAtLeastASecondPastTheLengthEnds() {
		// The extra's 2 s sets the end, not the playlist's 30 s: tick 3 shows 2 s played, tick 4
		// shows 3 s, a second past, and ends at 00:02.
		start(server.put("/i.m3u8", MediaServer.hls(false, 30)), 2000);
		awaitLoad();
		seconds(3);
		assertIcon(R.drawable.videoplayer_pause);
		seconds(1);
		assertTrue(heard("onEnd"));
		assertEquals("00:02", text(R.id.exo_video_position));
	}

	@Test
	public void lengthZeroHidesTheBarAndPollsNothing() {
		// No #EXT-X-ENDLIST and an extra of 0: the bar hides, and after 30 s nothing has ended or
		// moved.
		start(server.put("/live.m3u8", MediaServer.hls(true, 6, 6)), 0);
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.exo_playerbar).getVisibility());
		awaitLoad();
		seconds(30);
		assertIcon(R.drawable.videoplayer_pause);
		assertEquals("00:00", text(R.id.exo_video_position));
	}

	@Test
	public void centreButtonDoesNothingWhileBufferingOrInError() {
		start(server.url("/j.mp4"), 0);
		awaitLoad();
		centre().performClick();
		assertIcon(R.drawable.videoplayer_error);
		assertEquals(1, starts());
		// The held load is still buffering at the click; the two onStart logs are one per
		// activity, so neither click added one.
		server.hold();
		start(server.put("/k.m3u8", MediaServer.hls(false, 10)), 10000);
		centre().performClick();
		awaitLoad();
		assertIcon(R.drawable.videoplayer_pause);
		assertEquals(2, starts());
	}

	@Test
	public void initWithoutMainViewReportsTheException() {
		Recorder recorder = new Recorder();
		// A bare Activity has no main_view, so init is expected to report a NullPointerException
		// through onInit.
		new XCVideoPlayer(Robolectric.setupActivity(Activity.class), 3).init(recorder);
		assertTrue(recorder.initErrors.get(recorder.initErrors.size() - 1) instanceof NullPointerException);
	}

	private void start(String url, int duration) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).putExtra("duration", duration);
		activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
	}

	/**
	 * Lets the server answer, then runs the main looper until the load's outcome shows: the centre
	 * button leaves buffering's GONE. Setup's first frame moved the clock 15 ms, so from here tick k
	 * (k seconds after the start) shows k - 1 seconds played.
	 */
	private void awaitLoad() {
		server.open();
		// Up to 100 rounds of up to 100 ms real time: poll waits for the loader thread's post,
		// idle runs what is due without moving the clock.
		for (int i = 0; i < 100 && centre().getVisibility() != View.VISIBLE; i++) {
			looper.poll(100);
			looper.idle();
		}
	}

	private void seconds(int seconds) {
		for (int i = 0; i < seconds; i++) {
			// Each step moves the fake clock a second and runs every task then due, so ticks fire
			// without real waiting.
			looper.idleFor(1, TimeUnit.SECONDS);
		}
	}

	private View centre() {
		return activity.findViewById(R.id.exo_centerbutton);
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private void assertIcon(int drawable) {
		assertEquals(drawable, shadowOf(centre().getBackground()).getCreatedFromResId());
	}

	private static boolean heard(String call) {
		// Counts every log under the tag since the last clear, from all of the test's activities.
		return ShadowLog.getLogsForTag("MainActivity").stream().anyMatch(log -> log.msg.equals(call));
	}

	private static long starts() {
		return ShadowLog.getLogsForTag("MainActivity").stream().filter(log -> log.msg.equals("onStart")).count();
	}

	private static final class Recorder implements XCVideoPlayer.Listener {
		final List<Exception> initErrors = new ArrayList<>();
		final List<Exception> errors = new ArrayList<>();

		public void onInit(XCVideoPlayer player, Exception error) {
			// Called with null on success too, hence the test reads the last entry.
			initErrors.add(error);
		}

		public void onStart(XCVideoPlayer player) {}

		public void onReplay(XCVideoPlayer player) {}

		public void onEnd(XCVideoPlayer player) {}

		public void onError(XCVideoPlayer player, Exception error) {
			errors.add(error);
		}

		public void onClose(XCVideoPlayer player) {}
	}
}
