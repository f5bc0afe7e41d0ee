package com.zallelix.xcahost;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPausedLooper;

import java.util.concurrent.TimeUnit;

/**
 * The README's start command, not a test (plain mvn test skips the name): starts MainActivity under
 * Robolectric with -Durl and -Dduration, runs it -Dseconds seconds, and prints each second what the
 * screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
	@Test
	public void launch() {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(System.getProperty("url")))
				.putExtra("duration", Integer.parseInt(System.getProperty("duration", "0")));
		Activity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		ShadowPausedLooper looper = Shadow.extract(Looper.getMainLooper());
		int seconds = Integer.parseInt(System.getProperty("seconds", "10"));
		for (int second = 0; second <= seconds; second++) {
			// Waits up to a real second for a load finishing on its own thread.
			looper.poll(1000);
			looper.idle();
			ViewGroup mainView = activity.findViewById(R.id.main_view);
			View controller = ((ViewGroup) mainView.getChildAt(0)).getChildAt(0);
			View centre = activity.findViewById(R.id.exo_centerbutton);
			String icon = centre.getVisibility() != View.VISIBLE ? "none (buffering)"
					: activity.getResources().getResourceEntryName(shadowOf(centre.getBackground()).getCreatedFromResId());
			System.out.printf("%ds: %s / %s, bar %s, controller %s, centre %s%n", second,
					((TextView) activity.findViewById(R.id.exo_video_position)).getText(),
					((TextView) activity.findViewById(R.id.exo_video_duration)).getText(),
					shown(activity.findViewById(R.id.exo_playerbar)), shown(controller), icon);
			looper.idleFor(1, TimeUnit.SECONDS);
		}
	}

	private static String shown(View view) {
		return view.getVisibility() == View.VISIBLE ? "shown" : "hidden";
	}
}
