// Stand-in server part (no real service): plain stand-ins for the Twitter and Facebook sign-in services: Twitter's app token, timelines, OAuth 1.0a sign-in page and followers; Facebook's graph (feeds, pictures, me, friends, FQL photo queries), serving the accounts and posts of seed.json.
package standin.server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;

import standin.server.ResortServer.Call;
import standin.server.ResortServer.Reply;

class Social {

	private final JsonNode twitter;
	private final JsonNode facebook;
	private String bearer;
	/** OAuth 1.0a tokens: request tokens before sign-in, access tokens after; each holds its secret and user. */
	private final Map<String, ObjectNode> oauthTokens = new HashMap<String, ObjectNode>();

	Social(JsonNode seed) {
		twitter = seed.path("twitter");
		facebook = seed.path("facebook");
	}

	Reply handle(Call c) throws Exception {
		if (c.path.equals("/oauth2/token")) {
			return appToken(c);
		} else if (c.path.equals("/1.1/statuses/user_timeline.json")) {
			return timeline(c);
		} else if (c.path.equals("/oauth/request_token")) {
			return requestToken(c);
		} else if (c.path.equals("/oauth/authorize") || c.path.equals("/oauth/authenticate")) {
			return signIn(c);
		} else if (c.path.equals("/oauth/access_token")) {
			return accessToken(c);
		} else if (c.path.equals("/1.1/followers/list.json")) {
			return followers(c);
		}
		return graph(c);
	}

	/** The name the service knows a signed-in account by, for a new app user. */
	String nameOf(String type, String id) {
		JsonNode user = type.equalsIgnoreCase("fb") ? fbAccount(id) : twitterUser("id", id);
		return user != null ? user.path("name").asText() : "";
	}

	// ---- Twitter ----

	/** Application-only sign-in: Basic credentials of the app's consumer key and secret give a bearer token. */
	private Reply appToken(Call c) throws Exception {
		String auth = c.header("Authorization");
		String expected = twitter.path("consumerKey").asText() + ":" + twitter.path("consumerSecret").asText();
		if (auth == null || !auth.startsWith("Basic ") || !ResortServer.decode(new String(Base64.getDecoder().decode(auth.substring(6).trim()), "UTF-8")).equals(expected)) {
			return twitterError(403, 99, "Unable to verify your credentials");
		}
		if (!c.p("grant_type").equals("client_credentials")) {
			return twitterError(403, 170, "Missing required parameter: grant_type");
		}
		if (bearer == null) {
			bearer = "AAAA" + UUID.randomUUID().toString().replace("-", "");
		}
		ObjectNode reply = ResortServer.object();
		reply.put("token_type", "bearer");
		reply.put("access_token", bearer);
		return Reply.json(reply);
	}

	private Reply timeline(Call c) {
		String auth = c.header("Authorization");
		if (bearer == null || auth == null || !auth.equals("Bearer " + bearer)) {
			return twitterError(401, 89, "Invalid or expired token.");
		}
		JsonNode user = c.p("user_id").length() > 0 ? twitterUser("id", c.p("user_id")) : twitterUser("screen_name", c.p("screen_name"));
		if (user == null) {
			return twitterError(404, 34, "Sorry, that page does not exist.");
		}
		List<JsonNode> tweets = new ArrayList<JsonNode>();
		for (JsonNode tweet : twitter.path("tweets")) {
			if (tweet.path("user").asText().equals(user.path("id").asText())) {
				tweets.add(tweet);
			}
		}
		Collections.sort(tweets, new Comparator<JsonNode>() {
			@Override
			public int compare(JsonNode a, JsonNode b) {
				return a.path("HoursAgo").asInt() - b.path("HoursAgo").asInt();
			}
		});
		// Only user_id, screen_name and count are read here, so other timeline parameters such as
		// since_id, max_id and exclude_replies have no effect and count is not held to 200 per
		// request, whereas Twitter applies those parameters and caps count at 200.
		int count = c.p("count").length() > 0 ? Integer.parseInt(c.p("count")) : 20;
		ArrayNode reply = ResortServer.array();
		for (JsonNode tweet : tweets.subList(0, Math.min(count, tweets.size()))) {
			ObjectNode item = reply.addObject();
			item.put("created_at", twitterDate(tweet.path("HoursAgo").asInt()));
			item.put("id", tweet.path("id").asLong());
			item.put("id_str", tweet.path("id").asText());
			item.put("text", tweet.path("text").asText());
			item.put("user", twitterUserJson(c, user));
		}
		return Reply.json(reply);
	}

