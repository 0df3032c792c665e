/*
 * Binds a "profileList" array of Profile items plus responseCode and responseMessage; Jackson
 * skips unknown keys.
 */
package com.bralerex.httpmodel;

import com.bralerex.model.Profile;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class HttpProfileModel {
	
	@JsonProperty("profileList")
	public List<Profile> profileList=new ArrayList<Profile>();
	@JsonProperty("responseCode")
	public int responseCode;
	@JsonProperty("responseMessage")
	public String responseMessage;

}
