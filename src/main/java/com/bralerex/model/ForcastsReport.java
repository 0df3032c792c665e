/*
 * Jackson-bound forecast for one day: icon URL, day label and high and low temperatures, all kept
 * as strings, with unknown JSON keys skipped.
 */
package com.bralerex.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ForcastsReport {
	
	@JsonProperty("IconUrl")
	public String IconUrl;
	@JsonProperty("Day")
	public String Day;
	@JsonProperty("HighTemp")
	public String HighTemp;
	@JsonProperty("LowTemp")
	public String LowTemp;

}
