/*
 * Carries one skier's name, product and user-type strings, a price, an initial-date long and a
 * list of SkiDatesModel entries, and lets Android pass it between components as a Parcelable.
 * CREATOR builds instances through the Parcel constructor, which calls readFromParcel, so
 * writeToParcel and readFromParcel must list the fields in the same order and with the same types.
 */
package com.bralerex.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class SkierUserModel implements Parcelable {

	public String SkierFirstName;
	public String SkierLastName;
	public String ProductNumber;
	public String ProductType;
	public String UserType;
	public Double Price;
	public Long InitialDate;

	public ArrayList<SkiDatesModel> SkiDates = new ArrayList<>();

	public SkierUserModel() {
	}

	public SkierUserModel(Parcel source) {
		readFromParcel(source);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<SkierUserModel> CREATOR = new Parcelable.Creator<SkierUserModel>() {

		@Override
		public SkierUserModel createFromParcel(Parcel source) {
			return new SkierUserModel(source);
		}

		@Override
		public SkierUserModel[] newArray(int size) {
			return new SkierUserModel[size];
		}
	};

	@Override
	public void writeToParcel(Parcel dest, int flags) {

		dest.writeString(SkierFirstName);
		dest.writeString(SkierLastName);
		dest.writeString(ProductNumber);
		dest.writeString(ProductType);
		dest.writeString(UserType);
		// Price and InitialDate are boxed, so they must be non-null before writing, because
		// writeDouble and writeLong take primitives.
		dest.writeDouble(Price);
		dest.writeLong(InitialDate);
		dest.writeTypedList(SkiDates);
	}

	public void readFromParcel(Parcel parcel) {
		SkierFirstName = parcel.readString();
		SkierLastName = parcel.readString();
		ProductNumber = parcel.readString();
		ProductType = parcel.readString();
		UserType = parcel.readString();
		Price = parcel.readDouble();
		InitialDate = parcel.readLong();
		parcel.readTypedList(SkiDates, SkiDatesModel.CREATOR);
	}
}
