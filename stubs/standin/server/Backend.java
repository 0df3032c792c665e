// Stand-in server part (no real service): the app's own backend (/mapvendor/api/...) and the dev host (/resort/...): accounts, people, map data, track runs, events, child boundaries, ranking, promotions and directory.
package standin.server;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;

import standin.server.ResortServer.Call;
import standin.server.ResortServer.Reply;

class Backend {

	private static final String API = "/mapvendor/api";
	private static final String[] TRAIL_GROUPS = { "Easier", "Intermediate", "AdvancedIntermediate", "Advanced", "Expert" };
	private static final String[] USER_FIELDS = { "FirstName", "LastName", "EmailId", "Password", "LoginType", "FbProfileId", "TwitterProfileId", "Gender", "PhoneNum", "TempUnit", "DistanceUnit", "ProfileImgPath", "ThumbImgPath", "CoverImgPath", "UserType", "Language" };
	private static final String[] SETTINGS = { "FirstName", "EmailId", "FbProfileId", "TwitterProfileId", "Gender", "PhoneNum", "TempUnit", "DistanceUnit", "ProfileImgPath", "ThumbImgPath", "CoverImgPath", "UserType", "Language" };

	private final ResortServer server;
	private final JsonNode seed;
	private final Map<String, ObjectNode> users = new LinkedHashMap<String, ObjectNode>();
	private final Map<String, String> tokens = new HashMap<String, String>();
	/** "from>to" for a pending friend request, "a|b" (a < b) for a friendship, "parent>child". */
	private final Set<String> requests = new LinkedHashSet<String>();
	private final Set<String> friendships = new LinkedHashSet<String>();
	private final Set<String> children = new LinkedHashSet<String>();
	private final Map<String, ObjectNode> boundaries = new HashMap<String, ObjectNode>();
	private final List<ObjectNode> runs = new ArrayList<ObjectNode>();
	private final Map<String, ArrayNode> pins = new HashMap<String, ArrayNode>();
	private final Map<String, ObjectNode> events = new LinkedHashMap<String, ObjectNode>();
	private final List<ObjectNode> pois;
	private final long poisChanged = ResortServer.now();
	final ArrayNode log = ResortServer.array();
	private int nextUser = 1000;
	private int nextEvent = 1;

	Backend(ResortServer server, JsonNode seed) {
		this.server = server;
		this.seed = seed;
		pois = ResortServer.objects(seed.path("pois"));
		for (ObjectNode user : ResortServer.objects(seed.path("users"))) {
			users.put(user.path("Id").asText(), user);
			nextUser = Math.max(nextUser, user.path("Id").asInt() + 1);
		}
		for (JsonNode pair : seed.path("friendships")) {
			friendships.add(pair(pair.get(0).asText(), pair.get(1).asText()));
		}
		for (JsonNode pair : seed.path("friendRequests")) {
			requests.add(pair.get(0).asText() + ">" + pair.get(1).asText());
		}
		for (JsonNode pair : seed.path("children")) {
			children.add(pair.get(0).asText() + ">" + pair.get(1).asText());
		}
	}

