/*
 * Stand-in for Twitter's servers, as a handler of the web stand-in: OAuth (request token,
 * authorize page, access token, xAuth) and the REST calls the app makes. It keeps users,
 * statuses and direct messages; it knows the tokens it issued and the consumer key each was
 * issued to, and refuses requests without them.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TwitterService {

	public static class User {
		public final long id;
		public final String screenName, name, password;
		final int color;

		User(long id, String screenName, String name, String password, int color) {
			this.id = id;
			this.screenName = screenName;
			this.name = name;
			this.password = password;
			this.color = color;
		}
	}

	public static class Status {
		public final long id;
		public final User user;
		public final String text;
		public final long created;
		public final Status retweetOf;
		public final long inReplyTo;

		Status(long id, User user, String text, long created, Status retweetOf, long inReplyTo) {
			this.id = id;
			this.user = user;
			this.text = text;
			this.created = created;
			this.retweetOf = retweetOf;
			this.inReplyTo = inReplyTo;
		}
	}

	public static class Message {
		public final long id;
		public final User sender, recipient;
		public final String text;
		final long created;

		Message(long id, User sender, User recipient, String text, long created) {
			this.id = id;
			this.sender = sender;
			this.recipient = recipient;
			this.text = text;
			this.created = created;
		}
	}

	private final WebServer web;
	private final Map<Long, User> users = new HashMap<Long, User>();
	public final List<Status> statuses = new ArrayList<Status>();
	public final List<Message> messages = new ArrayList<Message>();
	/** token -> { secret, consumer key, verifier or user id } */
	private final Map<String, String[]> requestTokens = new HashMap<String, String[]>();
	private final Map<String, String[]> accessTokens = new HashMap<String, String[]>();
	private long nextId = 1000;

	public TwitterService(WebServer web) {
		this.web = web;
		web.handle("/oauth/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				oauth(exchange);
			}
		});
		web.handle("/1/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				try {
					rest(exchange);
				} catch (JSONException e) {
					throw new IOException(e);
				}
			}
		});
		web.handle("/images/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				String path = exchange.getRequestURI().getPath();
				User user = byScreenName(path.substring(path.lastIndexOf('/') + 1).replace(".png", ""));
				if (user == null)
					WebServer.answer(exchange, 404, "text/plain", "no such picture");
				else
					WebServer.answer(exchange, 200, "image/png", WebServer.png(user.color));
			}
		});
		System.setProperty("colorize.twitter.url", web.url("/"));
	}

	public synchronized User user(String screenName, String name, String password, int color) {
		User user = new User(nextId++ * 1000000000L, screenName, name, password, color);
		users.put(user.id, user);
		return user;
	}

	public synchronized Status status(User user, String text, long created) {
		Status status = new Status(nextId++, user, text, created, null, -1);
		statuses.add(status);
		return status;
	}

	public synchronized Message message(User sender, User recipient, String text, long created) {
		Message message = new Message(nextId++, sender, recipient, text, created);
		messages.add(message);
		return message;
	}

	private User byScreenName(String screenName) {
		for (User user : users.values())
			if (user.screenName.equals(screenName))
				return user;
		return null;
	}

	private static String token() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	private synchronized void oauth(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> header = WebServer.oauth(exchange);
		String consumer = header.get("oauth_consumer_key");
		if (path.endsWith("/authorize")) {
			// the page the user signs in on: sends the browser back to the app with a verifier
			String requestToken = WebServer.form(exchange.getRequestURI().getRawQuery()).get("oauth_token");
			String[] issued = requestTokens.get(requestToken);
			if (issued == null) {
				WebServer.answer(exchange, 401, "text/plain", "unknown request token");
				return;
			}
			issued[2] = token();
			exchange.getResponseHeaders().set("Location", "colorize://twitterauthen?oauth_token=" + requestToken
					+ "&oauth_verifier=" + issued[2]);
			exchange.sendResponseHeaders(302, -1);
			exchange.close();
			return;
		}
		if (consumer == null) {
			WebServer.answer(exchange, 401, "text/plain", "no consumer key");
			return;
		}
		if (path.endsWith("/request_token")) {
			String requestToken = token(), secret = token();
			requestTokens.put(requestToken, new String[] { secret, consumer, null });
			WebServer.answer(exchange, 200, "text/plain", "oauth_token=" + requestToken + "&oauth_token_secret=" + secret
					+ "&oauth_callback_confirmed=true");
			return;
		}
		User user = null;
		Map<String, String> body = WebServer.form(WebServer.body(exchange));
		if (body.containsKey("x_auth_username")) {
			User named = byScreenName(body.get("x_auth_username"));
			if (named != null && named.password.equals(body.get("x_auth_password")))
				user = named;
		} else {
			String[] issued = requestTokens.get(header.get("oauth_token"));
			if (issued != null && issued[1].equals(consumer) && issued[2] != null && issued[2].equals(header.get("oauth_verifier"))) {
				requestTokens.remove(header.get("oauth_token"));
				// the browser page signs in the first user who has a password
				for (User candidate : users.values())
					if (candidate.password != null && (user == null || candidate.id < user.id))
						user = candidate;
			}
		}
		if (user == null) {
			WebServer.answer(exchange, 401, "text/plain", "refused");
			return;
		}
		String accessToken = token(), secret = token();
		accessTokens.put(accessToken, new String[] { secret, consumer, String.valueOf(user.id) });
		WebServer.answer(exchange, 200, "text/plain", "oauth_token=" + accessToken + "&oauth_token_secret=" + secret);
	}

	private synchronized void rest(HttpExchange exchange) throws IOException, JSONException {
		Map<String, String> header = WebServer.oauth(exchange);
		String[] issued = accessTokens.get(header.get("oauth_token"));
		if (issued == null || !issued[1].equals(header.get("oauth_consumer_key"))) {
			WebServer.answer(exchange, 401, "application/json", "{\"error\":\"Could not authenticate you.\"}");
			return;
		}
		User me = users.get(Long.parseLong(issued[2]));
		String path = exchange.getRequestURI().getPath().substring(3);
		Map<String, String> query = WebServer.form(exchange.getRequestURI().getRawQuery());
		if (exchange.getRequestMethod().equals("POST")) {
			Map<String, String> form = WebServer.form(WebServer.body(exchange));
			long now = System.currentTimeMillis();
			if (path.equals("statuses/update.xml")) {
				String reply = form.get("in_reply_to_status_id");
				statuses.add(new Status(nextId++, me, form.get("status"), now, null, reply == null ? -1 : Long.parseLong(reply)));
			} else if (path.startsWith("statuses/retweet/")) {
				long id = Long.parseLong(path.substring(17).replace(".xml", ""));
				for (Status status : new ArrayList<Status>(statuses))
					if (status.id == id)
						statuses.add(new Status(nextId++, me, "RT " + status.text, now, status, -1));
			} else if (path.equals("direct_messages/new.xml")) {
				messages.add(new Message(nextId++, me, users.get(Long.parseLong(form.get("user_id"))), form.get("text"), now));
			} else {
				WebServer.answer(exchange, 404, "text/plain", "unknown call");
				return;
			}
			WebServer.answer(exchange, 200, "application/xml", "<ok/>");
			return;
		}
		JSONArray answer = new JSONArray();
		long since = query.containsKey("since_id") ? Long.parseLong(query.get("since_id")) : 0;
		int count = query.containsKey("count") ? Integer.parseInt(query.get("count")) : 20;
		if (path.equals("statuses/friends_timeline.json") || path.equals("statuses/mentions.json")) {
			for (int i = statuses.size() - 1; i >= 0 && answer.length() < count; i--) {
				Status status = statuses.get(i);
				boolean mention = status.text.contains("@" + me.screenName);
				if (status.id > since && (path.startsWith("statuses/friends") || mention))
					answer.put(json(status));
			}
		} else if (path.equals("direct_messages.json") || path.equals("direct_messages/sent.json")) {
			for (int i = messages.size() - 1; i >= 0 && answer.length() < count; i--) {
				Message message = messages.get(i);
				User party = path.equals("direct_messages.json") ? message.recipient : message.sender;
				if (message.id > since && party == me)
					answer.put(json(message));
			}
		} else {
			WebServer.answer(exchange, 404, "text/plain", "unknown call");
			return;
		}
		WebServer.answer(exchange, 200, "application/json", answer.toString());
	}

	private static String date(long time) {
		SimpleDateFormat format = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US);
		format.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
		return format.format(new Date(time));
	}

	private JSONObject json(User user) throws JSONException {
		return new JSONObject().put("id_str", String.valueOf(user.id)).put("name", user.name)
				.put("screen_name", user.screenName).put("profile_image_url", web.url("/images/" + user.screenName + ".png"));
	}

	private JSONObject json(Status status) throws JSONException {
		JSONObject json = new JSONObject().put("id_str", String.valueOf(status.id)).put("text", status.text)
				.put("created_at", date(status.created)).put("source", "<a href=\"http://colorize.example\">Colorize</a>")
				.put("user", json(status.user));
		if (status.inReplyTo > 0)
			json.put("in_reply_to_status_id_str", String.valueOf(status.inReplyTo));
		if (status.retweetOf != null)
			json.put("retweeted_status", json(status.retweetOf));
		return json;
	}

	private JSONObject json(Message message) throws JSONException {
		return new JSONObject().put("id", message.id).put("text", message.text).put("created_at", date(message.created))
				.put("recipient_id", message.recipient.id).put("recipient_screen_name", message.recipient.screenName)
				.put("sender_id", message.sender.id).put("sender_screen_name", message.sender.screenName)
				.put("sender", json(message.sender));
	}
}
