/*
 * Turns each resort-app operation into one blocking HTTP call and hands the raw response text to
 * CartografreeParser, which builds the typed result the caller receives. Most calls post form
 * fields (a fixed resort id, often the AuthToken read from shared preferences, then the call's own
 * values). The run, drop-pin, event and child-boundary calls stream a JSON body built with
 * JSONStringer. Weather, lifts, tickets, events and lodging go through RestClient's third-party
 * helpers. The only state is the Android Context, used to read stored preferences and passed to
 * the parsers that need it. Network and JSON exceptions are never caught here and propagate to the
 * caller.
 */
package com.bralerex.service;

import android.content.Context;

import com.bralerex.http.RestClient;
import com.bralerex.http.Url;
import com.bralerex.httpmodel.HttpContestModel;
import com.bralerex.httpmodel.HttpEventsModel;
import com.bralerex.httpmodel.HttpInviteesModel;
import com.bralerex.model.AddFriendsListModel;
import com.bralerex.model.DangerAreas;
import com.bralerex.model.Directory;
import com.bralerex.model.DropPinModel;
import com.bralerex.model.Events;
import com.bralerex.model.FacebookFeedModel;
import com.bralerex.model.FeedSModel;
import com.bralerex.model.FriendList;
import com.bralerex.model.LiftsOuterModel;
import com.bralerex.model.LodgingModel;
import com.bralerex.model.Map;
import com.bralerex.model.Profile;
import com.bralerex.model.Promotion;
import com.bralerex.model.Response;
import com.bralerex.model.RestrictedAreas;
import com.bralerex.model.RunListModel;
import com.bralerex.model.TicketInformation;
import com.bralerex.model.TrailConditionStatus;
import com.bralerex.model.TrailsAndLifts;
import com.bralerex.model.Weather;
import com.bralerex.parser.CartografreeParser;
import com.bralerex.utils.DeerVallyLog;
import com.bralerex.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * Stateless apart from the context, so one instance can serve many calls, as long as the stored
 * AuthToken and userId preferences are current when each call runs.
 */
public class CartografreeServiceImpl implements CartografreeService {

	/**
	 * Source of the shared preferences (AuthToken, userId, LastRequestedTimestamp) and the context
	 * handed to the POI, Facebook-image parsers and Profile.insertProfile; it is never reassigned
	 * after construction.
	 */
	private Context context;

	/**
	 * Leaves context null, so every method that reads a preference or passes context on hands that
	 * null to Utils, Profile or the parser.
	 */
	public CartografreeServiceImpl() {

	}

	/**
	 * The stored context is reused by every later call on this instance, so it should outlive the
	 * requests made through it.
	 */
	public CartografreeServiceImpl(Context context) {
		this.context = context;
	}

	/**
	 * Sends both social profile ids with every login, whatever the loginType, so the caller passes
	 * the ones it has. The parsed map is the only result; nothing is written to preferences here.
	 */
	@Override
	public Response<HashMap<String, String>> doLogin(String emailId, String enteredPassword, String loginType, String fbId, String twittId, String deviceId) throws ClientProtocolException, IOException, JSONException {

		// Pairs are form-encoded in insertion order; the server reads them by name, so the order
		// has no meaning beyond readability.
		ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();

		// Resort id and DeviceType are constants; every other value comes straight from the
		// caller, unvalidated and possibly null.
		postParameters.add(new BasicNameValuePair("UniqueResortId", "DEERVALLEY"));
		postParameters.add(new BasicNameValuePair("EmailId", emailId));
		postParameters.add(new BasicNameValuePair("Password", enteredPassword));
		postParameters.add(new BasicNameValuePair("LoginType", loginType));
		postParameters.add(new BasicNameValuePair("DeviceType", "android"));
		postParameters.add(new BasicNameValuePair("FbProfileId", fbId));
		postParameters.add(new BasicNameValuePair("TwitterProfileId", twittId));
		postParameters.add(new BasicNameValuePair("DeviceUniqueId", deviceId));

		DeerVallyLog.i("URL: " + Url.LOGIN);
		String response = RestClient.httpPost(Url.LOGIN, postParameters);

		// Parsing failures surface as JSONException from the parser, which is why this method
		// declares it.
		return CartografreeParser.parseLoginDetails(response);
	}

	public Response<HashMap<String, String>> doSocialNetworkLogin(String emailId, String name) throws JSONException, ClientProtocolException, IOException {
		return new Response<HashMap<String, String>>();
	}

	/**
	 * The caller supplies only the two passwords; the account Id and AuthToken come from the
	 * stored userId and AuthToken preferences, so both must already be saved.
	 */
	@Override
	public Response<?> changePassword(String oldPass, String newPass) throws ClientProtocolException, IOException, JSONException {
		ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
		DeerVallyLog.d("context:::" + context);
		postParameters.add(new BasicNameValuePair("UniqueResortId", "DEERVALLEY"));
		postParameters.add(new BasicNameValuePair("Id", Utils.getStringSharedPreference(context, "userId")));
		postParameters.add(new BasicNameValuePair("OldPassword", oldPass));
		postParameters.add(new BasicNameValuePair("NewPassword", newPass));
		postParameters.add(new BasicNameValuePair("AuthToken", Utils.getStringSharedPreference(context, "AuthToken")));
		String response = RestClient.httpPost(Url.CHANGE_PASSWORD, postParameters);
		DeerVallyLog.d("" + response);
		// Uses the generic parser, so the result carries only success and message state, with no
		// typed payload.
		return CartografreeParser.parseDefaultResponse(response);
	}

	/**
	 * After a successful parse, each returned profile is also written to local storage through
	 * Profile.insertProfile before the list is returned. On failure nothing is stored and the same
	 * response object is returned.
	 */
	@Override
	public Response<List<Profile>> getProfileList(String pageNo) throws ClientProtocolException, IOException {
		// pageNo is concatenated into the query unencoded, so it should already be a plain number
		// string such as "2".
		String response = RestClient.httpGet(Url.server("http://www.devhost.example/resort/profileList?pageNo=" + pageNo));
		Response<List<Profile>> parseProfileList = CartografreeParser.parseProfileList(response);

		// Both branches return the same object; the check only decides whether the local insert
		// runs. An empty successful list inserts nothing.
		if (parseProfileList.isSuccess()) {
			for (Profile prof : parseProfileList.getResult()) {
				Profile.insertProfile(context, prof);
			}
			return parseProfileList;
		} else {
			return parseProfileList;
		}

	}

