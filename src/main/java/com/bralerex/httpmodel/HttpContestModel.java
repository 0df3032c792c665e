/*
 * Binds a contest-list response: the "contestlist" array fills contestlist, beside the
 * responseCode and responseMessage status fields, and Jackson skips any other key.
 */
package com.bralerex.httpmodel;

import com.bralerex.model.Contests;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class HttpContestModel {
	@JsonProperty("contestlist")
	public ArrayList<Contests> contestlist=new ArrayList<Contests>();
	@JsonProperty("responseCode")
	public int responseCode;
	@JsonProperty("responseMessage")
	public String responseMessage;

}
