/*
 * Jackson wrapper for a lift report: the Lifts array plus an OpenLiftsSummary of current,
 * scheduled and total open-lift counts. Both are created up front, so an absent key leaves an
 * empty list or a summary of zeros.
 */
package com.bralerex.model;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LiftsOuterModel {
	
	@JsonProperty("Lifts")
	public ArrayList<LiftsModel> Lifts = new ArrayList<LiftsModel>();
	
	@JsonIgnoreProperties(ignoreUnknown = true)
	public class OpenLiftsStatus{
		@JsonProperty("CurrentOpenLifts")
		public int CurrentOpenLifts;
		@JsonProperty("ScheduledOpenLifts")
		public int ScheduledOpenLifts;
		@JsonProperty("TotalLifts")
		public int TotalLifts;
		
	}
	@JsonProperty("OpenLiftsSummary")
	public OpenLiftsStatus OpenLiftsSummary = new OpenLiftsStatus();

}
