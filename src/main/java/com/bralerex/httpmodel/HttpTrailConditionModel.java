/*
 * Binds a trail condition response: a status code, a message and an array of TrailConditionStatus
 * items.
 */
package com.bralerex.httpmodel;

import com.bralerex.model.TrailConditionStatus;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class HttpTrailConditionModel {
	/**
	 * Bound to the key "responsCode", not the "responseCode" key the other response classes read.
	 */
	@JsonProperty("responsCode")
	public int responsCode;
	@JsonProperty("responseMessage")
	public String responseMessage;
	/**
	 * Filled from the JSON key "lift"; the field has package access and is found through its
	 * annotation.
	 */
	@JsonProperty("lift")
	List<TrailConditionStatus> list=new ArrayList<TrailConditionStatus>();

}
