/*
 * Turns raw server reply text into the app's model objects. Nearly every method returns a Response
 * that carries a success flag, a result and a server message. Two parsing styles are used:
 * org.json reads fields one by one by name, while Jackson's ObjectMapper binds the whole reply
 * onto an Http*Model or model class. Failure is detected in one of two ways: by comparing a
 * "responseCode" field with HttpURLConnection.HTTP_OK (200), or by checking whether a marker key
 * is present ("Message" for an error, or keys such as "access_token", "picture" or "OrderNumber"
 * for success). The methods share no state and need no call order; the only side effect beyond
 * logging is parsePOIlist writing two shared preferences.
 */
package com.bralerex.parser;

import android.content.Context;
import android.util.Log;

import com.bralerex.deervalley.R;
import com.bralerex.httpmodel.HttpContestModel;
import com.bralerex.httpmodel.HttpDangerAreaModel;
import com.bralerex.httpmodel.HttpDropPinModel;
import com.bralerex.httpmodel.HttpEventsModel;
import com.bralerex.httpmodel.HttpFacebookFeedModel;
import com.bralerex.httpmodel.HttpFriendListModel;
import com.bralerex.httpmodel.HttpInviteesModel;
import com.bralerex.httpmodel.HttpMap;
import com.bralerex.httpmodel.HttpPhotosModel;
import com.bralerex.httpmodel.HttpProfileModel;
import com.bralerex.httpmodel.HttpPromotionModel;
import com.bralerex.httpmodel.HttpRunListModel;
import com.bralerex.model.AddFriendsListModel;
import com.bralerex.model.DangerAreas;
import com.bralerex.model.Directory;
import com.bralerex.model.DropPinModel;
import com.bralerex.model.Entry;
import com.bralerex.model.Events;
import com.bralerex.model.FacebookFeedModel;
import com.bralerex.model.FacebookPhotosModel;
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
import com.bralerex.utils.DateTimeFormatter;
import com.bralerex.utils.DeerVallyLog;
import com.bralerex.utils.Utils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Holds no fields. Each method builds its own JSONObject or ObjectMapper per call, so a required
 * key that is missing surfaces as a JSONException or a Jackson exception thrown to the caller, not
 * as a failed Response.
 */
public class CartografreeParser {
	
	/**
	 * Reads the code with getInt, so a reply without "responseCode" throws instead of failing
	 * softly. On 200 the map holds exactly two keys: "AuthToken", and "userId" copied from the
	 * reply's "Id". getString turns a numeric Id such as 42 into "42".
	 */
	public static Response<HashMap<String,String>> parseLoginDetails(String serverResponse) throws JsonParseException,IOException, JSONException {

		Response<HashMap<String,String>> response = new Response<HashMap<String,String>>();
		JSONObject jsonObject = new JSONObject(serverResponse);
		// Any code other than 200 takes this branch and copies the server's own "responseMessage",
		// which must be present or getString throws.
		if(jsonObject.getInt("responseCode")!= HttpURLConnection.HTTP_OK){
			response.setSuccess(false);
			response.setServerMessage(jsonObject.getString("responseMessage"));
		}else{
			HashMap<String, String> hashMap = new HashMap<String, String>();
			hashMap.put("AuthToken",jsonObject.getString("AuthToken"));
			hashMap.put("userId",jsonObject.getString("Id"));
			response.setResult(hashMap);
		}
		return response;
	}
	/**
	 * Binds the whole reply to HttpProfileModel and logs "code:message" on every call. On 200 the
	 * profileList field becomes the result unchanged. Otherwise success is cleared and the model's
	 * message is passed on.
	 */
	public static Response<List<Profile>> parseProfileList(String serverResponse) throws JsonParseException, IOException{
		Response<List<Profile>> response = new Response<List<Profile>>();
		ObjectMapper objectMapper = new ObjectMapper();
        JsonFactory f = new JsonFactory();
        JsonParser jp = f.createJsonParser(serverResponse);
        HttpProfileModel Model = objectMapper.readValue(jp,HttpProfileModel.class);
        DeerVallyLog.d(Model.responseCode+":"+Model.responseMessage);
        if(Model.responseCode==HttpURLConnection.HTTP_OK){
        	response.setResult(Model.profileList);
        }
        else{
        	response.setSuccess(false);
			response.setServerMessage(Model.responseMessage);
        }
		return response;
	}
	/**
	 * Merges three server lists into one in a fixed order: pending requests first, then children,
	 * then friends. Each list is skipped when null or empty. Example: 1 pending, no children and 2
	 * friends give 3 items typed FriendRequest, Friend, Friend. Consumers rely on the type label,
	 * not on position, to tell the sections apart.
	 */
	public static Response<ArrayList<FriendList>> parseProfileFriendList(String serverResponse) throws JsonParseException, IOException{
		Response<ArrayList<FriendList>> response = new Response<ArrayList<FriendList>>();
		ObjectMapper objectMapper = new ObjectMapper();
        JsonFactory f = new JsonFactory();
        JsonParser jp = f.createJsonParser(serverResponse);

        HttpFriendListModel Model = objectMapper.readValue(jp,HttpFriendListModel.class);
        if(Model.responseCode==HttpURLConnection.HTTP_OK){
        	ArrayList<FriendList> friendList=new ArrayList<FriendList>();
        	if(Model.FriendPendingList!=null && Model.FriendPendingList.size()>0)
        	for(int i=0;i<Model.FriendPendingList.size();i++) {
        		FriendList friend=Model.FriendPendingList.get(i);
        		// Overwrites the type field on the object Jackson produced, so the returned items
        		// are the deserialized instances themselves, now carrying their section label.
        		friend.type="FriendRequest";
        		friendList.add(friend);
			}
        	if(Model.ChildList!=null && Model.ChildList.size()>0)
        	for(int i=0;i<Model.ChildList.size();i++) {
        		FriendList friend=Model.ChildList.get(i);
        		friend.type="Child";  
        		friendList.add(friend);
			}
        	if(Model.FriendList!=null && Model.FriendList.size()>0)
        	for(int i=0;i<Model.FriendList.size();i++) {
        		FriendList friend=Model.FriendList.get(i);
        		friend.type="Friend";
        		friendList.add(friend);
			}
        	response.setResult(friendList);	        	
        }
       
        else{
        	response.setSuccess(false);
			response.setServerMessage(Model.responseMessage);
        }
		return response;
	}
	/**
	 * Copies UserDropPins element by element into a fresh ArrayList. On 200 the list must be
	 * non-null because its size() is read directly.
	 */
	public static Response<ArrayList<DropPinModel>> parseDropPins(String serverResponse) throws JsonParseException, IOException{
		Response<ArrayList<DropPinModel>> response = new Response<ArrayList<DropPinModel>>();
		ObjectMapper objectMapper = new ObjectMapper();
        JsonFactory f = new JsonFactory();
        JsonParser jp = f.createJsonParser(serverResponse);
        HttpDropPinModel Model = objectMapper.readValue(jp,HttpDropPinModel.class);
        if(Model.responseCode==HttpURLConnection.HTTP_OK){
        	Log.e("Test ","test");
        	ArrayList<DropPinModel> DropPins=new ArrayList<DropPinModel>();
        	for(int i=0;i<Model.UserDropPins.size();i++) {
        		DropPins.add(Model.UserDropPins.get(i));
			}
        	response.setResult(DropPins);
        }
        else{
        	response.setSuccess(false);
			response.setServerMessage(Model.responseMessage);
        }
		return response;
	}
	
