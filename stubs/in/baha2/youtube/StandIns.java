/*
 * Stand-ins, on 127.0.0.1:80, for the servers that the app names and that can't be
 * reached here (stubs/hosts points their host names at this machine):
 * - the playlist feed service (the retired GData v2 API), /feeds/api/playlists/<id>,
 *   answering from stubs/playlists.json;
 * - the thumbnail server, /vi/<video id>/0.jpg: stubs/thumb.jpg for each video of that data;
 * - the ad settings service, /android-configs/3refe.php: stubs/settings.json, or what a
 *   test puts in adSettings.
 */
package in.baha2.youtube;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StandIns {

	public static volatile String adSettings;
	public static volatile int adRequests;
	private static JSONObject playlists;
	private static HttpServer server;

	public static synchronized void start() throws IOException, JSONException {
		if (server != null)
			return;
		playlists = new JSONObject(new String(read("playlists.json"), StandardCharsets.UTF_8));
		adSettings = new String(read("settings.json"), StandardCharsets.UTF_8);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/", ex -> {
			try {
				answer(ex);
			} catch (JSONException e) {
				throw new IOException(e);
			}
		});
		server.start();
	}

	private static void answer(HttpExchange ex) throws IOException, JSONException {
		String path = ex.getRequestURI().getPath();
		String[] parts = path.split("/");
		if (path.matches("/feeds/api/playlists/[^/]+") && playlists.has(parts[4])) {
			send(ex, 200, feed(playlists.getJSONObject(parts[4]), ex.getRequestURI().getQuery()));
		} else if (path.matches("/vi/[^/]+/0\\.jpg") && videoIds().contains(parts[2])) {
			// Every known video gets the same thumb.jpg, whereas the real thumbnail server sends
			// each video's own image.
			send(ex, 200, read("thumb.jpg"));
		} else if (path.equals("/android-configs/3refe.php")) {
			adRequests++;
			send(ex, 200, adSettings.getBytes(StandardCharsets.UTF_8));
		} else {
			send(ex, 404, new byte[0]);
		}
	}

	private static byte[] feed(JSONObject playlist, String query) throws JSONException {
		List<JSONObject> videos = new ArrayList<>();
		JSONArray list = playlist.getJSONArray("videos");
		for (int i = 0; i < list.length(); i++)
			videos.add(list.getJSONObject(i));
		// Of the query only orderby=published is honoured here. The real GData v2 feed also
		// applied parameters such as max-results and start-index.
		if (query != null && Arrays.asList(query.split("&")).contains("orderby=published"))
			videos.sort(Comparator.comparing((JSONObject v) -> v.optString("published")).reversed());
		JSONArray entry = new JSONArray();
		for (JSONObject v : videos) {
			String link = "http://www.youtube.com/watch?v=" + v.getString("id") + "&feature=youtube_gdata";
			entry.put(new JSONObject().put("title", text(v.getString("title")))
					.put("published", text(v.getString("published")))
					.put("link", new JSONArray().put(new JSONObject().put("href", link))));
		}
		JSONObject feed = new JSONObject().put("title", text(playlist.getString("title")));
		if (entry.length() > 0)
			feed.put("entry", entry);
		return new JSONObject().put("feed", feed).toString().getBytes(StandardCharsets.UTF_8);
	}

	private static List<String> videoIds() throws JSONException {
		List<String> ids = new ArrayList<>();
		for (Iterator<String> names = playlists.keys(); names.hasNext();) {
			JSONArray videos = playlists.getJSONObject(names.next()).getJSONArray("videos");
			for (int i = 0; i < videos.length(); i++)
				ids.add(videos.getJSONObject(i).getString("id"));
		}
		return ids;
	}

	private static JSONObject text(String value) throws JSONException {
		return new JSONObject().put("$t", value);
	}

	private static byte[] read(String name) throws IOException {
		return Files.readAllBytes(Paths.get("stubs", name));
	}

	private static void send(HttpExchange ex, int code, byte[] body) throws IOException {
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}
}