	Reply handle(Call c) throws Exception {
		if (c.path.startsWith("/resort/")) {
			return devHost(c);
		}
		if (!c.path.startsWith(API)) {
			return null;
		}
		String path = c.path.substring(API.length());
		// Calls that need no session.
		if (path.equals("") || path.equals("/login/userlogin") || path.equals("/register/create") || path.equals("/login/forgotpassword") || path.equals("/poi/poilist") || path.equals("/childboundary/intermediatepointlist") || path.equals("/map/mapsforresort") || path.equals("/userprofile/traceuserlocation")) {
			return open(c, path);
		}
		String token = c.p("AuthToken");
		ObjectNode me = users.get(tokens.get(token));
		if (me == null) {
			return fail(401, "Invalid session");
		}
		String id = me.path("Id").asText();
		if (path.equals("/login/userlogout")) {
			tokens.remove(token);
			return ok("Logged out");
		} else if (path.equals("/login/changepassword")) {
			if (!me.path("Password").asText().equals(c.p("OldPassword"))) {
				return fail(401, "The old password is not correct");
			}
			me.put("Password", c.p("NewPassword"));
			return ok("Password changed");
		} else if (path.equals("/usersettings/getsettings")) {
			ObjectNode reply = envelope("Settings");
			for (String field : SETTINGS) {
				reply.put(field, field.endsWith("ImgPath") ? link(c, me.path(field).asText()) : me.path(field).asText());
			}
			return Reply.json(reply);
		} else if (path.equals("/usersettings/submitsettings")) {
			for (String field : SETTINGS) {
				if (c.params.containsKey(field)) {
					me.put(field, c.p(field));
				}
			}
			return ok("Settings saved");
		} else if (path.equals("/usersettings/uploadimage")) {
			if (c.files.isEmpty()) {
				return fail(400, "No file was sent");
			}
			ObjectNode reply = envelope("Image uploaded");
			reply.put("FilePath", server.store(c, c.files.values().iterator().next()));
			return Reply.json(reply);
		} else if (path.equals("/userprofile/userprofile")) {
			return profile(c, id);
		} else if (path.equals("/userprofile/setvisibility")) {
			me.put("IsVisible", c.p("IsVisible"));
			return ok("Visibility set");
		} else if (path.equals("/userprofile/usercheckin")) {
			me.put("TotalCheckins", me.path("TotalCheckins").asInt() + 1);
			return ok("Checked in");
		} else if (path.equals("/updateshare/updatesharecount")) {
			ObjectNode shares = me.with("Shares");
			shares.put(c.p("ShareType"), shares.path(c.p("ShareType")).asInt() + 1);
			return ok("Share counted");
		} else if (path.equals("/pushnotification/registerdevicetoken")) {
			me.with("DeviceTokens").put(c.p("DeviceUniqueId"), c.p("DeviceToken"));
			return ok("Device registered");
		} else if (path.equals("/userprofile/setuserlocation")) {
			me.put("Latitude", Double.parseDouble(c.p("Latitude")));
			me.put("Longitude", Double.parseDouble(c.p("Longitude")));
			me.put("Altitude", Double.parseDouble(c.p("Altitude")));
			return ok("Location saved");
		} else if (path.equals("/userprofile/setusermountinfo")) {
			me.put("OnMountain", Boolean.parseBoolean(c.p("OnMountain")));
			return ok("On-mountain state saved");
		} else if (path.equals("/userprofile/friendlist")) {
			return friendList(c, id);
		} else if (path.equals("/userprofile/sendfriendrequest")) {
			return sendFriendRequests(c, id);
		} else if (path.equals("/userprofile/resortappuserslist")) {
			return appUsers(c);
		} else if (path.equals("/userprofile/respondfriendrequest")) {
			return respond(c, id);
		} else if (path.equals("/userprofile/setchild")) {
			String child = c.p("ChildUserId");
			if (!"Accept".equalsIgnoreCase(c.p("Status"))) {
				children.remove(id + ">" + child);
				return ok("Child removed");
			}
			if (!friendships.contains(pair(id, child))) {
				return fail(403, "Only a friend can be set as a child");
			}
			children.add(id + ">" + child);
			return ok("Child set");
		} else if (path.equals("/dangerarea/dangerarealist")) {
			ObjectNode reply = envelope("Danger areas");
			reply.putArray("DangerAreaList").addAll((ArrayNode) seed.path("dangerAreas"));
			return Reply.json(reply);
		} else if (path.equals("/droppin/submitdroppins")) {
			ArrayNode mine = pins.get(id);
			if (mine == null) {
				pins.put(id, mine = ResortServer.array());
			}
			for (JsonNode pin : c.json.path("DropPins")) {
				mine.add(((ObjectNode) pin).retain("Description", "Latitude", "Longitude", "XCoordinate", "YCoordinate"));
			}
			return ok(c.json.path("DropPins").size() + " pins saved");
		} else if (path.equals("/droppin/userdroppins")) {
			ObjectNode reply = envelope("Drop pins");
			ArrayNode list = reply.putArray("UserDropPins");
			if (pins.containsKey(id)) {
				list.addAll(pins.get(id));
			}
			return Reply.json(reply);
		} else if (path.equals("/trackrun/submittrackrun")) {
			return submitRun(c, id);
		} else if (path.equals("/trackrun/trackrunlist")) {
			ObjectNode reply = envelope("Runs");
			ArrayNode list = reply.putArray("trackRunList");
			for (ObjectNode run : runs(c, id)) {
				ObjectNode item = list.addObject();
				item.putAll(run);
				item.remove("RunCoordinates");
			}
			return Reply.json(reply);
		} else if (path.equals("/trackrun/trackrundata")) {
			return runTotals(c, id);
		} else if (path.equals("/trackrun/displayrunmap")) {
			String user = c.p("UserId").length() > 0 ? c.p("UserId") : id;
			for (ObjectNode run : runs) {
				if (run.path("UserId").asText().equals(user) && run.path("RunId").asText().equals(c.p("RunId"))) {
					ObjectNode reply = envelope("Run map");
					ArrayNode points = reply.putArray("RunCoordinates");
					for (JsonNode point : run.path("RunCoordinates")) {
						ObjectNode p = points.addObject();
						p.put("Latitude", point.path("Latitude").asDouble());
						p.put("Longitude", point.path("Longitude").asDouble());
						p.put("Altitude", point.path("Altitude").asDouble());
					}
					return Reply.json(reply);
				}
			}
			return fail(404, "No such run");
		} else if (path.equals("/event/createupdateevent")) {
			return saveEvent(c, me);
		} else if (path.equals("/event/eventlist")) {
			return eventList(c, id);
		} else if (path.equals("/event/rsvpstatus")) {
			ObjectNode event = events.get(c.p("EventId"));
			if (event == null) {
				return fail(404, "No such event");
			}
			ObjectNode reply = envelope("RSVP status");
			ArrayNode going = reply.putArray("Going"), notGoing = reply.putArray("NotGoing"), none = reply.putArray("NotResponded");
			for (JsonNode invitee : event.path("Invitees")) {
				String status = invitee.path("AttendingStatus").asText();
				(status.equalsIgnoreCase("Going") ? going : status.equalsIgnoreCase("Not Going") ? notGoing : none).add(invitee(c, invitee));
			}
			return Reply.json(reply);
		} else if (path.equals("/event/respondtoevent")) {
			ObjectNode event = events.get(c.p("EventId"));
			if (event == null) {
				return fail(404, "No such event");
			}
			ObjectNode invitee = findInvitee(event, id);
			if (invitee == null) {
				if (!event.path("IsPublic").asBoolean()) {
					return fail(403, "You are not invited to this event");
				}
				invitee = ((ArrayNode) event.path("Invitees")).addObject();
				invitee.put("UserId", id);
				invitee.put("UserName", me.path("FirstName").asText());
			}
			invitee.put("AttendingStatus", c.p("ResponseStatus"));
			return ok("Answer saved");
		} else if (path.equals("/contest/contestlist")) {
			return contests(c);
		} else if (path.equals("/childboundary/childboundaries")) {
			if (!children.contains(id + ">" + c.p("ChildID"))) {
				return fail(403, "Not your child");
			}
			ObjectNode reply = envelope("Child boundaries");
			ObjectNode set = boundaries.get(c.p("ChildID"));
			reply.put("Trails", set != null ? set.path("Trails") : namesByGroup(Collections.<ObjectNode> emptyList()));
			reply.put("Lifts", set != null ? set.path("Lifts") : ResortServer.array());
			return Reply.json(reply);
		} else if (path.equals("/childboundary/setchildboundary")) {
			if (!children.contains(id + ">" + c.p("ChildID"))) {
				return fail(403, "Not your child");
			}
			ObjectNode set = ResortServer.object();
			set.put("Trails", c.json.path("Trails"));
			set.put("Lifts", c.json.path("Lifts"));
			boundaries.put(c.p("ChildID"), set);
			return ok("Boundary saved");
		} else if (path.equals("/childboundary/restrictedboundaries")) {
			return restricted(id);
		} else if (path.equals("/childboundary/notifyparents")) {
			int told = 0;
			for (String link : children) {
				if (link.endsWith(">" + id)) {
					ObjectNode note = log.addObject();
					note.put("Notify", link.substring(0, link.indexOf('>')));
					note.put("Message", me.path("FirstName").asText() + " is near " + c.p("BoundaryName"));
					told++;
				}
			}
			return ok(told + " parents notified");
		} else if (path.equals("/problem/reportproblem")) {
			ObjectNode problem = log.addObject();
			for (String field : new String[] { "Name", "Email", "Note", "ReportedDateTimeStamp" }) {
				problem.put(field, c.p(field));
			}
			return ok("Problem reported");
		}
		return null;
	}

