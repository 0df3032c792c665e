/*
 * Binds a response whose "CurrentEntries" array becomes CurrentEntryModel items, together with
 * responseCode and responseMessage; Jackson skips any key not declared here.
 */
package com.bralerex.httpmodel;

import com.bralerex.model.CurrentEntryModel;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class HttpCurrentEntryModel {
	@JsonProperty("CurrentEntries")
	public ArrayList<CurrentEntryModel> CurrentEntries=new ArrayList<CurrentEntryModel>();
	@JsonProperty("responseCode")
	public int responseCode;
	@JsonProperty("responseMessage")
	public String responseMessage;

}
