/*
 * Carries one friend candidate between Android components as a Parcelable. writeToParcel writes
 * seven strings, a selected flag and the profile bitmap, and readFromParcel reads them back in
 * that same order, which both sides must keep. CREATOR rebuilds instances through the Parcel
 * constructor.
 */
package com.bralerex.model;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Parcel;
import android.os.Parcelable;

public class AddFriendsListModel implements Parcelable {

	public String id;
	public String name;
	public String image;
	public String email;
	public String phone;
	public String type;
	public String status;
	public boolean selected=false;
	public BitmapDrawable prfImg;
	
	public AddFriendsListModel()
	{
		selected=false;
	}
	
	public AddFriendsListModel(Parcel in)
	{
		readFromParcel(in);
	}


	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		
		dest.writeString(id);
		dest.writeString(name);
		dest.writeString(image);
		dest.writeString(email);
		dest.writeString(phone);
		dest.writeString(type);
		dest.writeString(status);
		// Selected travels as byte 1 or 0 and is read back as true only for 1.
		dest.writeByte((byte) (selected ? 1 : 0));
		if(prfImg!=null)
		{
			Bitmap bitmap=prfImg.getBitmap();
			dest.writeParcelable(bitmap, flags);
		}
		else
		{
			// readFromParcel always reads an image entry
			dest.writeParcelable(null, flags);
		}
	

	}

	public void readFromParcel(Parcel in) {

		id = in.readString();
		name = in.readString();
		image = in.readString();
		email = in.readString();
		phone = in.readString();
		type = in.readString();
		status = in.readString();
		selected = in.readByte() == 1;
		// This class's loader lets the Bitmap parcelable be instantiated; the null entry written
		// when prfImg is null reads back as null.
		Bitmap bitmap = in.readParcelable(getClass().getClassLoader());
		prfImg = new BitmapDrawable(bitmap);

	

	}
	public static final Parcelable.Creator<AddFriendsListModel> CREATOR = new Parcelable.Creator<AddFriendsListModel>() {
		public AddFriendsListModel createFromParcel(Parcel in) {
			return new AddFriendsListModel(in);
		}

		public AddFriendsListModel[] newArray(int size) {
			return new AddFriendsListModel[size];
		}
	};

}
