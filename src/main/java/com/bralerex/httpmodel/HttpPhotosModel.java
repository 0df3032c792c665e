/*
 * Binds a "data" array of FacebookPhotosModel items plus responseCode and responseMessage; Jackson
 * skips unknown keys.
 */
package com.bralerex.httpmodel;

import com.bralerex.model.FacebookPhotosModel;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class HttpPhotosModel {
	@JsonProperty("data")
	public ArrayList<FacebookPhotosModel> data=new ArrayList<FacebookPhotosModel>();
	
	@JsonProperty("responseCode")
	public int responseCode;
	@JsonProperty("responseMessage")
	public String responseMessage;

}
