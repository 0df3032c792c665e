/*
 * Inflates the cart layout, reads the skier list from the arguments, hands that same list to
 * ShoppingCartAdapter with the total TextView, and writes the starting total by adding up every
 * skier's Price. The twelve purchaser EditTexts are looked up once here and read only when
 * Continue is tapped, so onClick depends on onCreateView having run. The list and the filled-in
 * purchaser then travel on in a new Bundle.
 */
package com.bralerex.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bralerex.adapter.ShoppingCartAdapter;
import com.bralerex.deervalley.CartografreeActivity;
import com.bralerex.deervalley.R;
import com.bralerex.model.SkierUserModel;
import com.bralerex.model.TicketPurchaser;
import com.bralerex.utils.BaseFragment;
import com.bralerex.utils.Utils;

import java.util.ArrayList;

/**
 * The cart: one line per skier from PurchaseTicketsFragment with the total, and the purchaser's
 * details that PaymentFragment sends with the order. Continue opens ReviewOrderFragment with both.
 */
public class ShoppingCartFragment extends BaseFragment implements View.OnClickListener {

	private View view;
	/**
	 * The list from the arguments. The same object is given to the adapter and later put in the
	 * next screen's bundle, so it is not copied here.
	 */
	ArrayList<SkierUserModel> skiersData;
	EditText firstName, lastName, email, mobilePhone, homePhone, company, address1, address2, city,
			state, zipCode, country;

	@Override
	public void onStart() {
		super.onStart();
		Utils.GoogleAnalytics(getActivity(), "Shopping Cart View");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.shopping_cart, container, false);
		((CartografreeActivity) getActivity()).setActionbarTitle("SHOPPING CART");
		// This key is the same string that onClick uses to pass the list on.
		skiersData = getArguments().getParcelableArrayList("Shopping Cart Fragment Tag");

		TextView total = (TextView) view.findViewById(R.id.txt_shopping_cart_total);
		ShoppingCartAdapter adapter = new ShoppingCartAdapter(getActivity(),
				R.id.list_view_shopping_cart, skiersData, getActivity().getSupportFragmentManager());
		// The adapter gets the TextView so it can rewrite the total itself; the first value is set
		// below.
		adapter.setTotalTextView(total);
		((ListView) view.findViewById(R.id.list_view_shopping_cart)).setAdapter(adapter);
		// Example: two skiers priced 45.5 and 30 give a sum of 75.5, shown through priceToText
		// after a dollar sign. An empty list gives 0.
		double sum = 0;
		for (int i = 0; i < skiersData.size(); i++) {
			sum = sum + skiersData.get(i).Price;
		}
		// To the cent, as the adapter shows the total after a removal.
		total.setText("$ " + Utils.priceToText(sum));

		firstName = (EditText) view.findViewById(R.id.edt_shopping_cart_first_name);
		lastName = (EditText) view.findViewById(R.id.edt_shopping_cart_last_name);
		email = (EditText) view.findViewById(R.id.edt_shopping_cart_email);
		mobilePhone = (EditText) view.findViewById(R.id.edt_shopping_cart_mobile_phone);
		homePhone = (EditText) view.findViewById(R.id.edt_shopping_cart_home_phone);
		company = (EditText) view.findViewById(R.id.edt_shopping_cart_company);
		address1 = (EditText) view.findViewById(R.id.edt_shopping_cart_address1);
		address2 = (EditText) view.findViewById(R.id.edt_shopping_cart_address2);
		city = (EditText) view.findViewById(R.id.edt_shopping_cart_city);
		state = (EditText) view.findViewById(R.id.edt_shopping_cart_state);
		zipCode = (EditText) view.findViewById(R.id.edt_shopping_cart_zip);
		country = (EditText) view.findViewById(R.id.edt_shopping_cart_country);
		view.findViewById(R.id.btn_shopping_cart_continue).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_shopping_cart_continue:
			// Every field is trimmed and copied as typed. Blank fields become empty strings, and
			// nothing is checked before moving on.
			TicketPurchaser purchaser = new TicketPurchaser();
			purchaser.FirstName = firstName.getText().toString().trim();
			purchaser.LastName = lastName.getText().toString().trim();
			purchaser.Email = email.getText().toString().trim();
			purchaser.mobilePhone = mobilePhone.getText().toString().trim();
			purchaser.homePhone = homePhone.getText().toString().trim();
			purchaser.Company = company.getText().toString().trim();
			purchaser.BillingAddress1 = address1.getText().toString().trim();
			purchaser.BillingAddress2 = address2.getText().toString().trim();
			purchaser.City = city.getText().toString().trim();
			purchaser.State = state.getText().toString().trim();
			purchaser.ZipCode = zipCode.getText().toString().trim();
			purchaser.Country = country.getText().toString().trim();

			BaseFragment fragment = new ReviewOrderFragment();
			Bundle bundle = new Bundle();
			// The cart list goes under the same key it arrived with, and the purchaser under a key
			// equal to the tag passed to startFragment.
			bundle.putParcelableArrayList("Shopping Cart Fragment Tag", skiersData);
			bundle.putParcelable("Review Order Fragment Tag", purchaser);
			fragment.setArguments(bundle);
			((CartografreeActivity) getActivity()).startFragment(fragment,
					"Review Order Fragment Tag");
			break;
		default:
			break;
		}
	}
}
