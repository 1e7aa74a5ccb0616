/*
 * Stand-in for Facebook's Graph and REST (FQL) servers, as a handler of the web stand-in under
 * /fb/. It hands out tokens to the sign-in stand-in and refuses Graph calls without one it
 * issued; it keeps people, posts (with comments and likes), groups, notifications and photos,
 * serves the pictures whose addresses it gives, and answers the app's FQL photo query.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookService {

	public static class Person {
		public final String id, name;
		final int color;

		Person(String id, String name, int color) {
			this.id = id;
			this.name = name;
			this.color = color;
		}
	}

	public static class Post {
		public final String id;
		public final Person from;
		public final String message, group;
		public String picture = "", photo = "", link = "", name = "", type = "status";
		public final long created;
		public final List<String[]> comments = new ArrayList<String[]>();
		public final Set<String> likes = new HashSet<String>();

		Post(String id, Person from, String message, String group, long created) {
			this.id = id;
			this.from = from;
			this.message = message;
			this.group = group;
			this.created = created;
		}
	}

	public static class Photo {
		public final String id, album;
		final int color;
		final long created;

		Photo(String id, String album, int color, long created) {
			this.id = id;
			this.album = album;
			this.color = color;
			this.created = created;
		}
	}

	private final WebServer web;
	public final Person me;
	private final Map<String, Person> people = new HashMap<String, Person>();
	public final List<Post> posts = new ArrayList<Post>();
	private final Map<String, String[]> groups = new HashMap<String, String[]>();
	private final List<String[]> notifications = new ArrayList<String[]>();
	private final Map<String, Photo> photos = new HashMap<String, Photo>();
	private final Set<String> tokens = new HashSet<String>();
	private int next = 100;

	public FacebookService(WebServer web, String myName) {
		this.web = web;
		me = person(myName, 0x3b5998);
		web.handle("/fb/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				try {
					serve(exchange);
				} catch (JSONException e) {
					throw new IOException(e);
				}
			}
		});
		System.setProperty("colorize.facebook.url", web.url("/fb/"));
	}

	public synchronized Person person(String name, int color) {
		Person person = new Person(String.valueOf(next++), name, color);
		people.put(person.id, person);
		return person;
	}

	public synchronized Post post(Person from, String message, String group, long created) {
		Post post = new Post((group != null ? group : from.id) + "_" + next++, from, message, group, created);
		posts.add(post);
		return post;
	}

	/** A photo post: its picture is the photo, in an album with the other photos given. */
	public synchronized Post photoPost(Person from, String message, long created, int... colors) {
		Post post = post(from, message, null, created);
		String album = "album" + next++;
		for (int i = 0; i < colors.length; i++) {
			Photo photo = new Photo(String.valueOf(next++), album, colors[i], created - i * 1000);
			photos.put(photo.id, photo);
			if (i == 0)
				post.photo = photo.id;
		}
		post.type = "photo";
		post.picture = web.url("/fb/pictures/" + post.photo + "_s.png");
		return post;
	}

	public synchronized String group(String name) {
		String id = String.valueOf(next++);
		groups.put(id, new String[] { id, name, "0", String.valueOf(groups.size() + 1) });
		return id;
	}

	public synchronized void notification(String title, Post post) {
		notifications.add(new String[] { "notif_" + next++, title, "http://www.facebook.com/" + post.from.id + "/posts/"
				+ post.id.split("_")[1], post.from.id, String.valueOf(post.created) });
	}

	private static String time(long millis) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
		format.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
		return format.format(new Date(millis));
	}

	private JSONObject json(Person person) throws JSONException {
		return new JSONObject().put("id", person.id).put("name", person.name).put("category", "");
	}

	private JSONObject json(Post post) throws JSONException {
		JSONArray comments = new JSONArray();
		for (String[] comment : post.comments)
			comments.put(comment(comment));
		JSONObject json = new JSONObject().put("id", post.id).put("from", json(post.from)).put("message", post.message)
				.put("type", post.type).put("picture", post.picture).put("link", post.link).put("name", post.name)
				.put("created_time", time(post.created)).put("updated_time", time(post.created))
				.put("comments", new JSONObject().put("count", post.comments.size()).put("data", comments))
				.put("likes", new JSONObject().put("count", post.likes.size()));
		if (!post.photo.isEmpty())
			json.put("object_id", post.photo);
		return json;
	}

	private JSONObject comment(String[] comment) throws JSONException {
		return new JSONObject().put("id", comment[0]).put("from", json(people.get(comment[1]))).put("message", comment[2])
				.put("created_time", comment[3]).put("likes", "0");
	}

	private synchronized void serve(HttpExchange exchange) throws IOException, JSONException {
		String path = exchange.getRequestURI().getPath().substring(4);
		Map<String, String> params = WebServer.form(exchange.getRequestURI().getRawQuery());
		if (exchange.getRequestMethod().equals("POST"))
			params.putAll(WebServer.form(WebServer.body(exchange)));
		if (path.equals("oauth/access_token")) {
			// Any request gets a token, with no client secret or code checked, and the token never
			// expires although expires_in says a day; Facebook's token endpoint requires those and
			// lets tokens lapse.
			String token = UUID.randomUUID().toString();
			tokens.add(token);
			WebServer.answer(exchange, 200, "application/json", new JSONObject().put("access_token", token)
					.put("expires_in", "86400").toString());
			return;
		}
		Matcher picture = Pattern.compile("(\\w+)/picture|pictures/(\\w+?)(_[sn])?\\.png").matcher(path);
		// The PNG is sent directly, whereas the Graph API answers /picture with a redirect to the
		// image.
		if (picture.matches()) {
			Person person = picture.group(1) == null ? null : people.get(picture.group(1));
			Photo photo = picture.group(2) == null ? null : photos.get(picture.group(2));
			if (person == null && photo == null)
				WebServer.answer(exchange, 404, "text/plain", "no such picture");
			else
				WebServer.answer(exchange, 200, "image/png", WebServer.png(person != null ? person.color : photo.color));
			return;
		}
		if (path.equals("method/fql.query")) {
			fql(exchange, params.get("query"));
			return;
		}
		if (!tokens.contains(params.get("access_token"))) {
			WebServer.answer(exchange, 400, "application/json", "{\"error\":{\"type\":\"OAuthException\",\"message\":\"An active access token must be used.\"}}");
			return;
		}
		String[] parts = path.split("/");
		String node = parts[0].equals("me") ? me.id : parts[0];
		String edge = parts.length > 1 ? parts[1] : "";
		if (exchange.getRequestMethod().equals("POST")) {
			if (edge.equals("feed"))
				post(me, params.get("message"), null, System.currentTimeMillis());
			else if (edge.equals("comments") || edge.equals("likes"))
				for (Post post : posts)
					if (post.id.equals(node)) {
						if (edge.equals("likes"))
							post.likes.add(me.id);
						else
							post.comments.add(new String[] { node + "_c" + next++, me.id, params.get("message"), time(System.currentTimeMillis()) });
					}
			// Every POST answers "true" here, even a new post or comment, for which the Graph API
			// answers with the new object's id.
			WebServer.answer(exchange, 200, "text/plain", "true");
			return;
		}
		JSONObject answer;
		if (edge.equals("home") || edge.equals("feed")) {
			long since = 0;
			if (params.containsKey("since"))
				try {
					since = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US).parse(params.get("since")).getTime();
				} catch (java.text.ParseException e) {
					since = Long.parseLong(params.get("since")) * 1000;
				}
			int limit = params.containsKey("limit") ? Integer.parseInt(params.get("limit")) : 25;
			JSONArray data = new JSONArray();
			for (int i = posts.size() - 1; i >= 0 && data.length() < limit; i--) {
				Post post = posts.get(i);
				boolean inFeed = edge.equals("home") ? post.group == null
						: groups.containsKey(node) ? node.equals(post.group) : post.group == null && post.from.id.equals(node);
				if (inFeed && post.created > since)
					data.put(json(post));
			}
			// No paging object is added, unlike Graph list answers, which carry next and previous
			// addresses.
			answer = new JSONObject().put("data", data);
		} else if (edge.equals("comments")) {
			JSONArray data = new JSONArray();
			for (Post post : posts)
				if (post.id.equals(node))
					for (String[] comment : post.comments)
						data.put(comment(comment));
			answer = new JSONObject().put("data", data);
		} else if (edge.equals("groups")) {
			JSONArray data = new JSONArray();
			for (String[] group : groups.values())
				data.put(new JSONObject().put("id", group[0]).put("name", group[1]).put("unread", group[2]).put("bookmark_order", group[3]));
			answer = new JSONObject().put("data", data);
		} else if (edge.equals("notifications")) {
			JSONArray data = new JSONArray();
			for (String[] n : notifications)
				data.put(new JSONObject().put("id", n[0]).put("title", n[1]).put("link", n[2])
						.put("updated_time", time(Long.parseLong(n[4]))).put("to", new JSONObject().put("id", n[3])));
			answer = new JSONObject().put("data", data);
		} else if (photos.containsKey(node)) {
			// A photo node gives only id, picture and source, whereas the Graph photo object also
			// has fields such as from, images and created_time.
			answer = new JSONObject().put("id", node).put("picture", web.url("/fb/pictures/" + node + "_s.png"))
					.put("source", web.url("/fb/pictures/" + node + "_n.png"));
		} else {
			// People and groups have no node of their own: a GET of me or of a person's id ends in
			// the 404 below, while the Graph API returns the user.
			answer = null;
			for (Post post : posts)
				if (post.id.equals(node))
					answer = json(post);
			if (answer == null) {
				WebServer.answer(exchange, 404, "application/json", "false");
				return;
			}
		}
		WebServer.answer(exchange, 200, "application/json", answer.toString());
	}

	/** The photos of the album that holds object_id, newest first, after LIMIT's offset and count. */
	private void fql(HttpExchange exchange, String query) throws IOException, JSONException {
		// Only object_id and a LIMIT offset,count are read from the query, and every row has just
		// pid and src_big whatever columns it selects; Facebook evaluated the whole FQL statement.
		Matcher object = Pattern.compile("object_id=(\\w+)").matcher(query);
		Matcher limit = Pattern.compile("LIMIT (\\d+),(\\d+)").matcher(query);
		JSONArray rows = new JSONArray();
		Photo of = object.find() ? photos.get(object.group(1)) : null;
		if (of != null) {
			List<Photo> album = new ArrayList<Photo>();
			for (Photo photo : photos.values())
				if (photo.album.equals(of.album))
					album.add(photo);
			album.sort((a, b) -> Long.compare(b.created, a.created));
			boolean limited = limit.find();
			int offset = limited ? Integer.parseInt(limit.group(1)) : 0, count = limited ? Integer.parseInt(limit.group(2)) : album.size();
			for (int i = offset; i < album.size() && rows.length() < count; i++)
				rows.put(new JSONObject().put("pid", album.get(i).id).put("src_big", web.url("/fb/pictures/" + album.get(i).id + "_n.png")));
		}
		WebServer.answer(exchange, 200, "application/json", rows.toString());
	}
}