	private Reply open(Call c, String path) throws Exception {
		if (path.equals("")) {
			// The resort's seasons: the current ticket season.
			ObjectNode reply = envelope("Seasons");
			reply.putArray("Seasons").add(server.resort.season());
			return Reply.json(reply);
		} else if (path.equals("/register/create")) {
			if (c.p("EmailId").length() == 0 || c.p("Password").length() == 0) {
				return fail(400, "Email and password are required");
			}
			if (byField("EmailId", c.p("EmailId")) != null) {
				return fail(409, "An account already exists for " + c.p("EmailId"));
			}
			return session(c, newUser(c));
		} else if (path.equals("/login/userlogin")) {
			String type = c.p("LoginType");
			ObjectNode user;
			if (type.equalsIgnoreCase("fb") || type.equalsIgnoreCase("twitter")) {
				String field = type.equalsIgnoreCase("fb") ? "FbProfileId" : "TwitterProfileId";
				if (c.p(field).length() == 0) {
					return fail(400, "No " + type + " profile id was sent");
				}
				// A social account signs in as the user it belongs to, made on its first sign-in.
				user = byField(field, c.p(field));
				if (user == null) {
					user = newUser(c);
					user.put("FirstName", server.social.nameOf(type, c.p(field)));
				}
			} else {
				user = byField("EmailId", c.p("EmailId"));
				if (user == null) {
					return fail(401, "No account found for " + c.p("EmailId"));
				}
				if (!user.path("Password").asText().equals(c.p("Password"))) {
					return fail(401, "The password is not correct");
				}
			}
			return session(c, user);
		} else if (path.equals("/login/forgotpassword")) {
			if (byField("EmailId", c.p("EmailId")) == null) {
				return fail(404, "No account found for " + c.p("EmailId"));
			}
			log.addObject().put("Mail", "Password reset for " + c.p("EmailId"));
			return ok("A password reset mail was sent to " + c.p("EmailId"));
		} else if (path.equals("/userprofile/traceuserlocation")) {
			ObjectNode user = users.get(c.p("Id"));
			if (user == null) {
				return fail(404, "No such user");
			}
			if ("False".equalsIgnoreCase(user.path("IsVisible").asText())) {
				return fail(403, user.path("FirstName").asText() + " is not visible");
			}
			ObjectNode reply = envelope("Location");
			reply.put("Latitude", user.path("Latitude").asText());
			reply.put("Longitude", user.path("Longitude").asText());
			reply.put("Altitude", user.path("Altitude").asText());
			return Reply.json(reply);
		} else if (path.equals("/poi/poilist")) {
			// A repeat call sends the timestamp of the last reply and gets only what changed since.
			String last = c.p("LastRequestedTimestamp");
			double since = last.length() == 0 || last.equals("null") ? 0 : Double.parseDouble(last);
			ObjectNode reply = envelope("POIs");
			reply.put("LastRequestedTimestamp", ResortServer.now());
			ArrayNode list = reply.putArray("POIList");
			if (poisChanged > since) {
				for (ObjectNode poi : pois) {
					ObjectNode item = list.addObject();
					item.putAll(poi);
					item.put("Url", link(c, poi.path("Url").asText()));
				}
			}
			return Reply.json(reply);
		} else if (path.equals("/childboundary/intermediatepointlist")) {
			ObjectNode reply = envelope("Trails and lifts");
			reply.put("Trails", namesByGroup(pois));
			ArrayNode lifts = reply.putArray("Lifts");
			for (String name : names(pois, "Lift")) {
				lifts.add(name);
			}
			return Reply.json(reply);
		} else {
			// Maps for the resort: only "map", "responseCode" and "responseMessage" may be sent.
			ObjectNode reply = envelope("Maps");
			ArrayNode list = reply.putArray("map");
			for (JsonNode map : seed.path("maps")) {
				ObjectNode item = list.addObject();
				item.put("UniqueResortId", seed.path("resortId").asText());
				item.put("MapPath", c.url(ResortServer.mapPath(map.path("Name").asText())));
				item.put("Name", map.path("Name").asText());
				item.put("Description", map.path("Description").asText());
				item.put("Category", map.path("Category").asText());
				item.put("Size", server.mapSize(map.path("Name").asText()) + "");
			}
			return Reply.json(reply);
		}
	}

