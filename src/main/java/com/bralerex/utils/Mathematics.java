package com.bralerex.utils;

import java.util.HashMap;

public class Mathematics {
	/**
	 * Returns the two intersection points of circles (x0,y0,r0) and (x1,y1,r1) as keys X1/Y1 and
	 * X2/Y2, or null when they do not meet. Equal concentric circles (d = 0) divide by zero and
	 * give NaN values. Example: centres (0,0) and (2,0), both with r = 2, give a = 1, h ≈ 1.732,
	 * points (1, 1.732) and (1, -1.732).
	 */
	public static HashMap<String,Double>  circle_circle_intersection(double x0, double y0, double r0,
            double x1, double y1, double r1)
{

	 	DeerVallyLog.i(x0+" x1 "+y0+" Y1 "+r0+" r1 "+x1+" x2 "+y1+" y2 "+r1+" r2");
		
	 	  double a, dx, dy, d, h, rx, ry;
         double x2, y2;

		 HashMap<String,Double> points=null;
	     /* dx and dy are the vertical and horizontal distances between
	      * the circle centers.
	      */
		
	    dx = x1 - x0;
	    dy = y1 - y0;
	 
	    /* Determine the straight-line distance between the centers. */
	    d = Math.hypot(dx,dy);
	 
	    /* Check for solvability. */
	    if (d > (r0 + r1))
	    {
	        /* no solution. circles do not intersect. No intersection */
	    	DeerVallyLog.i("No solution 1");
	        return points;
	    }
	    if (d < Math.abs(r0 - r1))
	    {
	        /* no solution. one circle is contained in the other. No intersection*/
	    	DeerVallyLog.i("No solution 2");
	        return points;
	
	    }

	 
	    /* 'point 2' is the point where the line through the circle
	     * intersection points crosses the line between the circle
	     * centers.  
		
	     */
	

	    
	    /* Determine the distance from point 0 to point 2. */
	    a = ((r0*r0) - (r1*r1) + (d*d)) / (2.0 * d) ;
	 
	    /* Determine the coordinates of point 2. */
	    x2 = x0 + (dx * a/d);
	    y2 = y0 + (dy * a/d);
	 
	    /* Determine the distance from point 2 to either of the
	     * intersection points.
	     */
	    h = Math.sqrt((r0*r0) - (a*a));
	 
	    /* Now determine the offsets of the intersection points from
	     * point 2.
	       */
	    rx = -dy * (h/d);
	    // The offset (rx, ry) is perpendicular to the centre line and has length h. A tangent
	    // gives h = 0, so both points are the same.
	    ry = dx * (h/d);
	 
	    /* Determine the absolute intersection points. */
	    double xi = x2 + rx;
	    double xi_prime = x2 - rx;
	    double yi = y2 + ry;
	    double yi_prime = y2 - ry;
	    
	   
	    DeerVallyLog.i(xi+" "+yi+" "+xi_prime+" "+yi_prime);
	   
	    points=new HashMap<String, Double>();
	    
	    points.put("X1",xi);
		points.put("X2",xi_prime);
		points.put("Y1",yi);
		points.put("Y2",yi_prime);
		
	    return	points;
	} 
}
