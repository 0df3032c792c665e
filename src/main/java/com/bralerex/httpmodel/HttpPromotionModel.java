/*
 * Binds a promotion response: status code and message plus a "promoList" array of Promotion items.
 */
package com.bralerex.httpmodel;

import com.bralerex.model.Promotion;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class HttpPromotionModel {
	
	/**
	 * The field is spelled responsCode but is bound to the JSON key "responseCode".
	 */
	@JsonProperty("responseCode")
	public int responsCode;
	@JsonProperty("responseMessage")
	public String responseMessage;
	@JsonProperty("promoList")
	public List<Promotion> promoList=new ArrayList<Promotion>();

}
