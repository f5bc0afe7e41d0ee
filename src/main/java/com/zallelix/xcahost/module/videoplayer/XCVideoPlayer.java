/*
 * Hosts an ExoPlayer instance in a full-screen PlayerView inside the activity and reports playback
 * events to a Listener, identified by caller-assigned callback and player IDs. init must run
 * first, because it creates the player, looks up the controller widgets and attaches the view.
 * playHLS, playFLV and playMP4 then build a media source for a URL, prepare it and may start a
 * one-second progress poll. Player callbacks, the poll and center-button clicks all go through the
 * _onBuffering/_onPlaying/_onPause/_onEnd/_onError helpers, which share the integer _state and
 * skip UI work when the state is unchanged. View and player work is posted to the UI thread, while
 * _state, _duration and _currentTime are also written from the calling thread; close releases the
 * player and removes the view.
 */
package com.zallelix.xcahost.module.videoplayer;

import android.app.Activity;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.DefaultTimeBar;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.util.EventLogger;
import com.google.android.exoplayer2.util.Util;
import com.zallelix.xcahost.R;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

public class XCVideoPlayer {
	/**
	 * Opaque handle supplied by the creator and only handed back through getCallbackID; nothing
	 * here interprets it.
	 */
	private int _callbackID;
	private int _playerID;
	private Activity _activity;
	private SimpleExoPlayer  _player;
	private PlayerView _playerView;
	private XCVideoPlayer.Listener _listener;
	/**
	 * Playback state shared by every callback: 0 before any play call, 1 playing, 2 paused, 3
	 * ended, 4 error, 5 buffering.
	 */
	private int _state = 0;
	/**
	 * Expected length in milliseconds passed to a play method; 0 hides the progress bar, and
	 * playMP4 also accepts -1, meaning each tick reads the length from the player while this field
	 * stays -1.
	 */
	private int _duration = 0;
	/**
	 * Last position in milliseconds copied from the player by the progress tick; compared with
	 * _duration to decide whether an error or an overrun counts as the end.
	 */
	private int _currentTime = 0;
	/**
	 * Bound to the main looper, so progress ticks run on the UI thread and may touch the views and
	 * the player directly.
	 */
	private Handler _handler;
	/**
	 * Set by the play methods and cleared by _onEnd, _onError and _close; a tick checks it before
	 * rescheduling itself, so clearing it stops the poll after at most one more tick. Atomic
	 * because it is written from the caller's thread and read on the UI thread.
	 */
	private AtomicBoolean _pollProgress = new AtomicBoolean(false);
	/**
	 * These widgets come from the PlayerView's controller layout during init and stay null until
	 * then; every UI runnable below assumes init succeeded.
	 */
	private ImageButton _centerButton = null;
	private ImageButton _closeButton = null;
	private LinearLayout _playerBar = null;
	private TextView _videoPosition = null;
	private TextView _videoDuration = null;
	private DefaultTimeBar _timeBar = null;

	/**
	 * 构造函数
     */
	public XCVideoPlayer(Activity activity, int callBackID) {
		_activity = activity;
		_callbackID = callBackID;
		// Uses the activity's main looper rather than the constructing thread's, so ticks land on
		// the UI thread wherever this object was built.
		_handler = new Handler(activity.getMainLooper());
	}

	/**
	 * 获取回调句柄
     */
	public int getCallbackID() {
		return _callbackID;
	}

	/**
	 * 获取播放器句柄
     */
	public int getPlayerID() {
		return _playerID;
	}

	/**
	 * 设置播放器句柄
     */
	public void setPlayerID(int playerID) {
		_playerID = playerID;
	}