	/**
	 * Identifies the user from stored preferences rather than from an argument, so it always lists
	 * the signed-in user's friends.
	 */
	@Override
	public Response<ArrayList<FriendList>> getProfileFriendList() throws ClientProtocolException, IOException {
		ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
		postParameters.add(new BasicNameValuePair("UniqueResortId", "DEERVALLEY"));
		postParameters.add(new BasicNameValuePair("AuthToken", Utils.getStringSharedPreference(context, "AuthToken")));
		postParameters.add(new BasicNameValuePair("Id", Utils.getStringSharedPreference(context, "userId")));
		String response = RestClient.httpPost(Url.GET_PROFILE_FRIENDLIST, postParameters);

		DeerVallyLog.i(response);

		Response<ArrayList<FriendList>> resp = CartografreeParser.parseProfileFriendList(response);

		return resp;

	}

	@Override
	public Response<List<Promotion>> getPromoList(String pageNo) throws ClientProtocolException, IOException {
		String response = RestClient.httpGet(Url.server("http://www.devhost.example/resort/promotion"));

		return CartografreeParser.parsePromoList(response);
	}

	/**
	 * Registration fields mirror the login call but with empty social ids, so social accounts are
	 * not linked here; the parsed map is returned as-is.
	 */
	@Override
	public Response<HashMap<String, String>> registerUser(String userName, String emailId, String password, String loginType, String deviceId) throws ClientProtocolException, IOException, JSONException {

		ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();

		postParameters.add(new BasicNameValuePair("EmailId", emailId));
		postParameters.add(new BasicNameValuePair("FirstName", userName));
		postParameters.add(new BasicNameValuePair("Password", password));
		// Empty strings, not omitted fields, so the server receives the keys with blank values.
		postParameters.add(new BasicNameValuePair("FbProfileId", ""));
		postParameters.add(new BasicNameValuePair("TwitterProfileId", ""));
		postParameters.add(new BasicNameValuePair("DeviceType", "android"));
		postParameters.add(new BasicNameValuePair("UniqueResortId", "DEERVALLEY"));
		postParameters.add(new BasicNameValuePair("LoginType", loginType));
		postParameters.add(new BasicNameValuePair("DeviceUniqueId", deviceId));

		String response = RestClient.httpPost(Url.REGISTER, postParameters);

		Response<HashMap<String, String>> resp = CartografreeParser.parseRegisterResponse(response);

		return resp;
	}

	@Override
	public Response<List<Directory>> getDirectoryList(String resortid) throws ClientProtocolException, IOException, JSONException {
		String response = RestClient.httpGet(Url.server("http://www.devhost.example/resort/directory"));

		return CartografreeParser.parseDirectoryList(response);
	}

	/**
	 * The method returns true whenever httpGet completes without throwing; the response body is
	 * not read and regId is not sent.
	 */
	@Override
	public boolean registerGCMDevice(String regId) throws ClientProtocolException, IOException {

		final StringBuilder url = new StringBuilder("");
		RestClient.httpGet(url.toString());

		return true;
	}

	/**
	 * Requests the Graph API feed of the given page or user id, up to 25 posts older than now,
	 * with times as Unix seconds (date_format=U).
	 */
	@Override
	public Response<List<FacebookFeedModel>> getFacebookFeedList(String id) throws ClientProtocolException, IOException {
		// Milliseconds are divided with integer arithmetic, so 1500999 ms becomes 1500 s; the
		// value feeds the until parameter.
		Long tsLong = Calendar.getInstance().getTimeInMillis() / 1000;
		String access_token = "YOUR_FACEBOOK_APP_ID%7cYOUR_FACEBOOK_APP_SECRET";
		// The id is inserted unencoded between the server prefix and "/feed", so id "123" yields
		// ".../123/feed?date_format=U&...&limit=25&until=1500".
		String url = Url.server("https://graph.facebook.com/") + id + "/feed?" + "date_format=U&access_token=" + access_token + "&limit=25&until=" + tsLong;
		// Logs only the path without the query, so the access token is not written to the log.
		DeerVallyLog.i("https://graph.facebook.com/" + id + "/feed");
		String response = RestClient.httpGet(url);

		Response<List<FacebookFeedModel>> resp = CartografreeParser.parseFacebookFeedsList(response);

		return resp;
	}

	/**
	 * Performs an OAuth2 client-credentials grant; the only form field is grant_type, and
	 * credentials are left to RestClient's header variant.
	 */
	@Override
	public Response<String> getTwitterAccessToken() throws ClientProtocolException, IOException, JSONException {
		ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
		postParameters.add(new BasicNameValuePair("grant_type", "client_credentials"));

		String response = RestClient.httpPostWithHeader(Url.TWITTER_ACCESS_TOKEN, postParameters);

		Response<String> resp = CartografreeParser.parseTwitterAccessToken(response);

		return resp;
	}

	@Override
	public Response<ArrayList<FeedSModel>> getTwitterFeeds(String token) throws ClientProtocolException, IOException, JSONException {
		// The token is sent as the whole Authorization header value; getTwitterAccessToken's result
		// already includes its "Bearer " scheme prefix.
		String response = RestClient.httpGetWithHeader(Url.TWITTER_FEEDS, "Authorization", token);

		// Both Twitter feed methods share this parser, so any change to it affects both.
		Response<ArrayList<FeedSModel>> resp = CartografreeParser.parseTwitterFeeds(response);

		return resp;
	}

	/**
	 * Builds one JSON document describing a tracked run, with its coordinates as an array of
	 * objects, and posts it as the request body. The AuthToken is read from preferences. Every
	 * element of arr must be a JSONObject holding Latitude, Longitude and Altitude.
	 */
	@Override
	public Response<Boolean> submitTrackRunData(String runId, String trailName, String runDifficulty, String distance, String vertical, String altitude, String topSpeed, String runDuration, String runDateTime, JSONArray arr) throws ClientProtocolException, IOException, JSONException {
		JSONObject obj;
		// The JSONStringer chain must alternate key and value; it is left open inside the
		// RunCoordinates array so the loop below can append one object per point.
		JSONStringer data = new JSONStringer().object().key("RunId").value(runId).key("TrailName").value(trailName).key("RunDifficulty").value(runDifficulty).key("UniqueResortId").value("DEERVALLEY").key("AuthToken").value(Utils.getStringSharedPreference(context, "AuthToken")).key("Distance").value(distance).key("Vertical").value(vertical).key("Altitude").value(altitude).key("TopSpeed").value(topSpeed).key("RunDuration").value(runDuration).key("RunDateTimeStamp").value(runDateTime).key("RunCoordinates").array();

		// An empty arr still produces a valid body with "RunCoordinates":[].
		for (int i = 0; i < arr.length(); i++) {
			obj = arr.getJSONObject(i);
			// Only these three fields are copied from each point; other keys are dropped. A
			// missing key makes JSONObject.get throw JSONException, aborting before any request is
			// sent.
			data.object().key("Latitude").value(obj.get("Latitude")).key("Longitude").value(obj.get("Longitude")).key("Altitude").value(obj.get("Altitude")).endObject();
		}

		// Closes the array and then the root object in reverse order of opening; JSONStringer
		// throws if the nesting does not match.
		data.endArray().endObject();

		String response = RestClient.httpPostJson(Url.TRACK_RUN_SUBMIT_DATA, data);
		DeerVallyLog.i("Server response :" + response);
		Response<Boolean> resp = CartografreeParser.parseTrackRunSubmit(response);
		return resp;
	}

