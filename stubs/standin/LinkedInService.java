/*
 * Stand-in for LinkedIn's servers, as a handler of the web stand-in: OAuth (request token,
 * authorize page, access token), the network updates it holds, the current-status call that
 * adds an update by the member, and the members' pictures. It ties each token to the consumer
 * key it was issued to, and refuses REST calls without a token it issued to the signing key.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LinkedInService {

	public static class Update {
		public final String key, first, last, status;
		public final long timestamp;
		public int likes, comments;

		Update(String key, String first, String last, String status, long timestamp) {
			this.key = key;
			this.first = first;
			this.last = last;
			this.status = status;
			this.timestamp = timestamp;
		}
	}

	private final WebServer web;
	private final String myFirst, myLast;
	public final List<Update> updates = new ArrayList<Update>();
	/** request token -> { consumer key, verifier (null until the member authorizes) } */
	private final Map<String, String[]> requestTokens = new HashMap<String, String[]>();
	/** access token -> consumer key */
	private final Map<String, String> accessTokens = new HashMap<String, String>();
	private int next = 1000;

	public LinkedInService(WebServer web, String myFirst, String myLast) {
		this.web = web;
		this.myFirst = myFirst;
		this.myLast = myLast;
		web.handle("/li/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				try {
					serve(exchange);
				} catch (JSONException e) {
					throw new IOException(e);
				}
			}
		});
		System.setProperty("colorize.linkedin.url", web.url("/li/"));
	}

	public synchronized Update update(String first, String last, String status, long timestamp) {
		Update update = new Update("STAT-" + next++ + "-" + first.toUpperCase(), first, last, status, timestamp);
		updates.add(update);
		return update;
	}

	private static String token() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	private synchronized void serve(HttpExchange exchange) throws IOException, JSONException {
		String path = exchange.getRequestURI().getPath().substring(4);
		// Only the tokens, verifier and consumer key are read from the OAuth header; the
		// signature, timestamp and nonce are not checked here, unlike LinkedIn.
		Map<String, String> header = WebServer.oauth(exchange);
		String consumer = header.get("oauth_consumer_key");
		if (path.equals("uas/oauth/requestToken")) {
			if (consumer == null) {
				WebServer.answer(exchange, 401, "text/plain", "no consumer key");
				return;
			}
			String token = token();
			requestTokens.put(token, new String[] { consumer, null });
			WebServer.answer(exchange, 200, "text/plain", "oauth_token=" + token + "&oauth_token_secret=" + token()
					+ "&oauth_callback_confirmed=true");
		} else if (path.equals("uas/oauth/authorize")) {
			String token = WebServer.form(exchange.getRequestURI().getRawQuery()).get("oauth_token");
			String[] issued = requestTokens.get(token);
			if (issued == null) {
				WebServer.answer(exchange, 401, "text/plain", "unknown request token");
				return;
			}
			String verifier = issued[1] = String.valueOf(next++);
			// No sign-in page is shown: a request to authorize grants a verifier and redirects at
			// once, where LinkedIn first asks the member to sign in and allow access.
			exchange.getResponseHeaders().set("Location", "colorize://LinkedInauthen?oauth_token=" + token + "&oauth_verifier=" + verifier);
			exchange.sendResponseHeaders(302, -1);
			exchange.close();
		} else if (path.equals("uas/oauth/accessToken")) {
			String[] issued = requestTokens.remove(header.get("oauth_token"));
			if (issued == null || !issued[0].equals(consumer) || issued[1] == null || !issued[1].equals(header.get("oauth_verifier"))) {
				WebServer.answer(exchange, 401, "text/plain", "refused");
				return;
			}
			String token = token();
			accessTokens.put(token, consumer);
			WebServer.answer(exchange, 200, "text/plain", "oauth_token=" + token + "&oauth_token_secret=" + token());
		} else if (path.startsWith("pictures/")) {
			WebServer.answer(exchange, 200, "image/png", WebServer.png(path.hashCode() & 0xffffff));
		} else if (consumer == null || !consumer.equals(accessTokens.get(header.get("oauth_token")))) {
			WebServer.answer(exchange, 401, "application/json", "{\"status\":401,\"message\":\"[unauthorized]\"}");
		} else if (path.equals("v1/people/~/network/updates")) {
			JSONArray values = new JSONArray();
			// All held updates are returned, newest first; query parameters such as count or
			// start, which LinkedIn's network updates call takes, are ignored.
			for (int i = updates.size() - 1; i >= 0; i--) {
				Update update = updates.get(i);
				JSONObject person = new JSONObject().put("firstName", update.first).put("lastName", update.last)
						.put("headline", "").put("currentStatus", update.status)
						.put("pictureUrl", web.url("/li/pictures/" + update.first + ".png"));
				values.put(new JSONObject().put("updateKey", update.key).put("timestamp", update.timestamp)
						.put("updateType", "STAT").put("numLikes", update.likes)
						.put("updateComments", new JSONObject().put("_total", update.comments))
						.put("updateContent", new JSONObject().put("person", person)));
			}
			WebServer.answer(exchange, 200, "application/json", new JSONObject().put("_total", values.length()).put("values", values).toString());
		} else if (path.equals("v1/people/~/current-status")) {
			Matcher status = Pattern.compile("<current-status>(.*)</current-status>", Pattern.DOTALL).matcher(WebServer.body(exchange));
			if (exchange.getRequestMethod().equals("PUT") && status.find())
				update(myFirst, myLast, status.group(1), System.currentTimeMillis());
			exchange.sendResponseHeaders(204, -1);
			exchange.close();
		} else {
			WebServer.answer(exchange, 404, "text/plain", "unknown call");
		}
	}
}
