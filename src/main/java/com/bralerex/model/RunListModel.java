/*
 * Carries one run's record as Jackson-bound strings. Each field takes the JSON property of the
 * same capitalized name, and unknown properties are skipped instead of failing the parse. Numeric
 * values such as Distance or TopSpeed stay as text.
 */
package com.bralerex.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RunListModel {
	@JsonProperty("Distance")
	public String Distance;

	@JsonProperty("Vertical")
	public String Vertical;

	@JsonProperty("RunDuration")
	public String RunDuration;

	@JsonProperty("TrailName")
	public String TrailName;

	@JsonProperty("RunDateTimeStamp")
	public String RunDateTimeStamp;

	@JsonProperty("TopSpeed")
	public String TopSpeed;

	@JsonProperty("RunId")
	public String RunId;

	@JsonProperty("AuthToken")
	public String AuthToken;

	@JsonProperty("Altitude")
	public String Altitude;

	@JsonProperty("RunDifficulty")
	public String RunDifficulty;

	@JsonProperty("UniqueResortId")
	public String UniqueResortId;

	@JsonProperty("UserId")
	public String UserId;

}
