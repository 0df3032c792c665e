package com.bralerex.augment_reality_ui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.location.Location;

/**
 * A named place shown in the augmented-reality view.
 */
public class Marker {

	private final String name;
	private final Location physicalLocation = new Location("Marker");
	private final int color;
	protected boolean isInView = false;

	/** The angle, in degrees, that the width of the screen shows of the camera's view. */
	private static final float VIEW_ANGLE = 60;
	/**
	 * One Paint shared by all markers, so draw sets its colour and size on each call.
	 */
	private static final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	/** Metres from the user, and the point on screen, as of the last calcRelativePosition. */
	protected float distance = 0;
	protected float screenX = 0;
	protected float screenY = 0;

	public Marker(String name, double latitude, double longitude, double altitude, int color) {
		this.name = name;
		physicalLocation.setLatitude(latitude);
		physicalLocation.setLongitude(longitude);
		physicalLocation.setAltitude(altitude);
		this.color = color;
	}

	public String getName() {
		return name;
	}

	public boolean isInView() {
		return isInView;
	}

	public float getDistance() {
		return distance;
	}

	/**
	 * Places the marker on a view of width x height from its bearing and distance from the user,
	 * the camera pointing at heading (degrees from true north) and pitch (degrees above the
	 * horizon). The horizon crosses the middle of the screen when the pitch is 0 and moves down as
	 * the camera tilts up; a marker at the radius (km) sits on it, nearer ones lower. The marker is
	 * in view when it lies within the radius and on the screen.
	 */
	public void calcRelativePosition(Location user, float heading, float pitch, int width,
			int height, float radius) {
		distance = user.distanceTo(physicalLocation);
		// Folded into -180..180. At bearing 350 and heading 10 the angle is -20, left of centre,
		// not 340.
		float angle = user.bearingTo(physicalLocation) - heading;
		while (angle > 180)
			angle -= 360;
		while (angle < -180)
			angle += 360;
		// Width 1080 gives 18 pixels per degree, so a marker 10 degrees right sits at 540 + 180 =
		// 720.
		float pixelsPerDegree = width / VIEW_ANGLE;
		screenX = width / 2f + angle * pixelsPerDegree;
		// Height 1920, pitch 0, and a marker at half the radius: 960 + 0 + 0.5 * 480 = 1200.
		screenY = height / 2f + pitch * pixelsPerDegree
				+ (1 - distance / (radius * 1000)) * height / 4f;
		// The radius is in km and distance is in metres, hence the * 1000.
		isInView = distance <= radius * 1000 && screenX >= 0 && screenX < width && screenY >= 0
				&& screenY < height;
	}

	/** Draws the marker at its place on screen: a dot in its colour with its name. */
	public void draw(Canvas canvas) {
		paint.setColor(color);
		paint.setTextSize(20);
		canvas.drawCircle(screenX, screenY, 8, paint);
		canvas.drawText(name, screenX + 12, screenY + 8, paint);
	}
}
