/*
 * Checks CartografreeServiceImpl's calls against the local ResortServer that StandInServer starts,
 * with no screens involved. Each test registers a fresh account through register(), which stores
 * that account's AuthToken and userId in shared preferences under the keys the app uses. The tests
 * then expect calls that take no account argument, such as getProfileFriendList, to act as
 * whichever account was stored last. That is why the friend test calls signIn again before reading
 * Ann's list.
 */
package com.bralerex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.bralerex.httpmodel.HttpEventsModel;
import com.bralerex.model.Events;
import com.bralerex.model.FriendList;
import com.bralerex.model.Response;
import com.bralerex.model.RunListModel;
import com.bralerex.service.CartografreeServiceImpl;
import com.bralerex.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.ResortServer;

/** The data layer's calls (CartografreeServiceImpl through RestClient) against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ServerCallsTest {

	/**
	 * This is a static field so StandInServer's static setup sets the server property before the
	 * instance fields below build a CartografreeServiceImpl. StandInServer.start() throws
	 * IllegalStateException if Url already holds another address.
	 */
	private static final ResortServer SERVER = StandInServer.start();

	private final Context context = RuntimeEnvironment.getApplication();
	private final CartografreeServiceImpl service = new CartografreeServiceImpl(context);

	/** Registers a new account and keeps its session as the app does; returns its email. */
	private String register(String name) throws Exception {
		// A random UUID in the address keeps every call unique across tests and runs, since the
		// server refuses a second account for the same email.
		String email = name.toLowerCase() + "-" + UUID.randomUUID() + "@example.com";
		// Every account gets the password "secret1", which the login calls in the tests reuse.
		signIn(service.registerUser(name, email, "secret1", "dv", "device-1"));
		return email;
	}

	private void signIn(Response<HashMap<String, String>> login) {
		// The server's message becomes the failure text, so a refused login reports why it failed.
		assertTrue(login.getServerMessage(), login.isSuccess());
		Utils.setStringSharedPreference(context, "AuthToken", login.getResult().get("AuthToken"));
		Utils.setStringSharedPreference(context, "userId", login.getResult().get("userId"));
	}

	@Test
	public void registerThenLogIn() throws Exception {
		String email = register("Rita");
		// The id is read before the second login, so the check below proves that logging in
		// returns the same account the registration created.
		String id = Utils.getStringSharedPreference(context, "userId");
		Response<HashMap<String, String>> login = service.doLogin(email, "secret1", "dv", "", "", "device-1");
		assertTrue(login.isSuccess());
		assertEquals(id, login.getResult().get("userId"));
	}

	@Test
	public void wrongPasswordIsRefusedWithTheServersMessage() throws Exception {
		String email = register("Walt");
		Response<HashMap<String, String>> login = service.doLogin(email, "not-it", "dv", "", "", "device-1");
		assertFalse(login.isSuccess());
		// The refusal text must reach the caller exactly as the server sent it.
		assertEquals("The password is not correct", login.getServerMessage());
	}

	@Test
	public void acceptedFriendRequestBecomesAFriendship() throws Exception {
		String ann = register("Ann");
		register("Bob");
		// The request carries Bob's token, because he registered last, and names Ann by email
		// only, leaving the other contact fields empty.
		JSONObject request = new JSONObject().put("UniqueResortId", "DEERVALLEY").put("AuthToken", Utils.getStringSharedPreference(context, "AuthToken"))
				.put("UserList", new JSONArray().put(new JSONObject().put("EmailId", ann).put("PhoneNum", "").put("FbProfileId", "").put("TwitterProfileId", "")));
		assertEquals("Success - Friend request sent", service.SendFriendRequest(request.toString()).getResult().get(0).status);

		// The stored session switches to Ann, so the next friend-list call returns Ann's list
		// rather than Bob's.
		signIn(service.doLogin(ann, "secret1", "dv", "", "", "device-1"));
		// Before the answer, Ann's only entry is Bob's pending request, and its Id is what
		// respondfriendrequest accepts.
		FriendList pending = service.getProfileFriendList().getResult().get(0);
		assertEquals("FriendRequest", pending.type);
		assertTrue(service.respondfriendrequest("Accept", pending.Id).isSuccess());
		ArrayList<FriendList> friends = service.getProfileFriendList().getResult();
		assertEquals(1, friends.size());
		assertEquals("Friend", friends.get(0).type);
		assertEquals("Bob", friends.get(0).FirstName);
	}

	@Test
	public void createdEventAppearsInTheList() throws Exception {
		register("Eve");
		// The value is in seconds since the epoch. With now = 1700000000, the event runs from
		// 1700003600 to 1700007200.
		long now = System.currentTimeMillis() / 1000;
		assertTrue(service.createEvents("0", "Night skiing", "event", "User Location", false, "40.62", "-111.49", new ArrayList<HashMap<String, String>>(), true, "" + (now + 3600), "" + (now + 7200), "Meet at the base", null).isSuccess());
		String id = Utils.getStringSharedPreference(context, "userId");
		HttpEventsModel events = service.getUserCreatedEvents("" + now);
		Events mine = null;
		// The list can hold events from other accounts on the shared server, so the loop keeps the
		// last one hosted by this user and stays null when none matches.
		for (Events event : events.eventList) {
			mine = id.equals(event.HostedBy) ? event : mine;
		}
		assertEquals("Night skiing", mine.Name);
		// The host is counted as attending their own event.
		assertEquals("Going", mine.AttendingStatus);
	}

	@Test
	public void submittedRunAppearsInTheRunList() throws Exception {
		register("Tess");
		JSONArray points = new JSONArray().put(new JSONObject().put("Latitude", "40.629").put("Longitude", "-111.493").put("Altitude", "2560"));
		assertTrue(service.submitTrackRunData("run1700000000", "Meadow Run", "Circle", "1200.5", "370", "2560", "14.2", "180", "1700000000", points).isSuccess());
		String id = Utils.getStringSharedPreference(context, "userId");
		// The window runs from 10000 s before to 10000 s after the run's start of 1700000000, so
		// the run falls inside it. A new account has no other runs, so the size is 1.
		ArrayList<RunListModel> runs = service.getTrackRunList(id, "1699990000", "1700010000").getResult();
		assertEquals(1, runs.size());
		assertEquals("Meadow Run", runs.get(0).TrailName);
		assertEquals("14.2", runs.get(0).TopSpeed);
	}
}