	/**
	 * Returns a bare list rather than a Response, so callers get no success flag or server
	 * message. Any binding error propagates as JsonParseException or IOException.
	 */
	public static ArrayList<FacebookPhotosModel> parsefacebookphotos(String serverResponse) throws JsonParseException, IOException{
		ObjectMapper objectMapper = new ObjectMapper();
        JsonFactory f = new JsonFactory();
        JsonParser jp = f.createJsonParser(serverResponse);
        HttpPhotosModel Model = objectMapper.readValue(jp,HttpPhotosModel.class);
        	ArrayList<FacebookPhotosModel> FacebookPhotos=new ArrayList<FacebookPhotosModel>();
        	// No response code is checked and data must be non-null, otherwise
        	// NullPointerException.
        	for(int i=0;i<Model.data.size();i++) {
        		FacebookPhotos.add(Model.data.get(i));
			}
        	return FacebookPhotos;
	}
	
	/**
	 * Flattens the "Trails" object's five difficulty arrays and the top-level "Lifts" array into
	 * one list, each entry tagged with its category. The order is Easier, Intermediate,
	 * AdvancedIntermediate, Advanced, Expert, then Lifts. Example: Easier ["A"], the other trail
	 * arrays empty and Lifts ["L1"] yield [(Easier, A), (Lifts, L1)]. Every one of the six arrays
	 * must exist or getJSONArray throws.
	 */
	public static Response<ArrayList<TrailsAndLifts>> parseTrailLifts(String serverResponse) throws JsonParseException, IOException, JSONException {
		Response<ArrayList<TrailsAndLifts>> response = new Response<ArrayList<TrailsAndLifts>>();
		ArrayList<TrailsAndLifts> result=new ArrayList<TrailsAndLifts>();
		JSONObject jsonObject = new JSONObject(serverResponse);
		if(jsonObject.getInt("responseCode")== HttpURLConnection.HTTP_OK){
			JSONObject trailJson=jsonObject.getJSONObject("Trails");
			JSONArray EasierJson=trailJson.getJSONArray("Easier");
			for(int i=0;i<EasierJson.length();i++) {
				TrailsAndLifts model = new TrailsAndLifts();
				model.category="Easier";
				model.name=EasierJson.getString(i);
				result.add(model);
			}
			JSONArray InterJson=trailJson.getJSONArray("Intermediate");
			for(int i=0;i<InterJson.length();i++) {
				TrailsAndLifts model = new TrailsAndLifts();
				model.category="Intermediate";
				model.name=InterJson.getString(i);
				result.add(model);
			}
			JSONArray AdvInterJson=trailJson.getJSONArray("AdvancedIntermediate");
			for(int i=0;i<AdvInterJson.length();i++) {
				TrailsAndLifts model = new TrailsAndLifts();
				model.category="AdvancedIntermediate";
				model.name=AdvInterJson.getString(i);
				result.add(model);
			}
			JSONArray advanced=trailJson.getJSONArray("Advanced");
			for(int i=0;i<advanced.length();i++) {
				TrailsAndLifts model = new TrailsAndLifts();
				model.category="Advanced";
				model.name=advanced.getString(i);
				result.add(model);
			}
			JSONArray expert=trailJson.getJSONArray("Expert");
			for(int i=0;i<expert.length();i++) {
				TrailsAndLifts model = new TrailsAndLifts();
				model.category="Expert";
				model.name=expert.getString(i);
				result.add(model);
			}
			// Lifts are read from the reply's top level, not from inside the "Trails" object.
			JSONArray lifts=jsonObject.getJSONArray("Lifts");
			for(int i=0;i<lifts.length();i++) {
				TrailsAndLifts model = new TrailsAndLifts();
				model.category="Lifts";
				model.name=lifts.getString(i);
				result.add(model);
			}
		}else{
			response.setSuccess(false);
			response.setServerMessage(jsonObject.getString("responseMessage"));
		}
		// Runs on both branches, so a failed reply still returns an empty list alongside success
		// false.
		response.setResult(result);
		return response;
	}
	
	/**
	 * Checks no response code. The result is whatever list Jackson bound to "data", possibly null
	 * if the reply lacks it.
	 */
	public static Response<List<FacebookFeedModel>> parseFacebookFeedsList(String serverResponse) throws JsonParseException, IOException{
		Response<List<FacebookFeedModel>> response = new Response<List<FacebookFeedModel>>();
		ObjectMapper objectMapper = new ObjectMapper();
        JsonFactory f = new JsonFactory();
        JsonParser jp = f.createJsonParser(serverResponse);
        HttpFacebookFeedModel Model = objectMapper.readValue(jp,HttpFacebookFeedModel.class);
       response.setResult(Model.data);
		return response;
	}
	
	/**
	 * This model's code field is spelled responsCode. On failure no server message is set, so
	 * callers see only the cleared success flag.
	 */
	public static Response<List<Promotion>> parsePromoList(String serverResponse) throws JsonParseException, IOException{
		Response<List<Promotion>> response = new Response<List<Promotion>>();
		ObjectMapper objectMapper = new ObjectMapper();
        JsonFactory f = new JsonFactory();
        JsonParser jp = f.createJsonParser(serverResponse);
        HttpPromotionModel Model = objectMapper.readValue(jp,HttpPromotionModel.class);
        DeerVallyLog.d(Model.responsCode+":"+Model.responseMessage);
        if(Model.responsCode==HttpURLConnection.HTTP_OK){
        	response.setResult(Model.promoList);
        }
        else{
        	response.setSuccess(false);
        }
		return response;
	}
	
	/**
	 * An error reply is recognised only by a top-level "Message" key, whose text becomes the
	 * server message. Otherwise the same text is parsed a second time by Jackson and bound whole
	 * to LiftsOuterModel. The first JSONObject parse also requires the reply to be a JSON object.
	 */
	public static Response<LiftsOuterModel> parseLiftsStatus(String serverResponse) throws JSONException, JsonParseException, IOException{
		Response<LiftsOuterModel> response = new Response<LiftsOuterModel>();
		JSONObject jsonObject = new JSONObject(serverResponse);
		if(jsonObject.has("Message")){
			response.setSuccess(false);
			response.setServerMessage(jsonObject.getString("Message"));
		}else{
		ObjectMapper objectMapper = new ObjectMapper();
        JsonFactory f = new JsonFactory();
        JsonParser jp = f.createJsonParser(serverResponse);
        LiftsOuterModel Model = objectMapper.readValue(jp,LiftsOuterModel.class);
        response.setResult(Model);
		}
        
		return response;
	}
	
	/**
	 * Follows the same "Message"-key test and two-pass parse as parseLiftsStatus, but binds to
	 * TrailConditionStatus.
	 */
	public static Response<TrailConditionStatus> parseTrailsStatus(String serverResponse) throws JSONException, JsonParseException, IOException{
		Response<TrailConditionStatus> response = new Response<TrailConditionStatus>();
		JSONObject jsonObject = new JSONObject(serverResponse);
		if(jsonObject.has("Message")){
			response.setSuccess(false);
			response.setServerMessage(jsonObject.getString("Message"));
		}else{
		ObjectMapper objectMapper = new ObjectMapper();
        JsonFactory f = new JsonFactory();
        JsonParser jp = f.createJsonParser(serverResponse);
        TrailConditionStatus Model = objectMapper.readValue(jp,TrailConditionStatus.class);
        response.setResult(Model);
		}
      
		return response;
	}
	
	/**
	 * Expects the reply to be a top-level JSON array of promotions, with no response code to
	 * check. Each bound element is copied into a List in array order, and the success flag is
	 * never touched.
	 */
	public static Response<List<Promotion>> parsePromotionList(String serverResponse) throws JsonParseException, IOException{
		Response<List<Promotion>> response = new Response<List<Promotion>>();
		List<Promotion>promotionList=new ArrayList<Promotion>();
		ObjectMapper objectMapper = new ObjectMapper();
        JsonFactory f = new JsonFactory();
        JsonParser jp = f.createJsonParser(serverResponse);
        Promotion[] promotionArray = objectMapper.readValue(jp,Promotion[].class);
        for(Promotion promotion:promotionArray){
        	promotionList.add(promotion);
        }
        response.setResult(promotionList);
		return response;
	}
	