	/**
	 * Posts the user and the date-range bounds as strings in whatever timestamp format the server
	 * expects, and returns the parsed summary map.
	 */
	@Override
	public Response<HashMap<String, String>> getTrackRunData(String uId, String startDate, String endDate) throws ClientProtocolException, IOException, JSONException {
		ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
		postParameters.add(new BasicNameValuePair("UniqueResortId", "DEERVALLEY"));
		postParameters.add(new BasicNameValuePair("AuthToken", Utils.getStringSharedPreference(context, "AuthToken")));
		postParameters.add(new BasicNameValuePair("UserId", uId));
		postParameters.add(new BasicNameValuePair("StartDateTimeStamp", startDate));
		postParameters.add(new BasicNameValuePair("EndDateTimeStamp", endDate));

		String response = RestClient.httpPost(Url.TRACK_RUN_VIEW_DATA, postParameters);
		DeerVallyLog.i(response);
		Response<HashMap<String, String>> resp = CartografreeParser.parseTrackRunViewData(response);
		return resp;
	}

	/**
	 * Reads settings with a GET whose query string is assembled by hand.
	 */
	@Override
	public Response<HashMap<String, String>> getSettingsData() throws ClientProtocolException, IOException, JSONException {
		// The pairs are appended directly to Url.SETTING_GET_DATA, so that constant must already
		// end with the query separator. The token is not URL-encoded, so a token with "&" or "="
		// would split the query.
		final StringBuilder url = new StringBuilder(Url.SETTING_GET_DATA).append("AuthToken").append("=").append(Utils.getStringSharedPreference(context, "AuthToken")).append("&").append("UniqueResortId").append("=").append("DEERVALLEY");
		String response = RestClient.httpGet(url.toString());
		DeerVallyLog.i(response);
		Response<HashMap<String, String>> resp = CartografreeParser.parseSettingGetData(response);
		return resp;
	}

	/**
	 * Sends every settings field in one post, so fields the caller leaves null or empty are sent
	 * in that form too. The image paths are sent as strings; uploading the files themselves is
	 * done by uploadImage.
	 */
	@Override
	public Response<Boolean> submitSettingsData(String name, String email, String fbprofileid, String twitterprofileid, String gender, String phone, String tempunit, String distanceunit, String profileimgpath, String thumbimgpath, String coverimgpath, String userType, String language) throws ClientProtocolException, IOException, JSONException {
		ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
		postParameters.add(new BasicNameValuePair("UniqueResortId", "DEERVALLEY"));
		postParameters.add(new BasicNameValuePair("FirstName", name));
		postParameters.add(new BasicNameValuePair("EmailId", email));
		postParameters.add(new BasicNameValuePair("AuthToken", Utils.getStringSharedPreference(context, "AuthToken")));
		postParameters.add(new BasicNameValuePair("FbProfileId", fbprofileid));
		postParameters.add(new BasicNameValuePair("TwitterProfileId", twitterprofileid));
		postParameters.add(new BasicNameValuePair("Gender", gender));
		postParameters.add(new BasicNameValuePair("PhoneNum", phone));
		postParameters.add(new BasicNameValuePair("TempUnit", tempunit));
		postParameters.add(new BasicNameValuePair("DistanceUnit", distanceunit));
		postParameters.add(new BasicNameValuePair("ProfileImgPath", profileimgpath));
		postParameters.add(new BasicNameValuePair("ThumbImgPath", thumbimgpath));
		postParameters.add(new BasicNameValuePair("CoverImgPath", coverimgpath));
		postParameters.add(new BasicNameValuePair("UserType", userType));
		postParameters.add(new BasicNameValuePair("Language", language));

		String response = RestClient.httpPost(Url.SETTINGS_SUBMIT_DATA, postParameters);
		DeerVallyLog.i("Server response :" + response);
		Response<Boolean> resp = CartografreeParser.parseSettingsSubmit(response);
		return resp;
	}

	/**
	 * Status and child id are forwarded as given; the result only reports success.
	 */
	@Override
	public Response<Boolean> setchild(String status, String child_id) throws ClientProtocolException, IOException, JSONException {
		ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
		postParameters.add(new BasicNameValuePair("UniqueResortId", "DEERVALLEY"));
		postParameters.add(new BasicNameValuePair("AuthToken", Utils.getStringSharedPreference(context, "AuthToken")));
		postParameters.add(new BasicNameValuePair("ChildUserId", child_id));
		postParameters.add(new BasicNameValuePair("Status", status));
		String response = RestClient.httpPost(Url.SETCHILD, postParameters);
		DeerVallyLog.i("Set Child Server response :" + response);

		// parseSuccess is shared by several calls that need only a success flag.
		return CartografreeParser.parseSuccess(response);
	}

	/**
	 * The friend's id is sent under MasterId, and Status carries the caller's accept or decline
	 * value unchanged.
	 */
	@Override
	public Response<Boolean> respondfriendrequest(String status, String friend_id) throws ClientProtocolException, IOException, JSONException {
		ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
		postParameters.add(new BasicNameValuePair("UniqueResortId", "DEERVALLEY"));
		postParameters.add(new BasicNameValuePair("AuthToken", Utils.getStringSharedPreference(context, "AuthToken")));
		postParameters.add(new BasicNameValuePair("MasterId", friend_id));
		postParameters.add(new BasicNameValuePair("Status", status));
		String response = RestClient.httpPost(Url.RESPONDFRIENDREQUEST, postParameters);
		DeerVallyLog.i("respondfriendrequest Server response :" + response);
		Response<Boolean> resp = CartografreeParser.parseSuccess(response);

		return resp;
	}

	/**
	 * Same form fields as getTrackRunData but a different endpoint and parser, returning a list of
	 * runs instead of one summary map.
	 */
	@Override
	public Response<ArrayList<RunListModel>> getTrackRunList(String uId, String startDate, String endDate) throws ClientProtocolException, IOException, JSONException {
		ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
		postParameters.add(new BasicNameValuePair("UniqueResortId", "DEERVALLEY"));
		postParameters.add(new BasicNameValuePair("AuthToken", Utils.getStringSharedPreference(context, "AuthToken")));
		postParameters.add(new BasicNameValuePair("UserId", uId));
		postParameters.add(new BasicNameValuePair("StartDateTimeStamp", startDate));
		postParameters.add(new BasicNameValuePair("EndDateTimeStamp", endDate));

		String response = RestClient.httpPost(Url.TRACK_RUN_LIST, postParameters);
		DeerVallyLog.i(response);
		Response<ArrayList<RunListModel>> resp = CartografreeParser.parseTrackRunList(response);
		return resp;
	}

