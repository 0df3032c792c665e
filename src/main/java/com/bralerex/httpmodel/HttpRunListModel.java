/*
 * Binds a "trackRunList" array of RunListModel items plus responseCode and responseMessage;
 * Jackson skips unknown keys.
 */
package com.bralerex.httpmodel;

import com.bralerex.model.RunListModel;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class HttpRunListModel {
	@JsonProperty("trackRunList")
	public ArrayList<RunListModel> trackRunList=new ArrayList<RunListModel>();
	@JsonProperty("responseCode")
	public int responseCode;
	@JsonProperty("responseMessage")
	public String responseMessage;

}
