/*
 * Holds a profile's first name, last name, email and image URL strings.
 */
package com.bralerex.model;

public class SocialNetworkProfile {
	public String firstName;
	public String lastName;
	public String emailId;
	public String imageUrl;
}
