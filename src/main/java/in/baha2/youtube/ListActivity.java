/*
 * Shows the videos of one playlist. It takes the playlist id and title from intent extras,
 * downloads the playlist feed as JSON behind a progress dialog, parses each entry into a Video and
 * binds the list. Tapping a row opens UTube with that video's id. Like HomeActivity, it starts the
 * ad flow through AdManger when a network is reported and otherwise shows a closing dialog; the
 * network check runs twice, once before the feed request and once before the ads.
 */
package in.baha2.youtube;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import in.baha2.youtube.orafi.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListActivity extends SherlockActivity {
	/**
	 * Replaced in onCreate by the "link" extra before any request uses it.
	 */
	private String playList = "PL3F8A3C5205F448F4";
	List<Video> VideoList;
	ListView listView1;
	ProgressDialog alertDialog;
	WebView adView;
	public static String AD_LINK = "http://site-one.example/fourm/index.php?page=print&show=1&id=92";

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);

		VideoList = new ArrayList<Video>();
		listView1 = (ListView) findViewById(R.id.listView1);
		adView = (WebView) findViewById(R.id.adView);
		Intent i = getIntent();

		// The intent must carry extras, with "link" and "name" as HomeActivity sets them.
		playList = i.getExtras().getString("link");
		String name = i.getExtras().getString("name");
		getSupportActionBar().setTitle(name);

		if (isNetworkAvailable() == true) {
			// Indeterminate and non-cancelable; both response callbacks dismiss it, so it closes
			// on success and on failure.
			alertDialog = ProgressDialog.show(this, "جاري التحميل ",
					"جاري تحميل قائمة التشغيل ...", true);
			AsyncHttpClient client = new AsyncHttpClient();
			client.get("http://gdata.youtube.com/feeds/api/playlists/"
					+ playList + "?orderby=published&alt=json",
					new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(String response) {
							// Parsing runs before the dismiss, so the list is filled by the time
							// the dialog goes.
							parseString(response);

							alertDialog.dismiss();
						}

						@Override
						public void onFailure(Throwable error, String content) {
							// On failure the list stays empty and no message is shown.
							alertDialog.dismiss();
						}

					});
		}

		listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// UTube receives the bare video id under "link".
				Intent i = new Intent(getApplicationContext(), UTube.class);
				i.putExtra("link", VideoList.get(position).getId());
				startActivity(i);

			}

		});

		if (isNetworkAvailable() == true) {
			AdManger adManger = new AdManger(getApplicationContext(),
					(WebView) findViewById(R.id.adView),
					"http://site-two.example/topic/994",
					"http://config-host.example/android-configs/3refe.php");
			adManger.update();
		} else {
			noInternet();
		}

	}

	@Override
	public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
		// Returns true without adding items, so the options menu is allowed but empty.
		return true;
	}

	void parseString(String response) {
		// Reused on every loop pass; each Video takes the values of its own entry.
		String mintitle = "", minID = "", Img = "";

		try {
			JSONObject jObject1 = new JSONObject(response);
			JSONObject feed = jObject1.getJSONObject("feed");
			JSONObject title = feed.getJSONObject("title");
			title.getString("$t");

			JSONArray entry = feed.getJSONArray("entry");

			for (int i = 0; i < entry.length(); i++) {
				JSONObject item = entry.getJSONObject(i);
				mintitle = item.getJSONObject("title").getString("$t");
				// The id comes from the entry's first link: the watch-page prefix and the gdata
				// feature suffix are cut out, so a link of the form prefix, abc123, suffix yields
				// abc123. If the href has another form, the leftover text becomes the id.
				minID = item.getJSONArray("link").getJSONObject(0)
						.getString("href");
				minID = minID.replace("http://www.youtube.com/watch?v=", "");
				minID = minID.replace("&feature=youtube_gdata", "");
				// The thumbnail URL is built from the id, not read from the feed.
				Img = "http://i1.ytimg.com/vi/" + minID + "/0.jpg";
				VideoList.add(new Video().setId(minID).setImg(Img)
						.setName(mintitle));
			}
			// Bound once after the loop; a JSONException partway leaves the list unbound even
			// though earlier entries were added.
			ListAdapter listadp = new ListAdapter(ListActivity.this, VideoList);

			listView1.setAdapter(listadp);

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager
				.getActiveNetworkInfo();
		return activeNetworkInfo != null;
	}

	public void noInternet() {
		try {
			AlertDialog alertDialog = new AlertDialog.Builder(this).create();

			alertDialog.setTitle("لا يوجد اتصال بالانترنت");
			alertDialog.setMessage("هذا التطبيق يتطلب اتصال بالانترنت");
			alertDialog.setButton("اغلاق التطبيق",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					});
			alertDialog.setIcon(R.drawable.ic_launcher);
			alertDialog.setCancelable(false);
			alertDialog.show();
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}

	}

}
