/*
 * One danger zone from a JSON list: a position by latitude, longitude and altitude, an integer
 * radius, name and description text, an active flag and a resort id. Primitive fields stay 0 or
 * false when their keys are missing.
 */
package com.bralerex.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DangerAreas {

	@JsonProperty("Altitude")
	public double Altitude;
	@JsonProperty("Latitude")
	public double Latitude;
	@JsonProperty("Longitude")
	public double Longitude;
	@JsonProperty("Name")
	public String Name;
	@JsonProperty("Description")
	public String Description;
	@JsonProperty("IsActive")
	public boolean IsActive;
	@JsonProperty("Radius")
	public int Radius;
	@JsonProperty("UniqueResortId")
	public String UniqueResortId;

}