	/**
	 * Unlike most calls, the profile Id comes from the argument, so any user's details can be
	 * requested with the stored AuthToken.
	 */
	@Override
	public Response<HashMap<String, String>> getProfileDetails(String Userid) throws ClientProtocolException, IOException, JSONException {
		ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
		postParameters.add(new BasicNameValuePair("UniqueResortId", "DEERVALLEY"));
		postParameters.add(new BasicNameValuePair("AuthToken", Utils.getStringSharedPreference(context, "AuthToken")));
		postParameters.add(new BasicNameValuePair("Id", Userid));

		String response = RestClient.httpPost(Url.GET_PROFILE_DETAILS, postParameters);
		DeerVallyLog.i(response);
		Response<HashMap<String, String>> resp = CartografreeParser.parseProfileDetails(response);
		return resp;
	}

	/**
	 * Incremental fetch: the stored LastRequestedTimestamp preference is sent so the server can
	 * limit the reply. The parser receives the context, so it can use it while parsing the list.
	 */
	@Override
	public Response<ArrayList<HashMap<String, String>>> getPOIlist() throws ClientProtocolException, IOException, JSONException {
		ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
		postParameters.add(new BasicNameValuePair("UniqueResortId", "DEERVALLEY"));
		postParameters.add(new BasicNameValuePair("LastRequestedTimestamp", Utils.getStringSharedPreference(context, "LastRequestedTimestamp")));

		String response = RestClient.httpPost(Url.GET_POI_LIST, postParameters);
		DeerVallyLog.i(response);
		Response<ArrayList<HashMap<String, String>>> resp = CartografreeParser.parsePOIlist(response, context);
		return resp;
	}

	/**
	 * Needs no stored preferences, so it can run before any login.
	 */
	@Override
	public Response<Boolean> forgot_password(String email) throws ClientProtocolException, IOException, JSONException {
		ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
		postParameters.add(new BasicNameValuePair("UniqueResortId", "DEERVALLEY"));
		postParameters.add(new BasicNameValuePair("EmailId", email));

		String response = RestClient.httpPost(Url.LOGIN_FORGOT_PASSWORD, postParameters);
		DeerVallyLog.i("Server response :" + response);
		Response<Boolean> resp = CartografreeParser.parseforgotpassword(response);
		return resp;
	}

	/**
	 * Sends only AuthToken and IsVisible, without the resort id, and reuses the settings-submit
	 * parser to read the reply.
	 */
	@Override
	public Response<Boolean> profile_isvisble(String isvisible) throws ClientProtocolException, IOException, JSONException {
		ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
		postParameters.add(new BasicNameValuePair("AuthToken", Utils.getStringSharedPreference(context, "AuthToken")));
		postParameters.add(new BasicNameValuePair("IsVisible", isvisible));

		String response = RestClient.httpPost(Url.PROFILE_ISVISIBLE, postParameters);
		DeerVallyLog.i("Server response :" + response);
		Response<Boolean> resp = CartografreeParser.parseSettingsSubmit(response);
		return resp;
	}

	/**
	 * The pre-built Response is replaced by the parser's result, so it only matters if the parser
	 * returns null.
	 */
	@Override
	public Response<ArrayList<String>> getSeasons() throws ClientProtocolException, IOException, JSONException {
		Response<ArrayList<String>> resp = new Response<ArrayList<String>>();
		String response = RestClient.httpGet(Url.GET_SEASONS);
		resp = CartografreeParser.parseSeasons(response);
		return resp;
	}

	/**
	 * Queries the Graph API for one field of a profile. The chosen parser depends on whether that
	 * field is the profile picture or something else.
	 */
	@Override
	public Response<String> getFacebookImage(String id, String param) throws ClientProtocolException, IOException, JSONException {
		Response<String> resp = new Response<String>();
		// Both id and param are concatenated unencoded, for example id "42" and param "cover" give
		// ".../42?fields=cover".
		String response = RestClient.httpGet(Url.server("https://graph.facebook.com/") + id + "?fields=" + param);
		DeerVallyLog.i(response);

		// Case-insensitive match, so "Picture" also selects the profile-image parser. Any other
		// value, not only "cover", goes to the cover parser.
		if (param.equalsIgnoreCase("picture"))
			resp = CartografreeParser.parseProfileImage(response, context);
		else
			resp = CartografreeParser.parseCoverImage(response, context);

		return resp;
	}

	/**
	 * Posts only the stored AuthToken; clearing local preferences is not done here.
	 */
	@Override
	public Response<Boolean> logout() throws ClientProtocolException, IOException, JSONException {
		ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
		postParameters.add(new BasicNameValuePair("AuthToken", Utils.getStringSharedPreference(context, "AuthToken")));

		String response = RestClient.httpPost(Url.LOG_OUT, postParameters);
		DeerVallyLog.i("Server response :" + response);
		Response<Boolean> resp = CartografreeParser.parseLogout(response);
		return resp;
	}

	/**
	 * The caller supplies the whole request body as a prebuilt string, so its format is the
	 * caller's responsibility.
	 */
	@Override
	public Response<ArrayList<AddFriendsListModel>> SendFriendRequest(String friendListArray) throws ClientProtocolException, IOException, JSONException {
		String response = RestClient.httpPost(Url.SEND_FRIEND_REQUEST, friendListArray);
		DeerVallyLog.i("Server response :" + response);
		Response<ArrayList<AddFriendsListModel>> resp = CartografreeParser.parseFriendRequest(response);
		return resp;
	}

	/**
	 * Looks up another user's last location by id without sending an AuthToken.
	 */
	@Override
	public Response<HashMap<String, String>> traceUserLocation(String masterUserId) throws ClientProtocolException, IOException, JSONException {

		ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
		postParameters.add(new BasicNameValuePair("UniqueResortId", "DEERVALLEY"));
		postParameters.add(new BasicNameValuePair("Id", masterUserId));

		String response = RestClient.httpPost(Url.TRACE_USER_LOCATION, postParameters);

		DeerVallyLog.i(response);
		Response<HashMap<String, String>> resp = CartografreeParser.parseUserLocation(response);
		return resp;
	}

	/**
	 * Coordinates arrive as strings and are sent unchanged, so their formatting is decided by the
	 * caller.
	 */
	@Override
	public Response<Boolean> setUserLocation(String lat, String longitude, String altitude) throws ClientProtocolException, IOException, JSONException {
		ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
		postParameters.add(new BasicNameValuePair("UniqueResortId", "DEERVALLEY"));
		postParameters.add(new BasicNameValuePair("AuthToken", Utils.getStringSharedPreference(context, "AuthToken")));
		postParameters.add(new BasicNameValuePair("Latitude", lat));
		postParameters.add(new BasicNameValuePair("Longitude", longitude));
		postParameters.add(new BasicNameValuePair("Altitude", altitude));

		String response = RestClient.httpPost(Url.SET_USER_LOCATION, postParameters);
		DeerVallyLog.i("Server response :" + response);
		Response<Boolean> resp = CartografreeParser.parseSuccess(response);
		return resp;
	}

