/*
 * Stand-in for Google's servers, as a handler of the web stand-in: ClientLogin (an Auth key for
 * the accounts and passwords it holds), and the Reader API (token, user info, subscriptions,
 * unread counts, stream contents) from the subscriptions and items it holds, refusing calls
 * without a key it issued. Each subscription has its own site, serving its page, its favicon
 * (a colour of its name) and its items' pages.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoogleService {

	public static class Item {
		public final String id, title, content, link;
		public final long time;

		Item(String id, String title, String content, String link, long time) {
			this.id = id;
			this.title = title;
			this.content = content;
			this.link = link;
			this.time = time;
		}
	}

	public static class Subscription {
		public final String id, title, site;
		public final List<Item> items = new ArrayList<Item>();
		public int unread;
		/** The folder a run files the subscription in, or null. */
		public String label;

		Subscription(String site, String title) {
			this.id = "feed/" + site + "/rss";
			this.site = site;
			this.title = title;
		}
	}

	private final WebServer web;
	private final Map<String, String> passwords = new HashMap<String, String>();
	/** Auth key -> account */
	private final Map<String, String> keys = new HashMap<String, String>();
	public final List<Subscription> subscriptions = new ArrayList<Subscription>();
	private int next = 1;

	public GoogleService(WebServer web) {
		this.web = web;
		web.handle("/google/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				try {
					serve(exchange);
				} catch (JSONException e) {
					throw new IOException(e);
				}
			}
		});
		System.setProperty("colorize.google.url", web.url("/google/"));
	}

	public synchronized void account(String email, String password) {
		passwords.put(email, password);
	}

	/** A key for the account, as the phone's account service would get it. */
	public synchronized String issue(String email) {
		String key = UUID.randomUUID().toString().replace("-", "");
		keys.put(key, email);
		return key;
	}

	/** A subscription to the site of the name: a page naming its icon, and the icon. */
	public synchronized Subscription subscription(final String name, final String title) throws IOException {
		Subscription subscription = new Subscription(web.site(new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				if (exchange.getRequestURI().getPath().equals("/favicon.ico"))
					WebServer.answer(exchange, 200, "image/png", WebServer.png(name.hashCode() & 0xffffff));
				else
					WebServer.answer(exchange, 200, "text/html", "<html><head><title>" + title
							+ "</title><link rel=\"shortcut icon\" href=\"/favicon.ico\"></head><body>" + title + "</body></html>");
			}
		}), title);
		subscriptions.add(subscription);
		return subscription;
	}

	public synchronized Item item(Subscription subscription, String title, String content, long time) {
		Item item = new Item("tag:google.com,2005:reader/item/" + Integer.toHexString(next++), title, content,
				subscription.site + "/" + title.replace(' ', '-'), time);
		subscription.items.add(item);
		subscription.unread++;
		return item;
	}

	private synchronized void serve(HttpExchange exchange) throws IOException, JSONException {
		String path = exchange.getRequestURI().getRawPath().substring(8);
		if (path.equals("accounts/ClientLogin")) {
			Map<String, String> form = WebServer.form(WebServer.body(exchange));
			String email = form.get("Email");
			if (email == null || !form.get("Passwd").equals(passwords.get(email))) {
				WebServer.answer(exchange, 403, "text/plain", "Error=BadAuthentication");
				return;
			}
			// SID and LSID are fixed strings here, where Google's ClientLogin gave fresh values;
			// only the Auth key is new each time and checked on later calls.
			WebServer.answer(exchange, 200, "text/plain", "SID=s\nLSID=l\nAuth=" + issue(email) + "\n");
			return;
		}
		String header = exchange.getRequestHeaders().getFirst("Authorization");
		String account = header == null ? null : keys.get(header.replace("GoogleLogin auth=", ""));
		if (account == null) {
			WebServer.answer(exchange, 401, "text/plain", "Unauthorized");
			return;
		}
		Map<String, String> query = WebServer.form(exchange.getRequestURI().getRawQuery());
		String api = path.substring("reader/api/0/".length());
		if (api.equals("token")) {
			// Each call gives a new random token that nothing here reads back, while Reader's own
			// edit calls needed it.
			WebServer.answer(exchange, 200, "text/plain", UUID.randomUUID().toString());
		} else if (api.equals("user-info")) {
			WebServer.answer(exchange, 200, "application/json", new JSONObject().put("userId", Integer.toString(account.hashCode() & 0xffffff))
					.put("userEmail", account).toString());
		} else if (api.equals("subscription/list")) {
			JSONArray list = new JSONArray();
			for (Subscription s : subscriptions) {
				JSONObject entry = new JSONObject().put("id", s.id).put("title", s.title)
						.put("sortid", String.format("%08X", subscriptions.indexOf(s)));
				long first = Long.MAX_VALUE;
				for (Item item : s.items)
					first = Math.min(first, item.time);
				if (!s.items.isEmpty())
					entry.put("firstitemmsec", String.valueOf(first));
				if (s.label != null)
					entry.put("categories", new JSONArray().put(new JSONObject().put("id", "user/-/label/" + s.label).put("label", s.label)));
				list.put(entry);
			}
			WebServer.answer(exchange, 200, "application/json", new JSONObject().put("subscriptions", list).toString());
		} else if (api.equals("unread-count")) {
			JSONArray counts = new JSONArray();
			for (Subscription s : subscriptions)
				counts.put(new JSONObject().put("id", s.id).put("count", s.unread));
			WebServer.answer(exchange, 200, "application/json", new JSONObject().put("max", 1000).put("unreadcounts", counts).toString());
		} else if (api.startsWith("stream/contents/")) {
			String id = URLDecoder.decode(api.substring("stream/contents/".length()), "UTF-8");
			// Only n and ot are read from the query; other Reader stream parameters, such as a
			// continuation, are ignored, and no continuation is returned.
			int n = query.containsKey("n") ? Integer.parseInt(query.get("n")) : 20;
			long since = query.containsKey("ot") ? Long.parseLong(query.get("ot")) * 1000 : 0;
			JSONArray items = new JSONArray();
			for (Subscription s : subscriptions)
				if (s.id.equals(id))
					for (int i = s.items.size() - 1; i >= 0 && items.length() < n; i--) {
						Item item = s.items.get(i);
						if (item.time >= since)
							items.put(new JSONObject().put("id", item.id).put("title", item.title)
									.put("crawlTimeMsec", String.valueOf(item.time)).put("timestampUsec", String.valueOf(item.time * 1000))
									.put("published", item.time / 1000).put("alternate", new JSONArray().put(new JSONObject().put("href", item.link)))
									.put("summary", new JSONObject().put("content", item.content))
									.put("origin", new JSONObject().put("streamId", s.id).put("title", s.title)));
					}
			WebServer.answer(exchange, 200, "application/json", new JSONObject().put("id", id).put("items", items).toString());
		} else {
			WebServer.answer(exchange, 404, "text/plain", "unknown call");
		}
	}
}