	private ObjectNode newUser(Call c) {
		ObjectNode user = ResortServer.object();
		user.put("Id", String.valueOf(nextUser++));
		for (String field : USER_FIELDS) {
			user.put(field, c.p(field));
		}
		user.put("IsVisible", "True");
		user.put("Latitude", 0.0);
		user.put("Longitude", 0.0);
		user.put("Altitude", 0.0);
		users.put(user.path("Id").asText(), user);
		return user;
	}

	private Reply session(Call c, ObjectNode user) {
		String token = UUID.randomUUID().toString();
		tokens.put(token, user.path("Id").asText());
		if (c.p("DeviceUniqueId").length() > 0) {
			user.with("Devices").put(c.p("DeviceUniqueId"), c.p("DeviceType"));
		}
		ObjectNode reply = envelope("Welcome " + user.path("FirstName").asText());
		reply.put("AuthToken", token);
		reply.put("Id", user.path("Id").asText());
		return Reply.json(reply);
	}

	private ObjectNode byField(String field, String value) {
		for (ObjectNode user : users.values()) {
			if (value.length() > 0 && user.path(field).asText().equalsIgnoreCase(value)) {
				return user;
			}
		}
		return null;
	}

	private Reply profile(Call c, String me) {
		ObjectNode user = users.get(c.p("Id"));
		if (user == null) {
			return fail(404, "No such user");
		}
		String id = user.path("Id").asText();
		ObjectNode reply = envelope("Profile");
		for (String field : new String[] { "FirstName", "UserType", "EmailId", "PhoneNum", "FbProfileId", "TwitterProfileId", "ProfileImgPath", "ThumbImgPath", "CoverImgPath", "IsVisible" }) {
			String value = user.path(field).asText();
			if (field.endsWith("ProfileId") && value.length() == 0) {
				// An absent social id goes as null, so the screens fetch no posts for it.
				reply.putNull(field);
			} else {
				reply.put(field, field.endsWith("ImgPath") ? link(c, value) : value);
			}
		}
		reply.put("TotalRunCount", userRuns(id).size());
		reply.put("TotalCheckins", user.path("TotalCheckins").asInt());
		return Reply.json(reply);
	}

