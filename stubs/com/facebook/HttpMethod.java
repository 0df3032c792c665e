// Stand-in for the Facebook SDK 3.x (not served by any registry): the HTTP method of a Graph API request.
package com.facebook;

public enum HttpMethod {
	/**
	 * Only GET here; the SDK also has POST and DELETE.
	 */
	GET
}
