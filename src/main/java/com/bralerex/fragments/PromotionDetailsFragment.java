/*
 * Fetches the current promotions from the service when the view is created and lists them, one row
 * per promotion. The background task shows its own progress dialog, calls getPromoList off the
 * main thread, and on success stores the list and attaches the adapter. The adapter then reads
 * promotionList for every row. With no network only an alert is shown and the list stays empty.
 * onPause cancels the task and dismisses its dialog.
 */
package com.bralerex.fragments;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import java.util.List;

import org.apache.http.client.ClientProtocolException;

/**
 * Promotion details. The list screen opens this with no arguments, whichever row was tapped, so it
 * shows the full details (cafe, discount, validity, expiry) of every current promotion.
 */
public class PromotionDetailsFragment extends BaseFragment {

	private View view;
	/**
	 * Set only in onPostExecute, just before the adapter that reads it is attached, so getCount
	 * does not run before it is assigned.
	 */
	private List<Promotion> promotionList;
	private PromotionDetailsAsyn promotionDetailsAsyn;

	@Override
	public void onStart() {
		super.onStart();
		Utils.GoogleAnalytics(getActivity(), "Promotion Details View");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.promotion_details, container, false);
		((CartografreeActivity) getActivity())
				.setActionbarTitle(getString(R.string.heading_promotions));
		// Checked once per view creation; returning to this screen with a new view fetches again.
		if (Utils.checkNetwork(getActivity())) {
			promotionDetailsAsyn = new PromotionDetailsAsyn();
			promotionDetailsAsyn.execute();
		} else {
			showAlert(getActivity(), getString(R.string.alert_check_internet));
		}
		return view;
	}

	@Override
	public void onPause() {
		super.onPause();
		// A cancelled task skips onPostExecute, so its dialog is dismissed here directly through
		// the inner class's private field.
		if (promotionDetailsAsyn != null) {
			promotionDetailsAsyn.cancel(true);
			promotionDetailsAsyn.progressDialog.dismiss();
		}
	}

	private class PromotionDetailsAsyn extends
			AsyncTask<Void, Void, Response<List<Promotion>>> {

		/**
		 * Owned by this task and created in onPreExecute on the main thread.
		 */
		private ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setMessage(getString(R.string.progress_bar_loading));
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
		}

		@Override
		protected Response<List<Promotion>> doInBackground(Void... params) {
			Response<List<Promotion>> response = new Response<List<Promotion>>();
			CartografreeService cartografreeService = CartografreeServiceFactory
					.getCartografreeService(getActivity());
			try {
				// The "0" argument is passed as-is on every call.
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
				promotionList = response.getResult();
				// Found on the fragment's stored root view, which onCreateView returned.
				ListView listView = (ListView) view
						.findViewById(R.id.list_view_promotion_details);
				listView.setAdapter(new PromotionDetailsAdapter());
			} else {
				showAlert(getActivity(), response.getServerMessage());
			}
		}
	}

	private class PromotionDetailsAdapter extends BaseAdapter {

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
			// Rows have no ids of their own, so the position serves as one.
			return position;
		}

		/**
		 * Caches the six child views of a row, so a recycled row skips the findViewById calls.
		 */
		private class ViewHolder {
			public ImageView promoImage;
			public TextView title;
			public TextView cafe;
			public TextView discount;
			public TextView validity;
			public TextView expiry;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// A row is inflated and its holder built only when the list offers no recycled view.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.promotion_details_row, parent, false);
				viewHolder.promoImage = (ImageView) convertView
						.findViewById(R.id.img_promotion_details);
				viewHolder.title = (TextView) convertView
						.findViewById(R.id.txt_promotion_details_title);
				viewHolder.cafe = (TextView) convertView
						.findViewById(R.id.txt_promotion_details_cafe);
				viewHolder.discount = (TextView) convertView
						.findViewById(R.id.txt_promotion_details_discount);
				viewHolder.validity = (TextView) convertView
						.findViewById(R.id.txt_promotion_details_validity);
				viewHolder.expiry = (TextView) convertView
						.findViewById(R.id.txt_promotion_details_expiry);
				convertView.setTag(viewHolder);
			} else {
				// A recycled row brings back the holder stored in its tag, and its views are
				// refilled below.
				viewHolder = (ViewHolder) convertView.getTag();
			}
			Promotion promotion = promotionList.get(position);
			viewHolder.title.setText(promotion.title);
			viewHolder.cafe.setText(promotion.cafeName);
			// Labels are built inline; a discountPercentage of 20 shows as "Discount: 20%".
			viewHolder.discount.setText("Discount: " + promotion.discountPercentage + "%");
			viewHolder.validity.setText("Valid: " + promotion.promoValidity);
			viewHolder.expiry.setText("Expires: " + promotion.expiryDate);

			// The tag is overwritten on every bind, so a recycled image view carries the URL of
			// the promotion it now shows.
			viewHolder.promoImage.setTag(promotion.promoImageUrl);
			// A new ImageLoader is created for each bound row and is passed the URL, the image
			// view and R.drawable.icn_refresh.
			new ImageLoader(getActivity()).displayImage(promotion.promoImageUrl,
					getActivity(), viewHolder.promoImage, R.drawable.icn_refresh);
			return convertView;
		}
	}
}