	private ObjectNode friend(Call c, ObjectNode user) {
		ObjectNode entry = ResortServer.object();
		for (String field : new String[] { "Id", "FirstName", "LastName", "FbProfileId", "TwitterProfileId", "Gender", "UserType", "ProfileImgPath", "ThumbImgPath", "CoverImgPath", "IsVisible" }) {
			entry.put(field, field.endsWith("ImgPath") ? link(c, user.path(field).asText()) : user.path(field).asText());
		}
		entry.put("UniqueResortId", seed.path("resortId").asText());
		entry.put("Latitude", user.path("Latitude").asDouble());
		entry.put("Longitude", user.path("Longitude").asDouble());
		entry.put("Altitude", user.path("Altitude").asDouble());
		return entry;
	}

	private Reply friendList(Call c, String id) {
		ObjectNode reply = envelope("Friends");
		ArrayNode pending = reply.putArray("FriendPendingList"), childList = reply.putArray("ChildList"), friendList = reply.putArray("FriendList");
		for (String request : requests) {
			if (request.endsWith(">" + id)) {
				pending.add(friend(c, users.get(request.substring(0, request.indexOf('>')))));
			}
		}
		for (ObjectNode user : users.values()) {
			String other = user.path("Id").asText();
			if (children.contains(id + ">" + other)) {
				childList.add(friend(c, user));
			} else if (friendships.contains(pair(id, other))) {
				friendList.add(friend(c, user));
			}
		}
		return Reply.json(reply);
	}

	/** The app user a contact entry names by email, Facebook id, Twitter id or phone. */
	private ObjectNode contact(JsonNode entry) {
		for (String field : new String[] { "EmailId", "FbProfileId", "TwitterProfileId", "PhoneNum" }) {
			String value = entry.path(field).asText();
			if (value.length() > 0 && !value.equals("null") && byField(field, value) != null) {
				return byField(field, value);
			}
		}
		return null;
	}

	private ObjectNode contactReply(ArrayNode list, JsonNode entry, String message) {
		ObjectNode item = list.addObject();
		for (String field : new String[] { "EmailId", "PhoneNum", "FbProfileId", "TwitterProfileId" }) {
			item.put(field, entry.path(field).isTextual() ? entry.path(field).asText() : null);
		}
		item.put("responseMessage", message);
		return item;
	}

	private Reply sendFriendRequests(Call c, String id) {
		ObjectNode reply = envelope("Friend requests");
		ArrayNode list = reply.putArray("friendRequestResponseList");
		for (JsonNode entry : c.json.path("UserList")) {
			ObjectNode user = contact(entry);
			String other = user == null ? null : user.path("Id").asText();
			if (user == null || other.equals(id)) {
				contactReply(list, entry, "Failure - Not a valid friend request");
			} else if (friendships.contains(pair(id, other))) {
				contactReply(list, entry, "Failure - Already friends");
			} else if (!requests.add(id + ">" + other)) {
				contactReply(list, entry, "Failure - Friend request already sent");
			} else {
				contactReply(list, entry, "Success - Friend request sent");
			}
		}
		return Reply.json(reply);
	}

	private Reply appUsers(Call c) {
		ObjectNode reply = envelope("App users");
		ArrayNode list = reply.putArray("FriendsList");
		for (JsonNode entry : c.json.path("UserList")) {
			contactReply(list, entry, contact(entry) != null ? "Success - App user" : "Failure - Not an app user");
		}
		return Reply.json(reply);
	}

	private Reply respond(Call c, String id) {
		String other = c.p("MasterId");
		if ("Accept".equalsIgnoreCase(c.p("Status"))) {
			if (!requests.remove(other + ">" + id)) {
				return fail(404, "No friend request from this user");
			}
			friendships.add(pair(id, other));
			return ok("Friend request accepted");
		}
		// Ignore turns down a request, or ends a friendship and any child link with it.
		requests.remove(other + ">" + id);
		requests.remove(id + ">" + other);
		friendships.remove(pair(id, other));
		children.remove(id + ">" + other);
		children.remove(other + ">" + id);
		return ok("Friend removed");
	}

