/*
 * Shows or hides a WebView ad from values cached in the app's SharedPreferences, then refreshes
 * those values from a remote JSON settings endpoint. update() first applies the cached haveAd flag
 * and adLink (falling back to add_link) through setAd, setAdLink and requestAd. It then fetches
 * the settings asynchronously and, when the reply has success 1, reloads or hides the ad as needed
 * and writes the new values back. All four preference helpers read and write one private
 * preferences file named after the package, so cached and fresh values share the same keys.
 */
package in.baha2.youtube;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SetJavaScriptEnabled")
public class AdManger {

    String Settings_link, add_link, adLink;
    Context c;
    Boolean isAd;
    WebView adWebView;

    @SuppressLint("SetJavaScriptEnabled")
    public AdManger(Context _c, WebView _adWebView, String _add_link, String se_link) {
        this.Settings_link = se_link;
        this.add_link = _add_link;
        this.c = _c;
        this.adWebView = _adWebView;

        // Styles the view as a fixed ad banner: black background, no drag scrolling, JavaScript
        // on, and no scroll bars.
        this.adWebView.setBackgroundColor(Color.parseColor("#000000"));
        this.adWebView.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Swallow move events so the ad view cannot be scrolled
                return (event.getAction() == MotionEvent.ACTION_MOVE);
            }
        });
        this.adWebView.getSettings().setJavaScriptEnabled(true);
        this.adWebView.setVerticalScrollBarEnabled(false);
        this.adWebView.setHorizontalScrollBarEnabled(false);
    }

    public void setAdLink(String _adLink) {
        this.adLink = _adLink;
    }

    public void setAd(Boolean isad) {
        this.isAd = isad;
    }

    public void requestAd() {
        // isAd is a Boolean that starts unset and is unboxed here, so setAd must run before
        // requestAd, as update does.
        if (isAd == true) {
            this.adWebView.setVisibility(View.VISIBLE);
            this.adWebView.loadUrl(this.adLink);
        } else {
            this.adWebView.setVisibility(View.GONE);
        }
    }

    public void update() {
        this.setAd(getBool("haveAd", false));
        this.setAdLink(get("adLink", add_link));
        this.requestAd();
        AsyncHttpClient client = new AsyncHttpClient();
        // The timestamp makes each request URL different, so an HTTP cache cannot answer with an
        // earlier settings reply.
        client.get(this.Settings_link + "?tmp" + System.currentTimeMillis(), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject data = new JSONObject(response);
                    // A missing key throws JSONException, which the catch below swallows, leaving
                    // the ad as the cached values set it and the cache unchanged.
                    int haveAd = (Integer) data.get("haveAd");
                    String adLink = data.get("adLink").toString();
                    int success = (Integer) data.get("success");

                    if (success == 1) {
                        if (haveAd == 1) {
                            // The cached flag tells whether the ad was already on: if not, show it
                            // now with the new link; if so, reload only when the link changed. For
                            // example, cached true with link a and a reply of 1 with link b
                            // reloads with b, while a reply with link a does nothing.
                            if (getBool("haveAd", false) == false) {
                                setAd(true);
                                setAdLink(adLink);
                                requestAd();
                            } else {
                                if (!get("adLink", add_link).equals(adLink)) {
                                    setAd(true);
                                    setAdLink(adLink);
                                    requestAd();
                                }
                            }
                            put("haveAd", true);
                        } else {

                            if (get("adLink", add_link) != adLink) {
                                // With no stored flag this defaults to true, so the view is hidden
                                // on a first run too.
                                if (getBool("haveAd", true) == true) {
                                    setAd(false);
                                    setAdLink(get("adLink", add_link));
                                    requestAd();
                                }
                            }
                            put("haveAd", false);
                        }
                        // The link is stored whatever haveAd says, so the next update starts from
                        // the server's latest link.
                        put("adLink", adLink);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    void put(String key, String value) {
        SharedPreferences SP = c.getSharedPreferences(
                c.getPackageName(), Context.MODE_PRIVATE);
        // commit() writes synchronously, so a later get in the same run sees the new value.
        SP.edit().putString(key, value).commit();
    }

    void put(String key, boolean value) {
        SharedPreferences SP = c.getSharedPreferences(
                c.getPackageName(), Context.MODE_PRIVATE);
        SP.edit().putBoolean(key, value).commit();
    }

    String get(String key, String def) {
        SharedPreferences SP = c.getSharedPreferences(
                c.getPackageName(), Context.MODE_PRIVATE);
        return SP.getString(key, def);
    }

    boolean getBool(String key, boolean def) {
        SharedPreferences SP = c.getSharedPreferences(
                c.getPackageName(), Context.MODE_PRIVATE);
        return SP.getBoolean(key, def);
    }
}
