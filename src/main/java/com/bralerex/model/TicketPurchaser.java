/*
 * Holds a ticket buyer's name, contact, billing address, order number and payment card fields, all
 * as strings, and sends them across Android components as a Parcelable. CREATOR rebuilds an
 * instance through the Parcel constructor, which delegates to readFromParcel. Each field is one
 * writeString/readString pair, so a null field is written and read back as null.
 */
package com.bralerex.model;

import android.os.Parcel;
import android.os.Parcelable;

public class TicketPurchaser implements Parcelable {

	public String FirstName;
	public String LastName;
	public String Company;
	public String BillingAddress1;
	public String BillingAddress2;
	public String City;
	public String State;
	public String ZipCode;
	public String Country;
	public String mobilePhone;
	public String homePhone;
	public String Email;
	public String Mi;
	public String OrderNumber;
	public String NameOnCreditCard;
	public String CreditCardNumber;
	public String BillingPostalCode;
	public String ExpirationMonth;
	public String paymentType;
	public String ExpirationYear;

	public TicketPurchaser() {
	}

	public TicketPurchaser(Parcel source) {
		readFromParcel(source);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<TicketPurchaser> CREATOR = new Parcelable.Creator<TicketPurchaser>() {

		@Override
		public TicketPurchaser createFromParcel(Parcel source) {
			return new TicketPurchaser(source);
		}

		@Override
		public TicketPurchaser[] newArray(int size) {
			return new TicketPurchaser[size];
		}
	};

	@Override
	public void writeToParcel(Parcel dest, int flags) {

		// The write order differs from the declaration order: the billing addresses come before
		// Company, and ExpirationYear comes before paymentType. readFromParcel mirrors this order
		// exactly, so any field added or moved must change both methods at the same position, or
		// every later field is read into the wrong slot.
		dest.writeString(FirstName);
		dest.writeString(LastName);
		dest.writeString(BillingAddress1);
		dest.writeString(BillingAddress2);
		dest.writeString(Company);
		dest.writeString(City);
		dest.writeString(State);
		dest.writeString(ZipCode);
		dest.writeString(Country);
		dest.writeString(mobilePhone);
		dest.writeString(homePhone);
		dest.writeString(Email);
		dest.writeString(Mi);
		dest.writeString(OrderNumber);
		dest.writeString(NameOnCreditCard);
		dest.writeString(CreditCardNumber);
		dest.writeString(BillingPostalCode);
		dest.writeString(ExpirationMonth);
		dest.writeString(ExpirationYear);
		dest.writeString(paymentType);
	}

	/**
	 * Reads the twenty strings back in the order writeToParcel wrote them, so the Parcel's read
	 * position must sit at the start of this object's data.
	 */
	public void readFromParcel(Parcel parcel) {
		FirstName = parcel.readString();
		LastName = parcel.readString();
		BillingAddress1 = parcel.readString();
		BillingAddress2 = parcel.readString();
		Company = parcel.readString();
		City = parcel.readString();
		State = parcel.readString();
		ZipCode = parcel.readString();
		Country = parcel.readString();
		mobilePhone = parcel.readString();
		homePhone = parcel.readString();
		Email = parcel.readString();
		Mi = parcel.readString();
		OrderNumber = parcel.readString();
		NameOnCreditCard = parcel.readString();
		CreditCardNumber = parcel.readString();
		BillingPostalCode = parcel.readString();
		ExpirationMonth = parcel.readString();
		ExpirationYear = parcel.readString();
		paymentType = parcel.readString();
	}
}
