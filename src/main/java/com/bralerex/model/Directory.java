/*
 * Plain holder pairing a name with a phone number, with no behavior.
 */
package com.bralerex.model;

public class Directory {
	public String name;
	public String phone;

}