	private Reply submitRun(Call c, String id) {
		ObjectNode run = ResortServer.object();
		for (String field : new String[] { "RunId", "TrailName", "RunDifficulty", "UniqueResortId", "Distance", "Vertical", "Altitude", "TopSpeed", "RunDuration", "RunDateTimeStamp" }) {
			run.put(field, c.p(field));
		}
		run.put("UserId", id);
		run.put("RunCoordinates", c.json.path("RunCoordinates"));
		for (int i = 0; i < runs.size(); i++) {
			if (runs.get(i).path("UserId").asText().equals(id) && runs.get(i).path("RunId").asText().equals(c.p("RunId"))) {
				runs.set(i, run);
				return ok("Run updated");
			}
		}
		runs.add(run);
		return ok("Run saved");
	}

	private List<ObjectNode> userRuns(String user) {
		List<ObjectNode> list = new ArrayList<ObjectNode>();
		for (ObjectNode run : runs) {
			if (run.path("UserId").asText().equals(user)) {
				list.add(run);
			}
		}
		return list;
	}

	/** The runs of UserId (or the caller) with a start within the asked period, newest first. */
	private List<ObjectNode> runs(Call c, String me) {
		double start = c.p("StartDateTimeStamp").length() > 0 ? Double.parseDouble(c.p("StartDateTimeStamp")) : 0;
		double end = c.p("EndDateTimeStamp").length() > 0 ? Double.parseDouble(c.p("EndDateTimeStamp")) : Double.MAX_VALUE;
		List<ObjectNode> list = new ArrayList<ObjectNode>();
		for (ObjectNode run : userRuns(c.p("UserId").length() > 0 ? c.p("UserId") : me)) {
			double time = run.path("RunDateTimeStamp").asDouble();
			if (time >= start && time <= end) {
				list.add(run);
			}
		}
		Collections.sort(list, new Comparator<ObjectNode>() {
			@Override
			public int compare(ObjectNode a, ObjectNode b) {
				return Double.compare(b.path("RunDateTimeStamp").asDouble(), a.path("RunDateTimeStamp").asDouble());
			}
		});
		return list;
	}

	private Reply runTotals(Call c, String id) {
		double distance = 0, vertical = 0, altitude = 0, top = 0, duration = 0;
		List<ObjectNode> list = runs(c, id);
		for (ObjectNode run : list) {
			distance += run.path("Distance").asDouble();
			vertical += run.path("Vertical").asDouble();
			altitude += run.path("Altitude").asDouble();
			top = Math.max(top, run.path("TopSpeed").asDouble());
			duration += run.path("RunDuration").asDouble();
		}
		ObjectNode reply = envelope("Run data");
		reply.put("TotalDistance", distance);
		reply.put("TotalVertical", vertical);
		reply.put("TotalAltitude", altitude);
		reply.put("TopSpeed", top);
		reply.put("AverageSpeed", duration > 0 ? distance / duration : 0);
		reply.put("TotalRunDuration", duration);
		reply.put("TotalRunCount", list.size());
		if (list.isEmpty()) {
			reply.putNull("LatestRun");
		} else {
			ObjectNode latest = reply.putObject("LatestRun");
			latest.putAll(list.get(0));
			latest.remove("RunCoordinates");
		}
		return Reply.json(reply);
	}

	private Reply saveEvent(Call c, ObjectNode me) {
		String id = me.path("Id").asText();
		ObjectNode event = events.get(c.p("Id"));
		if (event == null && !c.p("Id").equals("0") && c.p("Id").length() > 0) {
			return fail(404, "No such event");
		}
		if (event != null && !event.path("HostedBy").asText().equals(id)) {
			return fail(403, "Only the host can change this event");
		}
		if (c.p("Name").trim().length() == 0) {
			return fail(400, "The event needs a name");
		}
		ObjectNode old = event;
		event = ResortServer.object();
		event.put("Id", old != null ? old.path("Id").asText() : String.valueOf(nextEvent++));
		for (String field : new String[] { "Name", "Description", "Type", "LocationName", "ImagePath" }) {
			event.put(field, c.p(field));
		}
		event.put("HostedBy", id);
		event.put("HostedUserName", me.path("FirstName").asText());
		event.put("Latitude", c.p("Latitude").length() > 0 ? Double.parseDouble(c.p("Latitude")) : 0);
		event.put("Longitude", c.p("Longitude").length() > 0 ? Double.parseDouble(c.p("Longitude")) : 0);
		event.put("StartDateTimeStamp", (long) Double.parseDouble(c.p("StartDateTimeStamp")));
		event.put("EndDateTimeStamp", (long) Double.parseDouble(c.p("EndDateTimeStamp")));
		event.put("IsPOI", c.json.path("IsPOI").asBoolean());
		event.put("IsPublic", c.json.path("IsPublic").asBoolean());
		ArrayNode invitees = event.putArray("Invitees");
		for (JsonNode invited : c.json.path("Invitees")) {
			ObjectNode entry = invitees.addObject();
			String user = invited.path("UserId").asText();
			ObjectNode before = old != null ? findInvitee(old, user) : null;
			entry.put("UserId", user);
			entry.put("UserName", invited.path("UserName").asText());
			entry.put("AttendingStatus", before != null ? before.path("AttendingStatus").asText() : "Not Responded");
		}
		events.put(event.path("Id").asText(), event);
		return ok(old != null ? "Event updated" : "Event created");
	}

