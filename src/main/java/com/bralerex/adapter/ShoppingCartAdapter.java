/*
 * Lists cart entries, one per skier, with name, user type, a ticket description, price and a
 * remove control. Tapping remove asks for confirmation through the hosting BaseActivity. On yes,
 * the entry leaves the shared skierUsers list, the list redraws, the grand total text is
 * recomputed, and an empty cart pops the fragment back stack. The context must be a BaseActivity,
 * and setTotalTextView must be called before any removal is confirmed, because the callback writes
 * to that view without a null check.
 */
package com.bralerex.adapter;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.bralerex.deervalley.R;
import com.bralerex.model.SkierUserModel;
import com.bralerex.utils.BaseActivity;
import com.bralerex.utils.Utils;

import java.util.ArrayList;

public class ShoppingCartAdapter extends ArrayAdapter<SkierUserModel> {
	Context context;
	public ArrayList<SkierUserModel> skierUsers;
	TextView grandTotalShopping;
	FragmentManager fm;
	
	/**
	 * objects is kept as skierUsers and also backs ArrayAdapter, so removing from skierUsers
	 * directly and then calling notifyDataSetChanged keeps the row count in step.
	 */
	public ShoppingCartAdapter(Context context, int textViewResourceId, ArrayList<SkierUserModel> objects, FragmentManager fm) {
		super(context, textViewResourceId, objects);
		skierUsers = objects;
		this.context = context;
		this.fm = fm;
	}
	
	public void setTotalTextView(TextView view){
		grandTotalShopping = view;
	}
	
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = convertView;
		ViewHolder holder;
		if (convertView == null) {
			LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.shopping_cart_row, null);
			holder = new ViewHolder();
			holder.skier = (TextView) v.findViewById(R.id.txt_shopping_cart_row_skier);
			holder.skierType = (TextView) v.findViewById(R.id.txt_shopping_cart_row_skier_type);
			holder.desription = (TextView) v.findViewById(R.id.txt_shopping_cart_row_decription);
			holder.price = (TextView) v.findViewById(R.id.txt_shopping_cart_row_price);
			holder.remove = (TextView) v.findViewById(R.id.txt_shopping_cart_remove);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		} 
		SkierUserModel model = skierUsers.get(position); 
		holder.skier.setText(model.SkierFirstName+" " +model.SkierLastName);
		holder.skierType.setText(model.UserType);
		// Only selected ski dates are counted, so three dates with two selected reads "2", then
		// the product type and the tickets string.
		holder.desription.setText(getTicketCount(model)+" "+model.ProductType+" "+context.getResources().getString(R.string.txt_tickets));
		holder.price.setText("$ "+Utils.priceToText(model.Price));
		// Each bind attaches a new listener holding this row's position; because a removal
		// triggers a redraw, recycled rows get listeners with their updated positions.
		ClickAction action = new ClickAction(position);
		holder.remove.setOnClickListener(action);

		return v;
	}

	static class ViewHolder {
		TextView skier;
		TextView skierType;
		TextView desription;
		TextView price;
		TextView remove;
	}
	private int getTicketCount(SkierUserModel model) {
		// An empty SkiDates list gives a count of 0.
		int count = 0;
		for(int i=0;i<model.SkiDates.size();i++){
			if(model.SkiDates.get(i).dateStatus){
				count++;
			}
		}
		return count;
	}
	
	
	/**
	 * Sums the exact prices, so 10.6 + 10.6 gives 21.20.
	 */
	private double getGrandTotal() {
		// Runs over the list after the removal, so the removed entry is left out, and an empty
		// cart totals 0.
		double total = 0;
		for(int i=0;i<skierUsers.size();i++){
			total = total + skierUsers.get(i).Price;
		}
		return total;
	}
	

	public class ClickAction implements View.OnClickListener {

		int pos;	

		public ClickAction(int pos) {

			this.pos = pos;
		}

		@Override
		public void onClick(View v) {
			// Only the remove view gets this listener, and the id check keeps any other view from
			// triggering a removal.
			switch (v.getId()) {

			case R.id.txt_shopping_cart_remove:

				String msg = "Are you sure you want to remove the lift ticket for "+skierUsers.get(pos).SkierFirstName;
				((BaseActivity) context).showConfirmationAlert(context, msg, new BaseActivity.ConfirmationAlertCallback() {

					@Override
					public void onPositiveButtonClick() {
						skierUsers.remove(pos);
						notifyDataSetChanged();
						grandTotalShopping.setText("$ "+Utils.priceToText(getGrandTotal()));
						// leave the cart screen once it is empty
						if(skierUsers == null || skierUsers.size() == 0){
							fm.popBackStack();
						}
					}

					@Override
					public void onNegativeButtonClick() {

					}
				});
				break;

			default:
				break;
			}
		}

	}

}
