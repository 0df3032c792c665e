/*
 * Wraps a trail bitmap that Draw paints at the canvas origin.
 */
package com.bralerex.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;

public class Trails {
	public Bitmap bitmap;
	
	public Trails(Bitmap bitmap){
		this.bitmap = bitmap;
	}
	
	public void Draw(Canvas canvas,float mPosX,float mPosY, float mScaleFactor){
		canvas.drawBitmap(bitmap, 0, 0, null);
		
	}
}
