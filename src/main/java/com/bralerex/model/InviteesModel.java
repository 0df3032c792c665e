package com.bralerex.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class InviteesModel implements Parcelable{
	@JsonProperty("UserId")
	public String UserId;
	@JsonProperty("UserName")
	public String UserName;
	@JsonProperty("AttendingStatus")
	public String AttendingStatus;
	@JsonProperty("IconImage")
	public String IconImage;
	
	public InviteesModel(Parcel in){
		readFromParcel(in);
	}

	public InviteesModel(){
	}
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(UserId);
		dest.writeString(UserName);
		dest.writeString(AttendingStatus);
		dest.writeString(IconImage);
		
	}
	public static final Parcelable.Creator<InviteesModel> CREATOR = new Parcelable.Creator<InviteesModel>() {
		@Override
		public InviteesModel createFromParcel(Parcel in) {
			return new InviteesModel(in);
		}

		@Override
		public InviteesModel[] newArray(int size) {
			return new InviteesModel[size];
		}
	};
	  public void readFromParcel(Parcel in){
		  	UserId = in.readString();
		  	UserName = in.readString();
		  	AttendingStatus = in.readString();
		  	IconImage = in.readString();
	}

}
