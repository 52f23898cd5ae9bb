// Stands in for the app's backend store and its actions (the "t" codes of notes/api.md), kept in memory.
package localserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the app sends is stored here and every answer is made from it. One instance per server;
 * calls are serialised by the server (synchronized handle).
 */
class Backend {

	static final String[][] DEFAULT_CATEGORIES = { { "1", "Sports" }, { "2", "Food & Drink" },
			{ "3", "Music" }, { "4", "Movies" }, { "5", "Outdoors" }, { "6", "Games" },
			{ "7", "Travel" }, { "8", "Other" } };
	static final String[] PUSH_KEYS = { "push", "push_respond", "push_invite", "push_invitation",
			"push_messages", "push_near_posts" };

	static class User {
		String id, fbId, about = "", interests = "[]", minAge = "18", maxAge = "-1", email,
				birthday, hasInviteOn = "true", referer = "", pushToken;
		JSONObject account;
		Map<String, Boolean> push = new HashMap<String, Boolean>();
		Double lat, lng;
		long lastActive = System.currentTimeMillis();
		Set<String> blocked = new HashSet<String>();
		List<String> photoIds = new ArrayList<String>();
	}

	static class Post {
		String id, ownerId, title, desc, status = "ACTIVE", eventDate, createDate, gender, cId;
		double lat, lng;
		List<Responder> responders = new ArrayList<Responder>();
	}

	static class Responder {
		String id, userId, cDate;
		boolean invited;
	}

	static class Msg {
		String id, eId, from, to, text, flag, date;
		boolean seen;
	}

	static class Notif {
		String id, to, from, eId;
		JSONObject json;
		boolean seen;
	}

	final LocalServer server;
	final Map<String, JSONObject> accounts = new LinkedHashMap<String, JSONObject>();
	final JSONArray categories = new JSONArray();
	final Map<String, User> users = new LinkedHashMap<String, User>();
	final Map<String, String> sessions = new HashMap<String, String>();
	final Map<String, Post> posts = new LinkedHashMap<String, Post>();
	final List<Msg> messages = new ArrayList<Msg>();
	final List<Notif> notifications = new ArrayList<Notif>();
	final List<JSONObject> reports = new ArrayList<JSONObject>();
	final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
	int lastId = 100;

	Backend(LocalServer server, JSONObject data) throws JSONException {
		this.server = server;
		JSONArray list = data.optJSONArray("accounts");
		for (int i = 0; list != null && i < list.length(); i++) {
			JSONObject a = list.getJSONObject(i);
			accounts.put(a.getString("id"), a);
		}
		JSONArray given = data.optJSONArray("categories");
		if (given != null) {
			for (int i = 0; i < given.length(); i++) {
				JSONObject c = given.getJSONObject(i);
				categories.put(new JSONObject().put("Id", c.getString("Id")).put("name", c.getString("name")));
			}
		} else {
			for (String[] c : DEFAULT_CATEGORIES) {
				categories.put(new JSONObject().put("Id", c[0]).put("name", c[1]));
			}
		}
	}

	String nextId() {
		return String.valueOf(++lastId);
	}

	static String now() {
		return later(0);
	}

