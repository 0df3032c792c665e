/*
 * Plain holder for one feed entry and its expanded flag.
 */
package com.bralerex.model;

public class FeedSModel {
	
	public String userName;
	
	public String relativeCreatedTime;
	
	public String feed;
	
	public String type;
	
	public String fromId;
	
	public boolean expandStatus;

}