	/**
	 * The third-party GET helper sends no parameters here; any query is part of the URL constant.
	 */
	@Override
	public Response<Weather> getWeatherReport() throws ClientProtocolException, IOException, JSONException {
		String response = RestClient.httpGetThirdParty(Url.GET_CURRENT_WEATHER);
		Response<Weather> resp = CartografreeParser.parseWeatherReport(response);
		return resp;
	}

	/**
	 * Registers the push token with IsActive fixed to "true", so this call can only activate a
	 * device. The reply is read with the logout parser, which is also used for a plain success
	 * flag.
	 */
	@Override
	public Response<Boolean> registerPushNotification(String registerId, String deviceId) throws ClientProtocolException, IOException, JSONException {
		ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();

		postParameters.add(new BasicNameValuePair("DeviceType", "android"));
		postParameters.add(new BasicNameValuePair("UniqueResortId", "DEERVALLEY"));
		postParameters.add(new BasicNameValuePair("AuthToken", Utils.getStringSharedPreference(context, "AuthToken")));
		postParameters.add(new BasicNameValuePair("DeviceToken", registerId));
		postParameters.add(new BasicNameValuePair("IsActive", "true"));
		postParameters.add(new BasicNameValuePair("DeviceUniqueId", deviceId));

		String response = RestClient.httpPost(Url.REGISTER_PUSH_NOTIFICATION, postParameters);
		DeerVallyLog.i("Server response :" + response);
		Response<Boolean> resp = CartografreeParser.parseLogout(response);
		return resp;
	}

	/**
	 * Fetches the snow report from a third-party URL and returns it flattened into a string map by
	 * the parser.
	 */
	@Override
	public Response<HashMap<String, String>> getSnowReport() throws ClientProtocolException, IOException, JSONException {
		Response<HashMap<String, String>> resp = new Response<HashMap<String, String>>();
		String response = RestClient.httpGetThirdParty(Url.GET_SNOW_REPORT);
		DeerVallyLog.i("Server response : getSnowReport : " + response);
		resp = CartografreeParser.parseSnowReport(response);
		return resp;
	}

	/**
	 * Lift status and trail conditions use separate third-party URLs and parsers but follow the
	 * same pattern.
	 */
	@Override
	public Response<LiftsOuterModel> getLiftsDetails() throws ClientProtocolException, IOException, JSONException {
		String response = RestClient.httpGetThirdParty(Url.GET_LIFTS);
		Response<LiftsOuterModel> resp = CartografreeParser.parseLiftsStatus(response);
		return resp;
	}

	@Override
	public Response<TrailConditionStatus> getTrailDetails() throws ClientProtocolException, IOException, JSONException {
		String response = RestClient.httpGetThirdParty(Url.GET_TRAILS);
		Response<TrailConditionStatus> resp = CartografreeParser.parseTrailsStatus(response);
		return resp;
	}

	/**
	 * Danger areas are scoped by resort and AuthToken; there are no location arguments.
	 */
	@Override
	public Response<ArrayList<DangerAreas>> getDangerArea() throws ClientProtocolException, IOException, JSONException {
		ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
		postParameters.add(new BasicNameValuePair("UniqueResortId", "DEERVALLEY"));
		postParameters.add(new BasicNameValuePair("AuthToken", Utils.getStringSharedPreference(context, "AuthToken")));

		String response = RestClient.httpPost(Url.GET_DANGER_AREA, postParameters);
		DeerVallyLog.i("Server response :" + response);
		Response<ArrayList<DangerAreas>> resp = CartografreeParser.parseDangerAreas(response);
		return resp;
	}

	/**
	 * The report date is sent as the caller formats it, under ReportedDateTimeStamp.
	 */
	@Override
	public Response<Boolean> reportaproblem(String name, String email, String description, String date) throws ClientProtocolException, IOException, JSONException {
		ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
		postParameters.add(new BasicNameValuePair("Name", name));
		postParameters.add(new BasicNameValuePair("Email", email));
		postParameters.add(new BasicNameValuePair("Note", description));
		postParameters.add(new BasicNameValuePair("UniqueResortId", "DEERVALLEY"));
		postParameters.add(new BasicNameValuePair("AuthToken", Utils.getStringSharedPreference(context, "AuthToken")));
		postParameters.add(new BasicNameValuePair("ReportedDateTimeStamp", date));

		String response = RestClient.httpPost(Url.REPORT_PROBLEM, postParameters);
		DeerVallyLog.i("report problem :" + response);
		Response<Boolean> resp = CartografreeParser.parseSuccess(response);
		return resp;
	}

	/**
	 * Same flow as getTwitterFeeds but for one account's timeline.
	 */
	@Override
	public Response<ArrayList<FeedSModel>> getTwitterFeedsByUser(String token, String userID) throws ClientProtocolException, IOException, JSONException {
		// The userID is appended unencoded. The request asks for 15 tweets and uses the same
		// header rule as getTwitterFeeds.
		String response = RestClient.httpGetWithHeader(Url.TWITTER_FEEDS_USER + userID, "Authorization", token);
		DeerVallyLog.i(response);

		// Reuses getTwitterFeeds' parser, so both feeds must share the reply shape it expects.
		Response<ArrayList<FeedSModel>> resp = CartografreeParser.parseTwitterFeeds(response);

		return resp;
	}

	/**
	 * Needs only the resort id, so it works without an AuthToken.
	 */
	@Override
	public Response<ArrayList<Map>> getResortMaps() throws ClientProtocolException, IOException, JSONException {

		Response<ArrayList<Map>> resp = new Response<ArrayList<Map>>();
		ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
		postParameters.add(new BasicNameValuePair("UniqueResortId", "DEERVALLEY"));
		String response = RestClient.httpPost(Url.GET_RESORT_MAP, postParameters);
		DeerVallyLog.i(response);

		resp = CartografreeParser.parseMap(response);
		return resp;
	}

	/**
	 * Sends the resort id, AuthToken and image type as a JSON part together with the file in one
	 * multipart request. The returned string comes from parseImageUpload.
	 */
	@Override
	public Response<String> uploadImage(String type, File image) throws ClientProtocolException, IOException, JSONException {
		Response<String> resp = new Response<String>();
		JSONObject json = new JSONObject();
		json.put("UniqueResortId", "DEERVALLEY");
		json.put("AuthToken", Utils.getStringSharedPreference(context, "AuthToken"));
		json.put("ImageType", type);

		String response = RestClient.httpPostAsMultipart(Url.UPLOAD_IMAGE, json, image);

		DeerVallyLog.i(response);
		resp = CartografreeParser.parseImageUpload(response);
		return resp;
	}

