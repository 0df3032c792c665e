package com.bralerex.augment_reality_activity;

import android.app.Activity;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;

import com.bralerex.augment_reality_data.ARData;

/**
 * Listens to the accelerometer and the magnetic field sensor while the activity is in front, and
 * works out from them where the back camera points: heading and pitch, which AugmentedView reads.
 */
public class SensorsActivity extends Activity implements SensorEventListener {

	/** Share of each new reading that the low-pass filter lets through, to calm the jitter. */
	private static final float FILTER = 0.2f;

	/** Degrees from true north, clockwise, and degrees above the horizon. */
	protected static float heading = 0;
	protected static float pitch = 0;

	/**
	 * Filtered sensor vectors. The rotation matrix is 3x3, row by row.
	 */
	private final float[] gravity = new float[3];
	private final float[] magnetic = new float[3];
	private final float[] rotation = new float[9];
	private boolean hasGravity = false;
	private boolean hasMagnetic = false;
	private float declination = 0;
	private SensorManager sensorMgr = null;

	@Override
	public void onResume() {
		super.onResume();

		// The compass shows magnetic north; the declination at the user's place turns it to true
		// north, which the markers' bearings use.
		Location location = ARData.getCurrentLocation();
		// Computed once per onResume, from the current location and today's date.
		declination = new GeomagneticField((float) location.getLatitude(),
				(float) location.getLongitude(), (float) location.getAltitude(),
				System.currentTimeMillis()).getDeclination();

		sensorMgr = (SensorManager) getSystemService(SENSOR_SERVICE);
		sensorMgr.registerListener(this, sensorMgr.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_GAME);
		sensorMgr.registerListener(this, sensorMgr.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD),
				SensorManager.SENSOR_DELAY_GAME);
	}

	@Override
	public void onPause() {
		super.onPause();
		sensorMgr.unregisterListener(this);
	}

	@Override
	public void onSensorChanged(SensorEvent evt) {
		if (evt.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			// The first reading seeds the filter as it is, so the filter does not climb from zero.
			lowPass(evt.values, gravity, !hasGravity);
			hasGravity = true;
		} else if (evt.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
			lowPass(evt.values, magnetic, !hasMagnetic);
			hasMagnetic = true;
		}
		// Nothing is computed until both sensors have reported. getRotationMatrix returns false
		// when the vectors give no orientation, as in free fall.
		if (!hasGravity || !hasMagnetic
				|| !SensorManager.getRotationMatrix(rotation, null, gravity, magnetic)) {
			return;
		}

		// The back camera looks along the device's -Z axis; the matrix's third column is the
		// device's Z axis in east, north and up.
		float east = -rotation[2];
		float north = -rotation[5];
		// Clamped because float rounding can push the value past 1, and asin then gives NaN.
		float up = Math.max(-1, Math.min(1, -rotation[8]));
		// atan2(east, north) is clockwise from north, in -180..180. Adding the declination can
		// take it past that range; Marker folds the difference back.
		heading = (float) Math.toDegrees(Math.atan2(east, north)) + declination;
		pitch = (float) Math.toDegrees(Math.asin(up));
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	private static void lowPass(float[] input, float[] output, boolean first) {
		for (int i = 0; i < 3; i++) {
			// With output 10 and input 20: 10 + 0.2 * 10 = 12.
			output[i] = first ? input[i] : output[i] + FILTER * (input[i] - output[i]);
		}
	}
}
