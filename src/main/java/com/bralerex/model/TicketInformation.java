/*
 * Groups season start, end and selected-date longs, sell limits and flags, holiday date strings,
 * and a list of Ticket entries, each with per-day pricing maps and a holiday price.
 */
package com.bralerex.model;

import java.util.ArrayList;
import java.util.HashMap;

public class TicketInformation {

	public Long seasonStart;
	public Long seasonEnd;
	public Long selectedDate;
	public int NumberOfDaysAvailableToSell;
	public boolean CanSellFlexibleTickets;
	public boolean CanSellGuaranteedTickets;

	public ArrayList<Ticket> ProductsAvailable;
	public ArrayList<String> HolidayDates;

	public class Ticket {
		public ArrayList<HashMap<String, String>> RegularDayPricing;
		public String TicketProductType;
		public String ProductNumber;
		public String Description;
		public double PerDayHolidayPrice;
	}
}
