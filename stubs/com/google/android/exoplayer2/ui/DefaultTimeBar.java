// Stand-in for ExoPlayer 2's DefaultTimeBar (the library is served by no registry here).
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** A bar in the buffered colour, its played part (position / duration) drawn over it in the played colour. */
public class DefaultTimeBar extends View {
	private static final int BAR_HEIGHT = 8;
	private final Paint paint = new Paint();
	private int playedColor = Color.WHITE;
	private int bufferedColor = Color.GRAY;
	private long duration;
	private long position;

	public DefaultTimeBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPlayedColor(int playedColor) {
		this.playedColor = playedColor;
		invalidate();
	}

	public void setBufferedColor(int bufferedColor) {
		this.bufferedColor = bufferedColor;
		invalidate();
	}

	public void setDuration(long duration) {
		this.duration = duration;
		invalidate();
	}

	public void setPosition(long position) {
		this.position = position;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int top = (getHeight() - BAR_HEIGHT) / 2;
		paint.setColor(bufferedColor);
		canvas.drawRect(0, top, getWidth(), top + BAR_HEIGHT, paint);
		if (duration > 0) {
			paint.setColor(playedColor);
			canvas.drawRect(0, top, getWidth() * Math.min(position, duration) / (float) duration, top + BAR_HEIGHT, paint);
		}
	}
}
