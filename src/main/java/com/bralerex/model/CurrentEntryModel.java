/*
 * One contest entry, bound from JSON and parcelable so Contests can nest it as a typed list.
 * writeToParcel and readFromParcel move the five strings in one fixed order; changing one side
 * alone shifts every later field.
 */
package com.bralerex.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CurrentEntryModel implements Parcelable {
	@JsonProperty("UserId")
	public String UserId;
	@JsonProperty("UserName")
	public String UserName;
	@JsonProperty("IconImage")
	public String IconImage;
	@JsonProperty("ContestImageid")
	public String ContestImageid;
	@JsonProperty("ContestImageiUrl")
	public String ContestImageiUrl;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(UserId);
		dest.writeString(UserName);
		dest.writeString(IconImage);
		dest.writeString(ContestImageid);
		dest.writeString(ContestImageiUrl);
	}

	public CurrentEntryModel() {
	}

	public CurrentEntryModel(Parcel in) {
		readFromParcel(in);
	}

	public void readFromParcel(Parcel in) {

		UserId = in.readString();
		UserName = in.readString();
		IconImage = in.readString();
		ContestImageid = in.readString();
		ContestImageiUrl = in.readString();

	}

	/**
	 * Contests.readFromParcel passes this creator to readTypedList to rebuild each nested entry.
	 */
	public static final Parcelable.Creator<CurrentEntryModel> CREATOR = new Parcelable.Creator<CurrentEntryModel>() {
		public CurrentEntryModel createFromParcel(Parcel in) {
			return new CurrentEntryModel(in);
		}

		public CurrentEntryModel[] newArray(int size) {
			return new CurrentEntryModel[size];
		}
	};

}
