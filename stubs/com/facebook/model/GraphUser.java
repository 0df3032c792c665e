// Stand-in for the Facebook SDK 3.x (not served by any registry): a graph user's fields.
package com.facebook.model;

public interface GraphUser {

	String getId();

	String getName();
}
