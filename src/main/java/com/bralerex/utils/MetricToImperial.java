package com.bralerex.utils;

//This class has functions to convert metric units to imperial units
public class MetricToImperial {

	/**
	 * Pure scale factors with no bounds checks; 1000 m becomes 3280.84 ft or 0.62137 miles.
	 */
	public static double meterToFeet(double meters){
		return (meters*3.28084);
	}
	public static double meterPerSecToMilesPerHour(double mtPerSec){
		return (mtPerSec*2.23694);
	}
	public static double meterToMiles(double meters){
		return (meters*0.00062137);
	}
	public static double meterToKM(double meters){
		return (meters*0.001);
	}
	public static double meterPerSecToKMPerHour(double mtPerSec){
		return (mtPerSec*3.6);
	}
}
