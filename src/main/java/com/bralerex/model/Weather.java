/*
 * Maps a weather JSON object onto a list of ForcastsReport entries and a CurrentWeatherReport
 * holding the reading time, humidity, temperature and wind values, all kept as strings. Unknown
 * keys are ignored, and missing sections leave the preset empty list or empty report.
 */
package com.bralerex.model;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Weather {

	@JsonProperty("Forecasts")
	public ArrayList<ForcastsReport> Forecasts = new ArrayList<>();

	@JsonProperty("CurrentWeather")
	public CurrentWeatherReport CurrentWeather = new CurrentWeatherReport();

	@JsonIgnoreProperties(ignoreUnknown = true)
	public class CurrentWeatherReport {

		@JsonProperty("LastReadingTime")
		public String LastReadingTime;

		@JsonProperty("RelativeHumidity")
		public String RelativeHumidity;

		@JsonProperty("Temperature")
		public String Temperature;

		@JsonProperty("WindDirection")
		public String WindDirection;

		@JsonProperty("WindGust")
		public String WindGust;

		@JsonProperty("WindSpeed")
		public String WindSpeed;
	}
}
