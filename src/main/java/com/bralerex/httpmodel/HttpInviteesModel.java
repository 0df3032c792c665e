/*
 * Binds an invitee response split into three arrays of InviteesModel, "Going", "NotGoing" and
 * "NotResponded", plus responseCode and responseMessage. Jackson skips unknown keys.
 */
package com.bralerex.httpmodel;

import com.bralerex.model.InviteesModel;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class HttpInviteesModel {
	
	@JsonProperty("Going")
	public ArrayList<InviteesModel> Going=new ArrayList<InviteesModel>();
	@JsonProperty("NotGoing")
	public ArrayList<InviteesModel> NotGoing=new ArrayList<InviteesModel>();
	@JsonProperty("NotResponded")
	public ArrayList<InviteesModel> NotResponded=new ArrayList<InviteesModel>();
	@JsonProperty("responseCode")
	public int responseCode;
	@JsonProperty("responseMessage")
	public String responseMessage;

}
