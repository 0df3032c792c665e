package com.bralerex.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.Toast;

import com.bralerex.backgroundservice.LocationHandlingService;
import com.bralerex.backgroundservice.MapDownloaderService;
import com.bralerex.deervalley.CartografreeActivity;
import com.bralerex.deervalley.R;
import com.bralerex.model.DropPinModel;
import com.bralerex.model.POIS;
import com.bralerex.model.Response;
import com.bralerex.model.TrailConditionStatus;
import com.bralerex.model.TrailRunsModel;
import com.bralerex.service.CartografreeService;
import com.bralerex.service.CartografreeServiceFactory;
import com.bralerex.utils.Utils;
import com.bralerex.view.Icon;
import com.bralerex.view.IconClicklistener;
import com.bralerex.view.TrailImageView;
import com.bralerex.view.Trails;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONException;

/**
 * The winter trail map; an Activity despite its name. It lays the map images MapDownloaderService
 * saved (base, the chosen trail groups, lifts) on one bitmap, draws on it the icons of the chosen
 * POI categories, the user's pins, the trails of the chosen statuses, the user's own place and,
 * when opened from a profile, the friend's last place, and shows it in a TrailImageView that pans
 * and zooms.
 * Extra "Isfromprofile": "false" from home (also when absent, back from report a problem),
 * "options" from MapViewOptionMenu (with the "POIs", "Trails" and "Status" lists), "true" from a
 * profile (with "Lattitude", "Longitude" and "Name").
 */
public class Trail_MapFragment extends Activity implements View.OnClickListener, IconClicklistener {

	// POI XCoordinate/YCoordinate are pixels of the full map image, 2592 by 1630.
	static final int MAP_WIDTH = 2592;
	static final int MAP_HEIGHT = 1630;

	private TrailImageView trailmap;
	/**
	 * Maps map-bitmap pixels to view pixels; pinching, panning and the first fit all change it,
	 * and tapped inverts it.
	 */
	private Matrix matrix = new Matrix();
	private ScaleGestureDetector scaleDetector;
	private PointF last = new PointF();
	/**
	 * start holds where the touch went down, for the tap test; last holds the previous point, for
	 * panning.
	 */
	private PointF start = new PointF();

