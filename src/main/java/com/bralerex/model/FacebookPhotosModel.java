/*
 * Jackson-bound photo entry with big and small image sources and an owner; the string constants
 * repeat the three JSON key names.
 */
package com.bralerex.model;

import org.codehaus.jackson.annotate.JsonProperty;

public class FacebookPhotosModel {
	
	public static final String PHOTOS_SRC_BIG = "src_big";
	public static final String PHOTOS_SRC_SMALL = "src_small";
	public static final String PHOTOS_OWNER = "owner";
	
	@JsonProperty("src_big")
	public String src_big;
	
	@JsonProperty("src_small")
	public String src_small;
	
	@JsonProperty("owner")
	public String owner;

}
