/*
 * Drives the app as a user would and prints each screen. Every step prints the current screen, and
 * then either stops or taps a row, reads the intent that the tap started, and builds that activity
 * as the next screen. print waits for the rows' thumbnails and the ad answer before writing the
 * rows, the thumbnail states and the ad strip.
 */
package in.baha2.youtube;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import in.baha2.youtube.orafi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app as Android starts its launcher activity, with the stand-ins of stubs/
 * serving, prints each screen, and taps the rows given in -Dtaps (home row, then video row).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		StandIns.start();
		// Waiting for the served count to rise makes sure the home screen's ad request has been
		// answered before the first print.
		int served = StandIns.adRequests;
		Activity screen = Robolectric.buildActivity(HomeActivity.class).setup().get();
		AppTest.waitFor(() -> StandIns.adRequests > served);
		// Appending " end" makes a sentinel the last token. With -Dtaps="0 2" the tokens are 0, 2,
		// end: print home, tap 0, print the list, tap 2, print the player, stop. Without the
		// property only "end" remains, and only home is printed.
		for (String tap : (System.getProperty("taps", "") + " end").trim().split("\\s+")) {
			print(screen);
			if (tap.equals("end"))
				break;
			System.out.println("tap row " + tap);
			shadowOf((ListView) screen.findViewById(R.id.listView1)).performItemClick(Integer.parseInt(tap));
			Intent next = shadowOf(screen).getNextStartedActivity();
			// The next screen is whatever activity the tap started, built from the intent's class
			// name.
			screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
					.asSubclass(Activity.class), next).setup().get();
		}
	}

	private static void print(Activity screen) throws Exception {
		System.out.println("== " + screen.getClass().getSimpleName());
		// The player screen has no list and no ad view.
		if (screen instanceof UTube) {
			WebView player = (WebView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
			System.out.println("player: " + shadowOf(player).getLastLoadedUrl());
			return;
		}
		ListView list = (ListView) screen.findViewById(R.id.listView1);
		// Rows must exist and each must have its bitmap. The result is ignored, so after 30 s the
		// screen is printed anyway.
		AppTest.waitFor(() -> {
			for (int i = 0; i < list.getChildCount(); i++)
				if (!AppTest.thumbnailArrived(screen, i))
					return false;
			return list.getChildCount() > 0;
		});
		// The extra pause and idle let late posts land before printing.
		Thread.sleep(2000);
		ShadowLooper.idleMainLooper();
		for (int i = 0; i < list.getChildCount(); i++)
			System.out.println("row " + i + ": " + AppTest.text(screen, i) + " (thumbnail "
					+ (AppTest.thumbnailArrived(screen, i) ? "arrived" : "not arrived") + ")");
		WebView ad = (WebView) screen.findViewById(R.id.adView);
		System.out.println("ad strip: " + (ad.getVisibility() == View.VISIBLE ? "shown, " : "hidden, ")
				+ shadowOf(ad).getLastLoadedUrl());
	}
}
