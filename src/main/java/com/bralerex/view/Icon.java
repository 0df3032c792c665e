/*
 * Holds a marker bitmap with a name and category anchored at a map point, and places, draws and
 * hit-tests it under the map's current scale and pan. onDraw recomputes the screen position from
 * exactPoint on every frame and copies it into x and y. Because of this, isClicked only matches
 * where the icon was last drawn.
 */
package com.bralerex.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;

public class Icon {
	public Bitmap bitmap;
	MapIconPoints points;
	int width =0;
	int height = 0;
	public float x;
	public float y;
	public String name = "";
	public String category = null;
	
	/**
	 * Leaves points and bitmap null, so this icon cannot be drawn or hit-tested without throwing.
	 */
	public Icon() {
		
	}
	
	public Icon(float x, float y, Bitmap bitmap, String name, String category) {
		points = new MapIconPoints();
		this.bitmap = bitmap;
		this.name = name;
		this.category = category;
		width = bitmap.getWidth();
		height = bitmap.getHeight();
		points.exactPoint.x = x;
		points.exactPoint.y = y;
		this.x = points.exactPoint.x;
		this.y = points.exactPoint.y;
	}
	// draw icons.
	public void onDraw(Canvas canvas,float  x_factor,float y_factor, PointF movedOrigin){	
		update(x_factor, y_factor, movedOrigin);
		x = points.currentPoints.x;
		y = points.currentPoints.y;
		canvas.drawBitmap(bitmap,points.currentPoints.x,points.currentPoints.y,null);
	}
	
	// update positions 
	private void update(float scaleFactorX,float scaleFactorY,PointF movedOrigin){		

		// The bitmap's bottom-centre sits on the scaled point: a 40×60 icon at (100,200) with
		// scale 2 and origin (10,20) is drawn from (190,360).
		points.currentPoints.x = (points.exactPoint.x*(scaleFactorX)+(movedOrigin.x-width/2));
		points.currentPoints.y = (points.exactPoint.y*(scaleFactorY)+(movedOrigin.y-height));
		
	}
	
	// check for touch events
	public boolean isClicked(float x,float y, Context context){				
		// The edges are exclusive, so a touch exactly on the border does not count as a hit.
		return x>points.currentPoints.x && x<points.currentPoints.x+width && y>points.currentPoints.y && y <points.currentPoints.y+ height ;
	}
}