	/**
	 * Each directory entry must carry "name" and "phoneNumber", and the latter is stored in the
	 * phone field. On a non-200 code only the server message is set on the Response.
	 */
	public static Response<List<Directory>> parseDirectoryList(String serverResponse) throws JSONException{
		Response<List<Directory>> response = new Response<List<Directory>>();
		JSONObject jsonObject = new JSONObject(serverResponse);
		if(jsonObject.getInt("responseCode")== HttpURLConnection.HTTP_OK){
			List<Directory>directoryList=new ArrayList<Directory>();
			JSONArray directoryJsonArray=jsonObject.getJSONArray("directoryList");
			int length = directoryJsonArray.length();
	        for (int i=0; i<length; i++) {
	        	JSONObject arrayObject  = directoryJsonArray.getJSONObject(i);
	        	Directory directory=new Directory();
	        	directory.name = arrayObject.getString("name");
	        	directory.phone = arrayObject.getString("phoneNumber");
	        	directoryList.add(directory);
	        }
			response.setResult(directoryList);
		}else{
			response.setServerMessage(jsonObject.getString("responseMessage"));
		}
		return response;
		}
	/**
	 * Uses the same layout as parseLoginDetails: on 200 it yields "AuthToken" and "userId" (from
	 * "Id"), and on any other code the server message.
	 */
	public static Response<HashMap<String, String>> parseRegisterResponse(String serverResponse) throws JSONException{
		Response<HashMap<String, String>> response = new Response<HashMap<String,String>>();
		JSONObject jsonObject = new JSONObject(serverResponse);
		if(jsonObject.getInt("responseCode")!=HttpURLConnection.HTTP_OK){
			response.setSuccess(false);
			response.setServerMessage(jsonObject.getString("responseMessage"));
		}else{
			HashMap<String, String> hashMap = new HashMap<String, String>();
			hashMap.put("AuthToken",jsonObject.getString("AuthToken"));
			hashMap.put("userId",jsonObject.getString("Id"));
			response.setResult(hashMap);
		}
		return response;
	}
	
