/*
 * Maps a trail report JSON object onto a list of TrailRunsModel runs and a TrailStatus summary of
 * open, groomed and total counts. Unknown JSON keys are skipped, and absent keys leave the preset
 * empty list, summary object or zero counts.
 */
package com.bralerex.model;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TrailConditionStatus {

	@JsonProperty("SkiRuns")
	public ArrayList<TrailRunsModel> SkiRuns = new ArrayList<>();

	@JsonProperty("OpenRunsSummary")
	public TrailStatus OpenRunsSummary = new TrailStatus();

	@JsonIgnoreProperties(ignoreUnknown = true)
	public class TrailStatus {

		@JsonProperty("CurrentBowlsOpen")
		public int CurrentBowlsOpen;

		@JsonProperty("CurrentGroomedRuns")
		public int CurrentGroomedRuns;

		@JsonProperty("CurrentRunsOpen")
		public int CurrentRunsOpen;

		@JsonProperty("TotalBowls")
		public int TotalBowls;

		@JsonProperty("TotalRuns")
		public int TotalRuns;
	}
}