	/**
	 * The only method that inspects the reply itself instead of delegating to a parser.
	 */
	@Override
	public Response<String> getRunMap(String runId, String userId) throws ClientProtocolException, IOException, JSONException {
		Response<String> resp = new Response<String>();
		ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();

		postParameters.add(new BasicNameValuePair("UniqueResortId", "DEERVALLEY"));
		postParameters.add(new BasicNameValuePair("AuthToken", Utils.getStringSharedPreference(context, "AuthToken")));
		postParameters.add(new BasicNameValuePair("RunId", runId));
		postParameters.add(new BasicNameValuePair("UserId", userId));

		String response = RestClient.httpPost(Url.GET_RUN_MAP, postParameters);
		DeerVallyLog.i(response + "*********************");

		// Throws JSONException if the body is not a JSON object or lacks responseCode.
		JSONObject jsonObject = new JSONObject(response);
		// responseCode is read from the JSON body, not the HTTP status. Any value other than 200
		// marks failure and copies responseMessage, which must then be present.
		if (jsonObject.getInt("responseCode") != HttpURLConnection.HTTP_OK) {
			resp.setSuccess(false);
			resp.setServerMessage(jsonObject.getString("responseMessage"));
		} else {
			// On success the whole raw JSON text becomes the result, so the caller parses the run
			// map itself. The success flag is not set on this path and stays at Response's
			// default.
			resp.setResult(response);
		}
		return resp;
	}

	/**
	 * Wraps the date in a one-field JSON object, {"InitialTicketDate": value}, and posts its text
	 * to the ticket-setup endpoint.
	 */
	@Override
	public Response<TicketInformation> getTicketSetupInfo(String InitialTicketDate) throws ClientProtocolException, IOException, JSONException {

		JSONObject postParam = new JSONObject();
		postParam.put("InitialTicketDate", InitialTicketDate);

		String response = RestClient.httpPostThirdParty(Url.GET_TICKETSETUP, postParam.toString());
		DeerVallyLog.i("Server response :" + response);
		return CartografreeParser.parseTicketInformation(response);
	}

	/**
	 * postParam is already a String, so toString returns it unchanged; a null argument throws
	 * NullPointerException before any request.
	 */
	@Override
	public Response<TicketInformation> postTicket(String postParam) throws ClientProtocolException, IOException, JSONException {
		String response = RestClient.httpPostThirdParty(Url.POST_TICKETS, postParam.toString());
		DeerVallyLog.i("Server response :" + response);

		return CartografreeParser.parseTicketInformation(response);
	}

	/**
	 * The placeholder Response is overwritten by the parser's result.
	 */
	@Override
	public Response<HashMap<String, String>> GetTicketsSeasons() throws ClientProtocolException, IOException, JSONException {
		Response<HashMap<String, String>> resp = new Response<HashMap<String, String>>();

		String response = RestClient.httpGetThirdParty(Url.GET_TICKETS_SEASON);
		DeerVallyLog.i("Server response :" + response);
		resp = CartografreeParser.parseTicketsSeasons(response);
		return resp;
	}

	/**
	 * Events come from a third-party GET, unlike user-created events, which go through
	 * getUserCreatedEvents.
	 */
	@Override
	public Response<ArrayList<Events>> GetEvents() throws ClientProtocolException, IOException, JSONException {

		Response<ArrayList<Events>> response = new Response<ArrayList<Events>>();
		String res = RestClient.httpGetThirdParty(Url.GET_EVENTS);
		DeerVallyLog.i("Server response :" + res);

		response = CartografreeParser.parseEventsList(res);

		return response;
	}

	/**
	 * The order body is prebuilt by the caller and posted as-is; the reply becomes a string map.
	 */
	@Override
	public Response<HashMap<String, String>> OrderTickets(String postparam) throws ClientProtocolException, IOException, JSONException {
		Response<HashMap<String, String>> response = new Response<HashMap<String, String>>();

		String res = RestClient.httpPostThirdParty(Url.ORDER_TICKETS, postparam);
		DeerVallyLog.i("Server response :" + res);

		response = CartografreeParser.parseOrderTickets(res);

		return response;
	}

	/**
	 * Like SendFriendRequest, posts a caller-built body and returns per-user status models.
	 */
	@Override
	public Response<ArrayList<AddFriendsListModel>> getDvUserListStatus(String userListArray) throws ClientProtocolException, IOException, JSONException {

		String response = RestClient.httpPost(Url.RESORT_APP_USERS_LIST, userListArray);
		DeerVallyLog.i("Server response :" + response);
		Response<ArrayList<AddFriendsListModel>> resp = CartografreeParser.parseDvUserListStatus(response);
		return resp;

	}

	/**
	 * Reports whether this device is on the mountain; the result only tells success.
	 */
	@Override
	public Response<Boolean> SetOnMountainStatus(Boolean status, String deviceId) throws ClientProtocolException, IOException, JSONException {

		ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
		postParameters.add(new BasicNameValuePair("UniqueResortId", "DEERVALLEY"));
		postParameters.add(new BasicNameValuePair("AuthToken", Utils.getStringSharedPreference(context, "AuthToken")));
		postParameters.add(new BasicNameValuePair("DeviceUniqueId", deviceId));
		// Boolean.toString yields "true" or "false"; a null status throws NullPointerException
		// here.
		postParameters.add(new BasicNameValuePair("OnMountain", status.toString()));

		String response = RestClient.httpPost(Url.SET_ON_MOUNTAIN, postParameters);
		// Several boolean endpoints share this parser, so it reads a generic success reply.
		Response<Boolean> resp = CartografreeParser.parseforgotpassword(response);
		return resp;
	}

	/**
	 * Posts only the resort id and AuthToken.
	 */
	@Override
	public Response<Boolean> UserCheckIn() throws ClientProtocolException, IOException, JSONException {

		ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
		postParameters.add(new BasicNameValuePair("UniqueResortId", "DEERVALLEY"));
		postParameters.add(new BasicNameValuePair("AuthToken", Utils.getStringSharedPreference(context, "AuthToken")));

		String response = RestClient.httpPost(Url.USER_CHECK_IN, postParameters);
		Response<Boolean> resp = CartografreeParser.parseforgotpassword(response);
		return resp;
	}

