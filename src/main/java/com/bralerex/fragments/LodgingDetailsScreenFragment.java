package com.bralerex.fragments;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bralerex.deervalley.CartografreeActivity;
import com.bralerex.deervalley.R;
import com.bralerex.model.LodgingModel;
import com.bralerex.utils.BaseFragment;
import com.bralerex.utils.Utils;

import java.io.InputStream;
import java.net.URL;

public class LodgingDetailsScreenFragment extends BaseFragment implements View.OnClickListener {

	private View view;
	ProgressBar progressBar;
	TextView name, location, type, skiAccess, description;
	ImageView lodgeImage;

	@Override
	public void onStart() {
		super.onStart();
		Utils.GoogleAnalytics(getActivity(), "Lodging Details View");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.lodging_details, container, false);
		((CartografreeActivity) getActivity()).setActionbarTitle(getString(R.string.heading_lodge_list));

		// The arguments are required here; the key matches the one LodginScreenFragment uses when
		// it opens this screen.
		LodgingModel model = (LodgingModel) getArguments().getParcelable("Lodge Details Screen Fragment Tag");

		lodgeImage = (ImageView) view.findViewById(R.id.img_lodge_details);
		location = (TextView) view.findViewById(R.id.txt_lodge_details_snowing_location);
		type = (TextView) view.findViewById(R.id.txt_lodge_details_snowing_type);
		skiAccess = (TextView) view.findViewById(R.id.txt_lodge_details_snowing_access);
		description = (TextView) view.findViewById(R.id.txt_lodge_details_description);
		name = (TextView) view.findViewById(R.id.txt_lodge_details_lodge_name);
		// With both image URLs null the URL stays "", so opening it throws inside the task, which
		// is caught and yields a null bitmap.
		String url = "";
		if (model.SummerImageUrl != null)
			url = "http://" + model.SummerImageUrl;
		else if (model.WinterImageUrl != null)
			url = "http://" + model.WinterImageUrl;
		name.setText(model.Name);
		location.setText(model.Location);
		// Only the first type and ski access entry are shown; an empty list leaves its line blank.
		type.setText(model.Type.isEmpty() ? "" : model.Type.get(0));
		skiAccess.setText(model.SkiAccess.isEmpty() ? "" : model.SkiAccess.get(0));
		// The description is parsed as HTML, so its markup shows as styled text.
		description.setText(Html.fromHtml(model.Description));
		view.findViewById(R.id.btn_lodge_details_reserve).setOnClickListener(this);
		progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
		// progressBar is assigned just above because the task's constructor makes it visible.
		new DownloadImageTask(lodgeImage).execute(url);
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_lodge_details_reserve:
			Utils.callToNumber(getActivity(), "555-555-0100");
			break;
		}
	}

	/**
	 * Downloads one bitmap from a URL off the UI thread and sets it on the ImageView it was given.
	 */
	private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
		ImageView bmImage;

		public DownloadImageTask(ImageView bmImage) {
			this.bmImage = bmImage;
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected Bitmap doInBackground(String... urls) {
			// Only the first URL passed to execute is used.
			String urldisplay = urls[0];
			Bitmap bitmap = null;
			try {
				InputStream in = new URL(urldisplay).openStream();
				bitmap = BitmapFactory.decodeStream(in);
			} catch (Exception e) {
				Log.e("Error", "" + e.getMessage());
				e.printStackTrace();
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			// Back pressed before the download ended: the fragment is gone, so nothing is shown.
			if (getActivity() == null)
				return;
			// A null bitmap still produces a drawable, which draws nothing.
			Drawable dr = new BitmapDrawable(getResources(), result);
			// The image is applied as the view's background rather than as its image content.
			bmImage.setBackgroundDrawable(dr);
			// Hidden only when the fragment is still attached; after an early return the progress
			// bar goes away with the fragment's view.
			progressBar.setVisibility(View.INVISIBLE);
		}
	}
}
