/*
 * Backs a ticket-purchase list in which each row edits one skier: first and last name, user type,
 * ticket type, and seven dated checkboxes. The inline row listeners find their SkierUserModel
 * through view tags and write changes straight into it. Most edits then reprice every skier and
 * write the sum into the static PurchaseTicketsFragment.grandTotal view. Pricing reads the static
 * PurchaseTicketsFragment.ticketInfo, so it must be set before a row is drawn or a total is
 * computed. A selected date counts as a holiday when it falls on one of its HolidayDates, and the
 * product matching the skier's user type supplies the holiday and regular prices.
 */
package com.bralerex.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bralerex.deervalley.R;
import com.bralerex.fragments.PurchaseTicketsFragment;
import com.bralerex.model.SkierUserModel;
import com.bralerex.model.TicketInformation;
import com.bralerex.utils.DeerVallyLog;
import com.bralerex.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

public class AddSkierTicketAdapter extends ArrayAdapter<SkierUserModel>{
	/**
	 * The list passed to the constructor. Every removal, listener write and pricing loop in this
	 * class reads or changes this list.
	 */
	public ArrayList<SkierUserModel> skierUsers;
	/**
	 * Reassigned at the start of every getView call, so it holds the row view most recently bound.
	 */
	public View v;
	Context context ;
	/**
	 * Fetched once here so that the remove action can close the soft keyboard before its row
	 * disappears.
	 */
	InputMethodManager imm ;
	public AddSkierTicketAdapter(Context context, int textViewResourceId,ArrayList<SkierUserModel> objects) {
		super(context, textViewResourceId, objects);
		skierUsers=objects;
		this.context=context;
		 imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
	}
	@Override
	public View getView(final int position, View convertView,ViewGroup parent) {
		v=convertView;	
		
		final SkierUserModel model=skierUsers.get(position);
		ViewHolder holder;
		if (v == null) {
			LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.purchase_tickets_row, null);	
			 holder = new ViewHolder();
			 holder. skierCount = (TextView)v.findViewById(R.id.txt_purchase_tickets_row_skier_count);
			 holder.RemoveSkier= (TextView)v.findViewById(R.id.txt_purchase_ticket_row_remove_skier);
			 holder.selectAtleastone=(TextView)v.findViewById(R.id.txt_purchase_tickets_select_skier_day);
			 holder.firstName=(EditText)v.findViewById(R.id.edt_purchase_ticket_first_name);
			 holder.lastName=(EditText)v.findViewById(R.id.edt_purchase_ticket_last_name);
			 holder.ticketType=(Spinner)v.findViewById(R.id.purchase_spinner_ticket_type);
			 holder.userType=(Spinner)v.findViewById(R.id.purchase_spinner_user_type);
			
			 holder.day_1=(TextView)v.findViewById(R.id.purchase_day_1);
			 holder.date_1=(TextView)v.findViewById(R.id.purchase_date_1);
			 holder.check_1=(CheckBox)v.findViewById(R.id.purchase_check_1);
			 
			 holder.day_2=(TextView)v.findViewById(R.id.purchase_day_2);
			 holder.date_2=(TextView)v.findViewById(R.id.purchase_date_2);
			 holder.check_2=(CheckBox)v.findViewById(R.id.purchase_check_2);
			 
			 holder.day_3=(TextView)v.findViewById(R.id.purchase_day_3);
			 holder.date_3=(TextView)v.findViewById(R.id.purchase_date_3);
			 holder.check_3=(CheckBox)v.findViewById(R.id.purchase_check_3);
			 
			 holder.day_4=(TextView)v.findViewById(R.id.purchase_day_4);
			 holder.date_4=(TextView)v.findViewById(R.id.purchase_date_4);
			 holder.check_4=(CheckBox)v.findViewById(R.id.purchase_check_4);
			 
			 holder.day_5=(TextView)v.findViewById(R.id.purchase_day_5);
			 holder.date_5=(TextView)v.findViewById(R.id.purchase_date_5);
			 holder.check_5=(CheckBox)v.findViewById(R.id.purchase_check_5);
			 
			 holder.day_6=(TextView)v.findViewById(R.id.purchase_day_6);
			 holder.date_6=(TextView)v.findViewById(R.id.purchase_date_6);
			 holder.check_6=(CheckBox)v.findViewById(R.id.purchase_check_6);
			 
			 holder.day_7=(TextView)v.findViewById(R.id.purchase_day_7);
			 holder.date_7=(TextView)v.findViewById(R.id.purchase_date_7);
			 holder.check_7=(CheckBox)v.findViewById(R.id.purchase_check_7);
		   
			 // Storing the holder as the view tag lets a recycled row skip both the view lookups
			 // and the listener setup in this branch.
			 v.setTag(holder);
			 
			 // Listeners read the row's model from the view tag, so they stay valid when rows are recycled.
			 holder.RemoveSkier.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Closes the keyboard first, because the focused name field may belong to the
					// row being removed.
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					TextView tx=(TextView)v;
					SkierUserModel mo=(SkierUserModel)tx.getTag();
					// remove(Object) drops the first element equal to the tagged model, so the
					// right skier goes even after earlier rows were removed and positions shifted.
					skierUsers.remove(mo);
					notifyDataSetChanged();
					// Repriced after the removal, so the removed skier's price no longer counts
					// toward the total.
					PurchaseTicketsFragment.grandTotal.setText("$"+Utils.priceToText(getGrandTotal()));
				}
			});
			 
			 holder.userType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					
					@Override
					public void onItemSelected(AdapterView<?> arg0, View v, int arg2, long arg3) {
						
						Spinner sp=(Spinner)arg0;
						SkierUserModel tagModel=(SkierUserModel)sp.getTag();
							String[] userTypes = context.getResources().getStringArray(R.array.purchase_user_type_array1);
						
							// The spinner position indexes purchase_user_type_array1, the same
							// array getView searches when restoring the selection, so stored
							// values and positions stay in step. The product number is then looked
							// up for the new type.
							tagModel.UserType=userTypes[arg2];
							tagModel.ProductNumber=findProductNumber(tagModel.UserType);							
							notifyDataSetChanged();
						 PurchaseTicketsFragment.grandTotal.setText("$"+Utils.priceToText(getGrandTotal()));
								
					}
					@Override
					public void onNothingSelected(AdapterView<?> arg0) {}
				});  
			 holder.ticketType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					
					@Override
					public void onItemSelected(AdapterView<?> arg0, View v, int arg2, long arg3) {
						// Picking position 1 also shows the purchase_alert4 message as a long
						// toast before the model is updated.
						if(arg2==1){
							Toast.makeText(context, context.getResources().getString(R.string.purchase_alert4),Toast.LENGTH_LONG).show();
						}
						
						Spinner sp=(Spinner)arg0;
						SkierUserModel tagModel=(SkierUserModel)sp.getTag();
						String[] ticketTypes = context.getResources().getStringArray(R.array.ticket_type_array1);
						tagModel.ProductType=ticketTypes[0];						
						notifyDataSetChanged();
						 PurchaseTicketsFragment.grandTotal.setText("$"+Utils.priceToText(getGrandTotal()));
							
					}
					@Override
					public void onNothingSelected(AdapterView<?> arg0) {}
				});  
			 
			 holder.check_1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
						CheckBox cb = (CheckBox)buttonView;
						SkierUserModel model = (SkierUserModel)cb.getTag();
						// check_1 maps to SkiDates index 0, and check_2 through check_7 repeat
						// this pattern with indexes 1 to 6. The total is repriced first, then the
						// list redraws so the "select at least one" hint follows the new state.
						model.SkiDates.get(0).dateStatus=isChecked;
						PurchaseTicketsFragment.grandTotal.setText("$"+Utils.priceToText(getGrandTotal()));
						notifyDataSetChanged();
					}
				});
			holder. check_2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
					CheckBox cb = (CheckBox)buttonView;
					SkierUserModel model = (SkierUserModel)cb.getTag();
					model.SkiDates.get(1).dateStatus=isChecked;
					PurchaseTicketsFragment.grandTotal.setText("$"+Utils.priceToText(getGrandTotal()));
					notifyDataSetChanged();
				}
			});
			holder. check_3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
					CheckBox cb = (CheckBox)buttonView;
					SkierUserModel model = (SkierUserModel)cb.getTag();
					model.SkiDates.get(2).dateStatus=isChecked;
					PurchaseTicketsFragment.grandTotal.setText("$"+Utils.priceToText(getGrandTotal()));
					notifyDataSetChanged();
				}
			});
			 holder.check_4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
						CheckBox cb = (CheckBox)buttonView;
						SkierUserModel model = (SkierUserModel)cb.getTag();
						model.SkiDates.get(3).dateStatus=isChecked;
						PurchaseTicketsFragment.grandTotal.setText("$"+Utils.priceToText(getGrandTotal()));
						notifyDataSetChanged();
					}
				});
			 holder.check_5.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
						CheckBox cb = (CheckBox)buttonView;
						SkierUserModel model = (SkierUserModel)cb.getTag();
						model.SkiDates.get(4).dateStatus=isChecked;
						PurchaseTicketsFragment.grandTotal.setText("$"+Utils.priceToText(getGrandTotal()));
						notifyDataSetChanged();
					}
				});
			 holder.check_6.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
						CheckBox cb = (CheckBox)buttonView;
						SkierUserModel model = (SkierUserModel)cb.getTag();
						model.SkiDates.get(5).dateStatus=isChecked;
						PurchaseTicketsFragment.grandTotal.setText("$"+Utils.priceToText(getGrandTotal()));
						notifyDataSetChanged();
					}
				});
			 holder.check_7.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
						CheckBox cb = (CheckBox)buttonView;
						SkierUserModel model = (SkierUserModel)cb.getTag();
						model.SkiDates.get(6).dateStatus=isChecked;
						PurchaseTicketsFragment.grandTotal.setText("$"+Utils.priceToText(getGrandTotal()));
						notifyDataSetChanged();
					}
				});
			 
			 holder.firstName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					// Names reach the model only when a field loses focus, so text still being
					// typed is not yet stored.
					if(!hasFocus){
					   EditText ed=(EditText)v;
					   SkierUserModel tag = (SkierUserModel)ed.getTag();
					   tag.SkierFirstName=ed.getText().toString();
					}
					
					
				}
			});
			 
			 holder.lastName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if(!hasFocus){
							   EditText ed=(EditText)v;
							   SkierUserModel tag = (SkierUserModel)ed.getTag();
							   tag.SkierLastName=ed.getText().toString();
							}
					}
				});
		} else {
			holder = (ViewHolder) v.getTag();
		}
		
		  // Retagging on every call matters for recycled rows: their listeners were attached once,
		  // so the tag alone decides which model they now edit.
		  holder.RemoveSkier.setTag(model);
		  holder.ticketType.setTag(model);
		  holder.userType.setTag(model);
		  
		  holder.check_1.setTag(model);
		  holder.check_2.setTag(model);
		  holder.check_3.setTag(model);
		  holder.check_4.setTag(model);
		  holder.check_5.setTag(model);
		  holder.check_6.setTag(model);
		  holder.check_7.setTag(model);
		
		  holder.firstName.setTag(model);
		  holder.lastName.setTag(model);
		  
		  // Rows are labeled from 1, so position 0 shows the skier label followed by " 1".
		  holder.skierCount.setText(context.getResources().getString(R.string.txt_purchase_skier)+" "+(position+1));	
		  holder.firstName.setText(model.SkierFirstName);
		  holder.lastName.setText(model.SkierLastName);		  
		  Calendar cal = Calendar.getInstance();
		  cal.setTimeInMillis(model.SkiDates.get(0).date);
		  // Calendar.DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, so subtracting 1 passes 0
		  // to 6 to Utils.dayToDayString.
		  holder.day_1.setText(Utils.dayToDayString(cal.get(Calendar.DAY_OF_WEEK)-1));
		  // Calendar months are zero-based. For a date on March 5, MONTH gives 2, and the row
		  // shows "3/5".
		  holder.date_1.setText((cal.get(Calendar.MONTH)+1)+"/"+cal.get(Calendar.DAY_OF_MONTH));
		  // The tags are already set at this point. If this call flips the box, its listener
		  // writes that same value back into this model and reprices the total.
		  holder.check_1.setChecked(model.SkiDates.get(0).dateStatus);
		  
		  cal.setTimeInMillis(model.SkiDates.get(1).date);
		  holder.day_2.setText(Utils.dayToDayString(cal.get(Calendar.DAY_OF_WEEK)-1));
		  holder.date_2.setText((cal.get(Calendar.MONTH)+1)+"/"+cal.get(Calendar.DAY_OF_MONTH));
		  holder.check_2.setChecked(model.SkiDates.get(1).dateStatus);
		  
		  cal.setTimeInMillis(model.SkiDates.get(2).date);
		  holder.day_3.setText(Utils.dayToDayString(cal.get(Calendar.DAY_OF_WEEK)-1));
		  holder.date_3.setText((cal.get(Calendar.MONTH)+1)+"/"+cal.get(Calendar.DAY_OF_MONTH));
		  holder.check_3.setChecked(model.SkiDates.get(2).dateStatus);
		  
		  cal.setTimeInMillis(model.SkiDates.get(3).date);
		  holder.day_4.setText(Utils.dayToDayString(cal.get(Calendar.DAY_OF_WEEK)-1));
		  holder.date_4.setText((cal.get(Calendar.MONTH)+1)+"/"+cal.get(Calendar.DAY_OF_MONTH));
		  holder.check_4.setChecked(model.SkiDates.get(3).dateStatus);
		  
		  cal.setTimeInMillis(model.SkiDates.get(4).date);
		  holder.day_5.setText(Utils.dayToDayString(cal.get(Calendar.DAY_OF_WEEK)-1));
		  holder.date_5.setText((cal.get(Calendar.MONTH)+1)+"/"+cal.get(Calendar.DAY_OF_MONTH));
		  holder.check_5.setChecked(model.SkiDates.get(4).dateStatus);
		  
		  cal.setTimeInMillis(model.SkiDates.get(5).date);
		  holder.day_6.setText(Utils.dayToDayString(cal.get(Calendar.DAY_OF_WEEK)-1));
		  holder.date_6.setText((cal.get(Calendar.MONTH)+1)+"/"+cal.get(Calendar.DAY_OF_MONTH));
		  holder.check_6.setChecked(model.SkiDates.get(5).dateStatus);
		  
		  cal.setTimeInMillis(model.SkiDates.get(6).date);
		  holder.day_7.setText(Utils.dayToDayString(cal.get(Calendar.DAY_OF_WEEK)-1));
		  holder.date_7.setText((cal.get(Calendar.MONTH)+1)+"/"+cal.get(Calendar.DAY_OF_MONTH));
		  holder.check_7.setChecked(model.SkiDates.get(6).dateStatus);
		  
		  
		  // Shown when none of the seven dates is selected. INVISIBLE rather than GONE keeps the
		  // row's layout height unchanged.
		  if(checkAtleastOneDateSelection(model)){
			  holder.selectAtleastone.setVisibility(View.INVISIBLE);
		  }else {
			  holder.selectAtleastone.setVisibility(View.VISIBLE);
		  }
		  String[] userTypes = context.getResources().getStringArray(R.array.purchase_user_type_array1);
		  // indexOf returns -1 when model.UserType is not one of the array's entries. The same
		  // applies to ProductType below.
		  holder.userType.setSelection(Arrays.asList(userTypes).indexOf(model.UserType));
		  String[] ticketTypes = context.getResources().getStringArray(R.array.ticket_type_array1);
		  holder.ticketType.setSelection(Arrays.asList(ticketTypes).indexOf(model.ProductType));
		return v;
	}
	/**
	 * Caches the controls found in one inflated row, so findViewById runs only when a row is
	 * created, not on each rebind.
	 */
	static class ViewHolder {
	    TextView skierCount ;
	    TextView RemoveSkier;
	    TextView selectAtleastone;
	    EditText firstName;
	    EditText lastName;
	    Spinner ticketType;
	    Spinner userType;
	    TextView day_1;
	    TextView date_1;
	    CheckBox check_1;
	    TextView day_2;
	    TextView date_2;
	    CheckBox check_2;
	    TextView day_3;
	    TextView date_3;
	    CheckBox check_3;
	    TextView day_4;
	    TextView date_4;
	    CheckBox check_4;
	    TextView day_5;
	    TextView date_5;
	    CheckBox check_5;
	    TextView day_6;
	    TextView date_6;
	    CheckBox check_6;
	    TextView day_7;
	    TextView date_7;
	    CheckBox check_7;
	}
	
	/**
	 * Writes edits into the list element at an index fixed at construction, not into a tagged
	 * model. It always refers to that position even if the list shifts.
	 */
	public class MyTextWatcher implements TextWatcher{
		private String type;
		int posType;
		public MyTextWatcher(String type,int pos){
			this.type=type;
			posType=pos;
		}
		
		 @Override
		 public void afterTextChanged(Editable s) {
			 // The type "first" is matched ignoring case. Any other type string is treated as the
			 // last name.
			 if(type.equalsIgnoreCase("first")){
				 DeerVallyLog.i("SkierFirstName"+s.toString()+ "Pos"+posType);
				 skierUsers.get(posType).SkierFirstName=s.toString();
			 }
			 else{
				 DeerVallyLog.i("SkierLastName"+s.toString()+ "Pos"+posType);
				 skierUsers.get(posType).SkierLastName=s.toString();
			 }
			
		      
		    }



		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			 
			
		}
		
	}
	
	/**
	 * Handles the remove click and date checkboxes for a list index fixed at construction, unlike
	 * the inline listeners, which follow view tags.
	 */
	public class ClickAction implements View.OnClickListener,CompoundButton.OnCheckedChangeListener{

		int pos;
		EditText firstName;
		EditText lastName;
		Spinner userType;
		Spinner ticketType;
		
		public ClickAction(int pos){
			this.pos=pos;
		}
		
		@Override
		public void onClick(View v) {
			
			switch (v.getId()) {
			case R.id.txt_purchase_ticket_row_remove_skier:
				// remove(int) deletes by position. If earlier rows were removed after this object
				// was built, pos may now point at another skier or past the end.
				skierUsers.remove(pos);
				notifyDataSetChanged();
				PurchaseTicketsFragment.grandTotal.setText("$"+Utils.priceToText(getGrandTotal()));
				break;
			default:
				break;
			}
			
		}
		
		public void setEdittextAndSpinner(EditText first,EditText last,Spinner userType,Spinner ticket)
		{
			firstName=first;
			lastName=last;
			this.userType=userType;
			ticketType=ticket;
		}
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Starts at 0, so an id not listed below updates SkiDates index 0.
			int checkPos = 0;
			switch (buttonView.getId()) {
			case R.id.purchase_check_1:
				checkPos=0;
				break;
			case R.id.purchase_check_2:
				checkPos=1;
				break;
			case R.id.purchase_check_3:
				checkPos=2;
				break;
			case R.id.purchase_check_4:
				checkPos=3;
				break;
			case R.id.purchase_check_5:
				checkPos=4;
				break;
			case R.id.purchase_check_6:
				checkPos=5;
				break;
			case R.id.purchase_check_7:
				checkPos=6;
				break;
			default:
				break;
			}
			// Records the check, reprices all skiers, then redraws the list.
			skierUsers.get(pos).SkiDates.get(checkPos).dateStatus=isChecked;
			PurchaseTicketsFragment.grandTotal.setText("$"+Utils.priceToText(getGrandTotal()));
			notifyDataSetChanged();
		}
		
	}
	
	
	/**
	 * Maps a spinner position to a model field for a fixed list index. It reads ticket_type_array
	 * and purchase_user_type_array, not the "1" arrays used in getView. It neither reprices nor
	 * redraws.
	 */
	public class ItemSelected implements AdapterView.OnItemSelectedListener{
		
		int poscheck;
		String type;
		public ItemSelected(int pos,String type){
			this.poscheck=pos;
			this.type=type;
			
		}
		

		@Override
		public void onItemSelected(AdapterView<?> arg0, View v, int arg2, long arg3) {
			
			
			SkierUserModel model=skierUsers.get(poscheck);
			
			if(type.equalsIgnoreCase("ticketType")){
				String[] ticketTypes = context.getResources().getStringArray(R.array.ticket_type_array);
				model.ProductType=ticketTypes[arg2];
			}
			else
			{
				String[] userTypes = context.getResources().getStringArray(R.array.purchase_user_type_array);
				model.UserType=userTypes[arg2];					
				// A user type change also changes the product number, since both come from the
				// same product lookup.
				model.ProductNumber=findProductNumber(model.UserType);
			}
			
		}
		

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
			
		}
		
		
		
	}
	public boolean checkAtleastOneDateSelection(SkierUserModel model){
		// Checks the first seven dates and stops at the first selected one. Returns false when
		// none are selected.
		for(int i=0;i<7;i++){
			  if(model.SkiDates.get(i).dateStatus){
				  return true;
			  }
		}
		return false;
	}
	
	
	/**
	 * Recomputes every skier's price and stores it in model.Price as a side effect, so callers can
	 * read per-skier prices right after calling this. Example: 270.5 + 99.9 = 370.4.
	 */
	public double getGrandTotal(){
		double grandTotal=0;
		for(int i=0;i<skierUsers.size();i++)
		{
			// The counts reset for each skier. For example, three selected dates, one of them a
			// holiday, give holidayTicketsCount = 1 and normalTicketsCount = 2.
			int normalTicketsCount=0,holidayTicketsCount=0;
			SkierUserModel model=skierUsers.get(i);
			for(int j=0;j<7;j++)
			{
				if(model.SkiDates.get(j).dateStatus)
				{
					// Each selected date lands in exactly one bucket, so the two counts sum to the
					// number of checked boxes.
					if(checkDateInHoliday(model.SkiDates.get(j).date)) {
						holidayTicketsCount++;
					}
					else
						normalTicketsCount++;					
				}
			}
			// Prices are looked up by UserType. A skier whose type matches no product gets 0.
			model.Price=getPrice(model.UserType,holidayTicketsCount,normalTicketsCount);
			grandTotal=grandTotal+model.Price;
		}
		return grandTotal;
	}
	
	/**
	 * Compares by calendar day only (year, month and day of month, in the default time zone), so
	 * the time of day in either value is ignored. Returns true at the first matching holiday and
	 * false when HolidayDates is empty.
	 */
	public boolean checkDateInHoliday(Long date)
	{
		TicketInformation ticket=PurchaseTicketsFragment.ticketInfo;
		for(int i=0;i<ticket.HolidayDates.size();i++){
			Calendar d1=Calendar.getInstance();
			Calendar d2=Calendar.getInstance();
			d1.setTimeInMillis(date);
			// Each holiday entry is converted through Utils.ThirdPartyDatetoNormalDate before the
			// comparison.
			d2.setTimeInMillis(Utils.ThirdPartyDatetoNormalDate(ticket.HolidayDates.get(i)).getTime());	
			if(d1.get(Calendar.YEAR)==d2.get(Calendar.YEAR)&& d1.get(Calendar.MONTH)==d2.get(Calendar.MONTH)&& d1.get(Calendar.DAY_OF_MONTH)==d2.get(Calendar.DAY_OF_MONTH))
			return true;
		}
		return false;
	}
	
	/**
	 * Sums a price over every product whose TicketProductType equals type, ignoring case. It
	 * returns 0 when none match.
	 */
	public double getPrice(String type,int holidays,int normal)
	{
		double price=0;
		
		TicketInformation ticket=PurchaseTicketsFragment.ticketInfo;
		for(int i=0;i<ticket.ProductsAvailable.size();i++)
		{
			if(ticket.ProductsAvailable.get(i).TicketProductType.equalsIgnoreCase(type))
			{
				// The holiday part scales linearly: with a PerDayHolidayPrice of 80 and 2
				// holidays, it adds 160.
				price=price+(ticket.ProductsAvailable.get(i).PerDayHolidayPrice*holidays);
				for(int j=0;j<ticket.ProductsAvailable.get(i).RegularDayPricing.size();j++)
				{
					// NumberOfDays and Price are stored as strings in each pricing map and parsed
					// here. A non-numeric value throws NumberFormatException.
					int noDays=Integer.parseInt(ticket.ProductsAvailable.get(i).RegularDayPricing.get(j).get("NumberOfDays"));
					// Regular days use exact-match tiers, not a per-day rate. With normal = 3 and
					// entries for 1, 2 and 3 days, only the 3-day Price is added. If no entry
					// equals normal, including normal = 0 when no 0-day entry exists, nothing is
					// added.
					if(noDays==normal)
				    price=price+Double.parseDouble(ticket.ProductsAvailable.get(i).RegularDayPricing.get(j).get("Price"));
				}
			}
		}
		return price;
	}
	
	/**
	 * Returns the ProductNumber of the first product whose type equals type, ignoring case. It
	 * falls back to an empty string when none match.
	 */
	public String findProductNumber(String type){
		TicketInformation ticket=PurchaseTicketsFragment.ticketInfo;
		for(int i=0;i<ticket.ProductsAvailable.size();i++)
		{
			if(ticket.ProductsAvailable.get(i).TicketProductType.equalsIgnoreCase(type))
			{
				return ticket.ProductsAvailable.get(i).ProductNumber;
			}
		}
		return "";
	}

}
