/*
 * A contest bound from JSON and passed between Android components as a Parcelable. writeToParcel
 * and readFromParcel handle the same eight fields in the same order, with nested CurrentEntryModel
 * entries written as a typed list and rebuilt through that class's CREATOR. Any field added must
 * go into both methods at the same position.
 */
package com.bralerex.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Contests implements Parcelable {
	@JsonProperty("ContestId")
	public String ContestId;
	@JsonProperty("ContestName")
	public String ContestName;
	@JsonProperty("ContestDescription")
	public String ContestDescription;
	@JsonProperty("ContestCaption")
	public String ContestCaption;
	@JsonProperty("ImagePath")
	public String ImagePath;
	@JsonProperty("CurrentEntries")
	public ArrayList<CurrentEntryModel> CurrentEntries=new ArrayList<CurrentEntryModel>();
	@JsonProperty("EndDateTimeStamp")
	public Long EndDateTimeStamp=0L;

	@JsonProperty("IsActive")
	public String IsActive;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(ContestId);
		dest.writeString(ContestName);
		dest.writeString(ContestDescription);
		dest.writeString(ContestCaption);
		dest.writeString(ImagePath);
		// Writes a count followed by each entry's own writeToParcel output.
		dest.writeTypedList(CurrentEntries);
		dest.writeLong(EndDateTimeStamp);
		dest.writeString(IsActive);

	}

	public Contests() {
	}
	public Contests(Parcel in) {
		readFromParcel(in);
	}
	public void readFromParcel(Parcel in) {

		ContestId = in.readString();
		ContestName = in.readString();
		ContestDescription = in.readString();
		ContestCaption = in.readString();
		ImagePath = in.readString();
		// Makes the existing list match the parceled entries, building each one with
		// CurrentEntryModel.CREATOR.
		in.readTypedList(CurrentEntries, CurrentEntryModel.CREATOR);
		EndDateTimeStamp=in.readLong();
		IsActive = in.readString();

	}

	public static final Parcelable.Creator<Contests> CREATOR = new Parcelable.Creator<Contests>() {
		public Contests createFromParcel(Parcel in) {
			return new Contests(in);
		}

		public Contests[] newArray(int size) {
			return new Contests[size];
		}
	};

}
