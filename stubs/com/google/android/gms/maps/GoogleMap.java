// Stand-in for the Google Maps Android API v2 (not served by any registry): a plain renderer that keeps the map type, camera and markers it is given and lists them in a coloured view (no tiles); tapping a marker's line calls the marker click listener.
package com.google.android.gms.maps;

import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

public final class GoogleMap {

	public static final int MAP_TYPE_NORMAL = 1;
	public static final int MAP_TYPE_HYBRID = 4;

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	private final ArrayList<Marker> markers = new ArrayList<Marker>();
	private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 0, 0, 0);
	private int mapType = MAP_TYPE_NORMAL;
	private OnMarkerClickListener markerClickListener;
	private LinearLayout view;

	private final Runnable redraw = new Runnable() {
		@Override
		public void run() {
			draw();
		}
	};

	GoogleMap(LinearLayout view) {
		show(view);
	}

	/**
	 * Draws into view from now on (SupportMapFragment gives a new one each time it makes its view).
	 */
	void show(LinearLayout view) {
		this.view = view;
		draw();
	}

	/**
	 * Sets the camera at once, where the real map animates the move.
	 */
	public void animateCamera(CameraUpdate update) {
		camera = update.position;
		draw();
	}

	public void setMapType(int type) {
		mapType = type;
		draw();
	}

	public void clear() {
		markers.clear();
		draw();
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options, markers, redraw);
		markers.add(marker);
		draw();
		return marker;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	private void draw() {
		view.removeAllViews();
		int textColor = mapType == MAP_TYPE_HYBRID ? Color.WHITE : Color.BLACK;
		view.setBackgroundColor(mapType == MAP_TYPE_HYBRID ? Color.rgb(0x3B, 0x4A, 0x2F) : Color.rgb(0xE8, 0xE4, 0xD8));

		TextView header = new TextView(view.getContext());
		header.setTextColor(textColor);
		header.setPadding(16, 16, 16, 16);
		header.setText((mapType == MAP_TYPE_HYBRID ? "Satellite map" : "Standard map") + "\nCamera: "
				+ text(camera.target) + ", zoom " + camera.zoom);
		view.addView(header);

		for (int i = 0; i < markers.size(); i++) {
			final Marker marker = markers.get(i);
			TextView line = new TextView(view.getContext());
			line.setTextColor(textColor);
			line.setPadding(16, 12, 16, 12);
			line.setText((marker.getTitle() != null ? marker.getTitle() : "Marker") + " at " + text(marker.getPosition()));
			line.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener's return value is ignored; on false the real map centres the
					// marker and opens its info window.
					if (markerClickListener != null)
						markerClickListener.onMarkerClick(marker);
				}
			});
			view.addView(line);
		}
	}

	private static String text(LatLng position) {
		return position == null ? "-" : position.latitude + ", " + position.longitude;
	}
}
