/*
 * Lists promotions and opens a details screen when a row is tapped. onCreateView starts
 * PromotionAsyn only while promotionList is still null; otherwise it rebinds the existing adapter,
 * so a view recreated when returning to this fragment reuses the data already loaded.
 * PromotionAsyn shows its own progress dialog and asks the service for the list with argument "0".
 * On success it creates a PromotionAdapter and stores the result in promotionList, which the
 * adapter reads directly for its count, items and rows. onDestroy cancels a task that was started
 * and dismisses its dialog.
 */
package com.bralerex.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bralerex.deervalley.CartografreeActivity;
import com.bralerex.deervalley.R;
import com.bralerex.model.Promotion;
import com.bralerex.model.Response;
import com.bralerex.service.CartografreeService;
import com.bralerex.service.CartografreeServiceFactory;
import com.bralerex.utils.BaseFragment;
import com.bralerex.utils.ImageLoader;
import com.bralerex.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.ClientProtocolException;

public class PromotionFragment extends BaseFragment implements
		AdapterView.OnItemClickListener {

	private View view;
	/**
	 * Shared by the fragment and the adapter; null means nothing has loaded yet in this fragment
	 * instance.
	 */
	private List<Promotion> promotionList;
	private PromotionAdapter adapter;
	private PromotionAsyn promotionAsyn;

	public void onStart() {
		super.onStart();
		Utils.GoogleAnalytics(getActivity(), "Promotion List View");
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.promotion, container, false);
		((CartografreeActivity) getActivity())
				.setActionbarTitle(getString(R.string.heading_promotions));
		if (promotionList == null) {
			if (Utils.checkNetwork(getActivity())) {
				promotionAsyn = new PromotionAsyn(getActivity());
				promotionAsyn.execute();
			} else {
				showAlert(getActivity(), getString(R.string.alert_check_internet));
			}
		}
		ListView listView = (ListView) view
				.findViewById(R.id.list_view_promotion);
		listView.setOnItemClickListener(this);
		// Reuses the adapter from an earlier load when the view is recreated, with no new request.
		if (promotionList != null)
			listView.setAdapter(adapter);
		return view;
	}

	private class PromotionAsyn extends
			AsyncTask<String, Void, Response<List<Promotion>>> {

		private ProgressDialog progressDialog;

		public PromotionAsyn(Context context) {
			// The dialog is built in the constructor, so it exists before execute and onDestroy
			// can always reach it.
			progressDialog = new ProgressDialog(context);
			progressDialog.setMessage(getString(R.string.progress_bar_loading));
		}

		@Override
		protected void onPreExecute() {
			progressDialog.show();
		}

		@Override
		protected Response<List<Promotion>> doInBackground(String... params) {
			Response<List<Promotion>> response = new Response<List<Promotion>>();
			CartografreeService cartografreeService = CartografreeServiceFactory
					.getCartografreeService(getActivity());
			try {
				response = cartografreeService.getPromoList("0");
			} catch (ClientProtocolException e) {
				response.setThrowable(e);
				e.printStackTrace();
			} catch (IOException e) {
				response.setThrowable(e);
				e.printStackTrace();
			}
			return response;
		}

		@Override
		protected void onPostExecute(Response<List<Promotion>> response) {
			progressDialog.dismiss();
			if (response.isSuccess()) {
				// The order matters: the adapter constructor resets promotionList to an empty
				// list, so the result must be assigned afterwards or the list would show nothing.
				adapter = new PromotionAdapter();
				promotionList = response.getResult();
				ListView listView = (ListView) view
						.findViewById(R.id.list_view_promotion);
				listView.setAdapter(adapter);
			} else {
				showAlert(getActivity(), response.getServerMessage());
			}
		}

	}

	private class PromotionAdapter extends BaseAdapter {

		private ImageLoader imageLoader;

		/**
		 * Setting promotionList here also means the fragment's null check in onCreateView no
		 * longer triggers a fetch once an adapter exists.
		 */
		public PromotionAdapter() {
			promotionList = new ArrayList<Promotion>();
			imageLoader = new ImageLoader(getActivity());
		}

		@Override
		public int getCount() {
			return promotionList.size();
		}

		@Override
		public Object getItem(int pos) {
			return promotionList.get(pos);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		private class ViewHolder {
			public ImageView promoImage;
			public TextView promoText;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Row views are inflated once and their child views cached in a ViewHolder tag;
			// recycled rows reuse that holder.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.promotion_row, parent, false);
				viewHolder.promoImage = (ImageView) convertView
						.findViewById(R.id.img_promotion_row);
				viewHolder.promoText = (TextView) convertView
						.findViewById(R.id.txt_promotion_row_title);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			viewHolder.promoText.setText(promotionList.get(position).title);

			// The image view is tagged with the row's URL before loading, with icn_refresh shown
			// as the placeholder drawable.
			viewHolder.promoImage.setTag(promotionList.get(position).promoImageUrl);
			imageLoader
					.displayImage(
							promotionList.get(position).promoImageUrl,
							getActivity(), viewHolder.promoImage,
							R.drawable.icn_refresh);

			return convertView;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (promotionAsyn != null) {
			// A pause lets the request finish and fill the list. cancel(false) lets a running
			// request finish without interruption. After cancellation, AsyncTask calls onCancelled
			// instead of onPostExecute, so the dialog is dismissed here.
			promotionAsyn.cancel(false);
			promotionAsyn.progressDialog.dismiss();
		}
	}

	/**
	 * Opens PromotionDetailsFragment without arguments, so the tapped position is not passed on.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		((CartografreeActivity) getActivity()).startFragment(
				new PromotionDetailsFragment(), "Promotion Details Fragment Tag");
	}

}
