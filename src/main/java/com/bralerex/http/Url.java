package com.bralerex.http;

/**
 * Endpoint addresses, all computed once when the class loads.
 */
@SuppressWarnings("unused")
public class Url {
	/**
	 * The address setting: when the system property "deervalley.server" names a server (for
	 * example http://127.0.0.1:8080), every address the app calls keeps its path and goes to that
	 * server instead; unset, the addresses stand as named.
	 */
	public static final String SERVER = System.getProperty("deervalley.server");

	public static String server(String address) {
		if (SERVER == null || SERVER.length() == 0) {
			return address;
		}
		return address.replaceFirst("^[A-Za-z]+://[^/]+", SERVER);
	}

	/**
	 * Static fields initialize in textual order, so these calls must stay below SERVER. Above it,
	 * they would see null and leave every address unchanged.
	 */
	public static final String DEERVALLEY_URL = server("https://admin.mapvendor.example/mapvendor/api");
	public static final String PROMOTION_LIST = server("http://www.promohost.example/skiresort/promotion");
	// Third party Base URL
	public static final String THIRD_PART_BASE_URL = server("https://services.skiresort.example");
	/**
	 * Assigning BASE_URL later changes none of the constants below, which took its value at class
	 * load.
	 */
	public static String BASE_URL = DEERVALLEY_URL;
	public static final String LOGIN = BASE_URL + "/login/UserLogin";// Login
	public static final String LOG_OUT = BASE_URL + "/login/UserLogout";// Log Out
	public static final String  REGISTER = BASE_URL + "/register/Create";// Register
	public static final String  CHANGE_PASSWORD = BASE_URL + "/login/ChangePassword";// Change Password
	public static final String  HOME = BASE_URL + "/home";// Home
	public static final String  LIFTS_CONDTION = BASE_URL + "/liftCondition";// Lift
	public static final String  TRAILS_CONDTION = BASE_URL + "/trailCondition";// Trails
	public static final String  PARKS_CONDTION = BASE_URL + "/parksCondition";// Parks
	/**
	 * Ends at "pageNo=", left open for a page number to be appended.
	 */
	public static final String  PROFILE_LIST = BASE_URL + "/profileList?pageNo=";// Profile List
	public static final String  DIRECTORY_LIST = BASE_URL + "/directory";// Fetch Directory List
	public static final String  TRACK_RUN_SUBMIT_DATA = BASE_URL + "/trackrun/SubmitTrackRun";// Track Run Submit Data
	public static final String  TRACK_RUN_VIEW_DATA = BASE_URL + "/trackrun/TrackRunData";//Track run view data
	public static final String  TRACK_RUN_LIST = BASE_URL + "/trackrun/TrackRunList";//Track run list
	/**
	 * Ends at "?", left open for query parameters to be appended.
	 */
	public static final String  SETTING_GET_DATA = BASE_URL + "/usersettings/GetSettings?";// Settings Get Data
	public static final String  SETTINGS_SUBMIT_DATA = BASE_URL + "/usersettings/SubmitSettings";// Setting Submit Data
	public static final String  SETCHILD = BASE_URL + "/userprofile/SetChild";// Set Child
	public static final String  REPORT_PROBLEM = BASE_URL + "/Problem/ReportProblem";// Report Problem
	public static final String  RESPONDFRIENDREQUEST = BASE_URL + "/userprofile/RespondFriendRequest";//Respond to Friend Request
	public static final String  GET_PROFILE_DETAILS = BASE_URL + "/userprofile/UserProfile";//fetch Profile details
	public static final String  GET_POI_LIST = BASE_URL + "/poi/POIList";//fetch visible points of interest
	public static final String  GET_INVISIBLE_POI_LIST = BASE_URL + "/poi/InvisiblePOIList";//fetch invisible point of interest
	public static final String  GET_PROFILE_FRIENDLIST = BASE_URL + "/userprofile/FriendList";//fetch friends list
	public static final String  LOGIN_FORGOT_PASSWORD = BASE_URL + "/login/ForgotPassword";//Forgot password
	public static final String  PROFILE_ISVISIBLE = BASE_URL + "/userprofile/SetVisibility";//Set Profile Visibility
	public static final String  GET_SEASONS = BASE_URL + "/";//Get available resort seasons
	public static final String  SEND_FRIEND_REQUEST = BASE_URL + "/userprofile/SendFriendRequest";//Send Friend Reuqest
	public static final String  TRACE_USER_LOCATION = BASE_URL + "/userprofile/TraceUserLocation";//Trace User Location
	public static final String  SET_USER_LOCATION = BASE_URL + "/userprofile/SetUserLocation";//Set use location
	public static final String  REGISTER_PUSH_NOTIFICATION = BASE_URL + "/PushNotification/RegisterDeviceToken";//Register Push Notification
	public static final String  GET_DANGER_AREA = BASE_URL + "/DangerArea/DangerAreaList";//Get Danger Area
	public static final String  GET_RESORT_MAP = BASE_URL + "/Map/MapsForResort";//Get Resort Map
	public static final String  GET_RUN_MAP = BASE_URL + "/TrackRun/DisplayRunMap";//Get Run Map
	public static final String  UPLOAD_IMAGE = BASE_URL + "/usersettings/UploadImage";//Upload Image
	public static final String  RESORT_APP_USERS_LIST = BASE_URL + "/UserProfile/ResortAppUsersList";
	public static final String  SET_ON_MOUNTAIN = BASE_URL + "/UserProfile/SetUserMountInfo";
	public static final String  USER_CHECK_IN = BASE_URL + "/UserProfile/UserCheckIn";
	public static final String  SHARE_TYPE = BASE_URL + "/UpdateShare/UpdateShareCount";
	public static final String  SUBMIT_DROP_PIN = BASE_URL + "/DropPin/SubmitDropPins";
	public static final String  GET_DROP_PINs = BASE_URL + "/DropPin/UserDropPins";
	public static final String  CREATE_EVENT = BASE_URL + "/Event/CreateUpdateEvent";
	public static final String  GET_USER_CREATED_EVENT = BASE_URL + "/Event/EventList";
	public static final String  GET_CONTEST_LIST = BASE_URL + "/Contest/ContestList";//Contest List
	public static final String  GET_EVENT_RSVP_STATUS = BASE_URL + "/Event/RSVPStatus";//RSVPStatus
	public static final String  ATTENDING_EVENT_STATUS = BASE_URL + "/Event/RespondToEvent";//RespondToEvent
	public static final String  GET_TRAIL_LIFTS = BASE_URL + "/ChildBoundary/IntermediatePointList";
	public static final String  GET_CHILD_BOUNDARY = BASE_URL + "/ChildBoundary/ChildBoundaries";//Get Child Rectagular Boundary
	public static final String  SET_CHILD_BOUNDARY = BASE_URL + "/ChildBoundary/SetChildBoundary";//Set Child Rectagular Boundary
	public static final String  GET_CHILD_RESTRICTERD_BOUNDARIES = BASE_URL + "/ChildBoundary/RestrictedBoundaries";//Restricted Boundaries
	public static final String  NOTIFY_PARENTS = BASE_URL + "/ChildBoundary/NotifyParents";
	public static final String  PUSH_NOTIFICATION = "";
	// Third party urls
	public static final String 	GET_TICKETS_SEASON = THIRD_PART_BASE_URL + "/Tickets/GetSellableTicketSeason";
	public static final String 	GET_TICKETSETUP = THIRD_PART_BASE_URL + "/Tickets/GetTicketSetupInfo";
	public static final String 	POST_TICKETS = THIRD_PART_BASE_URL + "/Tickets/GetPricingForTickets";
	public static final String 	ORDER_TICKETS = THIRD_PART_BASE_URL + "/Orders/ProcessPrePurchaseOrder";
	public static final String 	GET_TRAILS = THIRD_PART_BASE_URL + "/Mountain/GetCurrentRunStatuses";
	public static final String 	GET_LIFTS = THIRD_PART_BASE_URL + "/Mountain/GetCurrentLiftStatuses";
	public static final String 	GET_SNOW_REPORT = THIRD_PART_BASE_URL + "/Mountain/GetDailySnowTotals";
	public static final String 	GET_CURRENT_WEATHER = THIRD_PART_BASE_URL + "/Mountain/GetCurrentWeather";
	public static final String 	GET_EVENTS = THIRD_PART_BASE_URL + "/EventCalendar/GetAllEvents";
	public static final String 	LODGING_COMPLEXES = THIRD_PART_BASE_URL + "/Lodging/GetAllLodgingComplexes";
	/**
	 * The regex stops at the first slash, so the "//1.1" path survives redirection intact. The
	 * value ends at "user_id=", left open for an ID.
	 */
	public static final String 	TWITTER_FEEDS_USER = server("https://api.twitter.com//1.1/statuses/user_timeline.json?count=15&user_id=");
	public static final String 	TWITTER_FEEDS = server("https://api.twitter.com//1.1/statuses/user_timeline.json?count=15&screen_name=sampleresort");
	public static final String 	TWITTER_ACCESS_TOKEN = server("https://api.twitter.com/oauth2/token");
	
		/**
		 * Ends with "/". Once redirected, it becomes SERVER followed by "/".
		 */
		public static final String 	GET_FACEBOOK_IMG = server("http://graph.facebook.com/");
	
}
