/*
 * Named segment with start and end points kept as strings in both latitude/longitude and X/Y form;
 * every field starts as an empty string.
 */
package com.bralerex.model;

public class Entry {

	public String name = "";
	public String startLat = "";
	public String startLong = "";
	public String endLat = "";
	public String endLong = "";
	public String startX = "";
	public String startY = "";
	public String endX = "";
	public String endY = "";

}
