/*
 * Lodging entry that Jackson fills from JSON, skipping unknown keys, and that is passed between
 * Android components as a Parcelable.
 */
package com.bralerex.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LodgingModel implements Parcelable{
	
	@JsonProperty("Name")
	public String Name;
	@JsonProperty("Location")
	public String Location;
	@JsonProperty("Description")
	public String Description;
	/**
	 * Lists are created here because readFromParcel fills them in place, and field initializers
	 * run before the Parcel constructor calls it.
	 */
	@JsonProperty("Type")
	public ArrayList<String> Type = new ArrayList<String>();
	@JsonProperty("WinterImageUrl")
	public String WinterImageUrl;
	@JsonProperty("SummerImageUrl")
	public String SummerImageUrl;
	@JsonProperty("SkiAccess")
	public ArrayList<String> SkiAccess = new ArrayList<String>();
	
	public LodgingModel(Parcel in){
		readFromParcel(in);
	}

	public LodgingModel(){
	}
	
	@Override
	public int describeContents() {
		// Zero: no file descriptors are parceled.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		 dest.writeString(Name);
		 dest.writeString(Location);
		 dest.writeString(Description);
		 // The two lists are written last, after the image URLs, unlike their declaration order;
		 // readFromParcel reads in this written order, and the two methods must stay aligned.
		 dest.writeString(WinterImageUrl);
		 dest.writeString(SummerImageUrl);
		 dest.writeStringList(Type);
		 dest.writeStringList(SkiAccess);
	}
	/**
	 * Static CREATOR that Android uses to rebuild LodgingModel objects and arrays.
	 */
	public static final Parcelable.Creator<LodgingModel> CREATOR = new Parcelable.Creator<LodgingModel>() {
		@Override
		public LodgingModel createFromParcel(Parcel in) {
			return new LodgingModel(in);
		}

		@Override
		public LodgingModel[] newArray(int size) {
			return new LodgingModel[size];
		}
	};
	  public void readFromParcel(Parcel in){
		    Name = in.readString();
		    Location = in.readString();
		    Description = in.readString();
		    WinterImageUrl = in.readString();
		    SummerImageUrl = in.readString();
		    in.readStringList(Type);
		    in.readStringList(SkiAccess);
	}

}
