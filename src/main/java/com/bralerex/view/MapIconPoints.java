/*
 * Pairs an icon's unscaled map position with its last computed screen position.
 */
package com.bralerex.view;

import android.graphics.PointF;

public class MapIconPoints {
	public PointF exactPoint=new PointF();
	public PointF currentPoints=new PointF();

}