	/**
	 * 初始化播放器
     */
	public void init(final XCVideoPlayer.Listener listener){
		// Stored before the UI work runs so the outcome can be reported through onInit whether
		// setup succeeds or throws.
		_listener = listener;

		// Setup creates views, so it is posted to the UI thread; called from another thread, init
		// returns before the player and widgets exist, and onInit marks when they are ready.
		_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					//1. 创建播放器
					_player = ExoPlayerFactory.newSimpleInstance(_activity);
					// Player events arrive on the UI thread, where the player was created, and
					// drive the state helpers below.
					_player.addListener(new Player.EventListener() {
						@Override
						public void onLoadingChanged(boolean isLoading) {
							Log.i("HLS_Player", "onLoadingChanged:" + isLoading);
						}

						@Override
						public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
							String name = "";
							switch(playbackState) {
								case Player.STATE_IDLE: {
									name = "IDLE";
									break;
								}
								case Player.STATE_BUFFERING: {
									name = "BUFFERING";
									break;
								}
								case Player.STATE_READY: {
									name = "READY";
									break;
								}
								case Player.STATE_ENDED: {
									name = "END";
									break;
								}
							}
							Log.i("HLS_Player", "onPlayerStateChanged - playWhenReady:" + playWhenReady + " playbackState:" + name);

							// IDLE changes nothing here.
							switch(playbackState) {
								case Player.STATE_BUFFERING: {
									_onBuffering();
									break;
								}
								case Player.STATE_READY: {
									// READY with playWhenReady false means playback is held, for
									// example after the center button paused it, so it maps to the
									// paused state.
									if(playWhenReady) {
										_onPlaying();
									} else {
										_onPause();
									}
									break;
								}
								case Player.STATE_ENDED: {
									_onEnd();
									break;
								}
							}
						}

						@Override
						public void onRepeatModeChanged(int repeatMode) {
							Log.i("HLS_Player", "onRepeatModeChanged:" + repeatMode);
						}

						@Override
						public void onPlayerError(ExoPlaybackException error) {
							Log.i("HLS_Player", "onPlayerError:" + error.getMessage() + " gap:" + ( _duration - _currentTime ) );
							// An error close to the expected end counts as a normal finish: with
							// _duration 600000 and _currentTime 597000 the gap is 3000, within
							// 5000, so _onEnd runs; with _duration 0 or -1 every error goes to
							// _onError.
							if ( _duration > 0 && ( _duration - _currentTime ) <= 5 * 1000) {
								_onEnd();
							} else {
								_onError(error);
							}
						}

						@Override
						public void onPositionDiscontinuity(int reason) {
							Log.i("HLS_Player", "onPositionDiscontinuity:" + reason);
						}

						@Override
						public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
							Log.i("HLS_Player", "onPlaybackParametersChanged:" + playbackParameters);
						}

						@Override
						public void onSeekProcessed() {
							Log.i("HLS_Player", "onSeekProcessed");
						}
					});
					// Set before any source exists, so each later prepare starts playing as soon
					// as enough data is buffered.
					_player.setPlayWhenReady(true);

					//2. 创建轨道选择器
					TrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory();
					DefaultTrackSelector trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
					DefaultTrackSelector.Parameters trackSelectorParameters = new DefaultTrackSelector.ParametersBuilder().build();
					trackSelector.setParameters(trackSelectorParameters);

					// EventLogger writes player and track events to logcat and does not affect
					// playback.
					_player.addAnalyticsListener(new EventLogger(trackSelector));

					_playerView = new PlayerView(_activity);
					_playerView.setBackgroundColor(Color.parseColor("#262626"));
					_playerView.setShutterBackgroundColor(Color.parseColor("#262626"));
					_playerView.setShowBuffering(PlayerView.SHOW_BUFFERING_ALWAYS);
					_playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
					_playerView.setPlayer(_player);
					// If the controller layout lacks one of these ids, findViewById returns null
					// and the next call throws, which the catch below reports through onInit.
					_centerButton = _playerView.findViewById(R.id.exo_centerbutton);
					_centerButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							_onCenterButtonClick();
						}
					});

					_playerBar = _playerView.findViewById(R.id.exo_playerbar);
					_closeButton = _playerView.findViewById(R.id.exo_close);
					_closeButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							_close();
						}
					});
					_videoPosition = _playerView.findViewById(R.id.exo_video_position);
					_videoDuration = _playerView.findViewById(R.id.exo_video_duration);
					_timeBar = _playerView.findViewById(R.id.exo_timebar);
					_timeBar.setPlayedColor(Color.parseColor("#3090C7"));
					_timeBar.setBufferedColor(Color.GRAY);

					// onInit fires before the view is attached below; a play call made from inside
					// onInit runs its UI work immediately, because runOnUiThread executes at once
					// on the UI thread.
					if ( _listener != null) {
						_listener.onInit(XCVideoPlayer.this,null);
					}
					//添加到_view
					// The activity must have a RelativeLayout with id main_view; _close removes
					// the view from the same layout.
					RelativeLayout mainView = _activity.findViewById(R.id.main_view);
					RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
					_playerView.setLayoutParams(lp);
					mainView.addView(_playerView);
				} catch (Exception ex) {
					ex.printStackTrace();
					if(_listener != null) {
						_listener.onInit(XCVideoPlayer.this, ex);
					}
				}
			}
		});
	}

	/**
	 * 播放HLS
     */
	public void playHLS(final String url, final int duration) {
		// Set on the calling thread so the poll and the error handler see the new length before
		// the UI runnable runs.
		_duration = duration;
		// Starts at 0 until the first progress tick replaces it with the player position, so a
		// failure before that tick is not taken for an end.
		_currentTime = 0;
		_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					// A zero length means no known duration, so the bar is hidden and both labels
					// reset.
					if(_duration == 0) {
						_playerBar.setVisibility(View.INVISIBLE);
						_videoDuration.setText("00:00");
						_videoPosition.setText("00:00");
						_timeBar.setDuration(0);
					} else {
						_playerBar.setVisibility(View.VISIBLE);
						// Integer division already truncates, so floor and round only convert to
						// long: 125000 ms gives 2 minutes and (125000 % 60000)/1000 = 5 seconds,
						// shown as 02:05; minutes are not wrapped into hours, so 3725000 ms shows
						// 62:05.
						long minute = Math.round(Math.floor( _duration / ( 60 * 1000 ) ));
						long second = Math.round(Math.floor( ( _duration % ( 60 * 1000 )/ 1000 ) ));
						_videoDuration.setText( String.format("%02d:%02d", minute, second) );
						_videoPosition.setText("00:00");
						_timeBar.setDuration(_duration);

					}

					Uri uri = Uri.parse(url);
					// Connect and read timeouts are 20000 ms each, and the final true allows
					// redirects between http and https.
					DefaultHttpDataSourceFactory httpDataSource = new DefaultHttpDataSourceFactory(Util.getUserAgent(_activity, ""), 20000, 20000, true);
					// Wrapping the HTTP factory lets the same source also read file, asset and
					// content URIs, with network URIs going through the HTTP factory.
					DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(_activity, httpDataSource);
					HlsMediaSource.Factory factory = new HlsMediaSource.Factory(dataSourceFactory);
					// Chunkless preparation lets the HLS source prepare from playlist attributes
					// instead of first downloading media segments, when the playlist declares
					// enough format information.
					factory.setAllowChunklessPreparation(true);
					MediaSource mediaSource = factory.createMediaSource(uri);
					// new Handler() binds to the current looper, the UI thread inside this
					// runnable; the listener only logs source and load events and changes no
					// state.
					mediaSource.addEventListener(new android.os.Handler(), new MediaSourceEventListener() {
						@Override
						public void onMediaPeriodCreated(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId) {
							Log.i("HLS_MediaSource", "onMediaPeriodCreated:" + windowIndex);
						}

						@Override
						public void onMediaPeriodReleased(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId) {
							Log.i("HLS_MediaSource", "onMediaPeriodReleased:" + windowIndex);
						}

						@Override
						public void onLoadStarted(int windowIndex, @Nullable MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
							Log.i("HLS_MediaSource", "onLoadStarted:" + windowIndex);
						}

						@Override
						public void onLoadCompleted(int windowIndex, @Nullable MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
							Log.i("HLS_MediaSource", "onLoadCompleted:" + windowIndex);
						}

						@Override
						public void onLoadCanceled(int windowIndex, @Nullable MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
							Log.i("HLS_MediaSource", "onLoadCanceled:" + windowIndex);
						}

						@Override
						public void onLoadError(int windowIndex, @Nullable MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData, IOException error, boolean wasCanceled) {
							Log.i("HLS_MediaSource", "onLoadError:" + windowIndex + " error:" + error.getMessage());
						}

						@Override
						public void onReadingStarted(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId) {
							Log.i("HLS_MediaSource", "onReadingStarted:" + windowIndex);
						}

						@Override
						public void onUpstreamDiscarded(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, MediaLoadData mediaLoadData) {
							Log.i("HLS_MediaSource", "onUpstreamDiscarded:" + windowIndex);
						}

						@Override
						public void onDownstreamFormatChanged(int windowIndex, @Nullable MediaSource.MediaPeriodId mediaPeriodId, MediaLoadData mediaLoadData) {
							Log.i("HLS_MediaSource", "onDownstreamFormatChanged:" + windowIndex);
						}
					});
					// Clears any error message the view still shows from a previous item.
					_playerView.setCustomErrorMessage(null);
					// Preparing a new source replaces whatever the player held, so one player is
					// reused across play calls, including a replay after _onEnd stopped it.
					_player.prepare(mediaSource);
					// onStart is reported as soon as the source is handed to the player; actual
					// playback is signalled later through the state callbacks.
					_start();
				} catch(Exception ex) {
					// Failures while building the source go to onError directly, without changing
					// _state or showing the error icon.
					ex.printStackTrace();
					if(_listener != null) {
						_listener.onError(XCVideoPlayer.this, ex);
					}
				}
			}
		});

		// The poll runs only for a known positive length, and its first tick fires 1000 ms after
		// this call.
		if( duration > 0 ) {
			_pollProgress.set(true);
			updateProgress();
		}
		// Called on the caller's thread at once so the controller and spinner show while
		// preparing; setting _state to 5 also lets a READY that follows update the UI even if the
		// previous item was already playing.
		_onBuffering();
	}

	/**
	 * 播放FLV
     */
	public void playFLV( final String url, final int duration ) {
		// Same flow as playHLS, but the extractor source chooses a container parser from the
		// stream contents, which covers FLV.
		_duration = duration;
		_currentTime = 0;
		_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					if(_duration == 0) {
						_playerBar.setVisibility(View.INVISIBLE);
						_videoDuration.setText("00:00");
						_videoPosition.setText("00:00");
						_timeBar.setDuration(0);
					} else {
						_playerBar.setVisibility(View.VISIBLE);
						long minute = Math.round(Math.floor( _duration / ( 60 * 1000 ) ));
						long second = Math.round(Math.floor( ( _duration % ( 60 * 1000 )/ 1000 ) ));
						_videoDuration.setText( String.format("%02d:%02d", minute, second) );
						_videoPosition.setText("00:00");
						_timeBar.setDuration(_duration);

					}

					Uri uri = Uri.parse(url);
					DefaultHttpDataSourceFactory httpDataSource = new DefaultHttpDataSourceFactory(Util.getUserAgent(_activity, ""), 20000, 20000, true);
					DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(_activity, httpDataSource);
					ExtractorMediaSource.Factory factory = new ExtractorMediaSource.Factory(dataSourceFactory);
					MediaSource mediaSource = factory.createMediaSource(uri);
					mediaSource.addEventListener(new android.os.Handler(), new MediaSourceEventListener() {
						@Override
						public void onMediaPeriodCreated(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId) {
							Log.i("HLS_MediaSource", "onMediaPeriodCreated:" + windowIndex);
						}

						@Override
						public void onMediaPeriodReleased(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId) {
							Log.i("HLS_MediaSource", "onMediaPeriodReleased:" + windowIndex);
						}

						@Override
						public void onLoadStarted(int windowIndex, @Nullable MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
							Log.i("HLS_MediaSource", "onLoadStarted:" + windowIndex);
						}

						@Override
						public void onLoadCompleted(int windowIndex, @Nullable MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
							Log.i("HLS_MediaSource", "onLoadCompleted:" + windowIndex);
						}

						@Override
						public void onLoadCanceled(int windowIndex, @Nullable MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
							Log.i("HLS_MediaSource", "onLoadCanceled:" + windowIndex);
						}

						@Override
						public void onLoadError(int windowIndex, @Nullable MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData, IOException error, boolean wasCanceled) {
							Log.i("HLS_MediaSource", "onLoadError:" + windowIndex + " error:" + error.getMessage());
						}

						@Override
						public void onReadingStarted(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId) {
							Log.i("HLS_MediaSource", "onReadingStarted:" + windowIndex);
						}

						@Override
						public void onUpstreamDiscarded(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, MediaLoadData mediaLoadData) {
							Log.i("HLS_MediaSource", "onUpstreamDiscarded:" + windowIndex);
						}

						@Override
						public void onDownstreamFormatChanged(int windowIndex, @Nullable MediaSource.MediaPeriodId mediaPeriodId, MediaLoadData mediaLoadData) {
							Log.i("HLS_MediaSource", "onDownstreamFormatChanged:" + windowIndex);
						}
					});
					_playerView.setCustomErrorMessage(null);
					_player.prepare(mediaSource);
					_start();
				} catch(Exception ex) {
					ex.printStackTrace();
					if(_listener != null) {
						_listener.onError(XCVideoPlayer.this, ex);
					}
				}
			}
		});

		if( duration > 0 ) {
			_pollProgress.set(true);
			updateProgress();
		}
		_onBuffering();
	}

	/**
	 * 播放MP4
     */
	public void playMP4( final String url, final int duration) {
		// Same as playFLV apart from the poll condition below.
		_duration = duration;
		_currentTime = 0;
		_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					if(_duration == 0) {
						_playerBar.setVisibility(View.INVISIBLE);
						_videoDuration.setText("00:00");
						_videoPosition.setText("00:00");
						_timeBar.setDuration(0);
					} else {
						// Also reached with -1 from playMP4: -1/60000 and (-1 % 60000)/1000 both
						// truncate to 0, so the label reads 00:00 until a tick replaces it.
						_playerBar.setVisibility(View.VISIBLE);
						long minute = Math.round(Math.floor( _duration / ( 60 * 1000 ) ));
						long second = Math.round(Math.floor( ( _duration % ( 60 * 1000 )/ 1000 ) ));
						_videoDuration.setText( String.format("%02d:%02d", minute, second) );
						_videoPosition.setText("00:00");
						_timeBar.setDuration(_duration);

					}

					Uri uri = Uri.parse(url);
					DefaultHttpDataSourceFactory httpDataSource = new DefaultHttpDataSourceFactory(Util.getUserAgent(_activity, ""), 20000, 20000, true);
					DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(_activity, httpDataSource);
					ExtractorMediaSource.Factory factory = new ExtractorMediaSource.Factory(dataSourceFactory);
					MediaSource mediaSource = factory.createMediaSource(uri);
					mediaSource.addEventListener(new android.os.Handler(), new MediaSourceEventListener() {
						@Override
						public void onMediaPeriodCreated(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId) {
							Log.i("HLS_MediaSource", "onMediaPeriodCreated:" + windowIndex);
						}

						@Override
						public void onMediaPeriodReleased(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId) {
							Log.i("HLS_MediaSource", "onMediaPeriodReleased:" + windowIndex);
						}

						@Override
						public void onLoadStarted(int windowIndex, @Nullable MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
							Log.i("HLS_MediaSource", "onLoadStarted:" + windowIndex);
						}

						@Override
						public void onLoadCompleted(int windowIndex, @Nullable MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
							Log.i("HLS_MediaSource", "onLoadCompleted:" + windowIndex);
						}

						@Override
						public void onLoadCanceled(int windowIndex, @Nullable MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
							Log.i("HLS_MediaSource", "onLoadCanceled:" + windowIndex);
						}

						@Override
						public void onLoadError(int windowIndex, @Nullable MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData, IOException error, boolean wasCanceled) {
							Log.i("HLS_MediaSource", "onLoadError:" + windowIndex + " error:" + error.getMessage());
						}

						@Override
						public void onReadingStarted(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId) {
							Log.i("HLS_MediaSource", "onReadingStarted:" + windowIndex);
						}

						@Override
						public void onUpstreamDiscarded(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, MediaLoadData mediaLoadData) {
							Log.i("HLS_MediaSource", "onUpstreamDiscarded:" + windowIndex);
						}

						@Override
						public void onDownstreamFormatChanged(int windowIndex, @Nullable MediaSource.MediaPeriodId mediaPeriodId, MediaLoadData mediaLoadData) {
							Log.i("HLS_MediaSource", "onDownstreamFormatChanged:" + windowIndex);
						}
					});
					_playerView.setCustomErrorMessage(null);
					_player.prepare(mediaSource);
					_start();
				} catch(Exception ex) {
					ex.printStackTrace();
					if(_listener != null) {
						_listener.onError(XCVideoPlayer.this, ex);
					}
				}
			}
		});

		// -1 also starts the poll so each tick can fill in the duration label once the player
		// knows it; the end checks in the tick still require a positive _duration.
		if( duration > 0 || duration == -1) {
			_pollProgress.set(true);
			updateProgress();
		}
		_onBuffering();
	}

	/**
	 * 结束播放
	 */
	public void close() {
		_close();
	}

	/**
	 * 缓冲中回调
	 */
	private void _onBuffering() {
		// While buffering the controller is pinned open and the center button hidden, leaving the
		// buffering indicator enabled in init visible.
		if(_state != 5) {
			_state = 5;
			_activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					_playerView.setControllerHideOnTouch(false);
					_playerView.showController();
					_centerButton.setVisibility(View.GONE);
				}
			});
		}
	}

	/**
	 * 正在播放回调
	 */
	private void _onPlaying() {
		// Only the playing state lets a touch hide the controller; the center button shows the
		// pause image that _onCenterButtonClick acts on.
		if(_state != 1) {
			_state = 1;
			_activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					_playerView.setControllerHideOnTouch(true);
					_playerView.hideController();
					_centerButton.setVisibility(View.VISIBLE);
					_centerButton.setBackgroundResource( R.drawable.videoplayer_pause);
				}
			});
		}
	}

	/**
	 * 暂停回调
	 */
	private void _onPause() {
		if(_state != 2) {
			_state = 2;
			_activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					_playerView.setControllerHideOnTouch(false);
					_playerView.showController();
					_centerButton.setVisibility(View.VISIBLE);
					_centerButton.setBackgroundResource( R.drawable.videoplayer_play);
				}
			});
		}
	}

	/**
	 * 播放完毕回调
	 */
	private void _onEnd() {
		this._pollProgress.set(false);
		// A tick still pending would write the player's position over the length shown below.
		_handler.removeCallbacksAndMessages(null);
		// State 3 is what _onCenterButtonClick checks to offer a replay.
		if(_state != 3) {
			_state = 3;
			_activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Stopping returns the player to idle without releasing it, so a later play
					// call can prepare it again.
					_player.stop();
					_playerView.setControllerHideOnTouch(false);
					_playerView.showController();
					_centerButton.setVisibility(View.VISIBLE);
					_centerButton.setBackgroundResource(R.drawable.videoplayer_replay);
					// With a known length the position is snapped to the full length, so an end
					// detected up to 5000 ms early from an error still shows a complete bar.
					if( _duration > 0 ) {
						_videoPosition.setText(_videoDuration.getText());
						_videoPosition.invalidate();
						_timeBar.setPosition(_duration);
						_timeBar.invalidate();
					}
				}
			});
			// The listener is told at once, while the UI changes above are only queued.
			_listener.onEnd(this);
		}
	}

	/**
	 * 错误回调
	 */
	private void _onError(Exception error) {
		// Polling stops first, but a tick already pending may still see the position within 5000
		// ms of the end and turn this error into _onEnd.
		this._pollProgress.set(false);
		if(_state != 4) {
			_state = 4;
			// The listener hears of the error before the UI is updated, and the player is left
			// prepared rather than stopped.
			_listener.onError(this, error);
			_activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					_playerView.setControllerHideOnTouch(false);
					_playerView.showController();
					_centerButton.setVisibility(View.VISIBLE);
					_centerButton.setBackgroundResource(R.drawable.videoplayer_error);
				}
			});
		}
	}

	/**
	 * 中央GUI点击事件
	 */
	private void _onCenterButtonClick() {
		// The click writes _state before the player reacts, so when the player later reports
		// READY, _onPlaying or _onPause find the state already set and skip the UI work.
		if(_state == 1) { //如果正在播放，暂停
			_state = 2;
			_activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					_player.setPlayWhenReady(false);
					_playerView.setControllerHideOnTouch(false);
					_playerView.showController();
					_centerButton.setVisibility(View.VISIBLE);
					_centerButton.setBackgroundResource(R.drawable.videoplayer_play);
				}
			});
		} else if(_state == 2) { //如果已暂停，继续播放
			_state = 1;
			_activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					_player.setPlayWhenReady(true);
					_playerView.setControllerHideOnTouch(true);
					_playerView.hideController();
					_centerButton.setVisibility(View.VISIBLE);
					_centerButton.setBackgroundResource(R.drawable.videoplayer_pause);
				}
			});
		} else if(_state == 3) { //如果已经停止了，重播视频
			// After an end the player is stopped, so this only asks the listener to replay; clicks
			// while buffering or in error do nothing.
			_listener.onReplay(this);
		}
	}

	/**
	 * 启动Timer
	 */
	private void updateProgress() {

		// Each tick schedules the next only at its end, so ticks are about a second apart and
		// never overlap; they stop when _pollProgress is false or _onEnd removes them.
		_handler.postDelayed( new Runnable() {
			@Override
			public void run() {
				// getDuration returns a negative unset value until the length is known, so the
				// label is filled only once it is positive and only when the caller passed -1.
				long duration = _player.getDuration();
				if ( duration > 0 && _duration == -1) {
					long minute = Math.round(Math.floor( duration / ( 60 * 1000L ) ));
					long second = Math.round(Math.floor( ( duration % ( 60 * 1000L )/ 1000L ) ));
					_videoDuration.setText( String.format("%02d:%02d", minute, second) );
					_timeBar.setDuration( duration );
				}
				long position = _player != null ? _player.getCurrentPosition() : 0;
				_timeBar.setPosition(position);
				// Kept in milliseconds for the end checks below and for the gap test in
				// onPlayerError.
				_currentTime = Math.round( position );
				Log.i("HLS_Player", "current time:" + _currentTime + " duration:" + (_duration != -1 ? _duration : duration));
				// _currentTime is an int, so the division truncates: 61500 gives 1 minute and
				// (61500 % 60000)/1000 = 1 second, shown as 01:01.
				long minute = Math.round(Math.floor( _currentTime / ( 60 * 1000 ) ));
				long second = Math.round(Math.floor( ( _currentTime % ( 60 * 1000 )/ 1000 ) ));
				_videoPosition.setText( String.format("%02d:%02d", minute, second) );
				// While playing, running at least 1000 ms past the caller's length counts as the
				// end: with _duration 60000, a position of 61000 ends playback but 60900 does not.
				if ( _state == 1 && _duration > 0 && _currentTime - _duration >= 1000) {
					//如果状态是正在播放，播放时长又超过了预期时长，当播放完毕处理
					_onEnd();
				} else if ( _state == 4 && _duration > 0 && _duration - _currentTime <= 5000) {
					//如果状态是异常，播放时长达到预期时长，当播放完毕处理
					_onEnd();
				} else {
					// Only this branch reschedules, so either end case also stops the poll.
					if ( _pollProgress.get() ) {
						updateProgress();
					}
				}
			}
		}, 1000);
	}

	/**
	 * 关闭视图
	 */
	private void _close() {
		// The listener hears onClose before the player is released, because release and view
		// removal are queued on the UI thread.
		this._pollProgress.set(false);
		this._listener.onClose(this);
		_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A released player cannot be used again; only another init creates a new one.
				_player.release();
				RelativeLayout layout = _activity.findViewById(R.id.main_view);
				layout.removeView(_playerView);
			}
		});
	}

	/**
	 * 通知监听器已开始播放
	 */
	private void _start() {
		this._listener.onStart(this);
	}

	/**
	 * onInit gets null on success and the exception on failure; onInit, onStart, onEnd, onError
	 * and onReplay are called on the UI thread, while onClose runs on whichever thread called
	 * close, or the UI thread for the close button.
	 */
	public interface Listener {
		void onInit(XCVideoPlayer player, Exception error);
		void onStart(XCVideoPlayer player);
		void onReplay(XCVideoPlayer player);
		void onEnd(XCVideoPlayer player);
		void onError(XCVideoPlayer player, Exception error);
		void onClose(XCVideoPlayer player);
	}
}
