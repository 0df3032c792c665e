/*
 * Binds a "map" array of Map items with responseCode and responseMessage; this class lacks
 * @JsonIgnoreProperties, so Jackson's default rejects undeclared keys.
 */
package com.bralerex.httpmodel;

import com.bralerex.model.Map;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonProperty;

public class HttpMap {
	@JsonProperty("map")
	public ArrayList<Map> map=new ArrayList<Map>();
	@JsonProperty("responseCode")
	public int responseCode;
	@JsonProperty("responseMessage")
	public String responseMessage;

}