	private Reply requestToken(Call c) throws Exception {
		Map<String, String> oauth = verifiedOAuth(c, null);
		if (oauth == null) {
			return twitterError(401, 32, "Could not authenticate you.");
		}
		ObjectNode token = newOAuthToken();
		String callback = oauth.containsKey("oauth_callback") ? oauth.get("oauth_callback") : c.p("oauth_callback");
		token.put("callback", callback.length() > 0 ? callback : "oob");
		return Reply.text(200, "text/plain", "oauth_token=" + token.path("token").asText() + "&oauth_token_secret=" + token.path("secret").asText() + "&oauth_callback_confirmed=true");
	}

	/** Twitter's sign-in page: a form for screen name and password; a right pair goes back to the app's callback with a verifier. */
	private Reply signIn(Call c) {
		ObjectNode token = oauthTokens.get(c.p("oauth_token"));
		if (token == null || token.has("user")) {
			return Reply.text(403, "text/html", "<html><body><p>This sign-in request is no longer valid.</p></body></html>");
		}
		String message = "";
		if (c.method.equals("POST")) {
			JsonNode user = twitterUser("screen_name", c.p("screen_name"));
			if (user != null && user.path("password").asText().equals(c.p("password"))) {
				String verifier = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
				token.put("verifier", verifier);
				token.put("signedIn", user.path("id").asText());
				String callback = token.path("callback").asText();
				if (callback.equals("oob")) {
					return Reply.text(200, "text/html", "<html><body><p>Your PIN: <b>" + verifier + "</b></p></body></html>");
				}
				return Reply.redirect(callback + (callback.contains("?") ? "&" : "?") + "oauth_token=" + ResortServer.encode(c.p("oauth_token")) + "&oauth_verifier=" + verifier);
			}
			message = "<p>The screen name or password is not right.</p>";
		}
		return Reply.text(200, "text/html", "<html><body><h3>Sign in to Twitter</h3>" + message + "<form method=\"post\" action=\"/oauth/authorize\">"
				+ "<input type=\"hidden\" name=\"oauth_token\" value=\"" + c.p("oauth_token") + "\">"
				+ "<p>Screen name <input name=\"screen_name\"></p><p>Password <input type=\"password\" name=\"password\"></p>"
				+ "<p><input type=\"submit\" value=\"Sign in\"></p></form></body></html>");
	}

	private Reply accessToken(Call c) throws Exception {
		Map<String, String> oauth = verifiedOAuth(c, null);
		ObjectNode request = oauth == null ? null : oauthTokens.get(oauth.get("oauth_token"));
		String verifier = oauth == null ? null : oauth.containsKey("oauth_verifier") ? oauth.get("oauth_verifier") : c.p("oauth_verifier");
		if (request == null || !request.has("verifier") || !request.path("verifier").asText().equals(verifier)) {
			return twitterError(401, 32, "Could not authenticate you.");
		}
		oauthTokens.remove(oauth.get("oauth_token"));
		JsonNode user = twitterUser("id", request.path("signedIn").asText());
		ObjectNode token = newOAuthToken();
		token.put("user", user.path("id").asText());
		return Reply.text(200, "text/plain", "oauth_token=" + token.path("token").asText() + "&oauth_token_secret=" + token.path("secret").asText() + "&user_id=" + user.path("id").asText() + "&screen_name=" + user.path("screen_name").asText());
	}

