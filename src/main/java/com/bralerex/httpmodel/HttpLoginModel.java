package com.bralerex.httpmodel;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class HttpLoginModel {
	@JsonProperty("responseCode")
	public int responsCode;
	@JsonProperty("responseMessage")
	public String responseMessage;
	/**
	 * The JSON key "authToken" is stored under the field name apiKey.
	 */
	@JsonProperty("authToken")
	public String apiKey;
	@JsonProperty("userId")
	public String userId;
}
