package com.bralerex.augment_reality_data;

import android.util.Log;

import com.bralerex.augment_reality_ui.Marker;
import com.bralerex.http.RestClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class NetworkDataSource extends DataSource {	
	
	/**
	 * Both timeouts are in milliseconds, so 1000 * 10 gives ten seconds.
	 */
	protected static final int READ_TIMEOUT    = 1000 * 10 ;
	protected static final int CONNECT_TIMEOUT = 1000 * 10;
	
	/**
	 * See getMarkers() below.
	 */
	protected List<Marker> markersCache = null;
	
	/**
	 * The return value can be null, which means the data has not been received yet, or it is received already, it is loading,
	 * but the data is not there. These events should give information to the user about what is happening. If the return value 
	 * is => List<Marker>.isEmpty() then there is no data for the area.
	 * @return The list of markers or null if no data yet available.
	 */
	public List<Marker> getMarkers() {
		// Stays null until a subclass stores a parsed list here, so callers can tell loading from
		// empty.
		return markersCache;
	}
	
	/**
	 * Posts the resort id to the given URL and parses the JSON answer into markers.
	 * @param URL The URL to post the request to.
	 * @return A list containing the markers parsed from the JSON data.
	 * @throws ClientProtocolException When the HTTP request fails.
	 * @throws IOException When the connection couldn't be established.
	 * @throws NullPointerException When the answer is missing or is not valid JSON.
	 */
	public List<Marker> parse(String URL) throws ClientProtocolException, IOException {
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Every request carries the same fixed resort id, whatever URL is passed in.
		params.add(new BasicNameValuePair("UniqueResortId", "DEERVALLEY"));
		String jsonString            = RestClient.httpPost(URL, params);
		
		Log.d("server string", ""+jsonString);
        
        // A missing answer is turned into a NullPointerException so callers handle it the same way
        // as invalid JSON.
        if (jsonString == null) throw new NullPointerException();
        
    	JSONObject root = null;      	
    	// A JSONException is only logged here; root then stays null and the check below reports
    	// the failure.
    	try {
    		root = new JSONObject(jsonString);
    	} catch (JSONException e) {
    		e.printStackTrace();
    	}
    	
    	if (root == null) throw new NullPointerException();
    	    	        
        return parse(root);
	}

	/**
	 * @param jsonParser The JSON root object to parse.
	 * @return A list containing the markers parsed from the JSON data.
	 */
	public abstract List<Marker> parse(JSONObject jsonParser);
	
	/**
	 * Creates the request URL.
	 * @return The request URL.
	 */
	public abstract String createRequestURL();
	
	
}
