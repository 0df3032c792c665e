/*
 * Event record that Jackson fills from JSON, skipping unknown keys, and that Android can pass
 * between components as a Parcelable. writeToParcel flattens the fields into a Parcel in a fixed
 * sequence, and readFromParcel, reached through CREATOR and the Parcel constructor, reads them
 * back in that same sequence, so a change to one method must be mirrored in the other. Invitees
 * are nested InviteesModel objects parceled through that class's own CREATOR.
 */
package com.bralerex.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Events implements Parcelable{
	
	public String EventDate;
	public String EventImageUrl;
	public String EventInfo;
	/**
	 * Lists are created here so readFromParcel can fill them in place with readStringList; field
	 * initializers run before the constructor body calls readFromParcel.
	 */
	public ArrayList<String> EventTitle = new ArrayList<String>();
	public String Content;
	public String AdditionalContent;
	public ArrayList<String> Links = new ArrayList<String>();
	
	@JsonProperty("Id")
	public String Id;
	@JsonProperty("Name")
	public String Name;
	@JsonProperty("Description")
	public String Description;
	@JsonProperty("HostedBy")
	public String HostedBy;
	@JsonProperty("HostedUserName")
	public String HostedUserName;
	@JsonProperty("Type")
	public String Type;
	@JsonProperty("Invitees")
	public ArrayList<InviteesModel> Invitees = new ArrayList<InviteesModel>();
	@JsonProperty("Latitude")
	public Double Latitude = 0.0;
	@JsonProperty("Longitude")
	public Double Longitude = 0.0;
	@JsonProperty("ImagePath")
	public String ImagePath;
	@JsonProperty("LocationName")
	public String LocationName;
	@JsonProperty("StartDateTimeStamp")
	public Long StartDateTimeStamp = 0L;
	@JsonProperty("EndDateTimeStamp")
	public Long EndDateTimeStamp = 0L;
	@JsonProperty("IsPOI")
	public boolean IsPOI = false;
	@JsonProperty("IsPublic")
	public boolean IsPublic = false;
	@JsonProperty("AttendingStatus")
	public String AttendingStatus = "";
	@JsonProperty("AttendeeCount")
	public int AttendeeCount = 0;
	
	
	
	public Events(Parcel in){
		readFromParcel(in);
	}

	public Events(){
	}
	@Override
	public int describeContents() {
		// Zero: no file descriptors are carried in the parcel.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(EventDate);
		dest.writeString(EventImageUrl);
		dest.writeString(EventInfo);
		dest.writeStringList(EventTitle);
		dest.writeString(Content);
		dest.writeString(AdditionalContent);
		dest.writeStringList(Links);
		dest.writeString(Id);
		dest.writeString(Name);
		dest.writeString(Description);
		dest.writeString(HostedBy);
		dest.writeString(HostedUserName);
		dest.writeString(Type);
		dest.writeTypedList(Invitees);
		dest.writeDouble(Latitude);
		dest.writeDouble(Longitude);
		dest.writeString(ImagePath);
		dest.writeLong(StartDateTimeStamp);
		dest.writeLong(EndDateTimeStamp);
		// Booleans go out as one byte, 1 for true and 0 for false; readFromParcel treats only 1 as
		// true.
		dest.writeByte((byte) (IsPOI?1:0));
		dest.writeByte((byte) (IsPublic?1:0));
		dest.writeString(AttendingStatus);
		dest.writeInt(AttendeeCount);
	}
	/**
	 * Android finds this static CREATOR field by name to rebuild Events from a parcel or to
	 * allocate arrays of them.
	 */
	public static final Parcelable.Creator<Events> CREATOR = new Parcelable.Creator<Events>() {
		@Override
		public Events createFromParcel(Parcel in) {
			return new Events(in);
		}

		@Override
		public Events[] newArray(int size) {
			return new Events[size];
		}
	};
	  public void readFromParcel(Parcel in){
		  	EventDate = in.readString();
			EventImageUrl = in.readString();
			EventInfo = in.readString();
			in.readStringList(EventTitle);
			Content = in.readString();
			AdditionalContent = in.readString();
			in.readStringList(Links);
			Id = in.readString();
			Name = in.readString();
			Description = in.readString();
			HostedBy = in.readString();
			HostedUserName = in.readString();
			Type = in.readString();
			// Uses InviteesModel.CREATOR to rebuild each invitee, appending to the Invitees list
			// created by the field initializer.
			in.readTypedList(Invitees, InviteesModel.CREATOR);
			Latitude = in.readDouble();
			Longitude = in.readDouble();
			ImagePath = in.readString();
			StartDateTimeStamp = in.readLong();
			EndDateTimeStamp = in.readLong();
			IsPOI = in.readByte()==1;
			IsPublic = in.readByte()==1;
			AttendingStatus = in.readString();
			AttendeeCount = in.readInt();
	}

}
