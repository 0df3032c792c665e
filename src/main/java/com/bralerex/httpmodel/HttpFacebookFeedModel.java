/*
 * Binds only a top-level "data" array into FacebookFeedModel items; this wrapper has no status
 * fields, and Jackson skips other keys.
 */
package com.bralerex.httpmodel;

import com.bralerex.model.FacebookFeedModel;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class HttpFacebookFeedModel {
	@JsonProperty("data")
	public List<FacebookFeedModel> data=new ArrayList<FacebookFeedModel>();

}