	static String later(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US).format(new Date(System.currentTimeMillis() + millis));
	}

	static JSONObject ok() throws JSONException {
		return new JSONObject().put("r", "OK");
	}

	static JSONObject r(String r) throws JSONException {
		return new JSONObject().put("r", r);
	}

	/** The answer to one `data=` request. */
	JSONObject handle(JSONObject q) throws JSONException {
		int t = q.optInt("t", -1);
		switch (t) {
		case 1:
			return sync(q);
		case 2:
			return signIn(q);
		case 15:
			return ok().put("data", categories);
		}
		User me = users.get(sessions.get(q.optString("device_token", "")));
		if (me == null) {
			return r("INVALIDTOKEN");
		}
		me.lastActive = System.currentTimeMillis();
		switch (t) {
		case 99:
			sessions.remove(q.optString("device_token"));
			return ok();
		case 33:
			return deleteUser(me);
		case 5:
			me.lat = Double.valueOf(q.getString("lat"));
			me.lng = Double.valueOf(q.getString("long"));
			return ok();
		case 20:
			me.pushToken = q.optString("push_token", null);
			return ok();
		case 14:
			return profile(me, q);
		case 26:
			User shown = users.get(q.optString("uId", me.id));
			return shown == null ? r("NOTFOUND") : ok().put("data", photos(shown));
		case 32:
			return updateProfile(me, q);
		case 36:
			for (String k : PUSH_KEYS) {
				if (q.has(k)) {
					me.push.put(k, q.getBoolean(k));
				}
			}
			return ok();
		case 30:
			return me.photoIds.remove(q.optString("Id")) ? ok() : r("NOTFOUND");
		case 35:
			return upload(me, q);
		case 29:
			if (!users.containsKey(q.optString("uId"))) {
				return r("NOTFOUND");
			}
			me.blocked.add(q.optString("uId"));
			return ok();
		case 34:
			JSONObject report = new JSONObject(q.toString()).put("uId", me.id).put("create_date", now());
			report.remove("device_token");
			reports.add(report);
			return ok();
		case 9:
		case 10:
		case 39:
			return eventList(me, q, t);
		case 13:
			return singleEvent(me, q);
		case 11:
			return createEvent(me, q);
		case 17:
			return respond(me, q);
		case 16:
			return responders(me, q);
		case 22:
			return inviteResponders(me, q);
		case 27:
		case 28:
			return setStatus(me, q, t == 27 ? "DELETED" : "CLOSED");
		case 31:
		case 38:
			return userEvents(me, q);
		case 41:
			return inviteUser(me, q);
		case 40:
			return answerInvitation(me, q);
		case 23:
			return nearbyUsers(me, q);
		case 6:
			return conversations(me, q);
		case 7:
			return messageList(me, q);
		case 8:
			return sendMessage(me, q);
		case 4:
			return deleteMessage(me, q);
		case 37:
			return notificationList(me, q);
		case 24:
			return counts(me);
		case 25:
			return commonLikes(me, q);
		}
		return r("UNKNOWNACTION");
	}

	// ---- session and bootstrap

	JSONObject sync(JSONObject q) throws JSONException {
		return ok().put("app_version", q.optString("app_version", "1.0")).put("version_info", "")
				.put("force_update", false).put("category", categories)
				.put("apis", new JSONArray().put(server.getUrl() + "/api/"));
	}

	JSONObject signIn(JSONObject q) throws JSONException {
		String token = q.optString("token", "");
		JSONObject account = token.startsWith("fb:") ? accounts.get(token.substring(3)) : null;
		if (account == null) {
			return r("FBERROR").put("error", "The Facebook access token is not valid.");
		}
		if (account.optInt("friend_count", 0) < 50) {
			return r("FBFRIENDCOUNT").put("error", "You need at least 50 Facebook friends to use the app.");
		}
		User user = null;
		for (User u : users.values()) {
			if (u.fbId.equals(account.getString("id"))) {
				user = u;
			}
		}
		boolean isNew = user == null;
		if (isNew) {
			user = new User();
			user.id = nextId();
			user.fbId = account.getString("id");
			user.account = account;
			user.email = account.optString("email", "");
			user.birthday = toIsoDate(account.optString("birthday", ""));
			users.put(user.id, user);
		}
		String session = UUID.randomUUID().toString().replace("-", "");
		sessions.put(session, user.id);
		return ok().put("isNew", isNew).put("user", userJson(user, null))
				.put("token", new JSONObject().put("token", session).put("create_date", now())
						.put("expire_date", later(30L * 24 * 3600 * 1000)));
	}

	JSONObject deleteUser(User me) throws JSONException {
		users.remove(me.id);
		sessions.values().removeAll(Collections.singleton(me.id));
		for (Post p : posts.values()) {
			if (p.ownerId.equals(me.id)) {
				p.status = "DELETED";
			}
		}
		return ok();
	}

	/** MM/dd/yyyy (Facebook, t32) to yyyy-MM-dd (what the app reads); other text is kept. */
	static String toIsoDate(String mdy) {
		String[] p = mdy.split("/");
		return p.length == 3 ? p[2] + "-" + p[0] + "-" + p[1] : mdy;
	}

	// ---- users and profiles

	String photoUrl(String photoId) {
		return server.getUrl() + "/photos/" + photoId + ".png";
	}

	JSONObject userJson(User u, Double[] from) throws JSONException {
		JSONObject a = u.account;
		int total = 0;
		for (Post p : posts.values()) {
			if (p.ownerId.equals(u.id) && !"DELETED".equals(p.status)) {
				total++;
			}
		}
		StringBuilder names = new StringBuilder();
		JSONArray ids = new JSONArray(u.interests);
		for (int i = 0; i < ids.length(); i++) {
			String name = categoryName(ids.optString(i));
			if (name != null) {
				names.append(names.length() > 0 ? ", " : "").append(name);
			}
		}
		String picture = photoUrl("u" + u.id);
		JSONObject j = new JSONObject().put("Id", u.id).put("name", a.optString("first_name", a.optString("name")))
				.put("long_name", a.optString("name")).put("birthday", u.birthday)
				.put("main_town", a.optString("main_town", "")).put("gender", a.optString("gender", "").toUpperCase(Locale.US))
				.put("total_post", String.valueOf(total)).put("photo_big", picture).put("photo_mid", picture)
				.put("photo_small", picture).put("about", u.about).put("interests", u.interests)
				.put("user_interests", names.toString()).put("min_age", u.minAge).put("max_age", u.maxAge)
				.put("hasInviteOn", u.hasInviteOn)
				.put("last_active", String.valueOf((System.currentTimeMillis() - u.lastActive) / 60000))
				.put("email", u.email).put("promo", "LG" + u.id).put("referer", u.referer);
		for (String k : PUSH_KEYS) {
			Boolean b = u.push.get(k);
			j.put(k, String.valueOf(b == null || b));
		}
		j.put("distance", from == null || u.lat == null ? "0" : distance(from, u.lat, u.lng, true));
		return j;
	}

	String categoryName(String id) {
		for (int i = 0; i < categories.length(); i++) {
			if (categories.optJSONObject(i).optString("Id").equals(id)) {
				return categories.optJSONObject(i).optString("name");
			}
		}
		return null;
	}

	JSONArray photos(User u) throws JSONException {
		JSONArray list = new JSONArray();
		list.put(photoJson("0", photoUrl("u" + u.id)));
		for (String id : u.photoIds) {
			list.put(photoJson(id, photoUrl(id)));
		}
		return list;
	}

	static JSONObject photoJson(String id, String url) throws JSONException {
		return new JSONObject().put("Id", id).put("photo_big", url).put("photo_mid", url).put("photo_small", url);
	}

	JSONObject profile(User me, JSONObject q) throws JSONException {
		User u = users.get(q.optString("uId", me.id));
		if (u == null) {
			return r("NOTFOUND");
		}
		JSONObject data = userJson(u, location(me, q));
		JSONArray added = photos(u);
		added.remove(0); // ProfileFragment shows the profile picture itself, then t14's photos: the added ones
		data.put("photos", added).put("post_to_wall", false);
		return ok().put("data", data);
	}

	JSONObject updateProfile(User me, JSONObject q) throws JSONException {
		if (q.has("text")) {
			me.about = q.getString("text");
		}
		if (q.has("interests")) {
			me.interests = q.getJSONArray("interests").toString();
		}
		me.minAge = q.optString("min_age", me.minAge);
		me.maxAge = q.optString("max_age", me.maxAge);
		me.email = q.optString("email", me.email);
		if (q.has("birthday")) {
			me.birthday = toIsoDate(q.getString("birthday"));
		}
		if (q.has("hasInviteOn")) {
			me.hasInviteOn = String.valueOf(q.getBoolean("hasInviteOn"));
		}
		me.referer = q.optString("referer", me.referer);
		return ok();
	}

	/** t35: the Base64 image is in "image"; the answer's "r" is the new photo id. */
	JSONObject upload(User me, JSONObject q) throws JSONException {
		String id = nextId();
		uploads.put(id, java.util.Base64.getMimeDecoder().decode(q.getString("image")));
		me.photoIds.add(id);
		return r(id).put("Id", id).put("photo_big", photoUrl(id));
	}

	JSONObject nearbyUsers(User me, JSONObject q) throws JSONException {
		Double[] from = location(me, q);
		boolean miles = "1".equals(q.optString("is_miles"));
		double max = q.has("distance") ? Double.parseDouble(q.getString("distance")) : Double.MAX_VALUE;
		List<User> found = new ArrayList<User>();
		for (User u : users.values()) {
			if (u != me && !me.blocked.contains(u.id) && u.lat != null
					&& (from == null || Double.parseDouble(distance(from, u.lat, u.lng, miles)) <= max)) {
				found.add(u);
			}
		}
		if (from != null) {
			final Double[] f = from;
			Collections.sort(found, new Comparator<User>() {
				public int compare(User a, User b) {
					return Double.compare(haversine(f, a.lat, a.lng, true), haversine(f, b.lat, b.lng, true));
				}
			});
		}
		JSONArray data = new JSONArray();
		for (User u : page(found, q)) {
			data.put(userJson(u, from).put("distance", from == null ? "0" : distance(from, u.lat, u.lng, miles)));
		}
		return ok().put("data", data);
	}

	/** Not called by the app (t25 chosen here): likes and friends (optional account keys) both accounts share. */
	JSONObject commonLikes(User me, JSONObject q) throws JSONException {
		User other = users.get(q.optString("uId"));
		JSONArray likes = new JSONArray(), friends = new JSONArray();
		if (other != null) {
			JSONArray mine = me.account.optJSONArray("likes"), theirs = other.account.optJSONArray("likes");
			for (int i = 0; mine != null && theirs != null && i < mine.length(); i++) {
				for (int k = 0; k < theirs.length(); k++) {
					if (mine.getJSONObject(i).optString("id").equals(theirs.getJSONObject(k).optString("id"))) {
						String url = photoUrl("l" + mine.getJSONObject(i).optString("id"));
						likes.put(new JSONObject(mine.getJSONObject(i).toString()).put("photo_big", url)
								.put("photo_mid", url).put("photo_small", url));
					}
				}
			}
			JSONArray myFriends = me.account.optJSONArray("friends"), theirFriends = other.account.optJSONArray("friends");
			for (int i = 0; myFriends != null && theirFriends != null && i < myFriends.length(); i++) {
				for (int k = 0; k < theirFriends.length(); k++) {
					String fb = myFriends.getString(i);
					if (fb.equals(theirFriends.getString(k))) {
						for (User u : users.values()) {
							if (u.fbId.equals(fb)) {
								JSONObject f = userJson(u, null);
								friends.put(f.put("total_posts", f.getString("total_post")));
							}
						}
					}
				}
			}
		}
		return ok().put("data", likes).put("friends", friends);
	}

	// ---- posts

	/** The caller's position: the request's lat/long, else the last one stored by t5, else null. */
	static Double[] location(User me, JSONObject q) {
		if (q.has("lat") && q.has("long")) {
			return new Double[] { Double.valueOf(q.optString("lat")), Double.valueOf(q.optString("long")) };
		}
		return me.lat == null ? null : new Double[] { me.lat, me.lng };
	}

	static double haversine(Double[] from, double lat, double lng, boolean miles) {
		double dLat = Math.toRadians(lat - from[0]), dLng = Math.toRadians(lng - from[1]);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(from[0]))
				* Math.cos(Math.toRadians(lat)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return (miles ? 3958.8 : 6371.0) * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	static String distance(Double[] from, double lat, double lng, boolean miles) {
		return String.format(Locale.US, "%.1f", haversine(from, lat, lng, miles));
	}

	static <T> List<T> page(List<T> list, JSONObject q) {
		if (!q.has("page")) {
			return list;
		}
		int page = Math.max(1, q.optInt("page", 1)), size = Integer.parseInt(q.optString("size", "10"));
		int start = Math.min(list.size(), (page - 1) * size);
		return list.subList(start, Math.min(list.size(), start + size));
	}

	JSONObject eventJson(Post p, Double[] from, boolean miles) throws JSONException {
		User owner = users.get(p.ownerId);
		String name = categoryName(p.cId);
		JSONObject j = new JSONObject().put("Id", p.id).put("title", p.title).put("desc", p.desc)
				.put("status", p.status).put("type", "ACTIVE".equals(p.status) ? 0 : "DELETED".equals(p.status) ? 1 : 2)
				.put("event_date", p.eventDate).put("create_date", p.createDate)
				.put("lat", String.valueOf(p.lat)).put("long", String.valueOf(p.lng)).put("gender", p.gender)
				.put("category", new JSONObject().put("Id", name == null ? "-1" : p.cId).put("name", name == null ? "none" : name))
				.put("total_respond", String.valueOf(p.responders.size()))
				.put("distance", from == null ? "0" : distance(from, p.lat, p.lng, miles));
		if (owner != null) {
			j.put("user", userJson(owner, from));
		} else {
			j.put("user", new JSONObject().put("Id", p.ownerId).put("name", "").put("long_name", "")
					.put("birthday", "").put("interests", "[]").put("user_interests", "").put("total_post", "0")
					.put("distance", "0").put("last_active", "0"));
		}
		return j;
	}

	/** t9 nearby, t10 inside the map bounds, t39 my active posts (to invite uId to). */
	JSONObject eventList(User me, JSONObject q, int t) throws JSONException {
		final Double[] from = location(me, q);
		boolean miles = "1".equals(q.optString("is_miles"));
		String cId = q.has("cId") ? String.valueOf(q.get("cId")) : "-1";
		double max = q.has("distance") ? Double.parseDouble(q.getString("distance")) : Double.MAX_VALUE;
		List<Post> found = new ArrayList<Post>();
		for (Post p : posts.values()) {
			if (!"ACTIVE".equals(p.status)) {
				continue;
			}
			if (t == 39) {
				if (p.ownerId.equals(me.id)) {
					found.add(p);
				}
			} else if (!me.blocked.contains(p.ownerId) && ("-1".equals(cId) || cId.equals(p.cId))) {
				if (t == 10) {
					if (p.lat >= Double.parseDouble(q.getString("south_west_lat"))
							&& p.lat <= Double.parseDouble(q.getString("north_east_lat"))
							&& p.lng >= Double.parseDouble(q.getString("south_west_long"))
							&& p.lng <= Double.parseDouble(q.getString("north_east_long"))) {
						found.add(p);
					}
				} else if (from == null || haversine(from, p.lat, p.lng, miles) <= max) {
					found.add(p);
				}
			}
		}
		Collections.reverse(found);
		if (from != null && t != 39) {
			Collections.sort(found, new Comparator<Post>() {
				public int compare(Post a, Post b) {
					return Double.compare(haversine(from, a.lat, a.lng, true), haversine(from, b.lat, b.lng, true));
				}
			});
		}
		JSONArray data = new JSONArray();
		for (Post p : page(found, q)) {
			data.put(eventJson(p, from, miles));
		}
		return ok().put("data", data);
	}

	/** t31 my posts (or uId's; archived ones too unless show_deleted is "0"), t38 (UserPostsActivity) a user's posts. */
	JSONObject userEvents(User me, JSONObject q) throws JSONException {
		String uId = q.optString("uId", me.id);
		boolean mine = uId.equals(me.id);
		boolean showDeleted = mine && "1".equals(q.optString("show_deleted", "1"));
		List<Post> found = new ArrayList<Post>();
		for (Post p : posts.values()) {
			if (p.ownerId.equals(uId) && (showDeleted || !"DELETED".equals(p.status)) && (mine || !me.blocked.contains(uId))) {
				found.add(p);
			}
		}
		Collections.reverse(found);
		Double[] from = location(me, q);
		JSONArray data = new JSONArray();
		for (Post p : page(found, q)) {
			data.put(eventJson(p, from, true));
		}
		return ok().put("data", data);
	}

	JSONObject singleEvent(User me, JSONObject q) throws JSONException {
		Post p = posts.get(q.optString("eId"));
		return p == null ? r("NOTFOUND") : ok().put("data", eventJson(p, location(me, q), true));
	}

	JSONObject createEvent(User me, JSONObject q) throws JSONException {
		Post p = new Post();
		p.id = nextId();
		p.ownerId = me.id;
		p.title = q.optString("title", "");
		p.desc = q.optString("desc", "");
		p.eventDate = q.optString("event_date", now());
		p.createDate = now();
		p.gender = q.optString("gender", "BOTH");
		p.cId = String.valueOf(q.opt("cId") == null ? "-1" : q.get("cId"));
		Double[] at = location(me, q);
		p.lat = at == null ? 0 : at[0];
		p.lng = at == null ? 0 : at[1];
		posts.put(p.id, p);
		return ok().put("Id", p.id).put("date", p.createDate);
	}

	Responder responder(Post p, String userId) {
		for (Responder r : p.responders) {
			if (r.userId.equals(userId)) {
				return r;
			}
		}
		return null;
	}

	JSONObject respond(User me, JSONObject q) throws JSONException {
		Post p = posts.get(q.optString("eId"));
		if (p == null) {
			return r("NOTFOUND");
		}
		if (responder(p, me.id) != null) {
			return new JSONObject().put("error", new JSONObject().put("type", "ALREADYRESPONDEDERR")
					.put("message", "You have already responded to this post."));
		}
		addResponder(p, me.id, false);
		notify(p.ownerId, me, p, "RESPOND", "responded to your post");
		return ok();
	}

	Responder addResponder(Post p, String userId, boolean invited) {
		Responder r = new Responder();
		r.id = nextId();
		r.userId = userId;
		r.cDate = now();
		r.invited = invited;
		p.responders.add(r);
		return r;
	}

	JSONObject responders(User me, JSONObject q) throws JSONException {
		Post p = posts.get(q.optString("eId"));
		if (p == null) {
			return r("NOTFOUND");
		}
		JSONArray data = new JSONArray();
		for (Responder r : p.responders) {
			User u = users.get(r.userId);
			if (u != null && !me.blocked.contains(u.id)) {
				data.put(new JSONObject().put("Id", r.id).put("cDate", r.cDate).put("is_invited", r.invited)
						.put("user", userJson(u, location(me, q))));
			}
		}
		return ok().put("data", data);
	}

	/** t22: each invited responder gets a conversation (opened by SERVER_FIRST_MESSAGE) and an INVITE notification. */
	JSONObject inviteResponders(User me, JSONObject q) throws JSONException {
		Post p = posts.get(q.optString("eId"));
		if (p == null || !p.ownerId.equals(me.id)) {
			return r(p == null ? "NOTFOUND" : "NOTOWNER");
		}
		JSONArray ids = q.optJSONArray("Ids");
		for (int i = 0; ids != null && i < ids.length(); i++) {
			Responder r = responder(p, ids.getString(i));
			if (r != null && !r.invited) {
				r.invited = true;
				addMessage(p.id, me.id, r.userId, "SERVER_FIRST_MESSAGE", "");
				notify(r.userId, me, p, "INVITE", "invited you to chat about " + p.title);
			}
		}
		return ok();
	}

	JSONObject setStatus(User me, JSONObject q, String status) throws JSONException {
		Post p = posts.get(q.optString("eId"));
		if (p == null || !p.ownerId.equals(me.id)) {
			return r(p == null ? "NOTFOUND" : "NOTOWNER");
		}
		p.status = status;
		return ok();
	}

	/** t41: a DIRECT_INVITE notification for uId about my post eId. */
	JSONObject inviteUser(User me, JSONObject q) throws JSONException {
		Post p = posts.get(q.optString("eId"));
		User u = users.get(q.optString("uId"));
		if (p == null || u == null || !p.ownerId.equals(me.id)) {
			return r(p == null || u == null ? "NOTFOUND" : "NOTOWNER");
		}
		notify(u.id, me, p, "DIRECT_INVITE", "invited you to");
		return ok();
	}

	/** t40: answer (ACCEPT/DENY) to the DIRECT_INVITE of uId about eId; ACCEPT opens the chat as t22 does. */
	JSONObject answerInvitation(User me, JSONObject q) throws JSONException {
		String status = q.optString("status");
		for (Notif n : notifications) {
			if (n.to.equals(me.id) && "DIRECT_INVITE".equals(n.json.optString("type"))
					&& n.eId.equals(q.optString("eId")) && n.from.equals(q.optString("uId"))
					&& n.json.optString("status").isEmpty()) {
				n.json.put("status", status).put("update_date", now());
				Post p = posts.get(n.eId);
				if ("ACCEPT".equals(status) && p != null) {
					Responder r = responder(p, me.id);
					if (r == null) {
						r = addResponder(p, me.id, true);
					}
					r.invited = true;
					addMessage(p.id, p.ownerId, me.id, "SERVER_FIRST_MESSAGE", "");
					notify(p.ownerId, me, p, "ACCEPT", "accepted your invitation to " + p.title);
				}
				return ok();
			}
		}
		return r("NOTFOUND");
	}

	// ---- messages

	Msg addMessage(String eId, String from, String to, String text, String flag) {
		Msg m = new Msg();
		m.id = nextId();
		m.eId = eId;
		m.from = from;
		m.to = to;
		m.text = text;
		m.flag = flag;
		m.date = now();
		messages.add(m);
		return m;
	}

	/** Messages of me in this chat (event and other user), oldest first; a blocked sender's are left out. */
	List<Msg> chat(User me, String eId, String other) {
		List<Msg> list = new ArrayList<Msg>();
		for (Msg m : messages) {
			if (m.eId.equals(eId) && ((m.from.equals(me.id) && m.to.equals(other))
					|| (m.to.equals(me.id) && m.from.equals(other) && !me.blocked.contains(other)))) {
				list.add(m);
			}
		}
		return list;
	}

	JSONObject messageJson(Msg m, User me) throws JSONException {
		User from = users.get(m.from);
		JSONObject j = new JSONObject().put("mId", m.id).put("mUId", m.from).put("text", m.text)
				.put("device_flag", m.flag).put("is_seen", m.seen).put("is_mine", m.from.equals(me.id))
				.put("create_date", m.date);
		if (from != null) {
			j.put("user", userJson(from, null));
		}
		return j;
	}

	JSONObject conversations(User me, JSONObject q) throws JSONException {
		Map<String, Msg> last = new LinkedHashMap<String, Msg>();
		Map<String, Boolean> unseen = new HashMap<String, Boolean>();
		for (Msg m : messages) {
			String other = m.from.equals(me.id) ? m.to : m.to.equals(me.id) ? m.from : null;
			if (other != null && (m.from.equals(me.id) || !me.blocked.contains(other)) && users.containsKey(other)) {
				String key = m.eId + "/" + other;
				last.remove(key);
				last.put(key, m);
				if (m.to.equals(me.id) && !m.seen && !"SERVER_FIRST_MESSAGE".equals(m.text)) {
					unseen.put(key, true);
				}
			}
		}
		List<String> keys = new ArrayList<String>(last.keySet());
		Collections.reverse(keys);
		JSONArray data = new JSONArray();
		for (String key : page(keys, q)) {
			Msg m = last.get(key);
			String other = m.from.equals(me.id) ? m.to : m.from;
			Post p = posts.get(m.eId);
			// mUId names the other side: the app keys an open chat by it (MessageDetailActivity-U<mUId>-E<eId>).
			data.put(messageJson(m, me).put("user", userJson(users.get(other), null)).put("mUId", other)
					.put("is_seen", !unseen.containsKey(key))
					.put("event", new JSONObject().put("Id", m.eId).put("title", p == null ? "" : p.title)
							.put("desc", p == null ? "" : p.desc).put("status", p == null ? "DELETED" : p.status)));
		}
		return ok().put("data", data);
	}

	/** t7: first load the newest `size`; isNew=1 with newId: that one and all newer; isNew=0 with oldId: `size` older. Marks mine read. */
	JSONObject messageList(User me, JSONObject q) throws JSONException {
		List<Msg> all = chat(me, q.optString("eId"), q.optString("uId"));
		int size = Integer.parseInt(q.optString("size", "20"));
		List<Msg> picked = new ArrayList<Msg>();
		if ("1".equals(q.optString("isNew")) && q.has("newId")) {
			for (Msg m : all) {
				if (Integer.parseInt(m.id) >= Integer.parseInt(q.getString("newId"))) {
					picked.add(m);
				}
			}
		} else {
			int end = all.size();
			if ("0".equals(q.optString("isNew")) && q.has("oldId")) {
				end = 0;
				while (end < all.size() && Integer.parseInt(all.get(end).id) < Integer.parseInt(q.getString("oldId"))) {
					end++;
				}
			}
			picked.addAll(all.subList(Math.max(0, end - size), end));
		}
		JSONArray data = new JSONArray();
		for (Msg m : picked) {
			data.put(messageJson(m, me));
		}
		for (Msg m : picked) {
			if (m.to.equals(me.id)) {
				m.seen = true;
			}
		}
		return ok().put("data", data);
	}

	JSONObject sendMessage(User me, JSONObject q) throws JSONException {
		User to = users.get(q.optString("to"));
		Post p = posts.get(q.optString("eId"));
		if (to == null || p == null) {
			return r("NOTFOUND");
		}
		Msg m = addMessage(p.id, me.id, to.id, q.optString("text", ""), q.optString("device_flag", ""));
		if (!to.blocked.contains(me.id)) {
			Notif n = notify(to.id, me, p, "MESSAGE", "sent you a message");
			n.json.put("mId", m.id).put("message", m.text);
		}
		return ok().put("data", messageJson(m, me));
	}

	JSONObject deleteMessage(User me, JSONObject q) throws JSONException {
		for (Msg m : messages) {
			if (m.id.equals(q.optString("mId")) && m.from.equals(me.id)) {
				messages.remove(m);
				return ok();
			}
		}
		return r("NOTFOUND");
	}

	// ---- notifications

	Notif notify(String to, User from, Post p, String type, String title) throws JSONException {
		Notif n = new Notif();
		n.id = nextId();
		n.to = to;
		n.from = from.id;
		n.eId = p.id;
		String picture = photoUrl("u" + from.id);
		n.json = new JSONObject().put("notifId", n.id).put("type", type).put("message_type", type)
				.put("uId", from.id).put("eId", p.id).put("mId", "").put("ucId", "").put("title", title)
				.put("message", "").put("event_title", p.title)
				.put("name", from.account.optString("first_name", from.account.optString("name")))
				.put("photo_small", picture).put("status", "").put("seen_date", "").put("read_date", "")
				.put("create_date", now()).put("update_date", "");
		notifications.add(n);
		return n;
	}

	JSONObject notificationList(User me, JSONObject q) throws JSONException {
		List<Notif> found = new ArrayList<Notif>();
		for (Notif n : notifications) {
			if (n.to.equals(me.id) && !me.blocked.contains(n.from)) {
				found.add(n);
			}
		}
		Collections.reverse(found);
		JSONArray data = new JSONArray();
		for (Notif n : page(found, q)) {
			data.put(n.json);
			if (!n.seen) {
				n.seen = true;
				n.json.put("seen_date", now());
			}
		}
		return ok().put("data", data);
	}

	/** Not called by the app (t24 chosen here): chats with unread messages, unseen notifications. */
	JSONObject counts(User me) throws JSONException {
		Set<String> chats = new HashSet<String>();
		for (Msg m : messages) {
			if (m.to.equals(me.id) && !m.seen && !me.blocked.contains(m.from) && !"SERVER_FIRST_MESSAGE".equals(m.text)) {
				chats.add(m.eId + "/" + m.from);
			}
		}
		int notifs = 0;
		for (Notif n : notifications) {
			if (n.to.equals(me.id) && !n.seen && !me.blocked.contains(n.from)) {
				notifs++;
			}
		}
		return ok().put("messageCount", String.valueOf(chats.size())).put("notifCount", String.valueOf(notifs));
	}
}
