/*
 * Declares the operations the app calls for account sign-in and upkeep, resort data (trails,
 * lifts, maps, hazards, weather, lodging, snow), tickets, events and RSVPs, Facebook and Twitter
 * feeds, friends, run tracking, dropped pins, location sharing and child boundaries. Most methods
 * return a Response wrapping a typed payload. getContestList, getRsvpStatus and
 * getUserCreatedEvents instead return their own Http models, and registerGCMDevice returns a bare
 * boolean. Failures surface as checked exceptions from Apache HttpClient and java.io, and most
 * methods also declare org.json's JSONException, so every caller must catch or rethrow them.
 */
package com.bralerex.service;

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

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Most parameters are Strings, including numbers, dates, flags and coordinates, so formatting and
 * parsing are left to the implementation; a swapped pair of arguments still compiles.
 */
public interface CartografreeService {

	/**
	 * Signs in with credentials plus the login type, social profile ids and device id. The result
	 * carries the server's key/value fields as strings.
	 */
	Response<HashMap<String, String>> doLogin(String emailId,
			String password,String loginType, String fbId, String twittId, String deviceId) throws ClientProtocolException,
			IOException, JSONException;
	
	/**
	 * Only the password is passed through, so any check that it matches a confirmation happens
	 * elsewhere.
	 */
	Response<HashMap<String, String>> registerUser(String userName, String emailId, String password, String loginType, String deviceId) throws ClientProtocolException, IOException, JSONException;
	
	/**
	 * Takes no user or token, so the identity being signed out has to come from state held outside
	 * this call.
	 */
	Response<Boolean> logout() throws ClientProtocolException, IOException, JSONException;
	
	/**
	 * Returns one status object, whereas getTrailsAndLifts returns one entry per trail or lift.
	 */
	Response<TrailConditionStatus> getTrailDetails() throws ClientProtocolException, IOException, JSONException;
	
