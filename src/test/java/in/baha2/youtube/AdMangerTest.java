/*
 * Tests how HomeActivity handles the ad settings served by StandIns. The answer decides whether
 * the adView strip is shown and what it loads. An answer with success stores haveAd and adLink in
 * shared preferences, and those stored values decide the strip when the activity starts. Each test
 * sets the served answer through startWith before the activity can ask for it.
 */
package in.baha2.youtube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.webkit.WebView;

import in.baha2.youtube.orafi.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdMangerTest {

	static final String LINK = "http://site-one.example/ad";
	SharedPreferences preferences;

	@Before
	public void setUp() throws Exception {
		StandIns.start();
		Context app = RuntimeEnvironment.getApplication();
		// This opens the preferences file named after the package, the one whose haveAd and adLink
		// keys the tests check.
		preferences = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
	}

	/**
	 * Sets the answer StandIns will serve, then returns the ad view of an activity that has only
	 * been created.
	 */
	private WebView startWith(String settings) {
		StandIns.adSettings = settings;
		// only created: the settings' answer has not been handled yet
		return (WebView) Robolectric.buildActivity(HomeActivity.class).create().get().findViewById(R.id.adView);
	}

	@Test
	public void settingsWithAnAdShowItAndAreStored() throws Exception {
		WebView adView = startWith("{\"success\":1,\"haveAd\":1,\"adLink\":\"" + LINK + "\"}");
		// With nothing stored, the strip starts hidden until the answer is handled.
		assertEquals(View.GONE, adView.getVisibility());
		assertTrue(AppTest.waitFor(() -> LINK.equals(shadowOf(adView).getLastLoadedUrl())));
		assertEquals(View.VISIBLE, adView.getVisibility());
		assertTrue(preferences.getBoolean("haveAd", false));
		assertEquals(LINK, preferences.getString("adLink", null));
	}

	@Test
	public void storedSettingsShowTheStripAtStartUntilSettingsWithoutAnAdHideIt() throws Exception {
		preferences.edit().putBoolean("haveAd", true).putString("adLink", LINK).commit();
		// Counting served requests lets the test wait until the first activity's request has been
		// answered, so that answer, without success, comes before the second one.
		int served = StandIns.adRequests;
		WebView unchanged = startWith("{\"success\":0,\"haveAd\":0,\"adLink\":\"http://site-one.example/other\"}");
		assertTrue(AppTest.waitFor(() -> StandIns.adRequests > served));
		// The stored settings show the strip with the stored link as soon as the activity is
		// created, before its own answer arrives.
		WebView adView = startWith("{\"success\":1,\"haveAd\":0,\"adLink\":\"" + LINK + "\"}");
		assertEquals(View.VISIBLE, adView.getVisibility());
		assertEquals(LINK, shadowOf(adView).getLastLoadedUrl());
		assertTrue(AppTest.waitFor(() -> adView.getVisibility() == View.GONE));
		// An answer with success but haveAd 0 hides the strip and overwrites the stored flag.
		assertFalse(preferences.getBoolean("haveAd", true));
		// the answer without success came first and changed nothing
		assertEquals(View.VISIBLE, unchanged.getVisibility());
	}
}
