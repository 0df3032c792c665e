/*
 * Plain holder of six public strings for one row of a user list, with no methods.
 */
package com.bralerex.model;

/** For User View List
 *
 *
 */
public class ProfileListModel {
	public String friendName;
	public String badge;
	public String imageurl;
	public String userType;
	public String fromId;
	public String profileType;

}
