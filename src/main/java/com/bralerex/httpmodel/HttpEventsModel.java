/*
 * Binds a response that carries two arrays of the same Events type, "eventList" and "meetingList",
 * plus responseCode and responseMessage; Jackson skips other keys.
 */
package com.bralerex.httpmodel;

import com.bralerex.model.Events;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class HttpEventsModel {
	
	@JsonProperty("eventList")
	public ArrayList<Events> eventList=new ArrayList<Events>();
	@JsonProperty("meetingList")
	public ArrayList<Events> meetingList=new ArrayList<Events>();
	@JsonProperty("responseCode")
	public int responseCode;
	@JsonProperty("responseMessage")
	public String responseMessage;

}
