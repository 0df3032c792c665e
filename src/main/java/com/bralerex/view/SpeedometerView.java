package com.bralerex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A plain round dial with a needle. TrackRunFragment feeds it the speed in km/h times -25 step by
 * step: 0 at rest and more negative as the speed rises. The view maps that onto the dial's sweep,
 * turning the needle clockwise from the zero mark at the lower left, full scale at 100 km/h.
 */
public class SpeedometerView extends View {

	/** Where the needle points at rest, in degrees clockwise from twelve o'clock. */
	private static final int ZERO_MARK = -135;
	/** The value handed over at full scale: 100 km/h times -25. */
	private static final int FULL_SCALE = 100 * -25;
	/** The dial's sweep clockwise from the zero mark, in degrees. */
	private static final int SWEEP = 270;

	private Paint dialPaint;
	private Paint rimPaint;
	private Paint tickPaint;
	private Paint needlePaint;
	/**
	 * Degrees; 0 or below for the usual non-positive inputs, down to -270 at full scale.
	 */
	private int angleOfDeviation = 0;

	public SpeedometerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;

		dialPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		dialPaint.setColor(Color.rgb(34, 34, 34));
		dialPaint.setStyle(Paint.Style.FILL);

		rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		rimPaint.setColor(Color.LTGRAY);
		rimPaint.setStyle(Paint.Style.STROKE);
		rimPaint.setStrokeWidth(4 * density);

		tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		tickPaint.setColor(Color.WHITE);
		tickPaint.setStrokeWidth(2 * density);

		needlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		needlePaint.setColor(Color.RED);
		needlePaint.setStrokeWidth(4 * density);
		needlePaint.setStrokeCap(Paint.Cap.ROUND);
	}

	/**
	 * Turns the needle to the given value's place on the dial (negative is clockwise from the zero
	 * mark, held at full scale) and redraws. Called on the UI thread.
	 */
	public void calculateAngleOfDeviation(int angle) {
		// Clamps anything below FULL_SCALE, so speeds past 100 km/h hold at full scale. Example:
		// 40 km/h arrives as -1000, and -1000 * 270 / 2500 = -108. Positive values are not
		// clamped. Integer division truncates toward zero.
		angleOfDeviation = Math.max(angle, FULL_SCALE) * SWEEP / -FULL_SCALE;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float centerX = getWidth() / 2f;
		float centerY = getHeight() / 2f;
		// Subtracting the stroke width keeps the rim stroke, which is centred on the circle,
		// inside the view.
		float radius = Math.min(centerX, centerY) - rimPaint.getStrokeWidth();

		canvas.drawCircle(centerX, centerY, radius, dialPaint);
		canvas.drawCircle(centerX, centerY, radius, rimPaint);

		// Ticks every 30 degrees, the one at the zero mark twice as long.
		for (int degrees = 0; degrees < 360; degrees += 30) {
			// Each tick rotates from the unrotated canvas; without save and restore the rotations
			// would add up.
			canvas.save();
			canvas.rotate(ZERO_MARK + degrees, centerX, centerY);
			// Ticks run from the rim inward: to 0.7 of the radius at the zero mark and 0.85
			// elsewhere.
			canvas.drawLine(centerX, centerY - radius, centerX, centerY - radius * (degrees == 0 ? 0.7f : 0.85f),
					tickPaint);
			canvas.restore();
		}

		canvas.save();
		// Subtracting the negative angle turns the needle clockwise: at 40 km/h it points at -135
		// + 108 = -27 degrees.
		canvas.rotate(ZERO_MARK - angleOfDeviation, centerX, centerY);
		canvas.drawLine(centerX, centerY, centerX, centerY - radius * 0.8f, needlePaint);
		canvas.restore();
		// The hub is a circle on the centre, so it is drawn after restore without rotation.
		canvas.drawCircle(centerX, centerY, radius * 0.08f, needlePaint);
	}
}
