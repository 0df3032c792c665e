/*
 * Turns point-of-interest or trail records, fetched in the background through POIS, into map
 * markers and hands them to ARData. showingmarkers picks the kind with a flag and starts a
 * Getpoisfromserver task. That task's onPostExecute stores the records in POIs and calls
 * markingPOIs, which builds one marker per record. Each marker image is drawn by reusing one
 * LinearLayout: its first child is an ImageView that gets the icon, the other children are
 * replaced by a name label, and the laid-out view is captured as a bitmap. The layout and the
 * static icon field are shared by every marker build, so builds run one after another.
 */
package com.bralerex.augment_reality_data;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralerex.augment_reality_ui.IconMarker;
import com.bralerex.augment_reality_ui.Marker;
import com.bralerex.deervalley.CartografreeApplication;
import com.bralerex.deervalley.R;
import com.bralerex.http.Url;
import com.bralerex.model.POIS;
import com.bralerex.model.Response;
import com.bralerex.utils.DeerVallyLog;
import com.bralerex.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class POIListFromServer extends DataSource {
	/**
	 * See getMarkers() below.
	 */
	private ArrayList<Marker> markers = null;
	private static final String BASE_URL = Url.GET_POI_LIST;

	/**
	 * Image for the marker.
	 */
	private static Bitmap icon = null;
	/**
	 * Chooses both records and builder: true loads POIs through POIS.getAllPOIS and builds them
	 * with poifrommodel, while false loads trails through getAllTrails and builds them with
	 * trailfrommodel.
	 */
	boolean isselectedpoi = true;
	/**
	 * Records of the last accepted load, one map of string fields per item, keyed by names such as
	 * Name, Latitude and Longitude.
	 */
	public ArrayList<HashMap<String, String>> POIs;

	/**
	 * The load started last, by any instance: ARData holds one set of markers, so only its result
	 * is shown.
	 */
	private static Getpoisfromserver latestload = null;

	/**
	 * A null res throws NullPointerException; linearLayout becomes the marker template and needs
	 * an ImageView at index 0 for any marker to be drawn.
	 */
	public POIListFromServer(Resources res, LinearLayout linearLayout,
			Context context) {
		if (res == null)
			throw new NullPointerException();
		this.context = context;
		createIcon(res, linearLayout);
		}
	
	/**
	 * Each call starts a new background load; the flag is read both in the background and when
	 * markers are built, so a load still running when a later one starts is dropped when it
	 * finishes rather than built with the changed flag or added beside the newer markers.
	 */
	public void showingmarkers(boolean ispoi)
	{
		isselectedpoi=ispoi;
		Getpoisfromserver getpoisfromserver= new Getpoisfromserver();
		latestload = getpoisfromserver;
		getpoisfromserver.execute();
	}

	public class Getpoisfromserver
			extends  
			AsyncTask<Void, Void, Response<ArrayList<HashMap<String, String>>>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected Response<ArrayList<HashMap<String, String>>> doInBackground(
				Void... params) {
			Response<ArrayList<HashMap<String, String>>> response =

			new  Response<ArrayList<HashMap<String, String>>>();

			if (isselectedpoi) {
				response.setResult(POIS.getAllPOIS(context));

			} else {
				response.setResult(POIS.getAllTrails(context));
			}
			return response;
		}

		@Override
		protected void onPostExecute(
				Response<ArrayList<HashMap<String, String>>> result) {
			super.onPostExecute(result);

			// On failure the previous markers and POIs are left as they were; a load that a later
			// one has replaced adds nothing.
			if (result.isSuccess() && this == latestload) {

				// Assigned before markingPOIs is called because that method counts and reads this
				// field.
				POIs = result.getResult();
				markingPOIs(POIs);
			}

		}

	}

	protected void createIcon(Resources res, LinearLayout linearLayout) {
		if (res == null)
			throw new NullPointerException();

		armarkerview = linearLayout;

	}

	/**
	 * Returns null for a null record or when any step throws, such as a missing Category or a
	 * Latitude like "n/a" that Double.parseDouble rejects; markingPOIs then leaves that record
	 * out.
	 */
	private Marker poifrommodel(HashMap<String, String> poiobj) {
		Marker ma = null;
		if (poiobj == null)
			return null;
		try {
			int icon_id = 0;
			String category = poiobj.get("Category");
			String[] pois_names = context.getResources().getStringArray(
					R.array.show_poi_array);
			String[] pois_drawble_name = context.getResources()
					.getStringArray(R.array.poi_array_drawable_values);

			// Category is matched against show_poi_array ignoring case, and the same index picks
			// the name from poi_array_drawable_values, so the two arrays must stay aligned;
			// getIdentifier gives 0 when no drawable has that name.
			for (int i = 0; i < pois_names.length; i++) {
				if (category.equalsIgnoreCase(pois_names[i])) {
					icon_id = context.getResources().getIdentifier(
							pois_drawble_name[i], "drawable",
							context.getPackageName());
					break;
				}
			}

			// With no match the ImageView keeps the image set by the previous build.
			if (icon_id != 0) {
				ImageView imgview = (ImageView) armarkerview.getChildAt(0);
				imgview.setImageResource(icon_id);
			}

			int childcount = armarkerview.getChildCount();
			// Removes the view at index 1 childcount-1 times, so 3 children leave only the image
			// at index 0 and exactly one new label follows it.
			if (childcount > 1) {
				for (int i = 1; i < childcount; i++)
					armarkerview.removeViewAt(1);
			}
			TextView poiname = new TextView(context);
			poiname.setGravity(Gravity.RIGHT);
			poiname.setText(poiobj.get("Name"));
			poiname.setTextColor(Color.WHITE);
			poiname.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
			armarkerview.addView(poiname);

			// Measuring with UNSPECIFIED gives the layout its natural size, and layout places it
			// at 0,0, so the cache built next holds the current image and name.
			armarkerview.setDrawingCacheEnabled(true);
			armarkerview.measure(View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED));
			armarkerview.layout(0, 0, armarkerview.getMeasuredWidth(),
					armarkerview.getMeasuredHeight());
			armarkerview.buildDrawingCache(true);

			// The bitmap is taken before the cache is turned off; the static icon is overwritten
			// by every build, and each marker keeps the bitmap passed to it.
			icon = Bitmap.createBitmap(armarkerview.getDrawingCache());
			armarkerview.setDrawingCacheEnabled(false);

			ma = new IconMarker(poiobj.get("Name"),
					Double.parseDouble(poiobj.get("Latitude")),
					Double.parseDouble(poiobj.get("Longitude")),
					Double.parseDouble(poiobj.get("Altitude")), Color.WHITE,
					icon);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return ma;
	}


	/**
	 * The return value can be null, which means the data has not been received
	 * yet. If the return value is an empty List then there is no data for the
	 * area.
	 * 
	 * @return The list of markers or null if no data yet available.
	 */
	public List<Marker> getMarkers() {
		// Null until the first accepted load finishes; after that, the list built by the latest
		// markingPOIs.
		return markers;
	}

	Context context;
	CartografreeApplication application_class;

	LinearLayout armarkerview = null;

	/**
	 * Called from onPostExecute on the main thread. Builds a fresh list from the POIs field,
	 * choosing the builder by the flag's value at this point, and hands ARData only the non-null
	 * markers.
	 */
	private void markingPOIs(ArrayList<HashMap<String, String>> pOIs) {
		markers = new ArrayList<Marker>();

		int poiscount = POIs.size();
		DeerVallyLog.d("POIs size " + poiscount);
		DeerVallyLog.d("isselectedpoi  : " + isselectedpoi);


		for (int i = 0; i < poiscount; i++) {
			HashMap<String, String> poi = POIs.get(i);
			Marker obj = null;
			
			if (isselectedpoi) {
				obj = poifrommodel(poi);

			} else {
				obj = trailfrommodel(poi);
			}


			if (obj != null) {
				markers.add(obj);
			}
		}

		ARData.addMarkers(markers);
	}

	private Marker trailfrommodel(HashMap<String, String> poiobj) {
		Marker ma = null;
		if (poiobj == null)
			return null;

		try {

			int icon_id = 0;
			String difficulty = poiobj.get("DifficultyLevel");

			String[] trails_drawble_name = context.getResources()
					.getStringArray(R.array.trails_array_drawble_values);

			// Difficulty picks an entry of trails_array_drawble_values, ignoring case: Easier 0,
			// Intermediate or Advanced Intermediate 1, Advanced 2, anything else 3. A null
			// DifficultyLevel throws, which yields a null marker.
			if (difficulty.equalsIgnoreCase("Easier")) {
				icon_id = context.getResources().getIdentifier(
						trails_drawble_name[0], "drawable",
						context.getPackageName());

			} else if (difficulty.equalsIgnoreCase("Intermediate")
					|| difficulty.equalsIgnoreCase("Advanced Intermediate")) {
				icon_id = context.getResources().getIdentifier(
						trails_drawble_name[1], "drawable",
						context.getPackageName());

			} else if (difficulty.equalsIgnoreCase("Advanced")) {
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

				// When the chosen name has no drawable, the trail falls back to
				// intermediate_blue_icon.
				ImageView imgview = (ImageView) armarkerview.getChildAt(0);
				imgview.setImageResource(R.drawable.intermediate_blue_icon);
			}
			int childcount = armarkerview.getChildCount();
			if (childcount > 1) {
				for (int i = 1; i < childcount; i++)
					armarkerview.removeViewAt(1);
			}
			TextView poiname = new TextView(context);
			poiname.setGravity(Gravity.RIGHT);
			poiname.setText(poiobj.get("Name"));
			poiname.setTextColor(Color.WHITE);
			// Trail labels use the app font at 11sp, where POI labels use the default font at 9sp.
			poiname.setTypeface(Utils.getfont(context));
			poiname.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
			armarkerview.addView(poiname);

			armarkerview.setDrawingCacheEnabled(true);
			armarkerview.measure(View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED));
			armarkerview.layout(0, 0, armarkerview.getMeasuredWidth(),
					armarkerview.getMeasuredHeight());
			armarkerview.buildDrawingCache(true);

			icon = Bitmap.createBitmap(armarkerview.getDrawingCache());
			armarkerview.setDrawingCacheEnabled(false);

			// Trails carry no altitude here, so 0 is passed.
			ma = new IconMarker(poiobj.get("Name"),
					Double.parseDouble(poiobj.get("Latitude")),
					Double.parseDouble(poiobj.get("Longitude")), 0,
					Color.WHITE, icon);

		} catch (Exception e) {
			e.printStackTrace();

		}
		return ma;

	}

}