	Response<ArrayList<TrailsAndLifts>> getTrailsAndLifts() throws ClientProtocolException, IOException, JSONException;
	/**
	 * Lift data comes back wrapped in a single outer model rather than as a list.
	 */
	Response<LiftsOuterModel> getLiftsDetails() throws ClientProtocolException, IOException, JSONException;
	/**
	 * Map here is the model class imported from com.bralerex.model, not java.util.Map, which this
	 * file does not import.
	 */
	Response<ArrayList<Map>> getResortMaps() throws ClientProtocolException, IOException, JSONException;
	/**
	 * Takes a run id and a user id and returns a single string.
	 */
	Response<String> getRunMap(String runId, String userId) throws ClientProtocolException, IOException, JSONException;
	Response<ArrayList<RestrictedAreas>> getRestrictedAreas() throws ClientProtocolException, IOException, JSONException;
	Response<ArrayList<DangerAreas>> getDangerArea() throws ClientProtocolException, IOException, JSONException;
	Response<Weather> getWeatherReport() throws ClientProtocolException, IOException, JSONException;
	Response<ArrayList<LodgingModel>> getLodgingComplexes() throws ClientProtocolException, IOException, JSONException;
	/**
	 * Each point of interest arrives as a String-to-String map rather than as a model class.
	 */
	Response<ArrayList<HashMap<String,String>>> getPOIlist() throws ClientProtocolException, IOException, JSONException;
	/**
	 * The page number travels as a String, and no JSONException is declared here, unlike most
	 * other calls.
	 */
	Response<List<Promotion>> getPromoList(String pageNo) throws ClientProtocolException, IOException;
	Response<HashMap<String, String>> getSettingsData() throws ClientProtocolException, IOException, JSONException;
	/**
	 * Takes thirteen Strings in a fixed order, with images given as paths. Since every argument
	 * has the same type, the order is the only thing keeping fields apart.
	 */
	Response<Boolean> submitSettingsData(String name, String email, String fbprofileid, String twitterprofileid, 
			String gender, String phone, String tempunit, String distanceunit, String profileimgpath, String thumbimgpath, 
			String coverimgpath, String userType, String language) 
			throws ClientProtocolException, IOException, JSONException;
	Response<Boolean> UpdateShare(String type) throws ClientProtocolException, IOException, JSONException;
	/**
	 * The child relationship state is given as a String status, not as a boolean.
	 */
	Response<Boolean> setchild(String status, String childUserId) throws ClientProtocolException, IOException, JSONException;
	Response<Boolean> UserCheckIn() throws ClientProtocolException, IOException, JSONException;
	Response<HashMap<String, String>> getSnowReport() throws ClientProtocolException, IOException, JSONException;
	Response<Boolean> forgot_password(String email) throws ClientProtocolException, IOException, JSONException;
	/**
	 * The visibility flag is passed as a String rather than a boolean.
	 */
	Response<Boolean> profile_isvisble(String isVisible) throws ClientProtocolException, IOException, JSONException;
	/**
	 * Returns the contest model directly with no Response wrapper, and takes the current time as a
	 * String.
	 */
	HttpContestModel getContestList(String currentTime) throws ClientProtocolException, IOException, JSONException;
	Response<List<Directory>> getDirectoryList(String resortid) throws ClientProtocolException, IOException, JSONException;
	/**
	 * Takes the same user and date-window arguments as getTrackRunList. This call returns a flat
	 * map, while that one returns one entry per run.
	 */
	Response<HashMap<String, String>> getTrackRunData(String userId,String startDate, String endDate) throws ClientProtocolException, IOException, JSONException;
	Response<ArrayList<RunListModel>> getTrackRunList(String userId, String startDate, String endDate) throws ClientProtocolException, IOException, JSONException;
	/**
	 * Numeric metrics are passed as strings, and runCoordinates goes through as a ready-built JSONArray.
	 */
	Response<Boolean> submitTrackRunData(String runId,String trailName, String runDifficulty, String distance, String vertical, String altitude, String topSpeed, String runDuration, String runDateTime, JSONArray runCoordinates)
	throws ClientProtocolException, IOException, JSONException;
	Response<HashMap<String, String>> GetTicketsSeasons() throws ClientProtocolException, IOException, JSONException;
	/**
	 * The order arrives as an already-serialized JSON String, so building that JSON is the
	 * caller's job.
	 */
	Response<HashMap<String, String>> OrderTickets(String orderJson) throws ClientProtocolException, IOException, JSONException;
	/**
	 * Both this call and postTicket return TicketInformation, one for a start date and one for a
	 * posted ticket String.
	 */
	Response<TicketInformation> getTicketSetupInfo(String startdate) throws ClientProtocolException, IOException, JSONException;
	Response<TicketInformation> postTicket(String ticket) throws ClientProtocolException, IOException, JSONException;
	/**
	 * Returns the invitee model directly, without a Response wrapper.
	 */
	HttpInviteesModel getRsvpStatus(String eventID) throws ClientProtocolException, IOException, JSONException;
	/**
	 * The RSVP answer is a free String, so which values are accepted is not fixed by this
	 * signature.
	 */
	Response<Boolean> attendingEventStatus(String rsvpeventid,
			String rsvpvalue) throws ClientProtocolException, IOException, JSONException;
	Response<List<FacebookFeedModel>> getFacebookFeedList(String pageId) throws ClientProtocolException, IOException;
	/**
	 * Given a post object id and an image type, returns a single String.
	 */
	Response<String> getFacebookImage(String object_id,
			String imageType) throws ClientProtocolException, IOException, JSONException;
	/**
	 * The token returned here is the access_token that getTwitterFeeds and getTwitterFeedsByUser
	 * expect.
	 */
	Response<String> getTwitterAccessToken() throws ClientProtocolException, IOException, JSONException;
	Response<ArrayList<FeedSModel>> getTwitterFeeds(String access_token) throws ClientProtocolException, IOException, JSONException;
	Response<ArrayList<FeedSModel>> getTwitterFeedsByUser(String access_token,
			String userId) throws ClientProtocolException, IOException, JSONException;
	/**
	 * This takes a whole JSONArray of pin data.
	 */
	Response<Boolean> submitDrop_Pin(JSONArray dropPins) throws ClientProtocolException, IOException, JSONException;
	Response<ArrayList<DropPinModel>> getdroppins() throws ClientProtocolException, IOException, JSONException;
	Response<Boolean> reportaproblem(String name, String email, String description, String date) throws ClientProtocolException, IOException, JSONException;
	Response<HashMap<String, String>> getProfileDetails(String userId)throws ClientProtocolException, IOException, JSONException;
	/**
	 * Uploads a local image file of the given type. The String result comes from the response.
	 */
	Response<String> uploadImage(String type, File image) throws ClientProtocolException, IOException, JSONException;
	Response<ArrayList<FriendList>> getProfileFriendList() throws ClientProtocolException, IOException;
	Response<List<Profile>> getProfileList(String pageNo) throws ClientProtocolException, IOException;
	/**
	 * Takes a JSON String of users and returns a status list, in the same shape as
	 * SendFriendRequest.
	 */
	Response<ArrayList<AddFriendsListModel>> getDvUserListStatus(String userListJson) throws ClientProtocolException, IOException, JSONException;
	Response<ArrayList<AddFriendsListModel>> SendFriendRequest(String friendListJson) throws ClientProtocolException, IOException, JSONException;
	/**
	 * Accepting or declining is expressed through the status String for the given friend id.
	 */
	Response<Boolean> respondfriendrequest(String status, String friendId) throws ClientProtocolException, IOException, JSONException;
	/**
	 * invitees is a list of string maps, one per invitee. isPoi and isPublic are boxed
	 * Booleans, so they may be null.
	 */
	Response<Boolean> createEvents(String eventId, String name, String type,
			String locationName, Boolean isPoi, String latitude,
			String longitude, ArrayList<HashMap<String, String>> invitees,
			Boolean isPublic, String start, String end, String description,
			String imagePath) throws ClientProtocolException, IOException, JSONException;
	/**
	 * The flag is a boxed Boolean, so a null can be passed.
	 */
	Response<Boolean> SetOnMountainStatus(Boolean IsOnMountain, String deviceId) throws ClientProtocolException, IOException, JSONException;
	/**
	 * Unlike registerPushNotification, this returns a primitive boolean, takes no device id and
	 * declares no JSONException.
	 */
	boolean registerGCMDevice(String deviceToken) throws ClientProtocolException, IOException;
	Response<Boolean> registerPushNotification(String deviceToken, String deviceId) throws ClientProtocolException, IOException, JSONException;
	/**
	 * Reads the location of the given user, while setUserLocation writes a location without taking
	 * any user id.
	 */
	Response<HashMap<String, String>> traceUserLocation(String userId) throws ClientProtocolException, IOException, JSONException;
	Response<Boolean> setUserLocation(String lat,String longitude, String altitude) throws ClientProtocolException, IOException, JSONException;
	/**
	 * Returns its own events model for the given time, whereas GetEvents wraps a list of Events in
	 * a Response.
	 */
	HttpEventsModel getUserCreatedEvents(String currentTime) throws ClientProtocolException, IOException, JSONException;
	Response<ArrayList<Events>> GetEvents()throws ClientProtocolException,IOException, JSONException;
	/**
	 * The wildcard leaves the payload type open, so callers can only read the payload as Object.
	 */
	Response<?> changePassword(String oldPassword,String newPassword) throws ClientProtocolException, IOException, JSONException;
	Response<ArrayList<String>> getSeasons() throws ClientProtocolException, IOException, JSONException;
	Response<Boolean> notifyParents(String boundaryName) throws ClientProtocolException, IOException, JSONException;
	/**
	 * Returns one flat list, while setChildBoundaries takes boundaries split by difficulty.
	 */
	Response<ArrayList<TrailsAndLifts>> getChildBoundaries(String userId) throws ClientProtocolException, IOException, JSONException;
	/**
	 * Six separate lists, five difficulty levels plus lifts, are passed in this fixed order for
	 * one child.
	 */
	Response<Boolean> setChildBoundaries(String childId, ArrayList<TrailsAndLifts> easier,
			ArrayList<TrailsAndLifts> intermediate,
			ArrayList<TrailsAndLifts> advancedIntermediate, ArrayList<TrailsAndLifts> advanced,
			ArrayList<TrailsAndLifts> expert, ArrayList<TrailsAndLifts> lifts) throws ClientProtocolException, IOException, JSONException;
	
	
}