	/** A page of twenty followers; the cursor is where the page starts, and 0 after the last. */
	private Reply followers(Call c) throws Exception {
		Map<String, String> oauth = verifiedOAuth(c, "user");
		if (oauth == null) {
			return twitterError(401, 89, "Invalid or expired token.");
		}
		JsonNode user = c.p("user_id").length() > 0 ? twitterUser("id", c.p("user_id")) : c.p("screen_name").length() > 0 ? twitterUser("screen_name", c.p("screen_name")) : twitterUser("id", oauthTokens.get(oauth.get("oauth_token")).path("user").asText());
		if (user == null) {
			return twitterError(404, 34, "Sorry, that page does not exist.");
		}
		// The cursor here is a plain index into the follower list, and every page is fixed at
		// twenty with any count parameter ignored, whereas Twitter's cursors are opaque values and
		// its count parameter sets the page size.
		long cursor = c.p("cursor").length() > 0 ? Long.parseLong(c.p("cursor")) : -1;
		int start = (int) Math.max(0, cursor);
		JsonNode ids = user.path("followers");
		ObjectNode reply = ResortServer.object();
		ArrayNode users = reply.putArray("users");
		for (int i = start; i < Math.min(ids.size(), start + 20); i++) {
			users.add(twitterUserJson(c, twitterUser("id", ids.get(i).asText())));
		}
		long next = start + 20 < ids.size() ? start + 20 : 0;
		reply.put("next_cursor", next);
		reply.put("next_cursor_str", String.valueOf(next));
		reply.put("previous_cursor", start == 0 ? 0 : Math.max(1, start - 20));
		reply.put("previous_cursor_str", String.valueOf(start == 0 ? 0 : Math.max(1, start - 20)));
		return Reply.json(reply);
	}

	private ObjectNode newOAuthToken() {
		ObjectNode token = ResortServer.object();
		token.put("token", UUID.randomUUID().toString().replace("-", ""));
		token.put("secret", UUID.randomUUID().toString().replace("-", ""));
		oauthTokens.put(token.path("token").asText(), token);
		return token;
	}

	/**
	 * The OAuth 1.0a parameters of the Authorization header when the HMAC-SHA1 signature is right
	 * for the app's consumer secret (and the token's secret, when a token is named); else null.
	 * With needsUser, the token must be an access token.
	 */
	private Map<String, String> verifiedOAuth(Call c, String needsUser) throws Exception {
		String auth = c.header("Authorization");
		if (auth == null || !auth.startsWith("OAuth ")) {
			return null;
		}
		Map<String, String> oauth = new HashMap<String, String>();
		Matcher m = Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(auth);
		while (m.find()) {
			oauth.put(m.group(1), ResortServer.decode(m.group(2)));
		}
		ObjectNode token = oauth.containsKey("oauth_token") ? oauthTokens.get(oauth.get("oauth_token")) : null;
		// Neither oauth_timestamp nor oauth_nonce is checked, so a repeated request with the same
		// signature passes again here, whereas Twitter rejects stale timestamps and reused nonces.
		if (!twitter.path("consumerKey").asText().equals(oauth.get("oauth_consumer_key")) || (oauth.containsKey("oauth_token") && token == null) || (needsUser != null && (token == null || !token.has(needsUser)))) {
			return null;
		}
		TreeMap<String, List<String>> params = new TreeMap<String, List<String>>();
		for (Map.Entry<String, String> p : oauth.entrySet()) {
			if (!p.getKey().equals("oauth_signature") && !p.getKey().equals("realm")) {
				add(params, p.getKey(), p.getValue());
			}
		}
		for (Map.Entry<String, String> p : (c.formBody ? c.params : c.query).entrySet()) {
			add(params, p.getKey(), p.getValue());
		}
		StringBuilder normalized = new StringBuilder();
		for (Map.Entry<String, List<String>> p : params.entrySet()) {
			Collections.sort(p.getValue());
			for (String value : p.getValue()) {
				normalized.append(normalized.length() > 0 ? "&" : "").append(ResortServer.encode(p.getKey())).append('=').append(ResortServer.encode(value));
			}
		}
		// The base string always names the http scheme, whereas OAuth 1.0a signs the scheme the
		// request really used, so a client that signed an https address gets a different signature
		// and is refused here.
		String base = c.method + "&" + ResortServer.encode("http://" + c.host().toLowerCase(Locale.US) + c.rawPath) + "&" + ResortServer.encode(normalized.toString());
		String key = ResortServer.encode(twitter.path("consumerSecret").asText()) + "&" + (token != null ? ResortServer.encode(token.path("secret").asText()) : "");
		Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA1"));
		String signature = Base64.getEncoder().encodeToString(mac.doFinal(base.getBytes("UTF-8")));
		return signature.equals(oauth.get("oauth_signature")) ? oauth : null;
	}

