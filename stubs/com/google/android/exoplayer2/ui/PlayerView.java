// Stand-in for ExoPlayer 2's PlayerView (the library is served by no registry here). It shows no video
// frames (no renderer is rebuilt): only the controller, the project's R.layout.exo_player_control_view.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.Player;

public class PlayerView extends FrameLayout {
	public static final int SHOW_BUFFERING_ALWAYS = 2;
	private final View controller;
	private boolean controllerHideOnTouch = true;
	private Player player;
	private int shutterBackgroundColor;
	private int showBuffering;
	private int resizeMode;
	private CharSequence customErrorMessage;

	public PlayerView(Context context) {
		super(context);
		controller = LayoutInflater.from(context).inflate(R.layout.exo_player_control_view, this, false);
		addView(controller);
	}

	public void setPlayer(Player player) {
		this.player = player;
	}

	public void showController() {
		controller.setVisibility(View.VISIBLE);
	}

	public void hideController() {
		controller.setVisibility(View.GONE);
	}

	/** Whether a touch on the player hides a shown controller; a hidden one is shown by a touch always. */
	public void setControllerHideOnTouch(boolean controllerHideOnTouch) {
		this.controllerHideOnTouch = controllerHideOnTouch;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getActionMasked() != MotionEvent.ACTION_DOWN) {
			return false;
		}
		if (controller.getVisibility() != View.VISIBLE) {
			showController();
		} else if (controllerHideOnTouch) {
			hideController();
		}
		return true;
	}

	public void setShutterBackgroundColor(int shutterBackgroundColor) {
		this.shutterBackgroundColor = shutterBackgroundColor;
	}

	public void setShowBuffering(int showBuffering) {
		this.showBuffering = showBuffering;
	}

	public void setResizeMode(int resizeMode) {
		this.resizeMode = resizeMode;
	}

	public void setCustomErrorMessage(CharSequence customErrorMessage) {
		this.customErrorMessage = customErrorMessage;
	}
}
