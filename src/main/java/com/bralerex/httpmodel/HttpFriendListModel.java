/*
 * Binds a response holding three arrays of the same FriendList type: "FriendList",
 * "FriendPendingList" and "ChildList", plus responseCode and responseMessage. Jackson skips
 * unknown keys.
 */
package com.bralerex.httpmodel;

import com.bralerex.model.FriendList;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class HttpFriendListModel {
	@JsonProperty("FriendList")
	public ArrayList<FriendList> FriendList=new ArrayList<FriendList>();
	@JsonProperty("FriendPendingList")
	public ArrayList<FriendList> FriendPendingList=new ArrayList<FriendList>();
	@JsonProperty("ChildList")
	public ArrayList<FriendList> ChildList=new ArrayList<FriendList>();
	@JsonProperty("responseCode")
	public int responseCode;
	@JsonProperty("responseMessage")
	public String responseMessage;

}
