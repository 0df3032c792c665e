/*
 * Friend profile that Jackson fills from JSON, skipping unknown keys, and that moves between
 * Android components as a Parcelable. writeToParcel and readFromParcel handle the fields in one
 * shared sequence, with type placed after UniqueResortId and before the coordinates, so a change
 * to one method must be mirrored in the other. type and inviteStatus have no JsonProperty
 * annotation but are parceled with the rest.
 */
package com.bralerex.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class FriendList implements Parcelable{
	@JsonProperty("Id")
	public String Id;
	@JsonProperty("FirstName")
	public String FirstName;
	@JsonProperty("LastName")
	public String LastName;
	@JsonProperty("FbProfileId")
	public String FbProfileId;
	@JsonProperty("TwitterProfileId")
	public String TwitterProfileId;
	@JsonProperty("Gender")
	public String Gender;
	@JsonProperty("UserType")
	public String UserType;
	@JsonProperty("ProfileImgPath")
	public String ProfileImgPath;
	@JsonProperty("ThumbImgPath")
	public String ThumbImgPath;
	@JsonProperty("CoverImgPath")
	public String CoverImgPath;
	@JsonProperty("IsVisible")
	public String IsVisible;
	@JsonProperty("UniqueResortId")
	public String UniqueResortId;
	@JsonProperty("Latitude")
	public Double Latitude;
	@JsonProperty("Longitude")
	public Double Longitude;
	@JsonProperty("Altitude")
	public Double Altitude;

	public String type;
	/**
	 * Defaults to false; parceled as a single byte, 1 for true.
	 */
	public boolean inviteStatus = false;
	
	public FriendList(Parcel in){
		readFromParcel(in);
	}

	public FriendList(){
	}
	@Override
	public int describeContents() {
		// Zero: the parcel holds no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(Id);
		dest.writeString(FirstName);
		dest.writeString(LastName);
		dest.writeString(FbProfileId);
		dest.writeString(TwitterProfileId);
		dest.writeString(Gender);
		dest.writeString(UserType);
		dest.writeString(ProfileImgPath);
		dest.writeString(ThumbImgPath);
		dest.writeString(CoverImgPath);
		dest.writeString(IsVisible);
		dest.writeString(UniqueResortId);
		// type is written here, between UniqueResortId and the coordinates, and readFromParcel
		// reads it at the same point.
		dest.writeString(type);
		// Latitude, Longitude and Altitude have no default, so they are written as values that
		// may be null.
		dest.writeValue(Latitude);
		dest.writeValue(Longitude);
		dest.writeValue(Altitude);
		dest.writeByte((byte) (inviteStatus?1:0));
	}
	/**
	 * Static CREATOR that Android looks up by name to rebuild FriendList objects and arrays.
	 */
	public static final Parcelable.Creator<FriendList> CREATOR = new Parcelable.Creator<FriendList>() {
		@Override
		public FriendList createFromParcel(Parcel in) {
			return new FriendList(in);
		}

		@Override
		public FriendList[] newArray(int size) {
			return new FriendList[size];
		}
	};
	  public void readFromParcel(Parcel in){
		  Id = in.readString();
		  FirstName = in.readString();
		  LastName = in.readString();
		  FbProfileId = in.readString();
		  TwitterProfileId = in.readString();
		  Gender = in.readString();
		  UserType = in.readString();
		  ProfileImgPath = in.readString();
		  ThumbImgPath = in.readString();
		  CoverImgPath = in.readString();
		  IsVisible = in.readString();
		  UniqueResortId = in.readString();
		  type = in.readString();
		  // readValue reads back the type tag that writeValue stored, so a null coordinate returns
		  // as null and a number as a Double.
		  Latitude = (Double) in.readValue(Double.class.getClassLoader());
		  Longitude = (Double) in.readValue(Double.class.getClassLoader());
		  Altitude = (Double) in.readValue(Double.class.getClassLoader());
		  // Only a byte of 1 restores true.
		  inviteStatus = in.readByte()==1;
	}

}