	/**
	 * The share type string is forwarded unchanged as ShareType.
	 */
	@Override
	public Response<Boolean> UpdateShare(String type) throws ClientProtocolException, IOException, JSONException {

		ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
		postParameters.add(new BasicNameValuePair("UniqueResortId", "DEERVALLEY"));
		postParameters.add(new BasicNameValuePair("AuthToken", Utils.getStringSharedPreference(context, "AuthToken")));
		postParameters.add(new BasicNameValuePair("ShareType", type));

		String response = RestClient.httpPost(Url.SHARE_TYPE, postParameters);
		Response<Boolean> resp = CartografreeParser.parseforgotpassword(response);
		return resp;
	}

	/**
	 * Lodging data comes from a third-party GET and is parsed into a list.
	 */
	@Override
	public Response<ArrayList<LodgingModel>> getLodgingComplexes() throws ClientProtocolException, IOException, JSONException {
		Response<ArrayList<LodgingModel>> response = new Response<ArrayList<LodgingModel>>();

		String res = RestClient.httpGetThirdParty(Url.LODGING_COMPLEXES);
		DeerVallyLog.i("Server response :" + res);
		response = CartografreeParser.parseLodgingComplexes(res);

		return response;
	}

	/**
	 * Posts all pins in one JSON body. Each element of droppin must be a JSONObject with
	 * Description, Latitude, Longitude, XCoordinate and YCoordinate, or JSONObject.get throws
	 * before anything is sent.
	 */
	@Override
	public Response<Boolean> submitDrop_Pin(JSONArray droppin) throws ClientProtocolException, IOException, JSONException {
		JSONObject obj;
		// Left open inside the DropPins array so the loop can append one object per pin.
		JSONStringer data = new JSONStringer().object().key("UniqueResortId").value("DEERVALLEY").key("AuthToken").value(Utils.getStringSharedPreference(context, "AuthToken")).key("DropPins").array();

		for (int i = 0; i < droppin.length(); i++) {
			obj = droppin.getJSONObject(i);
			data.object().key("Description").value(obj.get("Description")).key("Latitude").value(obj.get("Latitude")).key("Longitude").value(obj.get("Longitude")).key("XCoordinate").value(obj.get("XCoordinate")).key("YCoordinate").value(obj.get("YCoordinate")).endObject();
		}

		// Closes the array, then the root object; an empty droppin array sends "DropPins":[].
		data.endArray().endObject();

		String response = RestClient.httpPostJson(Url.SUBMIT_DROP_PIN, data);
		DeerVallyLog.i("Server response :" + response);
		Response<Boolean> resp = CartografreeParser.parseDropPinSubmit(response);
		return resp;

	}

	/**
	 * Creates or updates an event in one JSON body: fixed fields first, then an Invitees array
	 * built from the list of maps. A null invitees list throws NullPointerException while the body
	 * is built.
	 */
	@Override
	public Response<Boolean> createEvents(String eventId, String name, String type, String locationName, Boolean isPoi, String latitude, String longitude, ArrayList<HashMap<String, String>> invitees, Boolean isPublic, String start, String end, String description, String imagePath) throws ClientProtocolException, IOException, JSONException {
		HashMap<String, String> obj;

		// isPoi and isPublic are Boolean objects passed straight to JSONStringer.value; the other
		// values are strings.
		JSONStringer data = new JSONStringer().object().key("UniqueResortId").value("DEERVALLEY").key("AuthToken").value(Utils.getStringSharedPreference(context, "AuthToken")).key("Id").value(eventId).key("Name").value(name).key("Type").value(type).key("LocationName").value(locationName).key("IsPOI").value(isPoi).key("Latitude").value(latitude).key("Longitude").value(longitude).key("IsPublic").value(isPublic).key("StartDateTimeStamp").value(start).key("EndDateTimeStamp").value(end).key("Description").value(description)

				.key("ImagePath").value(imagePath).key("Invitees").array();

		for (int i = 0; i < invitees.size(); i++) {
			obj = invitees.get(i);
			// Only UserId and UserName are copied from each invitee map; other entries are
			// ignored.
			data.object().key("UserId").value(obj.get("UserId")).key("UserName").value(obj.get("UserName")).endObject();
		}

		data.endArray().endObject();

		String response = RestClient.httpPostJson(Url.CREATE_EVENT, data);
		DeerVallyLog.i("Server response :" + response);
		// Reuses the drop-pin parser, so both endpoints must reply in the shape it expects.
		Response<Boolean> resp = CartografreeParser.parseDropPinSubmit(response);

		return resp;
	}

	/**
	 * Returns the pins stored for the current AuthToken.
	 */
	@Override
	public Response<ArrayList<DropPinModel>> getdroppins() throws ClientProtocolException, IOException, JSONException {
		ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
		postParameters.add(new BasicNameValuePair("UniqueResortId", "DEERVALLEY"));
		postParameters.add(new BasicNameValuePair("AuthToken", Utils.getStringSharedPreference(context, "AuthToken")));
		String response = RestClient.httpPost(Url.GET_DROP_PINs, postParameters);
		DeerVallyLog.i(response);
		Response<ArrayList<DropPinModel>> resp = CartografreeParser.parseDropPins(response);

		return resp;
	}

	/**
	 * Returns the parser's model directly rather than a Response wrapper; the current time string
	 * is sent as the server's reference point.
	 */
	@Override
	public HttpEventsModel getUserCreatedEvents(String currentTime) throws ClientProtocolException, IOException, JSONException {
		ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
		postParameters.add(new BasicNameValuePair("UniqueResortId", "DEERVALLEY"));
		postParameters.add(new BasicNameValuePair("AuthToken", Utils.getStringSharedPreference(context, "AuthToken")));
		postParameters.add(new BasicNameValuePair("CurrentDateTimeStamp", currentTime));
		String response = RestClient.httpPost(Url.GET_USER_CREATED_EVENT, postParameters);
		DeerVallyLog.i(response);
		return CartografreeParser.parseUserCreatedEvents(response);
	}

	/**
	 * Like getUserCreatedEvents, returns the model without a Response wrapper.
	 */
	@Override
	public HttpInviteesModel getRsvpStatus(String eventId) throws ClientProtocolException, IOException, JSONException {

		ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
		postParameters.add(new BasicNameValuePair("UniqueResortId", "DEERVALLEY"));
		postParameters.add(new BasicNameValuePair("AuthToken", Utils.getStringSharedPreference(context, "AuthToken")));
		postParameters.add(new BasicNameValuePair("EventId", eventId));
		String response = RestClient.httpPost(Url.GET_EVENT_RSVP_STATUS, postParameters);
		DeerVallyLog.i(response);
		return CartografreeParser.parseEventsRsvpStatus(response);
	}