	private ObjectNode findInvitee(ObjectNode event, String user) {
		for (JsonNode invitee : event.path("Invitees")) {
			if (invitee.path("UserId").asText().equals(user)) {
				return (ObjectNode) invitee;
			}
		}
		return null;
	}

	private ObjectNode invitee(Call c, JsonNode invitee) {
		ObjectNode entry = ResortServer.object();
		entry.putAll((ObjectNode) invitee);
		ObjectNode user = users.get(invitee.path("UserId").asText());
		entry.put("IconImage", user != null ? link(c, user.path("ThumbImgPath").asText()) : "");
		return entry;
	}

	private Reply eventList(Call c, String id) {
		long now = c.p("CurrentDateTimeStamp").length() > 0 ? (long) Double.parseDouble(c.p("CurrentDateTimeStamp")) : ResortServer.now();
		ObjectNode reply = envelope("Events");
		ArrayNode eventList = reply.putArray("eventList"), meetingList = reply.putArray("meetingList");
		for (ObjectNode event : events.values()) {
			boolean host = event.path("HostedBy").asText().equals(id);
			ObjectNode mine = findInvitee(event, id);
			if (event.path("EndDateTimeStamp").asLong() < now || !(host || mine != null || event.path("IsPublic").asBoolean())) {
				continue;
			}
			ObjectNode item = (event.path("Type").asText().toLowerCase(Locale.US).startsWith("meeting") ? meetingList : eventList).addObject();
			item.putAll(event);
			item.put("ImagePath", link(c, event.path("ImagePath").asText()));
			ArrayNode invitees = item.putArray("Invitees");
			int going = 1;
			for (JsonNode invitee : event.path("Invitees")) {
				invitees.add(invitee(c, invitee));
				going += invitee.path("AttendingStatus").asText().equalsIgnoreCase("Going") ? 1 : 0;
			}
			item.put("AttendingStatus", host ? "Going" : mine != null ? mine.path("AttendingStatus").asText() : "Not Responded");
			item.put("AttendeeCount", going);
		}
		return Reply.json(reply);
	}

	private Reply contests(Call c) {
		long now = c.p("CurrentDateTimeStamp").length() > 0 ? (long) Double.parseDouble(c.p("CurrentDateTimeStamp")) : ResortServer.now();
		ObjectNode reply = envelope("Contests");
		ArrayNode list = reply.putArray("contestlist");
		for (JsonNode contest : seed.path("contests")) {
			ObjectNode item = list.addObject();
			long end = ResortServer.daysFromToday(contest.path("EndsInDays").asInt()).getTimeInMillis() / 1000;
			for (String field : new String[] { "ContestId", "ContestName", "ContestDescription", "ContestCaption" }) {
				item.put(field, contest.path(field).asText());
			}
			item.put("ImagePath", link(c, contest.path("ImagePath").asText()));
			ArrayNode entries = item.putArray("CurrentEntries");
			for (JsonNode entry : contest.path("CurrentEntries")) {
				ObjectNode user = users.get(entry.path("UserId").asText());
				ObjectNode e = entries.addObject();
				e.put("UserId", entry.path("UserId").asText());
				e.put("UserName", user != null ? user.path("FirstName").asText() : "");
				e.put("IconImage", user != null ? link(c, user.path("ThumbImgPath").asText()) : "");
				e.put("ContestImageid", entry.path("ContestImageid").asText());
				e.put("ContestImageiUrl", link(c, entry.path("ContestImageUrl").asText()));
			}
			item.put("EndDateTimeStamp", end);
			item.put("IsActive", end >= now ? "True" : "False");
		}
		return Reply.json(reply);
	}

	/** The trails named in POIs by group; "Advanced Intermediate" and the rest fall in their groups. */
	private ObjectNode namesByGroup(List<ObjectNode> from) {
		ObjectNode trails = ResortServer.object();
		for (String group : TRAIL_GROUPS) {
			trails.putArray(group);
		}
		for (String name : names(from, "Trail")) {
			String level = "";
			for (ObjectNode poi : from) {
				if (poi.path("Name").asText().equals(name)) {
					level = poi.path("DifficultyLevel").asText().replace(" ", "");
				}
			}
			String group = TRAIL_GROUPS[4];
			for (String known : TRAIL_GROUPS) {
				if (known.equalsIgnoreCase(level)) {
					group = known;
				}
			}
			((ArrayNode) trails.path(group)).add(name);
		}
		return trails;
	}

