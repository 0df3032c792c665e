/*
 * Lists the skiers in a cart with the total price and lets the user either go back to edit the
 * order or continue to payment. onCreateView reads the cart list and the TicketPurchaser from its
 * arguments. It fills a ReviewOrderAdapter and shows the sum from getTotal as both subtotal and
 * total. onClick passes the same cart on to the next fragment, and for payment the purchaser too,
 * under the argument keys they were read from.
 */
package com.bralerex.fragments;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.bralerex.adapter.ReviewOrderAdapter;
import com.bralerex.deervalley.CartografreeActivity;
import com.bralerex.deervalley.R;
import com.bralerex.model.SkierUserModel;
import com.bralerex.model.TicketPurchaser;
import com.bralerex.utils.BaseFragment;
import com.bralerex.utils.Utils;

import java.util.ArrayList;

public class ReviewOrderFragment extends BaseFragment implements
		View.OnClickListener {
	TextView subTotal;
	TextView total;
	private View view;

	ListView list;
	/**
	 * getTotal and both onClick branches read this list, so it must be set in onCreateView before
	 * any click.
	 */
	ArrayList<SkierUserModel> skiUsers;
	ReviewOrderAdapter adapter;
	TicketPurchaser purchaser;

	@Override
	public void onStart() {
		super.onStart();
		Utils.GoogleAnalytics(getActivity(), "Review Order View");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.review_order, container, false);
		((CartografreeActivity) getActivity())
				.setActionbarTitle(getString(R.string.heading_review_order));

		list = (ListView) view.findViewById(R.id.list_view_review_order);
		subTotal = (TextView) view.findViewById(R.id.subtotal);
		total = (TextView) view.findViewById(R.id.total);

		// Requires an arguments bundle that holds the cart list and the purchaser under these two
		// keys.
		skiUsers = getArguments().getParcelableArrayList("Shopping Cart Fragment Tag");
		purchaser = (TicketPurchaser) getArguments().getParcelable("Review Order Fragment Tag");

		adapter = new ReviewOrderAdapter(getActivity(),
				R.id.list_view_review_order, skiUsers);
		list.setAdapter(adapter);

		// Subtotal and total show the same sum; nothing is added between them.
		subTotal.setText("$" + Utils.priceToText(getTotal()));
		total.setText("$" + Utils.priceToText(getTotal()));
		view.findViewById(R.id.btn_payment_submit).setOnClickListener(this);
		view.findViewById(R.id.edit_order).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		FragmentManager fm = getActivity().getSupportFragmentManager();
		switch (v.getId()) {
		case R.id.edit_order:
			// Pops review, cart and purchase before pushing a fresh PurchaseTicketsFragment on the
			// tickets menu, so the purchase flow is rebuilt from the cart at the depth Payment's OK
			// counts on.
			fm.popBackStack();
			fm.popBackStack();
			fm.popBackStack();
			// The rebuilt purchase screen gets only the cart; the purchaser is not carried back.
			BaseFragment fragment1 = new PurchaseTicketsFragment();
			Bundle bundle1 = new Bundle();
			bundle1.putParcelableArrayList("Shopping Cart Fragment Tag", skiUsers);
			fragment1.setArguments(bundle1);
			((CartografreeActivity) getActivity()).startFragment(fragment1,
					"Purchase Tickets Fragment Tag");
			break;
		case R.id.btn_payment_submit:
			BaseFragment fragment = new PaymentFragment();
			Bundle bundle = new Bundle();
			bundle.putParcelableArrayList("Shopping Cart Fragment Tag", skiUsers);
			bundle.putParcelable("Review Order Fragment Tag", purchaser);
			fragment.setArguments(bundle);
			((CartografreeActivity) getActivity()).startFragment(fragment,
					"Payment Fragment Tag");
			break;
		}
	}

	/**
	 * Sums Price over all skiers, e.g. 49.99 + 50.50 = 100.49 shows as $100.49; an empty cart
	 * gives 0.
	 */
	private double getTotal() {
		double total = 0;

		for (int i = 0; i < skiUsers.size(); i++) {
			total += skiUsers.get(i).Price;
		}

		return total;
	}
}
