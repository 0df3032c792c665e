/*
 * Builds trail markers from TrailRunsModel.getAllTrailList on each getMarkers call, with no
 * caching, so every call reads the list again and redraws every icon. Each trail's difficulty
 * symbol picks a drawable. The icon and the trail name are rendered through one shared
 * LinearLayout into a bitmap. The constructor must run first, because it stores the context and
 * the template layout that trailfrommodel uses.
 */
package com.bralerex.augment_reality_data;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralerex.augment_reality_ui.IconMarker;
import com.bralerex.augment_reality_ui.Marker;
import com.bralerex.deervalley.R;
import com.bralerex.http.Url;
import com.bralerex.model.TrailRunsModel;
import com.bralerex.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class TrailListFromDB extends DataSource {
	
	private static final String BASE_URL = Url.GET_POI_LIST;

	/**
	 * Image for the marker.
	 */
	private static Bitmap icon = null;

	/**
	 * Stores linearLayout as the marker template after checking that res is not null.
	 */
	protected void createIcon(Resources res, LinearLayout linearLayout) {
		if (res == null)
			throw new NullPointerException();

		armarkerview = linearLayout;

	}

	/**
	 * Returns null for a null trail or when any step throws, for example a null RunDifficulty or a
	 * StartLat that Double.parseDouble rejects.
	 */
	private Marker trailfrommodel(TrailRunsModel poiobj) {
		Marker ma = null;
		if (poiobj == null)
			return null;
		try {

			int icon_id = 0;
			String difficulty = poiobj.RunDifficulty;

			String[] trails_drawble_name = context.getResources()
					.getStringArray(R.array.trails_array_drawble_values);

			// Symbols map to entries of trails_array_drawble_values, ignoring case: Circle 0,
			// Square or DoubleSquare 1, Diamond 2, anything else 3.
			if (difficulty.equalsIgnoreCase("Circle")) {
				icon_id = context.getResources().getIdentifier(
						trails_drawble_name[0], "drawable",
						context.getPackageName());

			} else if (difficulty.equalsIgnoreCase("Square")
					|| difficulty.equalsIgnoreCase("DoubleSquare")) {
				icon_id = context.getResources().getIdentifier(
						trails_drawble_name[1], "drawable",
						context.getPackageName());

			} else if (difficulty.equalsIgnoreCase("Diamond")) {
				icon_id = context.getResources().getIdentifier(
						trails_drawble_name[2], "drawable",
						context.getPackageName());

			} else {
				icon_id = context.getResources().getIdentifier(
						trails_drawble_name[3], "drawable",
						context.getPackageName());

			}

			if (icon_id != 0) {

				ImageView imgview = (ImageView) armarkerview.getChildAt(0);
				imgview.setImageResource(icon_id);
			} else {

				ImageView imgview = (ImageView) armarkerview.getChildAt(0);
				imgview.setImageResource(R.drawable.intermediate_blue_icon);
			}
			// Leaves only the ImageView at index 0, so exactly one fresh label follows it; for
			// example, 3 children become 1.
			int childcount = armarkerview.getChildCount();
			if (childcount > 1) {
				for (int i = 1; i < childcount; i++)
					armarkerview.removeViewAt(1);
			}
			TextView poiname = new TextView(context);
			poiname.setGravity(Gravity.RIGHT);
			poiname.setText(poiobj.Name);
			poiname.setTextColor(Color.WHITE);
			poiname.setTypeface(Utils.getfont(context));
			poiname.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
			armarkerview.addView(poiname);

			// Measure, layout and cache build must run in this order so the bitmap shows this
			// trail's icon and name at their natural size.
			armarkerview.setDrawingCacheEnabled(true);
			armarkerview.measure(View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED));
			armarkerview.layout(0, 0, armarkerview.getMeasuredWidth(),
					armarkerview.getMeasuredHeight());
			armarkerview.buildDrawingCache(true);

			icon = Bitmap.createBitmap(armarkerview.getDrawingCache());
			armarkerview.setDrawingCacheEnabled(false);

			// Placed at the trail's start point with altitude 0.
			ma = new IconMarker(poiobj.Name,
					Double.parseDouble(poiobj.StartLat),
					Double.parseDouble(poiobj.StartLong), 0, Color.WHITE, icon);

		} catch (Exception e) {
			e.printStackTrace();

		}
		
		
		return ma;
	}

	/**
	 * Builds the markers from the trail list in the database. If the return
	 * value is an empty List then there is no data for the area.
	 * 
	 * @return The list of markers, never null.
	 */
	public List<Marker> getMarkers() {
		// A new list on each call; a null trail list leaves it empty rather than null, and trails
		// that fail to build are skipped.
		List<Marker> markers = new ArrayList<Marker>();

		List<TrailRunsModel> traillist = TrailRunsModel.getAllTrailList(context);

		if (traillist != null) {
			int trailcount = traillist.size();

			for (int i = 0; i < trailcount; i++) {
				TrailRunsModel trail = traillist.get(i);
				Marker ma = trailfrommodel(trail);

				if (ma != null) {
					markers.add(ma);
				}
			}
		}
		return markers;

	}

	Context context;

	LinearLayout armarkerview = null;

	/**
	 * A null res throws NullPointerException before any field is set.
	 */
	public TrailListFromDB(Resources res, LinearLayout linearLayout,
			Context context) {
		if (res == null)
			throw new NullPointerException();
		this.context = context;
		createIcon(res, linearLayout);
	}

}