	private static void add(Map<String, List<String>> params, String key, String value) {
		if (!params.containsKey(key)) {
			params.put(key, new ArrayList<String>());
		}
		params.get(key).add(value);
	}

	private JsonNode twitterUser(String field, String value) {
		for (JsonNode user : twitter.path("users")) {
			if (user.path(field).asText().equalsIgnoreCase(value)) {
				return user;
			}
		}
		return null;
	}

	private ObjectNode twitterUserJson(Call c, JsonNode user) {
		ObjectNode json = ResortServer.object();
		json.put("id", user.path("id").asLong());
		json.put("id_str", user.path("id").asText());
		json.put("name", user.path("name").asText());
		json.put("screen_name", user.path("screen_name").asText());
		json.put("location", user.path("location").asText());
		json.put("description", user.path("description").asText());
		// Protected is always false and created_at is always a year back, whereas Twitter reports
		// each account's own setting and creation time.
		json.put("protected", false);
		json.put("followers_count", user.path("followers").size());
		int following = 0;
		for (JsonNode other : twitter.path("users")) {
			for (JsonNode follower : other.path("followers")) {
				following += follower.asText().equals(user.path("id").asText()) ? 1 : 0;
			}
		}
		json.put("friends_count", following);
		json.put("created_at", twitterDate(24 * 365));
		json.put("profile_image_url", c.url("/images/twitter/" + user.path("id").asText() + ".png"));
		json.put("profile_image_url_https", c.url("/images/twitter/" + user.path("id").asText() + ".png"));
		json.put("lang", "en");
		return json;
	}

	private static String twitterDate(int hoursAgo) {
		return ResortServer.format("EEE MMM dd HH:mm:ss +0000 yyyy", new Date(new Date().getTime() - hoursAgo * 3600000L), true);
	}

	private static Reply twitterError(int status, int code, String message) {
		ObjectNode reply = ResortServer.object();
		ObjectNode error = reply.putArray("errors").addObject();
		error.put("code", code);
		error.put("message", message);
		return Reply.json(status, reply);
	}

	// ---- Facebook graph ----

	private Reply graph(Call c) {
		String[] parts = c.rawPath.substring(1).split("/");
		if (c.path.equals("/fql")) {
			return userToken(c) ? fql(c) : oauthError(c);
		}
		if (parts.length == 1 && parts[0].equalsIgnoreCase("me") || parts.length == 2 && parts[0].equalsIgnoreCase("me") && parts[1].equalsIgnoreCase("friends")) {
			if (!userToken(c)) {
				return oauthError(c);
			}
			parts[0] = facebook.path("signedIn").asText();
		}
		JsonNode account = parts.length > 0 && parts.length <= 2 ? fbAccount(parts[0]) : null;
		if (account == null) {
			return null;
		}
		String id = account.path("id").asText();
		if (parts.length == 1) {
			ObjectNode reply = ResortServer.object();
			reply.put("id", id);
			for (String field : fields(c, "id,name")) {
				if (field.equals("picture")) {
					ObjectNode data = reply.putObject("picture").putObject("data");
					data.put("url", c.url("/images/facebook/" + id + ".png"));
					data.put("is_silhouette", false);
				} else if (field.equals("cover")) {
					ObjectNode cover = reply.putObject("cover");
					cover.put("id", id + "1");
					cover.put("source", c.url("/images/facebook/" + id + "_cover.png"));
					cover.put("offset_y", 0);
				} else if (account.has(field) && !account.path(field).isArray()) {
					reply.put(field, account.path(field));
				}
			}
			return Reply.json(reply);
		} else if (parts[1].equalsIgnoreCase("picture")) {
			return Reply.redirect(c.url("/images/facebook/" + id + ".png"));
		} else if (parts[1].equalsIgnoreCase("friends")) {
			ObjectNode reply = ResortServer.object();
			ArrayNode data = reply.putArray("data");
			List<String> fields = fields(c, "id,name");
			for (JsonNode friendId : account.path("friends")) {
				JsonNode friend = fbAccount(friendId.asText());
				ObjectNode item = data.addObject();
				item.put("id", friend.path("id").asText());
				if (fields.contains("name")) {
					item.put("name", friend.path("name").asText());
				}
				if (fields.contains("picture")) {
					item.putObject("picture").putObject("data").put("url", c.url("/images/facebook/" + friend.path("id").asText() + ".png"));
				}
				if (fields.contains("installed") && friend.path("installed").asBoolean()) {
					item.put("installed", true);
				}
			}
			return Reply.json(reply);
		} else if (parts[1].equalsIgnoreCase("feed")) {
			String token = c.p("access_token");
			// Apart from the exact app token of appId and appSecret, any non-empty token without
			// "|" passes unchecked, whereas Facebook validates every access token it is given.
			if (token.length() == 0 || token.contains("|") && !token.equals(facebook.path("appId").asText() + "|" + facebook.path("appSecret").asText())) {
				return oauthError(c);
			}
			return feed(c, account);
		}
		return null;
	}

