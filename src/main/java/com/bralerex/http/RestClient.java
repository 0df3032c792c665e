/*
 * Builds Apache HttpClient requests for the app's server and for third-party services in four
 * shapes: plain gets, form-encoded posts, JSON posts and multipart posts. Each public method
 * assembles its request, using the shared jsonPost or formPost builders when the body is JSON or a
 * form. It then hands the request to execute, which sends it and reads the reply as text. Calls
 * share no state beyond constants, and every request gets its own client with the same timeouts.
 */
package com.bralerex.http;

import android.util.Base64;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * Sends the app's requests with Apache HttpClient and returns each reply's body as a String,
 * whatever its status code (error replies carry their message in the body).
 */
public class RestClient {

	public static final String TWITTER_CONSUMER_KEY = "YOUR_TWITTER_CONSUMER_KEY";
	public static final String TWITTER_CONSUMER_SECRET = "YOUR_TWITTER_CONSUMER_SECRET";

	/**
	 * In milliseconds: 20 seconds to open the connection and 35 seconds of silence while reading,
	 * after which the call fails with an IOException.
	 */
	private static final int CONNECTION_TIMEOUT = 20000;
	private static final int SOCKET_TIMEOUT = 35000;
	private static final String JSON = "application/json";

	private static String execute(HttpUriRequest request) throws ClientProtocolException, IOException {
		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, CONNECTION_TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParameters, SOCKET_TIMEOUT);
		// Each call gets a fresh client, so no connections or cookies carry over from one request
		// to the next.
		HttpClient httpClient = new DefaultHttpClient(httpParameters);
		HttpResponse response = httpClient.execute(request);
		// A reply without a body gives the empty string, and UTF-8 is used only when the reply's
		// Content-Type names no charset.
		return response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(), "UTF-8");
	}

	private static HttpPost jsonPost(String url, String body) throws IOException {
		HttpPost httpPost = new HttpPost(url);
		// The text is encoded as UTF-8, and setContentType then replaces the entity's default
		// type, so the header reads plain application/json.
		StringEntity entity = new StringEntity(body, "UTF-8");
		entity.setContentType(JSON);
		httpPost.setEntity(entity);
		return httpPost;
	}

	private static HttpPost formPost(String url, List<NameValuePair> params) throws IOException {
		HttpPost httpPost = new HttpPost(url);
		// Pairs are percent-encoded in UTF-8; for example, name "a" with value "b c" becomes
		// a=b+c.
		httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
		return httpPost;
	}

	public static String httpGet(String url) throws ClientProtocolException, IOException {
		return execute(new HttpGet(url));
	}

	public static String httpPost(String url, List<NameValuePair> params) throws ClientProtocolException, IOException {
		return execute(formPost(url, params));
	}

	/** Posts a JSON body that the caller has already serialized. */
	public static String httpPost(String url, String body) throws ClientProtocolException, IOException {
		return execute(jsonPost(url, body));
	}

	public static String httpPostJson(String url, JSONStringer data) throws ClientProtocolException, IOException {
		return execute(jsonPost(url, data.toString()));
	}

	public static String httpGetThirdParty(String url) throws ClientProtocolException, IOException {
		HttpGet httpGet = new HttpGet(url);
		// Asks the service to answer in JSON, though the body is still returned as raw text.
		httpGet.setHeader("Accept", JSON);
		return execute(httpGet);
	}

	public static String httpPostThirdParty(String url, String jsonBody) throws ClientProtocolException, IOException {
		HttpPost httpPost = jsonPost(url, jsonBody);
		httpPost.setHeader("Accept", JSON);
		return execute(httpPost);
	}

	public static String httpGetWithHeader(String url, String headerName, String headerValue) throws ClientProtocolException, IOException {
		HttpGet httpGet = new HttpGet(url);
		// setHeader replaces any header of the same name rather than adding a second one.
		httpGet.setHeader(headerName, headerValue);
		return execute(httpGet);
	}

	/** Form POST authorized with the app's Twitter consumer key and secret (client credentials). */
	public static String httpPostWithHeader(String url, List<NameValuePair> params) throws ClientProtocolException, IOException {
		HttpPost httpPost = formPost(url, params);
		String credentials = TWITTER_CONSUMER_KEY + ":" + TWITTER_CONSUMER_SECRET;
		// NO_WRAP keeps the Base64 text free of line breaks, which would otherwise split the
		// header.
		httpPost.setHeader("Authorization", "Basic " + Base64.encodeToString(credentials.getBytes("UTF-8"), Base64.NO_WRAP));
		// Set on the request, this header takes precedence over the entity's own type, so the
		// charset is named.
		httpPost.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
		return execute(httpPost);
	}

	/** Multipart POST: one text part a field, and the image as the part "File". */
	public static String httpPostAsMultipart(String url, JSONObject fields, File image) throws ClientProtocolException, IOException {
		HttpPost httpPost = new HttpPost(url);
		MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		Iterator<?> keys = fields.keys();
		while (keys.hasNext()) {
			String key = (String) keys.next();
			// optString turns any value into text, for example the number 5 into "5", and parts
			// follow the JSONObject's key iteration order.
			entity.addPart(key, new StringBody(fields.optString(key)));
		}
		// The part is labelled image/png whatever the file holds, and it carries the file's own
		// name.
		entity.addPart("File", new FileBody(image, "image/png"));
		httpPost.setEntity(entity);
		return execute(httpPost);
	}
}
