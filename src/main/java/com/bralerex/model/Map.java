/*
 * Jackson-bound map entry tied to a UniqueResortId, with its map path, name, description, category
 * and size as strings and unknown keys skipped.
 */
package com.bralerex.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Map {
	
	@JsonProperty("UniqueResortId")
	public String UniqueResortId;
	@JsonProperty("MapPath")
	public String MapPath;
	@JsonProperty("Name")
	public String Name;
	@JsonProperty("Description")
	public String Description;
	@JsonProperty("Category")
	public String Category;
	@JsonProperty("Size")
	public String Size;
	

}
