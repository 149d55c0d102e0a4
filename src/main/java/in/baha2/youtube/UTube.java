/*
 * Plays a video by loading the embed player page for the "link" extra, a video id, in a WebView
 * with JavaScript enabled that fills the activity.
 */
package in.baha2.youtube;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

public class UTube extends Activity {

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		WebView webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		setContentView(webView);
		webView.loadUrl("http://www.youtube.com/embed/"
				+ getIntent().getExtras().getString("link"));
	}
}