	/**
	 * The RSVP value is sent unchanged as ResponseStatus; the reply is read as a plain success
	 * flag.
	 */
	@Override
	public Response<Boolean> attendingEventStatus(String id, String rsvpValue) throws ClientProtocolException, IOException, JSONException {

		ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
		postParameters.add(new BasicNameValuePair("UniqueResortId", "DEERVALLEY"));
		postParameters.add(new BasicNameValuePair("AuthToken", Utils.getStringSharedPreference(context, "AuthToken")));
		postParameters.add(new BasicNameValuePair("EventId", id));
		postParameters.add(new BasicNameValuePair("ResponseStatus", rsvpValue));

		String res = RestClient.httpPost(Url.ATTENDING_EVENT_STATUS, postParameters);
		Response<Boolean> response = CartografreeParser.parseforgotpassword(res);

		return response;
	}

	/**
	 * Needs no AuthToken; shares its parser with getChildBoundaries.
	 */
	@Override
	public Response<ArrayList<TrailsAndLifts>> getTrailsAndLifts() throws ClientProtocolException, IOException, JSONException {
		ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
		postParameters.add(new BasicNameValuePair("UniqueResortId", "DEERVALLEY"));

		String res = RestClient.httpPost(Url.GET_TRAIL_LIFTS, postParameters);
		DeerVallyLog.i(res);
		Response<ArrayList<TrailsAndLifts>> response = CartografreeParser.parseTrailLifts(res);
		return response;
	}

	/**
	 * Uses the same parser as getTrailsAndLifts, so a child's allowed boundaries come back as
	 * TrailsAndLifts items.
	 */
	@Override
	public Response<ArrayList<TrailsAndLifts>> getChildBoundaries(String id) throws ClientProtocolException, IOException, JSONException {

		ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
		postParameters.add(new BasicNameValuePair("UniqueResortId", "DEERVALLEY"));
		postParameters.add(new BasicNameValuePair("AuthToken", Utils.getStringSharedPreference(context, "AuthToken")));
		postParameters.add(new BasicNameValuePair("ChildID", id));

		String res = RestClient.httpPost(Url.GET_CHILD_BOUNDARY, postParameters);
		DeerVallyLog.i(res);
		Response<ArrayList<TrailsAndLifts>> response = CartografreeParser.parseTrailLifts(res);
		return response;
	}

	/**
	 * Sends the names of lifts and of trails grouped by difficulty as one JSON document. Only each
	 * item's name field is used, and any null list throws NullPointerException while the body is
	 * built.
	 */
	@Override
	public Response<Boolean> setChildBoundaries(String id, ArrayList<TrailsAndLifts> easier, ArrayList<TrailsAndLifts> Inter, ArrayList<TrailsAndLifts> advncInter, ArrayList<TrailsAndLifts> advanced, ArrayList<TrailsAndLifts> expert, ArrayList<TrailsAndLifts> lifts) throws ClientProtocolException, IOException, JSONException {
		TrailsAndLifts obj;
		int i;

		// The root object is left open inside the Lifts array; the steps below must keep open and
		// close calls matched.
		JSONStringer data = new JSONStringer().object().key("UniqueResortId").value("DEERVALLEY").key("AuthToken").value(Utils.getStringSharedPreference(context, "AuthToken")).key("ChildID").value(id).key("Lifts").array();

		for (i = 0; i < lifts.size(); i++) {
			obj = lifts.get(i);
			// Array elements are bare name strings, not objects.
			data.value(obj.name);
		}

		data.endArray();
		// Opens the nested Trails object with five keyed arrays. For example, lifts [A], an empty
		// easier list and expert [X] give "Lifts":["A"],"Trails":{"Easier":[],...,"Expert":["X"]}.
		data.key("Trails").object().key("Easier").array();

		for (i = 0; i < easier.size(); i++) {
			obj = easier.get(i);
			data.value(obj.name);
		}

		data.endArray();
		data.key("Intermediate").array();

		for (i = 0; i < Inter.size(); i++) {
			obj = Inter.get(i);
			data.value(obj.name);
		}

		data.endArray();
		data.key("AdvancedIntermediate").array();

		for (i = 0; i < advncInter.size(); i++) {
			obj = advncInter.get(i);
			data.value(obj.name);
		}
		data.endArray();
		data.key("Advanced").array();
		for (i = 0; i < advanced.size(); i++) {
			obj = advanced.get(i);
			data.value(obj.name);
		}
		data.endArray();
		data.key("Expert").array();

		for (i = 0; i < expert.size(); i++) {
			obj = expert.get(i);
			data.value(obj.name);
		}

		// Closes the Expert array, the Trails object and the root object, in that order.
		data.endArray().endObject().endObject();

		String response = RestClient.httpPostJson(Url.SET_CHILD_BOUNDARY, data);
		DeerVallyLog.i("Server response :" + response);
		Response<Boolean> resp = CartografreeParser.parseforgotpassword(response);

		return resp;
	}

	/**
	 * Lists restricted areas for the current AuthToken; no child id is sent.
	 */
	@Override
	public Response<ArrayList<RestrictedAreas>> getRestrictedAreas() throws ClientProtocolException, IOException, JSONException {

		ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
		postParameters.add(new BasicNameValuePair("UniqueResortId", "DEERVALLEY"));
		postParameters.add(new BasicNameValuePair("AuthToken", Utils.getStringSharedPreference(context, "AuthToken")));

		String res = RestClient.httpPost(Url.GET_CHILD_RESTRICTERD_BOUNDARIES, postParameters);
		DeerVallyLog.i(res);
		Response<ArrayList<RestrictedAreas>> response = CartografreeParser.parseRestrictedAreas(res);
		return response;
	}

	/**
	 * Sends the boundary name so the server can alert the parents linked to the signed-in account.
	 */
	@Override
	public Response<Boolean> notifyParents(String name) throws ClientProtocolException, IOException, JSONException {

		ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
		postParameters.add(new BasicNameValuePair("UniqueResortId", "DEERVALLEY"));
		postParameters.add(new BasicNameValuePair("AuthToken", Utils.getStringSharedPreference(context, "AuthToken")));
		postParameters.add(new BasicNameValuePair("BoundaryName", name));

		String res = RestClient.httpPost(Url.NOTIFY_PARENTS, postParameters);
		DeerVallyLog.i(res);
		Response<Boolean> response = CartografreeParser.parseforgotpassword(res);
		return response;

	}

	/**
	 * Same shape as getUserCreatedEvents: posts the current time and returns the parsed contest
	 * model directly.
	 */
	@Override
	public HttpContestModel getContestList(String currentTime) throws ClientProtocolException, IOException, JSONException {

		ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
		postParameters.add(new BasicNameValuePair("UniqueResortId", "DEERVALLEY"));
		postParameters.add(new BasicNameValuePair("AuthToken", Utils.getStringSharedPreference(context, "AuthToken")));
		postParameters.add(new BasicNameValuePair("CurrentDateTimeStamp", currentTime));
		String response = RestClient.httpPost(Url.GET_CONTEST_LIST, postParameters);
		DeerVallyLog.i(response);
		return CartografreeParser.parseContestList(response);
	}

}
