/*
 * Wraps a boxed Long date and a boolean flag so they can cross a Parcel. writeToParcel and
 * readFromParcel must use the same order, a long then one byte, and CREATOR rebuilds instances
 * through the Parcel constructor.
 */
package com.bralerex.model;

import android.os.Parcel;
import android.os.Parcelable;

public class SkiDatesModel implements Parcelable{
	public Long date;
	public  boolean dateStatus;
	public SkiDatesModel(){
		
	}
	public SkiDatesModel(Parcel in){
		readFromParcel(in);
	}
	
	@Override
	public int describeContents() {
		
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// date is unboxed here, so it must be non-null before writing.
		dest.writeLong(date);
		dest.writeByte((byte) (dateStatus ? 1 : 0));
	}
	
	public void readFromParcel(Parcel parcel) {
		date=parcel.readLong();
		dateStatus = parcel.readByte() == 1;
	}
	
	public static final Parcelable.Creator<SkiDatesModel> CREATOR = new Parcelable.Creator<SkiDatesModel>() {
		@Override
		public SkiDatesModel createFromParcel(Parcel in) {
			return new SkiDatesModel(in);
		}

		@Override
		public SkiDatesModel[] newArray(int size) {
			return new SkiDatesModel[size];
		}
	};

}