	/** The account's posts up to "until", newest first, at most "limit". */
	private Reply feed(Call c, JsonNode account) {
		long now = ResortServer.now();
		long until = c.p("until").length() > 0 ? Long.parseLong(c.p("until")) : now;
		List<JsonNode> posts = new ArrayList<JsonNode>();
		for (JsonNode post : facebook.path("posts")) {
			if (post.path("owner").asText().equals(account.path("id").asText()) && now - post.path("HoursAgo").asLong() * 3600 <= until) {
				posts.add(post);
			}
		}
		Collections.sort(posts, new Comparator<JsonNode>() {
			@Override
			public int compare(JsonNode a, JsonNode b) {
				return a.path("HoursAgo").asInt() - b.path("HoursAgo").asInt();
			}
		});
		int limit = c.p("limit").length() > 0 ? Integer.parseInt(c.p("limit")) : 25;
		// The reply carries only the data array, with no paging object of previous and next links,
		// which the Graph API adds to feed replies.
		ObjectNode reply = ResortServer.object();
		ArrayNode data = reply.putArray("data");
		for (JsonNode post : posts.subList(0, Math.min(limit, posts.size()))) {
			ObjectNode item = data.addObject();
			item.put("id", account.path("id").asText() + "_" + post.path("id").asText());
			ObjectNode from = item.putObject("from");
			from.put("name", account.path("name").asText());
			from.put("category", account.path("category").asText());
			from.put("id", account.path("id").asText());
			for (String field : new String[] { "message", "type", "link", "name", "caption" }) {
				if (post.has(field)) {
					item.put(field, post.path(field).asText());
				}
			}
			if (post.has("picture")) {
				item.put("picture", c.url(post.path("picture").asText()));
			}
			item.put("icon", c.url("/images/facebook/icon_" + post.path("type").asText() + ".png"));
			long time = now - post.path("HoursAgo").asLong() * 3600;
			if (c.p("date_format").equals("U")) {
				item.put("created_time", time);
				item.put("updated_time", time);
			} else {
				item.put("created_time", ResortServer.format("yyyy-MM-dd'T'HH:mm:ssZ", new Date(time * 1000), true));
				item.put("updated_time", ResortServer.format("yyyy-MM-dd'T'HH:mm:ssZ", new Date(time * 1000), true));
			}
		}
		return Reply.json(reply);
	}

