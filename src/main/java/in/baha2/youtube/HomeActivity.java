/*
 * Start screen that lists playlists defined in three string-array resources and opens ListActivity
 * for the tapped row. The name, image and id arrays are read in parallel by index into Video
 * objects shown through ListAdapter. When a network is reported, it starts the ad flow through
 * AdManger; otherwise it shows a dialog whose only action closes the activity. parseString can
 * also append videos from a JSON reply with a data.items array and rebind the list.
 */
package in.baha2.youtube;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;

import in.baha2.youtube.orafi.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends Activity {

	List<Video> VideoList;
	ListView listView1;
	ProgressDialog alertDialog;
	WebView adView;
	public static String AD_LINK = "http://site-one.example/fourm/index.php?page=print&show=1&id=92";

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);

		VideoList = new ArrayList<Video>();

		listView1 = (ListView) findViewById(R.id.listView1);
		adView = (WebView) findViewById(R.id.adView);
		String[] items_name = getResources().getStringArray(
				R.array.playlistnames);
		String[] items_img = getResources()
				.getStringArray(R.array.playlistimg);
		String[] items_id = getResources().getStringArray(R.array.playlistids);

		// The loop runs over the names array, so the id and image arrays need at least as many
		// entries.
		for (int i = 0; i < items_name.length; i++) {
			VideoList.add(new Video().setName(items_name[i])
					.setId(items_id[i]).setImg(items_img[i]));
		}

		ListAdapter ladp = new ListAdapter(this, VideoList);
		listView1.setAdapter(ladp);
		listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Intent i = new Intent(getApplicationContext(),
						ListActivity.class);
				// ListActivity reads these two extras as the playlist id and the action bar title.
				i.putExtra("link", VideoList.get(position).getId());
				i.putExtra("name", VideoList.get(position).getName());
				startActivity(i);

			}

		});

		if (isNetworkAvailable() == true) {
			// The two strings are the default ad link and the settings URL that AdManger polls.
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
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.empty, menu);
		return true;
	}

	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager
				.getActiveNetworkInfo();
		// Any active network info counts as available, whether or not it is connected.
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
			// Back cannot dismiss the dialog, so its single button, which finishes the activity,
			// is the only way out.
			alertDialog.setCancelable(false);
			alertDialog.show();
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Appends to the existing VideoList rather than replacing it. Each item needs title, id and
	 * thumbnail.hqDefault; a missing key stops parsing with earlier items added but the adapter
	 * not rebuilt.
	 */
	public void parseString(String resp) {
		try {

			JSONObject jObject1 = new JSONObject(resp);

			JSONObject data = jObject1.getJSONObject("data");
			JSONArray items = data.getJSONArray("items");

			for (int i = 0; i < items.length(); i++) {
				JSONObject item = items.getJSONObject(i);
				VideoList.add(new Video().setName(item.getString("title"))
						.setId(item.getString("id"))
						.setImg(item.getJSONObject("thumbnail").getString("hqDefault")));
			}
			ListAdapter ladp = new ListAdapter(this, VideoList);
			listView1.setAdapter(ladp);

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

}
