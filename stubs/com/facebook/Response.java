// Stand-in for the Facebook SDK 3.x (not served by any registry): the result of a Graph API request (no graph object when it failed).
package com.facebook;

import com.facebook.model.GraphObject;

/**
 * Unlike the SDK's Response, this carries no error.
 */
public class Response {

	private final GraphObject graphObject;

	Response(GraphObject graphObject) {
		this.graphObject = graphObject;
	}

	public GraphObject getGraphObject() {
		return graphObject;
	}
}