	/**
	 * The FQL the app sends: a user's friends' uids, and photos by owner, and (AND) or (OR) those
	 * tagged with a subject; only the columns asked for come back.
	 */
	private Reply fql(Call c) {
		String q = c.p("q").replaceAll("\\s+", " ").trim().toLowerCase(Locale.US).replace("me()", facebook.path("signedIn").asText());
		// Only two query shapes are understood, friends' uids from the user table and photos by
		// owner with an optional tag subject; any other query gets error 601 here, though FQL
		// itself accepts other tables and conditions.
		Matcher query = Pattern.compile("^select (.+?) from (\\w+) where (.+?)( order by (\\w+) (asc|desc))?$").matcher(q);
		if (!query.find()) {
			return fqlError(c);
		}
		List<String> columns = Arrays.asList(query.group(1).replace(" ", "").split(","));
		String where = query.group(3);
		ObjectNode reply = ResortServer.object();
		ArrayNode data = reply.putArray("data");
		Matcher friendsOf = Pattern.compile("^uid in \\(select uid2 from friend where uid1 ?= ?(\\d+)\\)$").matcher(where);
		Matcher owner = Pattern.compile("owner ?= ?(\\d+)").matcher(where);
		Matcher tagged = Pattern.compile("pid in \\(select pid from photo_tag where subject ?= ?(\\d+)\\)").matcher(where);
		if (query.group(2).equals("user") && friendsOf.find() && fbAccount(friendsOf.group(1)) != null) {
			for (JsonNode friend : fbAccount(friendsOf.group(1)).path("friends")) {
				ObjectNode row = data.addObject();
				for (String column : columns) {
					row.put(column, column.equals("uid") ? friend.asText() : fbAccount(friend.asText()).path(column).asText());
				}
			}
		} else if (query.group(2).equals("photo") && owner.find()) {
			String subject = tagged.find() ? tagged.group(1) : null;
			boolean or = where.contains(" or ");
			List<JsonNode> photos = new ArrayList<JsonNode>();
			for (JsonNode photo : facebook.path("photos")) {
				boolean owned = photo.path("owner").asText().equals(owner.group(1));
				boolean withSubject = subject != null && photo.path("tags").toString().contains("\"" + subject + "\"");
				if (or ? owned || withSubject : owned && (subject == null || withSubject)) {
					photos.add(photo);
				}
			}
			Collections.sort(photos, new Comparator<JsonNode>() {
				@Override
				public int compare(JsonNode a, JsonNode b) {
					return a.path("DaysAgo").asInt() - b.path("DaysAgo").asInt();
				}
			});
			if ("asc".equals(query.group(6))) {
				Collections.reverse(photos);
			}
			for (JsonNode photo : photos) {
				ObjectNode row = data.addObject();
				for (String column : columns) {
					if (column.startsWith("src")) {
						row.put(column, c.url("/images/facebook/photos/" + photo.path("pid").asText() + "_" + column.substring(4) + ".png"));
					} else if (column.equals("modified")) {
						row.put(column, ResortServer.now() - photo.path("DaysAgo").asLong() * 86400);
					} else {
						row.put(column, photo.path(column).asText());
					}
				}
			}
		} else {
			return fqlError(c);
		}
		return Reply.json(reply);
	}

	private JsonNode fbAccount(String idOrName) {
		for (JsonNode account : facebook.path("accounts")) {
			if (idOrName.length() > 0 && (account.path("id").asText().equals(idOrName) || account.path("username").asText().equalsIgnoreCase(idOrName))) {
				return account;
			}
		}
		return null;
	}

	/** The fields asked for, or the default ones. */
	private static List<String> fields(Call c, String defaults) {
		return Arrays.asList((c.p("fields").length() > 0 ? c.p("fields") : defaults).replace(" ", "").toLowerCase(Locale.US).split(","));
	}

	/** A user access token: any the device's sign-in gave (an app token has "|" in it). */
	private static boolean userToken(Call c) {
		return c.p("access_token").length() > 0 && !c.p("access_token").contains("|");
	}

	private static Reply oauthError(Call c) {
		return graphError(c.p("access_token").length() == 0 ? "An active access token must be used to query information about the current user." : "Invalid OAuth access token.", 190);
	}

	private static Reply fqlError(Call c) {
		return graphError("(#601) Parser error: unexpected query " + c.p("q"), 601);
	}

	private static Reply graphError(String message, int code) {
		ObjectNode reply = ResortServer.object();
		ObjectNode error = reply.putObject("error");
		error.put("message", message);
		error.put("type", "OAuthException");
		error.put("code", code);
		return Reply.json(400, reply);
	}
}