	private String isfromprofile;
	private ArrayList<String> SelectedPOIs, Selectedtrails, SelectedStatus;
	private ArrayList<Icon> icons = new ArrayList<Icon>();
	/**
	 * Decoded icons by drawable id, so a category shared by many POIs is decoded only once. Filled
	 * only on the drawing task's thread.
	 */
	private HashMap<Integer, Bitmap> iconbitmaps = new HashMap<Integer, Bitmap>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.trail_map);

		trailmap = (TrailImageView) findViewById(R.id.trail_map_image);
		findViewById(R.id.btn_trail_map_options).setOnClickListener(this);

		isfromprofile = getIntent().getStringExtra("Isfromprofile");
		if (isfromprofile == null)
			isfromprofile = "false";
		// DeerValleyStatelliteMap reads this on back. Through the options menu the mode of the
		// first map stays.
		if (!isfromprofile.equals("options"))
			Utils.setBooleanSharedPreference(this, "isfromprofile", isfromprofile.equals("true"));

		// Without lists the map shows every POI category and trail group and no trail status.
		SelectedPOIs = getIntent().getStringArrayListExtra("POIs");
		// Copied into an ArrayList because the lists are passed on with putStringArrayListExtra.
		if (SelectedPOIs == null)
			SelectedPOIs = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.show_poi_array)));
		Selectedtrails = getIntent().getStringArrayListExtra("Trails");
		if (Selectedtrails == null)
			Selectedtrails = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.show_trails_array)));
		SelectedStatus = getIntent().getStringArrayListExtra("Status");
		// An empty status list skips the trail status request entirely.
		if (SelectedStatus == null)
			SelectedStatus = new ArrayList<String>();

		// Images the map needs but lacks are fetched in the background; they show the next time
		// the map opens.
		boolean missing = !new File(Utils.GetImageLocalPath(this, "Base")).exists()
				|| !new File(Utils.GetImageLocalPath(this, "Winter_Trail_Lifts")).exists();
		for (int i = 0; i < Selectedtrails.size(); i++) {
			if (!new File(Utils.GetImageLocalPath(this, "Winter_Trail_" + Selectedtrails.get(i))).exists())
				missing = true;
		}
		if (missing) {
			startService(new Intent(this, MapDownloaderService.class));
			Toast.makeText(this, "Downloading the trail map", Toast.LENGTH_SHORT).show();
		}

		scaleDetector = new ScaleGestureDetector(this, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(),
						detector.getFocusX(), detector.getFocusY());
				trailmap.setmatrix(matrix);
				return true;
			}
		});

		trailmap.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The detector sees every event first, so isInProgress is current when a move is
				// handled.
				scaleDetector.onTouchEvent(event);
				switch (event.getActionMasked()) {
				case MotionEvent.ACTION_DOWN:
					last.set(event.getX(), event.getY());
					start.set(event.getX(), event.getY());
					break;
				case MotionEvent.ACTION_MOVE:
					// One finger pans; while pinching only the start of the next pan is kept.
					if (event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
						matrix.postTranslate(event.getX() - last.x, event.getY() - last.y);
						trailmap.setmatrix(matrix);
					}
					last.set(event.getX(), event.getY());
					break;
				// The tap test compares against the down point only, so a drag that ends within 10
				// view pixels of where it began also counts as a tap.
				case MotionEvent.ACTION_UP:
					// A touch that hardly moved is a tap on the icon under it.
					if (Math.abs(event.getX() - start.x) < 10 && Math.abs(event.getY() - start.y) < 10)
						tapped(event.getX(), event.getY());
					break;
				}
				// Consuming the down event is what keeps the moves and the up coming.
				return true;
			}
		});

		// Until this task ends, icons is empty and taps find nothing.
		new DrawTrailMap().execute();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_trail_map_options:
			// The option menu starts a new map screen with the chosen lists, so this one closes.
			Intent optionmenu = new Intent(Trail_MapFragment.this, MapViewOptionMenu.class);
			optionmenu.putStringArrayListExtra("POIs", SelectedPOIs);
			optionmenu.putStringArrayListExtra("Trails", Selectedtrails);
			optionmenu.putStringArrayListExtra("Status", SelectedStatus);
			startActivity(optionmenu);
			finish();
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Opened from a profile, back returns to it; otherwise to the home activity.
		if (Utils.getBooleanSharedPreference(Trail_MapFragment.this, "isfromprofile")) {
			finish();
		} else {
			Intent home = new Intent(Trail_MapFragment.this, CartografreeActivity.class);
			startActivity(home);
			finish();
		}
	}

	@Override
	public void iconClicked(Icon icon) {
		Toast.makeText(this, icon.name, Toast.LENGTH_SHORT).show();
	}

	private void tapped(float x, float y) {
		// The touch is turned back into map bitmap pixels, where the icons were drawn.
		Matrix inverse = new Matrix();
		matrix.invert(inverse);
		float[] point = {x, y};
		inverse.mapPoints(point);
		// Searched from last to first, so where icons overlap, the one drawn on top wins.
		for (int i = icons.size() - 1; i >= 0; i--) {
			if (icons.get(i).isClicked(point[0], point[1], this)) {
				iconClicked(icons.get(i));
				break;
			}
		}
	}

	/**
	 * Sub-sampled decode of a drawable, so that it is at least reqWidth by reqHeight but not
	 * needlessly larger.
	 */
	public static Bitmap decodebitmapbg(Resources res, int resId, int reqWidth, int reqHeight) {
		// The first pass reads only the size; the second decodes at the sample size worked out
		// from it.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, resId, options);
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeResource(res, resId, options);
	}

	private static Bitmap decodeFile(String path, int reqWidth, int reqHeight) {
		if (!new File(path).exists())
			return null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * Halves while both halved sides still reach the request. A 2592 by 1630 image asked for 1296
	 * by 815 gives 2; at 4 it would be only 648 wide. An image smaller than the request stays at
	 * 1.
	 */
	private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int inSampleSize = 1;
		while (options.outWidth / (inSampleSize * 2) >= reqWidth
				&& options.outHeight / (inSampleSize * 2) >= reqHeight)
			inSampleSize *= 2;
		return inSampleSize;
	}

	/**
	 * Builds the map bitmap and its icons off the main thread, then shows it fitted to the view.
	 */
	public class DrawTrailMap extends AsyncTask<Void, Void, Bitmap> {

		ArrayList<Icon> drawn = new ArrayList<Icon>();
		Icon friend;

		@Override
		protected Bitmap doInBackground(Void... params) {
			// Layers are read at half size, which keeps the bitmap near 4 MB.
			// An image still being downloaded may not decode; it counts as absent.
			Bitmap map;
			Bitmap base = decodeFile(Utils.GetImageLocalPath(Trail_MapFragment.this, "Base"), MAP_WIDTH / 2, MAP_HEIGHT / 2);
			if (base != null) {
				// A decoded bitmap is immutable and a Canvas needs a mutable one, hence the copy;
				// the decoded one is freed at once.
				map = base.copy(Bitmap.Config.ARGB_8888, true);
				base.recycle();
			} else {
				// With no base, the layers and icons still draw, on white at half map size.
				map = Bitmap.createBitmap(MAP_WIDTH / 2, MAP_HEIGHT / 2, Bitmap.Config.ARGB_8888);
				map.eraseColor(Color.WHITE);
			}
			Canvas canvas = new Canvas(map);
			// Later drawing covers earlier: trail groups, then lifts, then all icons.
			for (int i = 0; i < Selectedtrails.size(); i++)
				drawLayer(canvas, map, "Winter_Trail_" + Selectedtrails.get(i));
			drawLayer(canvas, map, "Winter_Trail_Lifts");

			ArrayList<HashMap<String, String>> pois = POIS.getAllPOIS(Trail_MapFragment.this);
			for (int i = 0; i < pois.size(); i++) {
				HashMap<String, String> poi = pois.get(i);
				if (selected(SelectedPOIs, poi.get("Category")))
					drawn.add(icon(poi, geticonid(poi.get("Category")), poi.get("Name"), poi.get("Category")));
			}

			// User pins show only for a logged-in user who chose that category.
			if (Utils.isLoggedIn(Trail_MapFragment.this) && SelectedPOIs.contains("User Created Pins")) {
				ArrayList<HashMap<String, String>> pins = DropPinModel.getAllDropPins(Trail_MapFragment.this);
				for (int i = 0; i < pins.size(); i++)
					drawn.add(icon(pins.get(i), R.drawable.icon_drop_pin, pins.get(i).get("Description"), "User Created Pins"));
			}

			// This makes a network request, which is allowed here because it runs on the
			// background thread.
			if (SelectedStatus.size() > 0)
				addTrailsWithStatus();

			// Without reference points, neither the user nor the friend can be placed.
			ArrayList<HashMap<String, String>> references = Utils.IncludeTrails(Trail_MapFragment.this,
					POIS.getAll(Trail_MapFragment.this));
			if (references.size() > 0) {
				Location current = LocationHandlingService.current_location;
				if (Utils.Onmountainstatus(current)) {
					HashMap<String, Double> point = mapPoint(current, references);
					drawn.add(icon(point.get("X").floatValue(), point.get("Y").floatValue(), R.drawable.locate_icon,
							"You are here", "Location"));
				}

				if (isfromprofile.equals("true")) {
					Location friendlocation = new Location("friend");
					friendlocation.setLatitude(getIntent().getDoubleExtra("Lattitude", 0));
					friendlocation.setLongitude(getIntent().getDoubleExtra("Longitude", 0));
					if (Utils.Onmountainstatus(friendlocation)) {
						HashMap<String, Double> point = mapPoint(friendlocation, references);
						friend = icon(point.get("X").floatValue(), point.get("Y").floatValue(), R.drawable.friend_icon,
								getIntent().getStringExtra("Name"), "Friend");
						drawn.add(friend);
					}
				}
			}

			PointF origin = new PointF(0, 0);
			// Icon coordinates are full-map pixels; these factors bring them to the bitmap, e.g.
			// 1296 / 2592 = 0.5 for a half-size base. The origin is 0,0 because the icons go into
			// the bitmap, not the view.
			float xfactor = map.getWidth() / (float) MAP_WIDTH;
			float yfactor = map.getHeight() / (float) MAP_HEIGHT;
			for (int i = 0; i < drawn.size(); i++)
				drawn.get(i).onDraw(canvas, xfactor, yfactor, origin);
			// Drawn after the icons so the name lies over them.
			if (friend != null && friend.name != null) {
				Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
				paint.setColor(Color.RED);
				paint.setTextSize(28);
				paint.setFakeBoldText(true);
				canvas.drawText(friend.name, friend.x + friend.bitmap.getWidth(), friend.y + friend.bitmap.getHeight() / 2, paint);
			}
			return map;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			// The list is swapped in on the main thread, so tapped never reads it while the task
			// is still adding.
			icons = drawn;
			trailmap.setImageBitmap(result);
			// Before layout the view is 0 by 0, and the matrix is then left as it was. A 1080 by
			// 1920 view and a 1296 by 815 bitmap fit at min(0.833, 2.356) = 0.833.
			if (trailmap.getWidth() > 0 && trailmap.getHeight() > 0) {
				float scale = Math.min(trailmap.getWidth() / (float) result.getWidth(),
						trailmap.getHeight() / (float) result.getHeight());
				matrix.setScale(scale, scale);
			}
			trailmap.setmatrix(matrix);
			// friend is null when the friend's place is off the mountain or no reference points
			// exist.
			if (isfromprofile.equals("true") && friend == null)
				Toast.makeText(Trail_MapFragment.this, getIntent().getStringExtra("Name") + " is not on the mountain",
						Toast.LENGTH_SHORT).show();
		}

		private void drawLayer(Canvas canvas, Bitmap map, String name) {
			// The layer is stretched to the map's size so layers of another size still line up.
			// Save and restore keep the scale out of later drawing. An absent or undecodable layer
			// is skipped.
			Bitmap layer = decodeFile(Utils.GetImageLocalPath(Trail_MapFragment.this, name), MAP_WIDTH / 2, MAP_HEIGHT / 2);
			if (layer != null) {
				canvas.save();
				canvas.scale(map.getWidth() / (float) layer.getWidth(), map.getHeight() / (float) layer.getHeight());
				new Trails(layer).Draw(canvas, 0, 0, 1);
				canvas.restore();
				layer.recycle();
			}
		}

		/**
		 * Marks the trails whose run status or grooming is among the chosen statuses, with their
		 * difficulty icon at the trail's point.
		 */
		private void addTrailsWithStatus() {
			Response<TrailConditionStatus> response = new Response<TrailConditionStatus>();
			CartografreeService serviceImpl = CartografreeServiceFactory.getCartografreeService(Trail_MapFragment.this);
			try {
				response = serviceImpl.getTrailDetails();
			} catch (IOException e) {
				response.setThrowable(e);
				e.printStackTrace();
			} catch (JSONException e) {
				response.setThrowable(e);
				e.printStackTrace();
			}
			// On a failed request no trail is marked; the rest of the map still draws.
			if (!response.isSuccess())
				return;

			ArrayList<HashMap<String, String>> trails = POIS.getAllTrails(Trail_MapFragment.this);
			ArrayList<TrailRunsModel> runs = response.getResult().SkiRuns;
			for (int i = 0; i < runs.size(); i++) {
				TrailRunsModel run = runs.get(i);
				// A run qualifies by either of its two statuses, matched without regard to case.
				if (!selected(SelectedStatus, run.RunStatus) && !selected(SelectedStatus, run.GroomedStatus))
					continue;
				for (int j = 0; j < trails.size(); j++) {
					// Runs are matched to local trails by name, ignoring case; every trail with
					// that name gets an icon.
					if (run.Name != null && run.Name.equalsIgnoreCase(trails.get(j).get("Name")))
						drawn.add(icon(trails.get(j), trailiconid(run.RunDifficulty), run.Name, "Trail"));
				}
			}
		}
	}

	/**
	 * Case is ignored, and a null value never matches.
	 */
	private boolean selected(ArrayList<String> choices, String value) {
		for (int i = 0; i < choices.size(); i++) {
			if (choices.get(i).equalsIgnoreCase(value))
				return true;
		}
		return false;
	}

	private Icon icon(HashMap<String, String> point, int icon_id, String name, String category) {
		// Every point must carry XCoordinate and YCoordinate, in full-map pixels.
		return icon(Float.parseFloat(point.get("XCoordinate")), Float.parseFloat(point.get("YCoordinate")), icon_id,
				name, category);
	}

	private Icon icon(float x, float y, int icon_id, String name, String category) {
		Bitmap bitmap = iconbitmaps.get(icon_id);
		if (bitmap == null) {
			bitmap = BitmapFactory.decodeResource(getResources(), icon_id);
			iconbitmaps.put(icon_id, bitmap);
		}
		return new Icon(x, y, bitmap, name, category);
	}

	/**
	 * Same as DeerValleyStatelliteMap.geticonid for the categories getAllPOIS returns.
	 */
	private int geticonid(String category) {
		int icon_id = 0;
		String[] items = getResources().getStringArray(R.array.show_poi_array);
		String values[] = getResources().getStringArray(R.array.poi_array_drawable_values);
		// The names and drawables are paired by index, so the two arrays must stay in the same
		// order. An unknown category or a missing drawable falls back to the ski school icon.
		for (int i = 0; i < items.length; i++) {
			if (category.equalsIgnoreCase(items[i])) {
				icon_id = getResources().getIdentifier(values[i], "drawable", getPackageName());
				break;
			}
		}
		if (icon_id == 0)
			icon_id = R.drawable.ski_school_icon;
		return icon_id;
	}

	/**
	 * Difficulty symbol to trail icon, as TrailListFromDB picks it.
	 */
	private int trailiconid(String difficulty) {
		String[] values = getResources().getStringArray(R.array.trails_array_drawble_values);
		// Anything but the three known symbols, null included, takes the fourth entry, so the
		// array needs at least four. Square and DoubleSquare share one icon.
		int index = 3;
		if ("Circle".equalsIgnoreCase(difficulty))
			index = 0;
		else if ("Square".equalsIgnoreCase(difficulty) || "DoubleSquare".equalsIgnoreCase(difficulty))
			index = 1;
		else if ("Diamond".equalsIgnoreCase(difficulty))
			index = 2;
		int icon_id = getResources().getIdentifier(values[index], "drawable", getPackageName());
		if (icon_id == 0)
			icon_id = R.drawable.intermediate_blue_icon;
		return icon_id;
	}

	/**
	 * Map point of a place from the three nearest reference points whose bearings are spread more
	 * than 30 degrees apart, as MapViewOptionMenu places a pin.
	 */
	private HashMap<String, Double> mapPoint(Location location, ArrayList<HashMap<String, String>> references) {
		int size = references.size();
		double[] dis = new double[size];
		double[] angle = new double[size];
		int[] po = new int[size];
		for (int i = 0; i < size; i++) {
			Location required = new Location("pois");
			required.setLatitude(Double.parseDouble(references.get(i).get("Latitude")));
			required.setLongitude(Double.parseDouble(references.get(i).get("Longitude")));
			dis[i] = location.distanceTo(required);
			// 57.2957795 is 180 / π, the factor from radians to degrees.
			angle[i] = Utils.angleBetweenTwoLoc(location, required) * 57.2957795;
			po[i] = i;
		}
		// An exchange sort by distance; each angle and original index moves with its distance, so
		// the three arrays stay aligned.
		for (int i = 0; i < size; i++) {
			for (int j = i + 1; j < size; j++) {
				if (dis[i] > dis[j]) {
					double temp = dis[i];
					dis[i] = dis[j];
					dis[j] = temp;
					int tem = po[i];
					po[i] = po[j];
					po[j] = tem;
					temp = angle[i];
					angle[i] = angle[j];
					angle[j] = temp;
				}
			}
		}
		int id2 = 0, id3 = 0, j = 0;
		// The second point is the nearest whose bearing differs from the nearest one's by more
		// than 30 degrees.
		for (int i = 0; i < size; i++) {
			if (Math.abs(angle[i] - angle[0]) > 30) {
				id2 = po[i];
				j = i;
				break;
			}
		}
		// The third is the nearest, after the first, whose bearing differs from the second's by
		// more than 30 degrees.
		for (int i = 1; i < size; i++) {
			if (Math.abs(angle[i] - angle[j]) > 30) {
				id3 = po[i];
				break;
			}
		}
		ArrayList<HashMap<String, String>> nearest = new ArrayList<HashMap<String, String>>();
		nearest.add(references.get(po[0]));
		nearest.add(references.get(id2));
		nearest.add(references.get(id3));
		// Given the full map size, the result is in full-map pixels, like the POI coordinates.
		return Utils.getUserLocation(location, nearest, MAP_WIDTH, MAP_HEIGHT);
	}
}