	private static List<String> names(List<ObjectNode> from, String category) {
		Set<String> names = new LinkedHashSet<String>();
		for (ObjectNode poi : from) {
			if (poi.path("Category").asText().equalsIgnoreCase(category)) {
				names.add(poi.path("Name").asText());
			}
		}
		return new ArrayList<String>(names);
	}

	/** Every point of every trail and lift a parent has kept the caller off, one entry a point. */
	private Reply restricted(String id) {
		Set<String> names = new LinkedHashSet<String>();
		ObjectNode set = boundaries.get(id);
		for (String link : children) {
			if (set != null && link.endsWith(">" + id)) {
				for (JsonNode name : set.path("Lifts")) {
					names.add(name.asText());
				}
				for (JsonNode group : set.path("Trails")) {
					for (JsonNode name : group) {
						names.add(name.asText());
					}
				}
			}
		}
		ObjectNode reply = envelope("Restricted areas");
		ArrayNode list = reply.putArray("Restricted");
		for (String name : names) {
			for (ObjectNode poi : pois) {
				if (poi.path("Name").asText().equals(name)) {
					ObjectNode area = list.addObject();
					area.put("Name", name);
					ObjectNode point = area.putArray("Locations").addObject();
					point.put("Latitude", poi.path("Latitude").asText());
					point.put("Longitude", poi.path("Longitude").asText());
					point.put("Altitude", poi.path("Altitude").asText());
				}
			}
		}
		return Reply.json(reply);
	}

	private Reply devHost(Call c) {
		if (c.path.equals("/resort/profilelist")) {
			// Ranking: the app's users by runs, then check-ins, twenty a page.
			List<ObjectNode> ranked = new ArrayList<ObjectNode>(users.values());
			Collections.sort(ranked, new Comparator<ObjectNode>() {
				@Override
				public int compare(ObjectNode a, ObjectNode b) {
					int byRuns = userRuns(b.path("Id").asText()).size() - userRuns(a.path("Id").asText()).size();
					return byRuns != 0 ? byRuns : b.path("TotalCheckins").asInt() - a.path("TotalCheckins").asInt();
				}
			});
			int page = c.p("pageNo").length() > 0 ? Integer.parseInt(c.p("pageNo")) : 0;
			ObjectNode reply = envelope("Profiles");
			ArrayNode list = reply.putArray("profileList");
			for (ObjectNode user : ranked.subList(Math.min(ranked.size(), page * 20), Math.min(ranked.size(), page * 20 + 20))) {
				ObjectNode item = list.addObject();
				item.put("profileId", user.path("Id").asText());
				item.put("profileName", user.path("FirstName").asText());
				item.put("profileType", user.path("UserType").asText());
				item.put("checkIn", user.path("TotalCheckins").asInt() + "");
				item.put("badges", user.has("Badges") ? user.path("Badges") : ResortServer.array());
				item.put("runs", userRuns(user.path("Id").asText()).size() + "");
				item.put("userType", user.path("UserType").asText());
				item.put("imageUrl", link(c, user.path("ProfileImgPath").asText()));
				item.put("imageThumbnailUrl", link(c, user.path("ThumbImgPath").asText()));
			}
			return Reply.json(reply);
		} else if (c.path.equals("/resort/promotion")) {
			ObjectNode reply = envelope("Promotions");
			ArrayNode list = reply.putArray("promoList");
			for (JsonNode promo : seed.path("promotions")) {
				Calendar expiry = ResortServer.daysFromToday(promo.path("ExpiresInDays").asInt());
				ObjectNode item = list.addObject();
				for (String field : new String[] { "promoId", "description", "cafeName", "promoValidity", "discountPercentage" }) {
					item.put(field, promo.path(field).asText());
				}
				item.put("expiryDate", ResortServer.format("yyyy-MM-dd", expiry.getTime(), false));
				item.put("promoImageUrl", link(c, promo.path("promoImageUrl").asText()));
			}
			return Reply.json(reply);
		} else if (c.path.equals("/resort/directory")) {
			ObjectNode reply = envelope("Directory");
			reply.putArray("directoryList").addAll((ArrayNode) seed.path("directory"));
			return Reply.json(reply);
		}
		return null;
	}

	/** A seed image path ("/images/...") as an address on this server; other values stay. */
	static String link(Call c, String value) {
		return value.startsWith("/") ? c.url(value) : value;
	}

	private static String pair(String a, String b) {
		return a.compareTo(b) < 0 ? a + "|" + b : b + "|" + a;
	}

	private static ObjectNode envelope(String message) {
		return ResortServer.envelope(200, message);
	}

	private static Reply ok(String message) {
		return Reply.json(envelope(message));
	}

	private static Reply fail(int code, String message) {
		return Reply.json(ResortServer.envelope(code, message));
	}
}
