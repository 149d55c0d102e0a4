/*
 * Tests HomeActivity, ListActivity and UTube under Robolectric, with the feeds, thumbnails and ad
 * settings served by StandIns. Work done on other threads only shows up after the main looper runs
 * what they post. waitFor runs the looper in a loop until a condition holds. The row helpers read
 * the visible rows of a screen's listView1.
 */
package in.baha2.youtube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import in.baha2.youtube.orafi.R;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

	@Before
	public void startStandIns() throws Exception {
		// start returns at once if the server already runs, so every test after the first reuses
		// it.
		StandIns.start();
	}

	/** Runs the main looper until the condition holds, or 30 s have passed. */
	static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
		// Idling the main looper runs posted work, such as ImageLoader's handler posts. The
		// condition is read once more at the end, so after 30 s the result is false and callers
		// assert it.
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			ShadowLooper.idleMainLooper();
			if (condition.getAsBoolean() || System.currentTimeMillis() > end)
				return condition.getAsBoolean();
			Thread.sleep(20);
		}
	}

	static View row(Activity activity, int i) {
		// getChildAt counts the views on screen, not adapter positions, so row i must be visible.
		return ((ListView) activity.findViewById(R.id.listView1)).getChildAt(i);
	}

	static String text(Activity activity, int i) {
		return ((TextView) row(activity, i).findViewById(R.id.textView1)).getText().toString();
	}

	static boolean thumbnailArrived(Activity activity, int i) {
		ImageView image = (ImageView) row(activity, i).findViewById(R.id.imageView1);
		// setImageBitmap wraps the bitmap in a BitmapDrawable, so the test takes one as a
		// downloaded thumbnail.
		return image.getDrawable() instanceof BitmapDrawable;
	}

	static HomeActivity home() {
		// setup runs create, start and resume, so the list is laid out before rows are read.
		return Robolectric.buildActivity(HomeActivity.class).setup().get();
	}

	@Test
	public void homeListsThePlaylistsInOrder() {
		HomeActivity home = home();
		String[] names = home.getResources().getStringArray(R.array.playlistnames);
		assertEquals(names.length, home.listView1.getCount());
		for (int i = 0; i < names.length; i++)
			assertEquals(names[i], text(home, i));
	}

	@Test
	public void rowsGetTheDownloadedThumbnailOrKeepThePlaceholder() throws Exception {
		HomeActivity home = home();
		// StandIns answers 404 for a video id it does not know, so the download of row 2 fails
		// while the two playlist rows get their thumbnails.
		home.parseString("{\"data\":{\"items\":[{\"title\":\"t\",\"id\":\"v\","
				+ "\"thumbnail\":{\"hqDefault\":\"http://i1.ytimg.com/vi/unknown/0.jpg\"}}]}}");
		assertTrue(waitFor(() -> thumbnailArrived(home, 0) && thumbnailArrived(home, 1)));
		assertFalse(thumbnailArrived(home, 2));
	}

	@Test
	public void parseStringAppendsTheFeedsVideosAndIgnoresAMalformedFeed() {
		HomeActivity home = home();
		home.parseString("{\"data\":{\"items\":[{\"title\":\"t\",\"id\":\"v\","
				+ "\"thumbnail\":{\"hqDefault\":\"http://i1.ytimg.com/vi/v/0.jpg\"}}]}}");
		// Two playlists plus the one parsed video.
		assertEquals(3, home.listView1.getCount());
		Video video = home.VideoList.get(2);
		assertEquals("t v http://i1.ytimg.com/vi/v/0.jpg", video.getName() + " " + video.getId() + " " + video.getImg());
		// An item without id or thumbnail adds no row: the count stays 3.
		home.parseString("{\"data\":{\"items\":[{\"title\":\"u\"}]}}");
		assertEquals(3, home.listView1.getCount());
	}

	@Test
	public void tappingAPlaylistListsItsVideosNewestFirstAndATapPlaysOne() throws Exception {
		HomeActivity home = home();
		shadowOf(home.listView1).performItemClick(0);
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(ListActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("PL3F8A3C5205F448F4", intent.getStringExtra("link"));
		assertEquals(home.getResources().getStringArray(R.array.playlistnames)[0], intent.getStringExtra("name"));

		ListActivity list = Robolectric.buildActivity(ListActivity.class, intent).setup().get();
		assertEquals(intent.getStringExtra("name"), list.getSupportActionBar().getTitle());
		// The loading dialog is shown while the feed is fetched and is dismissed once the answer
		// is handled.
		assertTrue(ShadowDialog.getShownDialogs().contains(list.alertDialog));
		assertTrue(waitFor(() -> !list.alertDialog.isShowing()));
		assertEquals(3, list.listView1.getCount());
		// StandIns sorts newest first only when the query holds orderby=published, so this order
		// checks that ListActivity asks for it.
		assertEquals("الحلقة الثالثة", text(list, 0));
		assertEquals("الحلقة الثانية", text(list, 1));
		assertEquals("الحلقة الأولى", text(list, 2));
		assertTrue(waitFor(() -> thumbnailArrived(list, 0) && thumbnailArrived(list, 1) && thumbnailArrived(list, 2)));

		shadowOf(list.listView1).performItemClick(0);
		Intent play = shadowOf(list).getNextStartedActivity();
		assertEquals(UTube.class.getName(), play.getComponent().getClassName());
		assertEquals("Rk8pW2mN4dA", play.getStringExtra("link"));
	}

	@Test
	public void anEmptyOrUnknownPlaylistListsNothingAndClosesTheDialog() throws Exception {
		// the stand-in answers an unknown playlist with 404
		for (String link : new String[] { "PLE0A5C3B8D2F71946", "PLunknown" }) {
			Intent intent = new Intent().putExtra("link", link).putExtra("name", "x");
			ListActivity list = Robolectric.buildActivity(ListActivity.class, intent).setup().get();
			assertTrue(link, waitFor(() -> !list.alertDialog.isShowing()));
			assertEquals(0, list.listView1.getCount());
		}
	}

	@Test
	public void uTubePlaysTheVideoInTheEmbedPlayer() {
		Intent intent = new Intent().putExtra("link", "Rk8pW2mN4dA");
		UTube play = Robolectric.buildActivity(UTube.class, intent).setup().get();
		// The content frame's first child is the WebView that UTube passes to setContentView.
		WebView webView = (WebView) ((ViewGroup) play.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("http://www.youtube.com/embed/Rk8pW2mN4dA", shadowOf(webView).getLastLoadedUrl());
	}

	@Test
	public void withoutNetworkBothScreensShowTheDialogAndAskForNothing() {
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network is read as having no connection.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		assertNoInternetDialog(home());
		Intent intent = new Intent().putExtra("link", "PL3F8A3C5205F448F4").putExtra("name", "x");
		ListActivity list = Robolectric.buildActivity(ListActivity.class, intent).setup().get();
		// Without a connection the loading dialog is never created.
		assertNull(list.alertDialog);
		assertNoInternetDialog(list);
	}

	private void assertNoInternetDialog(Activity activity) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("لا يوجد اتصال بالانترنت", shadowOf(dialog).getTitle());
		assertEquals("هذا التطبيق يتطلب اتصال بالانترنت", shadowOf(dialog).getMessage());
		// AdManger, which asks for the ad settings, sets up the ad view
		WebView adView = (WebView) activity.findViewById(R.id.adView);
		// JavaScript still off shows that the ad view was never set up, so no ad settings were
		// requested.
		assertFalse(adView.getSettings().getJavaScriptEnabled());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling runs the click's effect before finishing is checked.
		ShadowLooper.idleMainLooper();
		assertTrue(activity.isFinishing());
	}
}
