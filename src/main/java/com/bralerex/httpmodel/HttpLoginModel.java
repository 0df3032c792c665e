/*
 * Binds a login response: the status code and message, an auth token and a user id, all read by
 * JSON key.
 */
package com.bralerex.httpmodel;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class HttpLoginModel {
	/**
	 * The Java field is spelled responsCode; the annotation still binds it to the JSON key
	 * "responseCode".
	 */
	@JsonProperty("responseCode")
	public int responsCode;
	@JsonProperty("responseMessage")
	public String responseMessage;
	/**
	 * Filled from the JSON key "authToken".
	 */
	@JsonProperty("authToken")
	public String authToken;
	@JsonProperty("userId")
	public String userId;
}
