package com.bralerex.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralerex.deervalley.R;
import com.bralerex.model.LodgingModel;
import com.bralerex.utils.ImageLoader;
import com.bralerex.utils.Utils;

import java.util.ArrayList;

public class LodgingAdapter extends ArrayAdapter<LodgingModel> {

	/**
	 * Same list passed to the super constructor; getView reads items from it by position.
	 */
	ArrayList<LodgingModel> lodgingList;
	/**
	 * Kept as an Activity because it is handed to Utils.callToNumber and to ImageLoader.
	 */
	Activity context;

	public LodgingAdapter(Activity context, int textViewResourceId,
			ArrayList<LodgingModel> objects) {
		super(context, textViewResourceId, objects);
		this.lodgingList = objects;
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View v = convertView;
		ViewHolder holder;
		if (convertView == null)

		{
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);

			v = vi.inflate(R.layout.lodge_list_row, null);
			holder = new ViewHolder();

			holder.lodgeImage = (ImageView) v.findViewById(R.id.img_lodge_row);
			holder.name = (TextView) v
					.findViewById(R.id.txt_lodge_list_row_name);
			holder.description = (TextView) v
					.findViewById(R.id.txt_lodge_list_row_description);
			holder.type = (TextView) v
					.findViewById(R.id.txt_lodge_list_row_type);
			holder.reserve = (Button) v
					.findViewById(R.id.btn_lodge_list_row_reserve);

			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}
		
		// Set again on every bind, so a recycled row's button always has a listener; the number
		// dialled is the same for every row.
		holder.reserve.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Utils.callToNumber(context, "555-010-0199");
			}
		});

		LodgingModel model = lodgingList.get(position);

		// A null Name skips setText, leaving whatever text the view already holds; Location and
		// Type follow the same rule.
		if(model.Name != null)
			holder.name.setText(model.Name);
		
		if(model.Location != null)
			holder.description.setText(model.Location);
		
		// Only the first Type entry is shown; an empty list shows no type.
		if(model.Type != null)
			holder.type.setText(model.Type.isEmpty() ? "" : model.Type.get(0));

		if(model.SummerImageUrl != null){
			// The view's tag is set to the same URL string that displayImage receives below.
			holder.lodgeImage.setTag( "http://"+model.SummerImageUrl);
			// A new loader is built for each bind of a row that has an image.
			ImageLoader imageLoader = new ImageLoader(context, false, true);
			imageLoader.displayImage("http://"+model.SummerImageUrl, context, holder.lodgeImage, R.drawable.default_profileimg);
	}
		else if(model.WinterImageUrl != null){
			holder.lodgeImage.setTag( "http://"+model.WinterImageUrl);
			ImageLoader imageLoader = new ImageLoader(context, false, true);
			imageLoader.displayImage("http://"+model.WinterImageUrl, context, holder.lodgeImage,R.drawable.default_profileimg);
	}

		return v;

	}

	/**
	 * Child views found once when the row is inflated and reached later through the view's tag.
	 */
	static class ViewHolder {

		ImageView lodgeImage;
		TextView name;
		TextView description;
		TextView type;
		Button reserve;

	}

}
