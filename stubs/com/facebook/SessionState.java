// Stand-in for the Facebook SDK 3.x (not served by any registry): the states a sign-in session goes through.
package com.facebook;

public enum SessionState {
	/**
	 * The SDK also has opening and closed states.
	 */
	CREATED, OPENED;

	public boolean isOpened() {
		return this == OPENED;
	}
}
