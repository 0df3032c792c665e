/*
 * An ImageView drawn through one Matrix that callers scale and translate. The MATRIX scale type
 * makes the view apply that matrix instead of fitting the image. postScale and postTranslate add
 * to the current transform, while setscale and setmatrix replace it.
 */
package com.bralerex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.widget.ImageView;

public class TrailImageView extends ImageView {
	private Matrix matrix;
	private float[] m;
	private Context context;
	
	public TrailImageView(Context context) {
		super(context);
		sharedConstructing(context);
	}
	
	public TrailImageView(Context context,AttributeSet attr){
		super(context, attr);
		sharedConstructing(context);
	}
	
	private void sharedConstructing(Context context){
		this.context = context;
		matrix = new Matrix();
		m = new float[9];
		setImageMatrix(matrix);
		setScaleType(ImageView.ScaleType.MATRIX);
	}
	/**
	 * The pivot is the point passed in, so passing half the view's size zooms about its centre.
	 */
	public void postScale(float mScaleFactor, float viewWidth, float viewHeight) {
		matrix.postScale(mScaleFactor, mScaleFactor, viewWidth, viewHeight);
		setImageMatrix(matrix);
		invalidate();
		
	}
	public void postTranslate(float fixTransX, float fixTransY) {
        matrix.postTranslate(fixTransX, fixTransY);
        setImageMatrix(matrix);
        invalidate();
	}
	/**
	 * Replaces any earlier translation.
	 */
	public void setscale(float scale){
		matrix.setScale(scale, scale);
		setImageMatrix(matrix);
	}
	/**
	 * Keeps the caller's Matrix object itself, so later postScale or postTranslate calls also
	 * change that object.
	 */
	public void setmatrix(Matrix matrix2) {
		this.matrix=matrix2;
		setImageMatrix(matrix);
		invalidate();		
	}
	@Override
	protected void onDraw(Canvas canvas) {	    
	    super.onDraw(canvas);
	}

	
	
}
