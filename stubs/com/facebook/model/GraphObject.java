// Stand-in for the Facebook SDK 3.x (not served by any registry): a JSON object the Graph API returned.
package com.facebook.model;

import org.json.JSONObject;

public interface GraphObject {

	JSONObject getInnerJSONObject();
}
