/*
 * Binds a response whose "UserDropPins" array becomes DropPinModel items, plus responseCode and
 * responseMessage; Jackson skips unknown keys.
 */
package com.bralerex.httpmodel;

import com.bralerex.model.DropPinModel;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class HttpDropPinModel {
	@JsonProperty("UserDropPins")
	public ArrayList<DropPinModel> UserDropPins=new ArrayList<DropPinModel>();
	@JsonProperty("responseCode")
	public int responseCode;
	@JsonProperty("responseMessage")
	public String responseMessage;

}