	/**
	 * Carries no result. The server's "responseMessage" is copied whatever the code, so callers
	 * can show the server's text on success too; the key is therefore required in every reply.
	 */
	public static Response<?> parseDefaultResponse(String serverResponse) throws JSONException{
		Response<?> response = new Response<>();
		JSONObject jsonObject = new JSONObject(serverResponse);
		if(jsonObject.getInt("responseCode")==HttpURLConnection.HTTP_OK){
		}else{
			response.setSuccess(false);
			
		}
		response.setServerMessage(jsonObject.getString("responseMessage"));
		return response;
	}
	public static Response<String> parseTwitterAccessToken(String serverResponse) throws JSONException{
		Response<String> response = new Response<>();
		JSONObject jsonObject = new JSONObject(serverResponse);
		// Success depends only on the presence of access_token; the result is the Authorization
		// header value, the token with its "Bearer " scheme.
		if(jsonObject.has("access_token")){
			String accessToken = "Bearer " + jsonObject.getString("access_token");
			response.setSuccess(true);
			response.setResult(accessToken);
			
		}else{
			// Any reply lacking access_token, including an error object from the service, gets the
			// shared default message instead of the server's own text.
			response.setSuccess(false);
			response.setServerMessage(Response.DEFAULT_ERROR_MESSAGE);
		}
		return response;
	}
	/**
	 * JSONTokener lets the reply's top level be either an object or an array. An object is treated
	 * as an error. An array yields one FeedSModel per element. Any other top-level value, such as
	 * a bare string, returns the Response untouched, with no result and no message.
	 */
	public static Response<ArrayList<FeedSModel>> parseTwitterFeeds(String serverResponse) throws JSONException{
		Response<ArrayList<FeedSModel>> response = new Response<>();
		ArrayList<FeedSModel> feedModels =  new ArrayList<FeedSModel>();
		Object json = new JSONTokener(serverResponse).nextValue();
		if (json instanceof JSONObject){
			response.setSuccess(false);
			response.setServerMessage(Response.DEFAULT_ERROR_MESSAGE);
		}else if (json instanceof JSONArray){
			JSONArray data= (JSONArray) json;
			for(int i=0; i<data.length(); i++){
				FeedSModel feed = new FeedSModel();
				JSONObject jsonObject = data.getJSONObject(i);
				if(jsonObject.has("created_at")){
					// The pattern expects dates like "Wed Oct 10 20:19:24 +0000 2018", whose day
					// and month names are English whatever the device's language.
					SimpleDateFormat sf = new SimpleDateFormat("EEE MMM dd HH:mm:ss ZZZZZ yyyy", Locale.US);
					try {
						// getTime is in milliseconds, so dividing by 1000 gives whole seconds
						// since the epoch, stored as decimal text. Example: "Thu Jan 01 00:00:10
						// +0000 1970" gives 10000 ms, which becomes "10".
						Date d = sf.parse(jsonObject.getString("created_at"));
						Long time=d.getTime()/1000;
						feed.relativeCreatedTime=time.toString();
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
				// A missing "text" key leaves feed.feed unset, but the item is kept with its type
				// and expandStatus.
				if(jsonObject.has("text")){
					feed.feed = jsonObject.getString("text");
				} 
				// Every item from this method is labelled "twitter" and starts collapsed, whatever
				// the element holds.
				feed.type = "twitter";
				feed.expandStatus = false;
				feedModels.add(feed);
				
			}
			response.setResult(feedModels);
		}		
		return response;
		
	}
	
	/**
	 * On 200 the result is Boolean true. On any other code the result stays unset and only the
	 * success flag and server message change.
	 */
	public static Response<Boolean> parseTrackRunSubmit(String serverResponse) throws JSONException{
		Response<Boolean> response = new Response<>();
		JSONObject jsonObject = new JSONObject(serverResponse);
		if(jsonObject.getInt("responseCode")!=HttpURLConnection.HTTP_OK){
			response.setSuccess(false);
			response.setServerMessage(jsonObject.getString("responseMessage"));
		}else{
			response.setResult(true);
		}
		return response;
	}
	/**
	 * Same code-check pattern as parseTrackRunSubmit, for a drop-pin submission reply.
	 */
	public static Response<Boolean> parseDropPinSubmit(String serverResponse) throws JSONException{
		Response<Boolean> response = new Response<>();
		JSONObject jsonObject = new JSONObject(serverResponse);
		if(jsonObject.getInt("responseCode")!=HttpURLConnection.HTTP_OK){
			response.setSuccess(false);
			response.setServerMessage(jsonObject.getString("responseMessage"));
		}else{
			response.setResult(true);
		}
		return response;
	}
	
     /**
      * On 200, seven run totals are copied as strings, and all seven keys are required.
      * "LatestRun" is kept as JSON text for later parsing, or "" when the key is absent or its
      * value is not an object (JSON null, for example).
      */
     public static Response<HashMap<String, String>> parseTrackRunViewData(String serverResponse) throws JSONException{
		
		Response<HashMap<String,String>> response = new Response<HashMap<String,String>>();
		JSONObject jsonObject = new JSONObject(serverResponse);
		if(jsonObject.getInt("responseCode")!=HttpURLConnection.HTTP_OK){
			response.setSuccess(false);
			response.setServerMessage(jsonObject.getString("responseMessage"));
		}else{
			HashMap<String, String> hashMap = new HashMap<String, String>();
			hashMap.put("TotalDistance",jsonObject.getString("TotalDistance"));
			hashMap.put("TotalVertical",jsonObject.getString("TotalVertical"));
			hashMap.put("TotalAltitude",jsonObject.getString("TotalAltitude"));
			hashMap.put("TopSpeed",jsonObject.getString("TopSpeed"));
			hashMap.put("AverageSpeed",jsonObject.getString("AverageSpeed"));
			hashMap.put("TotalRunDuration",jsonObject.getString("TotalRunDuration"));
			hashMap.put("TotalRunCount",jsonObject.getString("TotalRunCount"));
			// isInstance guards against a present but non-object value, which getJSONObject would
			// reject with a JSONException.
			if(jsonObject.has("LatestRun") && JSONObject.class.isInstance(jsonObject.get("LatestRun"))){				
			hashMap.put("LatestRun",jsonObject.getJSONObject("LatestRun").toString());
			}else{
			hashMap.put("LatestRun","");
			}
			response.setResult(hashMap);
		}
		return response;
	}
     
     /**
      * On 200, thirteen settings keys are copied verbatim into the map, and each one must be
      * present or getString throws. Non-string values are stored as their text form.
      */
     public static Response<HashMap<String, String>> parseSettingGetData(String serverResponse) throws JSONException{
 		
 		Response<HashMap<String,String>> response = new Response<HashMap<String,String>>();
 		JSONObject jsonObject = new JSONObject(serverResponse);
 		if(jsonObject.getInt("responseCode")!=HttpURLConnection.HTTP_OK){
 			response.setSuccess(false);
 			response.setServerMessage(jsonObject.getString("responseMessage"));
 		}else{ 
 			
 			HashMap<String, String> hashMap = new HashMap<String, String>();
 			hashMap.put("FirstName",jsonObject.getString("FirstName"));
 			hashMap.put("EmailId",jsonObject.getString("EmailId"));
 			hashMap.put("FbProfileId",jsonObject.getString("FbProfileId"));
 			hashMap.put("TwitterProfileId",jsonObject.getString("TwitterProfileId"));
 			hashMap.put("Gender",jsonObject.getString("Gender"));
 			hashMap.put("PhoneNum",jsonObject.getString("PhoneNum"));
 			hashMap.put("TempUnit",jsonObject.getString("TempUnit"));
 			hashMap.put("DistanceUnit",jsonObject.getString("DistanceUnit"));
 			hashMap.put("ProfileImgPath",jsonObject.getString("ProfileImgPath"));
 			hashMap.put("ThumbImgPath",jsonObject.getString("ThumbImgPath"));
 			hashMap.put("CoverImgPath",jsonObject.getString("CoverImgPath"));
 			hashMap.put("UserType",jsonObject.getString("UserType"));
 			hashMap.put("Language",jsonObject.getString("Language"));
 			response.setResult(hashMap);
 		}
 		return response;
 	}

     /**
      * Another Boolean acknowledgement parser: true on 200, otherwise the server's message.
      */
     public static Response<Boolean> parseSettingsSubmit(String serverResponse) throws JSONException{
 		Response<Boolean> response = new Response<>();
 		JSONObject jsonObject = new JSONObject(serverResponse);
 		if(jsonObject.getInt("responseCode")!=HttpURLConnection.HTTP_OK){
 			response.setSuccess(false);
 			response.setServerMessage(jsonObject.getString("responseMessage"));
 		}else{
 			response.setResult(true);
 		}
 		return response;
 	}
     /**
      * A generic acknowledgement with the same layout, for replies whose only meaningful content
      * is responseCode and responseMessage.
      */
     public static Response<Boolean> parseSuccess(String serverResponse) throws JSONException{
  		Response<Boolean> response = new Response<Boolean>();
  		JSONObject jsonObject = new JSONObject(serverResponse);
  		if(jsonObject.getInt("responseCode")!=HttpURLConnection.HTTP_OK){
  			response.setSuccess(false);
  			response.setServerMessage(jsonObject.getString("responseMessage"));
  		}else{
  			response.setResult(true);
  		}
  		return response;
  	}
     /**
      * Treats a forgot-password reply as a plain acknowledgement; no data beyond the code and
      * message is read.
      */
     public static Response<Boolean> parseforgotpassword(String serverResponse) throws JSONException{
   		Response<Boolean> response = new Response<Boolean>();
  		JSONObject jsonObject = new JSONObject(serverResponse);
  		if(jsonObject.getInt("responseCode")!=HttpURLConnection.HTTP_OK){
   			response.setSuccess(false);
   			response.setServerMessage(jsonObject.getString("responseMessage"));
  		}else{
   			response.setResult(true);
   		}
   		return response;
   	}
	/**
	 * Checks no response code. The result is the trackRunList field exactly as Jackson bound it.
	 */
	public static Response<ArrayList<RunListModel>> parseTrackRunList(String serverResponse) throws JsonParseException, IOException{
		Response<ArrayList<RunListModel>> response = new Response<ArrayList<RunListModel>>();
		ObjectMapper objectMapper = new ObjectMapper();
        JsonFactory f = new JsonFactory();
        JsonParser jp = f.createJsonParser(serverResponse);
        HttpRunListModel Model = objectMapper.readValue(jp,HttpRunListModel.class);

        	response.setResult(Model.trackRunList);
		return response;
	}
  	
	/**
	 * On 200, twelve profile keys are copied as strings, and each is required. The map's key names
	 * match the reply's, so callers look values up by the server's own field names.
	 */
	public static Response<HashMap<String,String>> parseProfileDetails(String serverResponse) throws JSONException{
		
		Response<HashMap<String,String>> response = new Response<HashMap<String,String>>();
		JSONObject jsonObject = new JSONObject(serverResponse);
		if(jsonObject.getInt("responseCode")!=HttpURLConnection.HTTP_OK){
			response.setSuccess(false);
			response.setServerMessage(jsonObject.getString("responseMessage"));
		}else{
			HashMap<String, String> hashMap = new HashMap<String, String>();
			hashMap.put("FirstName",jsonObject.getString("FirstName"));
			hashMap.put("TotalRunCount",jsonObject.getString("TotalRunCount"));
			hashMap.put("UserType",jsonObject.getString("UserType"));
			hashMap.put("EmailId",jsonObject.getString("EmailId"));
			hashMap.put("PhoneNum",jsonObject.getString("PhoneNum"));
			hashMap.put("FbProfileId",jsonObject.getString("FbProfileId"));
			hashMap.put("TwitterProfileId",jsonObject.getString("TwitterProfileId"));
			hashMap.put("ProfileImgPath",jsonObject.getString("ProfileImgPath"));
			hashMap.put("ThumbImgPath",jsonObject.getString("ThumbImgPath"));
			hashMap.put("CoverImgPath",jsonObject.getString("CoverImgPath"));
			hashMap.put("TotalCheckins",jsonObject.getString("TotalCheckins"));
			hashMap.put("IsVisible",jsonObject.getString("IsVisible"));
			response.setResult(hashMap);
		}
		return response;
	}
	/**
	 * Saves "LastRequestedTimestamp" to shared preferences before reading the list. A later
	 * JSONException therefore still leaves the new timestamp stored. getDouble plus "" produces
	 * Java's double text, so 1500000000 is stored as "1.5E9". Each POI becomes a map of eleven
	 * string fields.
	 */
	public static Response<ArrayList<HashMap<String, String>>> parsePOIlist(String serverResponse, Context context) throws JSONException{
		Response<ArrayList<HashMap<String, String>>> response = new Response<ArrayList<HashMap<String, String>>>();
		ArrayList<HashMap<String, String>> array = new ArrayList<HashMap<String, String>>();
		JSONObject jsonObject = new JSONObject(serverResponse);
		if(jsonObject.getInt("responseCode")==HttpURLConnection.HTTP_OK){
			Utils.setStringSharedPreference(context, "LastRequestedTimestamp", jsonObject.getDouble("LastRequestedTimestamp")+"");			
			// Reading POIList through getString and reparsing it accepts both a real array and a
			// string holding JSON array text, because getString returns an array's text form.
			JSONArray poilistarray =new JSONArray(jsonObject.getString("POIList"));	
			// The update flag is only ever set to true here, and only when at least one POI
			// arrived. Clearing it is left to whoever reads it.
			if(poilistarray.length()>0){
				Utils.setBooleanSharedPreference(context, "Update Trails And Lifts", true);					
			}
			for (int i = 0; i < poilistarray.length(); i++) {
				HashMap<String, String> hashMap = new HashMap<String, String>();
				JSONObject jsonItem = poilistarray.getJSONObject(i);
				hashMap.put("Name",jsonItem.getString("Name"));
				hashMap.put("Category",jsonItem.getString("Category"));
				hashMap.put("DifficultyLevel",jsonItem.getString("DifficultyLevel"));
				hashMap.put("Description",jsonItem.getString("Description"));
				hashMap.put("Url",jsonItem.getString("Url"));
				hashMap.put("UserCount",jsonItem.getString("UserCount"));
				hashMap.put("Latitude",jsonItem.getString("Latitude"));
				hashMap.put("Longitude",jsonItem.getString("Longitude"));
				hashMap.put("Altitude",jsonItem.getString("Altitude"));
				hashMap.put("XCoordinate",jsonItem.getString("XCoordinate"));
				hashMap.put("YCoordinate",jsonItem.getString("YCoordinate"));
				array.add(hashMap);
			}
			response.setResult(array);
		}else{
			response.setSuccess(false);
			response.setServerMessage(jsonObject.getString("responseMessage"));
		}
		return response;
	}
/**
 * A reply without "responseCode" keeps the default 0 and so falls into the failure branch, where
 * "responseMessage" must then exist. Items carry the same fields as parsePOIlist except
 * DifficultyLevel, and no preferences are written.
 */
public static Response<ArrayList<HashMap<String, String>>> parseInvisiblePOIlist(String serverResponse) throws JSONException{
		
		Response<ArrayList<HashMap<String, String>>> response = new Response<ArrayList<HashMap<String, String>>>();
		ArrayList<HashMap<String, String>> array = new ArrayList<HashMap<String, String>>();
		JSONObject jsonObject = new JSONObject(serverResponse);
		
		int responseCode = 0;
		if (jsonObject.has("responseCode")) {
			responseCode = jsonObject.getInt("responseCode");
		}

		if (responseCode == HttpURLConnection.HTTP_OK) {
			JSONArray poilistarray =new JSONArray(jsonObject.getString("InvisiblePOIList"));			   
			for (int i = 0; i < poilistarray.length(); i++) {
				HashMap<String, String> hashMap = new HashMap<String, String>();
				JSONObject jsonItem = poilistarray.getJSONObject(i);
				hashMap.put("Name",jsonItem.getString("Name"));
				hashMap.put("Category",jsonItem.getString("Category"));
				hashMap.put("Description",jsonItem.getString("Description"));
				hashMap.put("Url",jsonItem.getString("Url"));
				hashMap.put("UserCount",jsonItem.getString("UserCount"));
				hashMap.put("Latitude",jsonItem.getString("Latitude"));
				hashMap.put("Longitude",jsonItem.getString("Longitude"));
				hashMap.put("Altitude",jsonItem.getString("Altitude"));
				hashMap.put("XCoordinate",jsonItem.getString("XCoordinate"));
				hashMap.put("YCoordinate",jsonItem.getString("YCoordinate"));
				array.add(hashMap);
			}
			response.setResult(array);
		}
		else{
			response.setSuccess(false);
			response.setServerMessage(jsonObject.getString("responseMessage"));
		}
		return response;
	}
	/**
	 * Only the code and message are read. On 200 the result is a newly created empty list.
	 */
	public static Response<ArrayList<String>> parseSeasons(String serverResponse) throws JsonParseException, IOException, JSONException{
		Response<ArrayList<String>> response = new Response<ArrayList<String>>();
		JSONObject jsonObject = new JSONObject(serverResponse);

		if (jsonObject.getInt("responseCode") != HttpURLConnection.HTTP_OK) {
			response.setSuccess(false);
			response.setServerMessage(jsonObject.getString("responseMessage"));
		} else {
			ArrayList<String> seasons = new ArrayList<String>();			
			response.setResult(seasons);
		}
		return response;
	}
	/**
	 * Success is decided by the presence of "picture", and the URL is read from picture.data.url.
	 * Without it, the reply's error.message is used when there is one, and otherwise the app's
	 * error_profile string resource. The Context is touched only in that last case.
	 */
	public static Response<String> parseProfileImage(String serverResponse, Context context) throws JsonParseException, IOException, JSONException{
		Response<String> response = new Response<String>();
		JSONObject jsonObject = new JSONObject(serverResponse);
		if(jsonObject.has("picture")){
			response.setResult(jsonObject.getJSONObject("picture").getJSONObject("data").getString("url"));
		}else{
			response.setSuccess(false);
			if(jsonObject.has("error")){
				response.setServerMessage(jsonObject.getJSONObject("error").getString("message"));
			}else{
				response.setServerMessage(context.getResources().getString(R.string.error_profile));
			}
			
		}
		return response;
	}
	/**
	 * Same decision order as parseProfileImage, but the URL comes from cover.source and the
	 * fallback text is error_cover.
	 */
	public static Response<String> parseCoverImage(String serverResponse, Context context) throws JsonParseException, IOException, JSONException{
		Response<String> response = new Response<String>();
		JSONObject jsonObject = new JSONObject(serverResponse);
		if(jsonObject.has("cover")){
			response.setResult(jsonObject.getJSONObject("cover").getString("source"));
		}else{
			response.setSuccess(false);
			if(jsonObject.has("error")){
				response.setServerMessage(jsonObject.getJSONObject("error").getString("message"));
			}else{
				response.setServerMessage(context.getResources().getString(R.string.error_cover));
			}
			
		}
		return response;
	}
	public static Response<Boolean> parseLogout(String serverResponse) throws JSONException{
		Response<Boolean> response = new Response<>();
		JSONObject jsonObject = new JSONObject(serverResponse);
		if(jsonObject.getInt("responseCode")!=HttpURLConnection.HTTP_OK){
			response.setSuccess(false);
			response.setServerMessage(jsonObject.getString("responseMessage"));
		}else{
			response.setResult(true);
		}
		return response;
	}
	/**
	 * On 200, Latitude, Altitude and Longitude are returned as strings, and all three are
	 * required.
	 */
	public static Response<HashMap<String, String>> parseUserLocation(String serverResponse) throws JSONException{
		Response<HashMap<String, String>> response = new Response<HashMap<String, String>>();
		JSONObject jsonObject = new JSONObject(serverResponse);
		if(jsonObject.getInt("responseCode")!=HttpURLConnection.HTTP_OK){
			response.setSuccess(false);
			response.setServerMessage(jsonObject.getString("responseMessage"));
		}else{
			HashMap<String, String> hashMap = new HashMap<String, String>();
			hashMap.put("Latitude",jsonObject.getString("Latitude"));
			hashMap.put("Altitude",jsonObject.getString("Altitude"));
			hashMap.put("Longitude",jsonObject.getString("Longitude"));
			response.setResult(hashMap);
		}
		return response;
	}

	/**
	 * Logs the full reply. A reply without "data" returns an empty list rather than an error. Each
	 * friend needs id, name and picture.data.url, or getString or getJSONObject throws. Every item
	 * is typed "fb".
	 */
	public static ArrayList<AddFriendsListModel> parseFbFriendList(String serverResponse) throws JSONException{
		DeerVallyLog.i(serverResponse);
		ArrayList<AddFriendsListModel> friendList = new ArrayList<AddFriendsListModel>();
		JSONObject jsonObject = new JSONObject(serverResponse);
		if(jsonObject.has("data")){
			JSONArray data = jsonObject.getJSONArray("data");
			for (int i=0; i<data.length(); i++){
				AddFriendsListModel friend = new AddFriendsListModel();
				JSONObject friendJson = data.getJSONObject(i);
				friend.id = friendJson.getString("id");
				friend.name = friendJson.getString("name");
				friend.image = friendJson.getJSONObject("picture").getJSONObject("data").getString("url");
				friend.type = "fb";
				friendList.add(friend);
			}
		}		
		return friendList;
	}
	/**
	 * Collects only the "uid" of each element under "data", in order; a reply without "data" gives
	 * an empty list.
	 */
	public static ArrayList<String> Fetch_uids_FriendList(String serverResponse) throws JSONException{
		DeerVallyLog.i(serverResponse);
		ArrayList<String> friendList = new ArrayList<String>();
		JSONObject jsonObject = new JSONObject(serverResponse);
		if(jsonObject.has("data")){
			JSONArray data = jsonObject.getJSONArray("data");
			for (int i=0; i<data.length(); i++){
				friendList.add(data.getJSONObject(i).getString("uid"));
			}
		}		
		return friendList;
	}
	
	/**
	 * Success depends only on the presence of "friendRequestResponseList". Each entry's id and
	 * type come from the first non-empty profile id. Example: FbProfileId "" and TwitterProfileId
	 * "77" give id "77" and type twitter. Both empty give id "" and type dv. The per-entry
	 * "responseMessage" becomes that friend's status.
	 */
	public static Response<ArrayList<AddFriendsListModel>> parseFriendRequest(String serverResponse) throws JSONException{
		Response<ArrayList<AddFriendsListModel>> result = new Response<ArrayList<AddFriendsListModel>>();
		ArrayList<AddFriendsListModel> friendList = new ArrayList<AddFriendsListModel>();
		JSONObject jsonObject = new JSONObject(serverResponse);
		if(jsonObject.has("friendRequestResponseList")){
			result.setSuccess(true);
			JSONArray data = jsonObject.getJSONArray("friendRequestResponseList");
			for (int i=0; i<data.length(); i++){
				AddFriendsListModel friend = new AddFriendsListModel();
				JSONObject friendJson = data.getJSONObject(i);
				friend.email = friendJson.getString("EmailId");
				friend.phone = friendJson.getString("PhoneNum");
				friend.id = friendJson.getString("FbProfileId");
				friend.type = "fb";
				// The Twitter id is consulted only when the Facebook id is an empty string. Both
				// keys must still be present, since getString throws on a missing key.
				if(friend.id.isEmpty()){
					friend.id = friendJson.getString("TwitterProfileId");
					friend.type = "twitter";
				}
				if(friend.id.isEmpty()){
					friend.type = "dv";
				}
				friend.status = friendJson.getString("responseMessage");
				friendList.add(friend);
			}
			result.setResult(friendList);
		}else{
			result.setSuccess(false);
		}
		return result;
	}
	/**
	 * Applies parseFriendRequest's per-entry logic to a list under "FriendsList", with the same
	 * fb, twitter, dv fallback order.
	 */
	public static Response<ArrayList<AddFriendsListModel>> parseDvUserListStatus(String serverResponse) throws JSONException{
		Response<ArrayList<AddFriendsListModel>> result = new Response<ArrayList<AddFriendsListModel>>();
		ArrayList<AddFriendsListModel> friendList = new ArrayList<AddFriendsListModel>();
		JSONObject jsonObject = new JSONObject(serverResponse);
		if(jsonObject.has("FriendsList")){
			result.setSuccess(true);
			JSONArray data = jsonObject.getJSONArray("FriendsList");
			for (int i=0; i<data.length(); i++){
				AddFriendsListModel friend = new AddFriendsListModel();
				JSONObject friendJson = data.getJSONObject(i);
				friend.email = friendJson.getString("EmailId");
				friend.phone = friendJson.getString("PhoneNum");
				friend.id = friendJson.getString("FbProfileId");
				friend.type = "fb";
				if(friend.id.isEmpty()){
					friend.id = friendJson.getString("TwitterProfileId");
					friend.type = "twitter";
				}
				if(friend.id.isEmpty()){
					friend.type = "dv";
				}
				friend.status = friendJson.getString("responseMessage");
				friendList.add(friend);
			}
			result.setResult(friendList);
		}else{
			result.setSuccess(false);
		}
		return result;
	}
	

	/**
	 * Like parseLiftsStatus: a "Message" key means failure, and otherwise the text is parsed again
	 * and bound whole to Weather.
	 */
	public static Response<Weather> parseWeatherReport(String serverResponse) throws JsonParseException, IOException, JSONException {
		Response<Weather> response = new Response<Weather>();
		JSONObject jsonObject = new JSONObject(serverResponse);
		if(jsonObject.has("Message")){
			response.setSuccess(false);
			response.setServerMessage(jsonObject.getString("Message"));
		}else{
			ObjectMapper objectMapper = new ObjectMapper();
			JsonFactory f = new JsonFactory();
			JsonParser jp = f.createJsonParser(serverResponse);
			Weather Model = objectMapper.readValue(jp, Weather.class);
			response.setResult(Model);
		}

		return response;
	}
	
	/**
	 * Without a "Message" key, six snow report fields are copied as strings. All six must be
	 * present, including the key spelled FourtyEightHourNewSnow.
	 */
	public static Response<HashMap<String, String>> parseSnowReport(String serverResponse) throws JsonParseException, IOException, JSONException {
		Response<HashMap<String, String>> response = new Response<HashMap<String, String>>();
		JSONObject jsonObject = new JSONObject(serverResponse);
		if(jsonObject.has("Message")){
			response.setSuccess(false);
			response.setServerMessage(jsonObject.getString("Message"));
		}else{
			HashMap<String, String> snowReport = new HashMap<String, String>();
			snowReport.put("ReportDate", jsonObject.getString("ReportDate"));
			snowReport.put("UpdatedDateTime", jsonObject.getString("UpdatedDateTime"));
			snowReport.put("BaseSnowDepth", jsonObject.getString("BaseSnowDepth"));
			snowReport.put("TwentyFourHourNewSnow", jsonObject.getString("TwentyFourHourNewSnow"));
			snowReport.put("FourtyEightHourNewSnow", jsonObject.getString("FourtyEightHourNewSnow"));
			snowReport.put("SeventyTwoHourNewSnow", jsonObject.getString("SeventyTwoHourNewSnow"));
			response.setResult(snowReport);
		}

		return response;
	
	}
	/**
	 * Binds to HttpDangerAreaModel. On 200 its DangerAreaList becomes the result as is; otherwise
	 * its message is passed on.
	 */
	public static Response<ArrayList<DangerAreas>> parseDangerAreas(String serverResponse) throws JsonParseException, IOException, JSONException{
		Response<ArrayList<DangerAreas>> response = new Response<ArrayList<DangerAreas>>();
		ObjectMapper objectMapper = new ObjectMapper();
        JsonFactory f = new JsonFactory();
        JsonParser jp = f.createJsonParser(serverResponse);
        HttpDangerAreaModel dangerAreaModel = objectMapper.readValue(jp,HttpDangerAreaModel.class);
        if(dangerAreaModel.responseCode==HttpURLConnection.HTTP_OK){
        	response.setResult(dangerAreaModel.DangerAreaList);
        }
        else{
        	response.setSuccess(false);
			response.setServerMessage(dangerAreaModel.responseMessage);
        }
		return response;
	}
/**
 * Same layout as parseDangerAreas, returning the bound map list on 200.
 */
public static Response<ArrayList<Map>> parseMap(String serverResponse) throws JsonParseException, IOException, JSONException{
		
		Response<ArrayList<Map>> response = new Response<ArrayList<Map>>();
		ObjectMapper objectMapper = new ObjectMapper();
        JsonFactory f = new JsonFactory();
        JsonParser jp = f.createJsonParser(serverResponse);
        HttpMap mapModel = objectMapper.readValue(jp,HttpMap.class);
        if(mapModel.responseCode==HttpURLConnection.HTTP_OK){
        	response.setResult(mapModel.map);
        }
        else{
        	response.setSuccess(false);
			response.setServerMessage(mapModel.responseMessage);
        }
		return response;
	}
	/**
	 * Catches JSONException and returns whatever entries were added before the failure, so a
	 * malformed folder truncates the map rather than failing the call. Entries are keyed by name,
	 * so a later placemark with the same name replaces an earlier one.
	 */
	public static HashMap<String,Entry> parseTrails(String serverResponse)  {
		HashMap<String,Entry> trails=new HashMap<String, Entry>();
		
		try {
		JSONObject jsonObject = new JSONObject(serverResponse);
			JSONArray folder = jsonObject.getJSONArray("Folder");	
				for(int i=0; i<folder.length(); i++){
					if(folder.getJSONObject(i)!=null){
						JSONArray Placemark = folder.getJSONObject(i).getJSONArray("Placemark");					
						for (int j = 0; j < Placemark.length(); j++) {
							JSONObject model = Placemark.getJSONObject(j);
							Entry entry = new Entry();
							entry.name = model.getString("name");
							if(model.has("startcoordinates")){
								// Coordinates arrive as "longitude,latitude[,...]". Example:
								// "-111.5,40.6,0" sets startLat "40.6" and startLong "-111.5". A
								// value without a comma throws ArrayIndexOutOfBoundsException,
								// which the catch below does not handle.
								String[] coodinate =model.getString("startcoordinates").split(",");
								entry.startLat=coodinate[1];
								entry.startLong=coodinate[0];
							}
							if(model.has("endcoordinates")){
								String[] coodinateEnd =model.getString("endcoordinates").split(",");
								entry.endLat=coodinateEnd[1];
								entry.endLong=coodinateEnd[0];
							}
							if(model.has("imageStartCoordinates")){
								// For image coordinates the second comma field goes to X and the
								// first to Y. Example: "120,340" sets startX "340" and startY
								// "120".
								String[] coodinate =model.getString("imageStartCoordinates").split(",");
								entry.startX=coodinate[1];
								entry.startY=coodinate[0];
							}
							if(model.has("imageEndCoordinates")){
								String[] coodinateEnd =model.getString("imageEndCoordinates").split(",");
								entry.endX=coodinateEnd[1];
								entry.endY=coodinateEnd[0];
							}
							trails.put(entry.name, entry);
						}
					}
				}
				
		
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return trails;
	}
	/**
	 * On 200 the result is the uploaded file's "FilePath" string, which must be present.
	 */
	public static Response<String> parseImageUpload(String serverResponse) throws JsonParseException, IOException, JSONException{
		Response<String> response = new Response<String>();
		JSONObject jsonObject = new JSONObject(serverResponse);
		if(jsonObject.getInt("responseCode") != HttpURLConnection.HTTP_OK){
			response.setSuccess(false);
			response.setServerMessage(jsonObject.getString("responseMessage"));
		}else{
			response.setResult(jsonObject.getString("FilePath"));
		}
		return response;
		
	}
	/**
	 * Each point's Latitude, Longitude and Altitude are read as doubles and stored as text, so 40
	 * becomes "40.0". A 200 reply without "RunCoordinates" is still reported as a failure, with an
	 * empty server message.
	 */
	public static Response<ArrayList<HashMap<String, String>>> parseRunMap(String serverResponse) throws JsonParseException, IOException, JSONException{
		Response<ArrayList<HashMap<String, String>>> response = new Response<ArrayList<HashMap<String, String>>>();
		ArrayList<HashMap<String, String>> result = new ArrayList<HashMap<String,String>>();
		JSONObject jsonObject = new JSONObject(serverResponse);
		if(jsonObject.getInt("responseCode") != HttpURLConnection.HTTP_OK){
			response.setSuccess(false);
			response.setServerMessage(jsonObject.getString("responseMessage"));
		}else{
			
			if(jsonObject.has("RunCoordinates")){
				
				JSONArray data = jsonObject.getJSONArray("RunCoordinates");
				for (int i=0; i<data.length(); i++){
					JSONObject coodinate = data.getJSONObject(i);
					HashMap<String, String> point = new HashMap<String, String>();
					point.put("Latitude",coodinate.getDouble("Latitude")+"");
					point.put("Longitude",coodinate.getDouble("Longitude")+"");
					point.put("Altitude",coodinate.getDouble("Altitude")+"");
					result.add(point);
				}
				response.setResult(result);
			}else{
				response.setSuccess(false);
				response.setServerMessage("");
			}
			
		}
		return response;
		
	}
	/**
	 * The reply counts as valid only if it has "CanSellGuaranteedTickets". Once that key is seen,
	 * every other field read below is required, and a missing one throws rather than returning
	 * success false. On failure no server message is set.
	 */
	public static Response<TicketInformation> parseTicketInformation(String serverResponse) throws JsonParseException, IOException, JSONException{
		Response<TicketInformation> response = new Response<TicketInformation>();
		TicketInformation ticket = new TicketInformation();
		JSONObject jsonObject = new JSONObject(serverResponse);
		if(jsonObject.has("CanSellGuaranteedTickets")){			
			ticket.CanSellGuaranteedTickets = jsonObject.getBoolean("CanSellGuaranteedTickets");
			ticket.CanSellFlexibleTickets = jsonObject.getBoolean("CanSellFlexibleTickets");
			ticket.NumberOfDaysAvailableToSell = jsonObject.getInt("NumberOfDaysAvailableToSell");
			
			JSONArray holidys = jsonObject.getJSONArray("HolidayDates");
			ArrayList<String> holiday=new ArrayList<String>();
			for(int i=0; i<holidys.length(); i++){
				holiday.add(holidys.getString(i));
			}
			ticket.HolidayDates = holiday;
			
			JSONArray products = jsonObject.getJSONArray("ProductsAvailable");
			ArrayList<TicketInformation.Ticket> ticketProducts=new ArrayList<TicketInformation.Ticket>();
			for(int i=0; i<products.length(); i++){
				JSONObject singleTicket = products.getJSONObject(i);
				// Ticket is an inner (non-static) class, so each product must be created through
				// the enclosing TicketInformation instance.
				TicketInformation.Ticket single = ticket.new Ticket();
				JSONArray regularPrice = singleTicket.getJSONArray("RegularDayPricing");
				ArrayList<HashMap<String, String>> regular= new ArrayList<HashMap<String,String>>();
				for(int j=0; j<regularPrice.length(); j++){
					JSONObject price = regularPrice.getJSONObject(j);
					HashMap<String, String> singlePrice = new HashMap<String, String>();
					// Prices are stored as double text and day counts as int text. Example: Price
					// 99 and NumberOfDays 3 become "99.0" and "3".
					singlePrice.put("Price", price.getDouble("Price")+"");
					singlePrice.put("NumberOfDays", price.getInt("NumberOfDays")+"");
					regular.add(singlePrice);
				}
				single.RegularDayPricing = regular;
				single.TicketProductType = singleTicket.getString("TicketProductType");
				single.Description = singleTicket.getString("Description");
				single.ProductNumber = singleTicket.getString("ProductNumber");
				single.PerDayHolidayPrice = singleTicket.getDouble("PerDayHolidayPrice");
				ticketProducts.add(single);
			}
			ticket.ProductsAvailable = ticketProducts;
			response.setResult(ticket);
		}else{
			response.setSuccess(false);
		}
		return response;
	}
	/**
	 * Presence of "SeasonStartDate" marks success, and "SeasonEndDate" is then required. Both
	 * dates are returned as the server's strings, unconverted.
	 */
	public static Response<HashMap<String, String>> parseTicketsSeasons(String serverResponse) throws JsonParseException, IOException, JSONException{
		Response<HashMap<String, String>> response = new Response<HashMap<String, String>>();
		HashMap<String, String> result = new HashMap<String, String>();
		JSONObject jsonObject = new JSONObject(serverResponse);
		if(jsonObject.has("SeasonStartDate")){
			result.put("SeasonStartDate", jsonObject.getString("SeasonStartDate"));
			result.put("SeasonEndDate", jsonObject.getString("SeasonEndDate"));
			response.setResult(result);
		}else{
			response.setSuccess(false);
		}
		return response;
	}
	/**
	 * A failed order still returns a result map, holding only "Message": the server's text if
	 * present, otherwise "Payment error". Callers therefore read the error from the result rather
	 * than from the server message. On success four order fields are returned, and all are
	 * required.
	 */
	public static Response<HashMap<String, String>> parseOrderTickets(String serverResponse) throws JsonParseException, IOException, JSONException{
		Response<HashMap<String, String>> response = new Response<HashMap<String, String>>();
		HashMap<String, String> result = new HashMap<String, String>();
		JSONObject jsonObject = new JSONObject(serverResponse);
		if(jsonObject.has("OrderNumber")){
			result.put("OrderNumber", jsonObject.getString("OrderNumber"));
			result.put("CreditCardPaymentStatus", jsonObject.getString("CreditCardPaymentStatus"));
			result.put("CreditCardProcessorErrorMessage", jsonObject.getString("CreditCardProcessorErrorMessage"));
			result.put("ConfirmationUrl", jsonObject.getString("ConfirmationUrl"));
			response.setResult(result);
		}else{
			response.setSuccess(false);
			if(jsonObject.has("Message")){
				result.put("Message", jsonObject.getString("Message"));
			}else{
				result.put("Message", "Payment error");
			}
			response.setResult(result);
		}
		return response;
	}
	
	/**
	 * Expects a top-level JSON array of events. Every scalar field, plus the "EventTitle" and
	 * "Links" arrays, is required, and each array element is appended as text. Start and end
	 * timestamps are built from EventDate through the two date helpers and divided by 1000 into
	 * seconds.
	 */
	public static Response<ArrayList<Events>> parseEventsList(String serverResponse) throws JsonParseException, IOException, JSONException{
		Response<ArrayList<Events>> response = new Response<ArrayList<Events>>();
		ArrayList<Events> eventList=new ArrayList<Events>();
		// The current time is captured once, before the loop, so every event is compared with the
		// same instant.
		Calendar c =Calendar.getInstance();
		JSONArray jsonArray = new JSONArray(serverResponse);
        for(int i=0;i<jsonArray.length();i++){
        	Events event=new Events();
        	JSONObject obj=jsonArray.getJSONObject(i);
        	event.EventDate=obj.getString("EventDate");
        	event.EventImageUrl=obj.getString("EventImageUrl");
        	event.EventInfo=obj.getString("EventInfo");
        	JSONArray array=obj.getJSONArray("EventTitle");
        	if(array!=null){
        		for (int len = array.length(), i1 = 0; i1 < len; i1++) {
        			event.EventTitle.add(array.get(i1).toString());
        		}   
        	}
        	event.Content=obj.getString("Content");
        	event.AdditionalContent=obj.getString("AdditionalContent");
        	array=obj.getJSONArray("Links");
        	if(array!=null){
        		for (int len = array.length(), i1 = 0; i1 < len; i1++) {
		    		event.Links.add(array.get(i1).toString());
        		}
        	}
        	event.StartDateTimeStamp=DateTimeFormatter.getUtcDate(Utils.ThirdPartyDatetoNormalDate(event.EventDate).getTime())/1000;
        	event.EndDateTimeStamp=DateTimeFormatter.getUtcDate(Utils.ThirdPartyDatetoNormalDate(event.EventDate).getTime())/1000;
        	// Keeps only events starting strictly after that instant. An event stamped at exactly
        	// the current second is dropped.
        	if(event.StartDateTimeStamp>(c.getTimeInMillis()/1000))
        	eventList.add(event);
        }
		response.setResult(eventList);
		return response;
	}
	/**
	 * Expects a top-level JSON array bound to LodgingModel[]. The array length and the final list
	 * size are logged, and elements are copied in order.
	 */
	public static Response<ArrayList<LodgingModel>> parseLodgingComplexes(String serverResponse) throws JsonParseException, IOException, JSONException{
		Response<ArrayList<LodgingModel>> response = new Response<ArrayList<LodgingModel>>();
		ArrayList<LodgingModel> lodgeList=new ArrayList<LodgingModel>();
		ObjectMapper objectMapper = new ObjectMapper();
        JsonFactory f = new JsonFactory();
        JsonParser jp = f.createJsonParser(serverResponse);
        LodgingModel[] lodgeArray = objectMapper.readValue(jp,LodgingModel[].class);
        DeerVallyLog.i("Test "+lodgeArray.length);
        for(LodgingModel lodge:lodgeArray){
        	lodgeList.add(lodge);
        }
        response.setResult(lodgeList);
        DeerVallyLog.i("Test2 lodgeList "+lodgeList.size());
		return response;		
	}
	
	/**
	 * Returns the Jackson-bound model directly, with no Response wrapper or code check, so callers
	 * must inspect its fields themselves.
	 */
	public static HttpEventsModel parseUserCreatedEvents(String serverResponse) throws JsonParseException, IOException, JSONException{
		ObjectMapper objectMapper = new ObjectMapper();
        JsonFactory f = new JsonFactory();
        JsonParser jp = f.createJsonParser(serverResponse);
        return objectMapper.readValue(jp,HttpEventsModel.class);
	}
	
	/**
	 * A direct binding to HttpContestModel; callers handle any code or message in the model.
	 */
	public static HttpContestModel parseContestList(String serverResponse) throws JsonParseException, IOException, JSONException{
		ObjectMapper objectMapper = new ObjectMapper();
        JsonFactory f = new JsonFactory();
        JsonParser jp = f.createJsonParser(serverResponse);
        return objectMapper.readValue(jp,HttpContestModel.class);
	}
	
	/**
	 * A direct binding to HttpInviteesModel with no code check.
	 */
	public static HttpInviteesModel parseEventsRsvpStatus(String serverResponse) throws JsonParseException, IOException, JSONException{
		ObjectMapper objectMapper = new ObjectMapper();
        JsonFactory f = new JsonFactory();
        JsonParser jp = f.createJsonParser(serverResponse);
        return objectMapper.readValue(jp,HttpInviteesModel.class);
	}
	public static Response<ArrayList<RestrictedAreas>> parseRestrictedAreas(String serverResponse) throws JsonParseException, IOException, JSONException{
		Response<ArrayList<RestrictedAreas>> response = new Response<ArrayList<RestrictedAreas>>();
		ArrayList<RestrictedAreas> result = new ArrayList<RestrictedAreas>();
		JSONObject jsonObject = new JSONObject(serverResponse);
		
		// The result list is set on both branches, so a failed reply returns an empty list
		// together with the server's message.
		if(jsonObject.getInt("responseCode") != HttpURLConnection.HTTP_OK){
			response.setSuccess(false);
			response.setServerMessage(jsonObject.getString("responseMessage"));
		}else{
			// One RestrictedAreas is produced per location of each entry in "Restricted", each
			// carrying the entry's name.
			JSONArray restricted = jsonObject.getJSONArray("Restricted");
			for (int i=0; i<restricted.length(); i++){
				JSONObject locationDetails = restricted.getJSONObject(i);
				String name = locationDetails.getString("Name");
				JSONArray location = locationDetails.getJSONArray("Locations");
				for(int j=0; j<location.length(); j++){
					RestrictedAreas model = new RestrictedAreas();
					model.name = name;
					JSONObject loc = location.getJSONObject(j);
					model.latitude = loc.getString("Latitude");
					model.longitude = loc.getString("Longitude");
					model.altitude = loc.getString("Altitude");
					result.add(model);
				}
			}
		}
		response.setResult(result);
		return response;
	}
}
