/*
 * Binds a response whose "DangerAreaList" array becomes DangerAreas items, plus responseCode and
 * responseMessage; Jackson skips unknown keys.
 */
package com.bralerex.httpmodel;

import com.bralerex.model.DangerAreas;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class HttpDangerAreaModel {

	@JsonProperty("DangerAreaList")
	public ArrayList<DangerAreas> DangerAreaList=new ArrayList<DangerAreas>();
	@JsonProperty("responseCode")
	public int responseCode;
	@JsonProperty("responseMessage")
	public String responseMessage;

}
