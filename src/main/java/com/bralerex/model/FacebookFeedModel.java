/*
 * Jackson-bound Facebook feed post that skips unknown JSON keys, with the poster's name, category
 * and id held in the nested From object and the created and updated times kept as Long values.
 */
package com.bralerex.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class FacebookFeedModel {
	
	@JsonProperty("id")
	public String id;
	
	@JsonProperty("from")
	public From from = new From();
	@JsonIgnoreProperties(ignoreUnknown = true)
	public class From{
		public String name;
		public String category;
		public String id;
	}
	@JsonProperty("caption")
	public String caption;
	
	@JsonProperty("created_time")
	public Long created_time;
	
	@JsonProperty("icon")
	public String icon;
	
	@JsonProperty("link")
	public String link;
	
	@JsonProperty("type")
	public String type;
	
	@JsonProperty("message")
	public String message;
	
	@JsonProperty("name")
	public String name;
	
	@JsonProperty("picture")
	public String picture;
	
	@JsonProperty("updated_time")
	public Long updated_time;
}
