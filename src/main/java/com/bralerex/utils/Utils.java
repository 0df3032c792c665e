/*
 * Static helpers for an Android app: network checks, call and SMS intents, a single private
 * preferences file, relative-time and duration text, string formatting and checks, date
 * conversion, and placing the user on a map image. getUserLocation turns a location fix into
 * map-image coordinates from a list of points of interest, and IncludeTrails can extend that list
 * with trail start and end points. On its far branch getUserLocation calls mapUnitsPerMetre to
 * turn metre distances into map units. getRelativeTime builds its text with getRelativeTimePrecise
 * and the seconds-per-unit constants declared near the end of the class. No mutable state is kept,
 * but every preference method reads and writes the same named file, so keys are shared among them.
 */
package com.bralerex.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;

import com.bralerex.augment_reality_data.ARData;
import com.bralerex.model.TrailRunsModel;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {
  
	/**
	 * Returns true only when a context is given and the active network is connected or still
	 * connecting; a null context or no active network gives false.
	 */
	public static final boolean checkNetwork(Context context){
		boolean flag = false;
		if(context != null){
			flag = false;
			
			ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
	        NetworkInfo ni = cm.getActiveNetworkInfo();
	        if (ni != null && ni.isConnectedOrConnecting()) {
	           flag = true;
	        }
		}
		
		return flag;
	}
	
	/**
	 * ACTION_CALL places the call without showing the dialer, so the app needs the call-phone
	 * permission or startActivity throws a SecurityException.
	 */
	public static final void callEmergency(Context context){
		Intent cIntent = new Intent(android.content.Intent.ACTION_CALL);
		cIntent.setData(Uri.parse("tel:5555550100"));

		context.startActivity(cIntent);
	}
	
	/**
	 * The number is appended to the tel: scheme unescaped; this has the same direct-call behaviour
	 * and permission need as callEmergency.
	 */
	public static final void callToNumber(Context context, String number){
		Intent cIntent = new Intent(android.content.Intent.ACTION_CALL);
		cIntent.setData(Uri.parse("tel:"+number));

		context.startActivity(cIntent);
	}
	
	/**
	 * Opens a messaging app on the smsto: URI for the number, with the message placed in the
	 * compose field through the sms_body extra.
	 */
	public static final void SmsToNumber(Context context, String number, String message){
	    Intent si = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"+number));
		si.putExtra("sms_body", message);
	    si.putExtra("compose_mode", true);
	    context.startActivity(si);
	}

	/**
	 * Null, empty, non-numeric or out-of-range text all yield 0, so a stored 0 and a failed parse
	 * look the same: "42" gives 42, "4.2" gives 0, and a 20-digit number overflows and gives 0.
	 */
	public static long getLongValue(String valueStr)
	{
		long ans=0;
		try
		{
		 if(valueStr!=null)
		 {
			 ans = Long.parseLong(valueStr);
		 }
		}
		catch (NumberFormatException e) {
			// not a number, keep 0
		}	
		return ans;
	}
		
	/**
	 * Loads the font from the assets folder on every call, so callers that need it repeatedly can
	 * keep the returned Typeface.
	 */
	public static Typeface getfont(Context context){
		return Typeface.createFromAsset(context.getAssets(),"fonts/Arial Black.ttf");
	}

    /**
     * Writes to the private preference file shared by every preference method here; commit writes
     * synchronously and its success flag is ignored.
     */
    public static final void setBooleanSharedPreference(Context context, String key, boolean value){
    	SharedPreferences deerValleyPref = context.getSharedPreferences("Deer Valley SharedPreference", Context.MODE_PRIVATE);
    	Editor editor = deerValleyPref.edit();
    	editor.putBoolean(key, value);
    	editor.commit();
    }
    /**
     * A key that was never set reads as false.
     */
    public static final boolean getBooleanSharedPreference(Context context, String key){
    	SharedPreferences deerValleyPref = context.getSharedPreferences("Deer Valley SharedPreference", Context.MODE_PRIVATE);
		return deerValleyPref.getBoolean(key, false);
    }
   
    public static final void setStringSharedPreference(Context context, String key, String value){
    	SharedPreferences deerValleyPref = context.getSharedPreferences("Deer Valley SharedPreference", Context.MODE_PRIVATE);
    	Editor editor = deerValleyPref.edit();
    	editor.putString(key, value);
    	editor.commit();
    }
    /**
     * A null context gives an empty string while a missing key gives null, so callers must handle
     * both.
     */
    public static final String getStringSharedPreference(Context context, String key){
    	DeerVallyLog.i(" Shared Pref context "+ context);
    	if(context != null)
    	{
	    	SharedPreferences deerValleyPref = context.getSharedPreferences("Deer Valley SharedPreference", Context.MODE_PRIVATE);
			return deerValleyPref.getString(key, null);
    	}
    	else
    		return "";
    }
    /**
     * Removes only the given key; the other entries of the shared file stay.
     */
    public static final void clearSharedPreference(Context context, String key){
    	SharedPreferences deerValleyPref = context.getSharedPreferences("Deer Valley SharedPreference", Context.MODE_PRIVATE);
    	Editor editor = deerValleyPref.edit();
    	editor.remove(key);
    	editor.commit();
    }
    
    /**
     * Locale.setDefault also changes the process-wide default, so later default-locale formatting
     * follows the new language; the configuration object is changed in place and then pushed to
     * this context's resources.
     */
    public static final void setLanguageLocale(Context context, String languageCode){
    	DeerVallyLog.i("languageCode : " + languageCode);
    	
    	Configuration config = context.getResources().getConfiguration();
    	
    	Locale locale = new Locale(languageCode); 
    	Locale.setDefault(locale);
    	config.locale = locale;
    	context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
    }
    
    /**
     * Reads the flag under the fixed key "Is Logged In" from the same file
     * setBooleanSharedPreference writes; a missing key reads as logged out.
     */
    public static final boolean isLoggedIn(Context context){
    	SharedPreferences deerValleyPref = context.getSharedPreferences("Deer Valley SharedPreference", Context.MODE_PRIVATE);
		return deerValleyPref.getBoolean("Is Logged In", false);
    }
    
    
    
    /**
     * epochSeconds is an epoch time in seconds; the difference from now is rendered in its largest unit
     * followed by the remainder from getRelativeTimePrecise, e.g. 3725 s gives "1 hour 2 minutes
     * ago". A timestamp in the future yields "now".
     */
    public static String getRelativeTime(long epochSeconds) {
			
			
			// Epoch milliseconds do not depend on the calendar's zone, so the GMT setting leaves
			// the current time unchanged; it is cut to whole seconds to match the argument.
			Calendar c = new GregorianCalendar();
		    c.setTimeZone(TimeZone.getTimeZone("GMT"));
		    long mInstanceTimeS = c.getTimeInMillis() / 1000;
			    
			    long mTimeDiffS = mInstanceTimeS-epochSeconds;
				String resu = "";

				// Zero or negative differences, i.e. now or a future timestamp, give "now".
				if (mTimeDiffS < 1)
					resu = "now";
				
				else if (mTimeDiffS < MINUTE_S) {
					long t = mTimeDiffS / SECOND_S;
					if(t-1==0){
					resu +=t + " second";}
					else{
						resu +=t + " seconds ago";
					}
				}
				
				
				else if (mTimeDiffS < HOUR_S) {
					
					// Whole minutes come first and the leftover seconds go to
					// getRelativeTimePrecise, which appends "ago"; 120 s gives "2 minutes ago"
					// because a zero remainder yields just "ago".
					long t = mTimeDiffS / MINUTE_S;
					if(t==1){
						resu+=t + " minute"+" "+getRelativeTimePrecise(mTimeDiffS%MINUTE_S);
						
					}
					else{
					resu +=t + " minutes"+" "+getRelativeTimePrecise(mTimeDiffS%MINUTE_S);
					
					}
				}else if (mTimeDiffS < DAY_S) {
					
					long t = mTimeDiffS / HOUR_S;
					
					if(t==1){
						resu+=t + " hour"+" "+getRelativeTimePrecise(mTimeDiffS%HOUR_S);
						
					}
					else{
					resu += t + " hours"+" "+getRelativeTimePrecise(mTimeDiffS%HOUR_S);}
				
				} else {
					
					// One day plus one hour, 90000 s, gives t = 1 and a remainder of 3600,
					// rendered as "1 day 1 hour ago"; remainders below a day can reach 23 hours.
					long t = mTimeDiffS / DAY_S;
					if(t==1){
						resu +=t + " day"+" "+getRelativeTimePrecise(mTimeDiffS%DAY_S);
						
					}
					else{
					resu +=t + " days"+" "+getRelativeTimePrecise(mTimeDiffS%DAY_S);}
				
				}

				return resu;
			}

			/**
			 * Renders a remainder of seconds in its single largest unit plus "ago", dropping
			 * smaller units: 125 gives "2 minutes ago" and 7300 gives "2 hours ago". The %60 keeps
			 * k below 60 in the minute branch; hours are not wrapped.
			 */
			public static String getRelativeTimePrecise(long t) {
				String resu = "";
				
				
				if (t < 1)
					
					resu = "ago";
				
				else if (t < MINUTE_S) {
					long k = (t / SECOND_S)%60;
					if(t-1==0){
					resu +=k + " second ago";}
					else{
						resu +=k + " seconds ago";
					}
				}
				
				else if (t < HOUR_S) {
					
					long k = (t / MINUTE_S)%60;
					if(k-1==0){
						resu +=k + " minute ago";
					}
					else{
						resu +=k + " minutes ago";
					}
					
				}else{
					long f=t/HOUR_S;
					if(f-1==0){
						resu +=f + " hour ago";
					}
					else{
						resu +=f + " hours ago";
					}
				
				}
				
				return resu;
			}
			
	    /**
	     * Colours every character of the message gray with one span running from index 0 to the
	     * string's length.
	     */
	    public static SpannableStringBuilder setErrorText (String estring) {
	    	ForegroundColorSpan fgcspan = new ForegroundColorSpan(Color.GRAY);
	    	SpannableStringBuilder ssbuilder = new SpannableStringBuilder(estring);
	    	ssbuilder.setSpan(fgcspan, 0, estring.length(), 0);
	    	return ssbuilder;
	    }
	    
	    
	    @SuppressWarnings("static-access")
		public static boolean isEmailValid(String email) {       
	        boolean isValid = false;

	        // Local part of letters, digits, underscores, dots and hyphens; then one or more
	        // labels each followed by a dot; then a final part of 2 to 4 letters, matched
	        // case-insensitively, so a five-letter ending fails.
	        String expression = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$";
	        CharSequence inputStr = email;

	        Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
	        Matcher matcher = pattern.matcher(inputStr);
	        if (matcher.matches()) {
	            isValid = true;
	        }
	        else
	        	isValid = false;
	        return isValid;
	    }
	    
	    /**
	     * Capitalises only the first two space-separated words and leaves later words untouched:
	     * "aBC dEF gHI" becomes "Abc Def gHI". A single word gains a trailing space, e.g. "hELLO"
	     * becomes "Hello "; null or empty input is returned as is.
	     */
	    public static String firstLetterToCapital(String input){
	    	if (input != null && input.length() > 0) {
	    		String lastName = "";
	    		String [] names = input.split(" ");
	    		
	    		String firstName = names[0];
	    		firstName = firstName.toLowerCase();
	    		firstName = firstName.substring(0, 1).toUpperCase() + firstName.substring(1).toLowerCase();
	    		
	    		if (names.length > 1) {
	    			lastName = names[1].toLowerCase();
	    			lastName = lastName.substring(0, 1).toUpperCase() + lastName.substring(1).toLowerCase();
				}
	    		
	    		input = firstName + " " + lastName;
	    		
	    		for (int i = 2; i < names.length; i++) {
	    			input += " " + names[i];
	    		}
			}
	    	
	    	return input;
	    }
	    
	    /**
	     * Takes a 0-based weekday with 0 as Sunday and adds 1 to match Calendar's constants, which
	     * run from SUNDAY = 1 to SATURDAY = 7: 1 becomes MONDAY and gives "Mon". Values outside 0
	     * to 6 give an empty string.
	     */
	    public static String dayToDayString(int day){
	    	String weekDay = "";
	    	day++;
		    if( Calendar.MONDAY == day){
		        weekDay = "Mon";
		    }else if( Calendar.TUESDAY == day){
		        weekDay = "Tue";
		    }else if( Calendar.WEDNESDAY == day){
		        weekDay = "Wed";
		    }else if( Calendar.THURSDAY == day){
		        weekDay = "Thu";
		    }else if( Calendar.FRIDAY == day){
		        weekDay = "Fri";
		    }else if( Calendar.SATURDAY == day){
		        weekDay = "Sat";
		    }else if( Calendar.SUNDAY == day){
		        weekDay = "Sun";
		    }
		    
		    return weekDay;    	    	
	    }
	    /**
	     * Reads the asset TrailJson.txt as UTF-8 text, or returns null on any IOException.
	     */
	    public static String loadJSONFromAsset(Context context) {
	        String json = null;
	        try {

	            InputStream is = context.getAssets().open("TrailJson.txt");

	            // The buffer size comes from available() and is filled with a single read; the
	            // string is then decoded from the whole buffer.
	            int size = is.available();

	            byte[] buffer = new byte[size];

	            is.read(buffer);

	            is.close();

	            json = new String(buffer, "UTF-8");


	        } catch (IOException ex) {
	            ex.printStackTrace();
	            return null;
	        }
	        return json;

	    }
	    /**
	     * Builds the path of a PNG in the app's private files directory by appending ".png" to the
	     * given name; nothing is checked on disk.
	     */
	    public static String GetImageLocalPath(Context context, String file){
	    Log.i("file in Utils",file);
	    return context.getApplicationContext().getFilesDir()+"/"+ file+ ".png";
	    }
	    /**
	     * Turns seconds into text with unpadded fields: 45 gives "45 seconds", 125 gives "2:5
	     * minutes" and 3725 gives "1:2:5 hours". Sixty hours or more fall through every branch and
	     * give null.
	     */
	    public static String secondToTime (Long time){


	    Long sec, min, hr;
	    if (time < 60)
	    {
	            return time + " seconds";

	    }
	  else
	  {
	        sec = time % 60;
	        time /= 60;
	  
	        if(time < 60){
	                  return time +":"+sec +" minutes";
	          }
	         else
	         {
	                min = time % 60;
	                time /= 60;
	                if(time < 60){
	                          return time + ":" + min + ":" +sec +" hours";
	                  }
	         }
	  }
	    
	      return null;
	  }
	    /** A price in dollars: a whole amount as "355", any other to the cent as "100.49". */
	    public static String priceToText(double price){
	    	// The cent test rounds first, so 100.004 becomes 10000 cents and prints "100", while
	    	// 100.49 keeps two decimals. Locale.US keeps the dot separator even after
	    	// setLanguageLocale changes the default locale.
	    	return String.format(Locale.US, Math.round(price * 100) % 100 == 0 ? "%.0f" : "%.2f", price);
	    }
	    // Estimates the user's position on the map image from the distances to the first three points.
	    public static HashMap<String, Double> getUserLocation(Location location, ArrayList<HashMap<String, String>> pois,
	    		int imageWidth, int ImageHeiht){
	    
	    	// Candidate points are kept only if both coordinates are positive and, after scaling
	    	// by imageWidth/2592.0 and ImageHeiht/1630.0, fall below the image size; with
	    	// imageWidth 1296 the x factor is 0.5, so an X of 2000 scales to 1000 and passes.
	    	ArrayList<HashMap<String, Double>>solutions = new ArrayList<HashMap<String, Double>>();
	    	double xfactor = imageWidth/2592.0;
	    	double yfactor = ImageHeiht/1630.0;
	    	
	    	ArrayList<Double> X = new ArrayList<Double>();
	    	ArrayList<Double> Y = new ArrayList<Double>();
	    	
	    	
	    	// Needs at least one point of interest here and three on the far branch; each map
	    	// holds Latitude, Longitude, XCoordinate and YCoordinate as numeric strings, and an
	    	// empty list throws IndexOutOfBoundsException.
	    	HashMap<String, String> poiFirst = pois.get(0);
	    	Location targetLocation = new Location("First");
	    	targetLocation.setLatitude(Double.parseDouble(poiFirst.get("Latitude")));
	    	targetLocation.setLongitude(Double.parseDouble(poiFirst.get("Longitude")));
	    	
	    	// The distance in metres from the fix to the first point chooses the branch: within 10
	    	// m, between 10 and 20 m, or farther.
	    	double r1 = location.distanceTo(targetLocation);
	    	
	    	HashMap<String, Double> Userlocation;
	    	
	    	// Within 10 m the user is placed exactly on the first point's map coordinates.
	    	if(r1<=10){
	    		Userlocation = new HashMap<String, Double>();
	    		double lat = location.getLatitude();
	    		double Long = location.getLongitude();
	    		double latpoi = Double.parseDouble(poiFirst.get("Latitude"));
	    		double Longpoi = Double.parseDouble(poiFirst.get("Longitude"));
	    		
	    		double x =  Double.parseDouble(poiFirst.get("XCoordinate"));
	    		
	    		double y =  Double.parseDouble(poiFirst.get("YCoordinate"));
	    		
	    		
	    		
	    		Userlocation.put("X", x);
	    		Userlocation.put("Y", y);
	    		
	    		return Userlocation;
	    	}
	    	else if(r1<20)
	    	{
	    		Userlocation = new HashMap<String, Double>();
	    		// fact lies above 0.5 and below 1 map unit here, e.g. 15 m gives 0.75; X shifts
	    		// down when the user is north of the point and Y shifts down when the user is east
	    		// of it.
	    		double fact = r1/20;
	    		double lat = location.getLatitude();
	    		double Long = location.getLongitude();
	    		double latpoi = Double.parseDouble(poiFirst.get("Latitude"));
	    		double Longpoi = Double.parseDouble(poiFirst.get("Longitude"));
	    		
	    		double x;
	    		double y;
	    		if(lat> latpoi){
	    			DeerVallyLog.i("qqqq Poi Case X -");
	    			x =  Double.parseDouble(poiFirst.get("XCoordinate"))-fact;
	    		}
	    		else{
	    			DeerVallyLog.i("qqq Poi Case X +");
	    			x =  Double.parseDouble(poiFirst.get("XCoordinate"))+fact;
	    		}
	    		if(Long> Longpoi){
	    			DeerVallyLog.i("qqq Poi Case Y -");
	    			y =  Double.parseDouble(poiFirst.get("YCoordinate"))-fact;
	    		}
	    		else{
	    			DeerVallyLog.i("qqqq Poi Case Y +");
	    			y =  Double.parseDouble(poiFirst.get("YCoordinate"))+fact;
	    		}
	    		
	    		
	    		
	    		
	    		Userlocation.put("X", x);
	    		Userlocation.put("Y", y);
	    		
	    		return Userlocation;
	    		
	    	}
	    	else{
		    	// Farther than 20 m: distances to the second and third points complete three
		    	// circles around known map positions.
		    	HashMap<String, String> poiSecond = pois.get(1);
		    	Location targetLocationSecond = new Location("Second");
		    	targetLocationSecond.setLatitude(Double.parseDouble(poiSecond.get("Latitude")));
		    	targetLocationSecond.setLongitude(Double.parseDouble(poiSecond.get("Longitude")));
		    	double r2 = location.distanceTo(targetLocationSecond);
		    	
		    	
		    	HashMap<String, String> poiThird = pois.get(2);
		    	Location targetLocationThird = new Location("Second");
		    	targetLocationThird.setLatitude(Double.parseDouble(poiThird.get("Latitude")));
		    	targetLocationThird.setLongitude(Double.parseDouble(poiThird.get("Longitude")));
		    	double r3 = location.distanceTo(targetLocationThird);
		    	
		    	DeerVallyLog.i("Radius" + r1+ " "+ r2+" "+r3);
		    	
		    	Double c1x = Double.parseDouble(poiFirst.get("XCoordinate"));
		    	Double c1y = Double.parseDouble(poiFirst.get("YCoordinate"));
		    	
		    	Double c2x = Double.parseDouble(poiSecond.get("XCoordinate"));
		    	Double c2y = Double.parseDouble(poiSecond.get("YCoordinate"));
		    	
		    	Double c3x = Double.parseDouble(poiThird.get("XCoordinate"));
		    	Double c3y = Double.parseDouble(poiThird.get("YCoordinate"));
		    	
		    	
		    	// Radii are scaled only after the 10 m and 20 m checks above, which compare raw
		    	// metres. The factor, the largest map-units-per-metre ratio over the three point
		    	// pairs, needs all three points, so it is worked out only on this branch.
		    	double factor = mapUnitsPerMetre(pois);
		    	r1= r1*factor;
		    	r2= r2*factor;
		    	r3= r3*factor;
		    	
		    	
		    	// Each pair of circles is intersected, first with second, third with first, then
		    	// third with second; a null result is skipped, and each of the points X1,Y1 and
		    	// X2,Y2 is checked against the image bounds, so at most six candidates are
		    	// collected.
		    	HashMap<String, Double> points = Mathematics.circle_circle_intersection(c1x, c1y, r1, c2x, c2y, r2);
		    	
		    	if(points != null){
		    		solutions.add(points);
		    		if(points.get("X1") > 0 && points.get("Y1") > 0 && points.get("X1")*xfactor < imageWidth && points.get("Y1") *yfactor< ImageHeiht){
		    			X.add(points.get("X1"));
			    		Y.add(points.get("Y1"));
		    			
		    		}
		    		
		    		if(points.get("X2") > 0 && points.get("Y2") > 0 && points.get("X2") *xfactor< imageWidth && points.get("Y2")*yfactor < ImageHeiht){
		    			X.add(points.get("X2"));
			    		Y.add(points.get("Y2"));
		    			
		    		}
		    		
		    	}
		    	
		    	points= Mathematics.circle_circle_intersection(c3x, c3y, r3, c1x, c1y, r1);
		    	
		    	if(points != null){
		    		solutions.add(points);
		    		if(points.get("X1") > 0 && points.get("Y1") > 0 && points.get("X1")*xfactor < imageWidth && points.get("Y1")*yfactor < ImageHeiht){
		    			X.add(points.get("X1"));
			    		Y.add(points.get("Y1"));
		    			
		    		}
		    		
		    		if(points.get("X2") > 0 && points.get("Y2") > 0 && points.get("X2")*xfactor <imageWidth && points.get("Y2")*yfactor < ImageHeiht){
		    			X.add(points.get("X2"));
			    		Y.add(points.get("Y2"));
		    			
		    		}
		    		
		    	}
		    	
		    	points= Mathematics.circle_circle_intersection(c3x, c3y, r3, c2x, c2y, r2);
		    	
		    	if(points != null){
		    		solutions.add(points);
		    		if(points.get("X1") > 0 && points.get("Y1") > 0 && points.get("X1")*xfactor < imageWidth && points.get("Y1")*yfactor < ImageHeiht){
		    			X.add(points.get("X1"));
			    		Y.add(points.get("Y1"));
		    			
		    		}
		    		
		    		if(points.get("X2") > 0 && points.get("Y2") > 0 && points.get("X2")*xfactor < imageWidth && points.get("Y2")*yfactor < ImageHeiht){
		    			X.add(points.get("X2"));
			    		Y.add(points.get("Y2"));
		    			
		    		}
		    		
		    	}
		    	
		    	
		    	// Chooses the candidate nearest the first point's map position; because the
		    	// comparison uses >=, a tie goes to the later candidate, and the 99999 start is
		    	// replaced by the first distance.
		    	int pos = 0;
		    	if(X.size() > 0){
		    		Double poiX = Double.parseDouble(poiFirst.get("XCoordinate"));
			    	Double poiY = Double.parseDouble(poiFirst.get("YCoordinate"));
		    		
		    		double smallDist = 99999;
			    	for(int i =0;i<X.size();i++){
			    		Double x = X.get(i);
			    		Double y = Y.get(i);
			    		
			    		double currentDis = Math.hypot(x-poiX, y-poiY);
			    		if(i==0){
			    			smallDist = currentDis;
			    		}
			    		if(smallDist >= currentDis){
			    			smallDist = currentDis;
			    			pos  = i;
			    		}
			    	}
			    	
			    	
			    	DeerVallyLog.i("Normal Case "+ pos);
			    	
			    	Userlocation = new HashMap<String, Double>();
	
			    	
			    	Userlocation.put("X", X.get(pos));
			    	Userlocation.put("Y", Y.get(pos));
			    	return Userlocation;
		    	}
		    	else{
		    		
		    		// No candidate survived, so the user is put 15 map units off the first point,
		    		// using the same latitude and longitude direction rules as the 10 to 20 m
		    		// branch.
		    		DeerVallyLog.i("Poi Case");
		    		Userlocation = new HashMap<String, Double>();
		    		double lat = location.getLatitude();
		    		double Long = location.getLongitude();
		    		double latpoi = Double.parseDouble(poiFirst.get("Latitude"));
		    		double Longpoi = Double.parseDouble(poiFirst.get("Longitude"));
		    		
		    		double x;
		    		double y;
		    		if(lat> latpoi){
		    			DeerVallyLog.i("Poi Case X -");
		    			x =  Double.parseDouble(poiFirst.get("XCoordinate"))-15;
		    		}
		    		else{
		    			DeerVallyLog.i("Poi Case X +");
		    			x =  Double.parseDouble(poiFirst.get("XCoordinate"))+15;
		    		}
		    		if(Long> Longpoi){
		    			DeerVallyLog.i("Poi Case Y -");
		    			y =  Double.parseDouble(poiFirst.get("YCoordinate"))-15;
		    		}
		    		else{
		    			DeerVallyLog.i("Poi Case Y +");
		    			y =  Double.parseDouble(poiFirst.get("YCoordinate"))+15;
		    		}
		    		
		    		
		    		
		    		
		    		Userlocation.put("X", x);
		    		Userlocation.put("Y", y);
		    		
		    		return Userlocation;
		    	}
	    	}
	    }
	    
	    /**
	     * For each pair of the first three points, divides map distance by ground distance in
	     * metres and returns the largest ratio; points 300 map units and 150 m apart give 2.0. Two
	     * points at the same latitude and longitude give a zero ground distance, making the ratio
	     * infinite or NaN.
	     */
	    public static double mapUnitsPerMetre(ArrayList<HashMap<String, String>> pois){
	    	Location loc1 = new Location("First");
	    	loc1.setLatitude(Double.parseDouble(pois.get(0).get("Latitude")));
	    	loc1.setLongitude(Double.parseDouble(pois.get(0).get("Longitude")));
	    	
	    	Location loc2 = new Location("Second");
	    	loc2.setLatitude(Double.parseDouble(pois.get(1).get("Latitude")));
	    	loc2.setLongitude(Double.parseDouble(pois.get(1).get("Longitude")));
	    	
	    	Location loc3 = new Location("Second");
	    	loc3.setLatitude(Double.parseDouble(pois.get(2).get("Latitude")));
	    	loc3.setLongitude(Double.parseDouble(pois.get(2).get("Longitude")));
	    	
	    	float d1 = loc1.distanceTo(loc2);
	    	
	    	
	    	DeerVallyLog.i("NaanCheck" + d1);
	    	
	    	Double x1 = Double.parseDouble(pois.get(0).get("XCoordinate"));
	    	Double y1 = Double.parseDouble(pois.get(0).get("YCoordinate"));
	    	
	    	Double x2 = Double.parseDouble(pois.get(1).get("XCoordinate"));
	    	Double y2 = Double.parseDouble(pois.get(1).get("YCoordinate"));
	    	
	    	Double x3 = Double.parseDouble(pois.get(2).get("XCoordinate"));
	    	Double y3 = Double.parseDouble(pois.get(2).get("YCoordinate"));
	    	
	    	double d2 = Math.hypot(x1-x2, y1-y2);
	    	
	    	DeerVallyLog.i("NaanCheck" + d2);
	    	double total = d2/d1;
	    	d1 = loc1.distanceTo(loc3);
	    	d2 = Math.hypot(x1-x3, y1-y3);
	    	
	    	if(total < (d2/d1))
	    		total = (d2/d1);
	    	
	    	d1 = loc2.distanceTo(loc3);
	    	d2 = Math.hypot(x2-x3, y2-y3);
	    	
	    	if(total < (d2/d1))
	    		total = (d2/d1);
	    	
	    	return total;
	    }
	    public int findPosFromSolutions(ArrayList<HashMap<String, Double>>solutions 
	    ){
	    	int pos = 0;
	    	solutions.size();
	    	return pos;
	    }
	    /**
	     * Seconds per unit, used by getRelativeTime and getRelativeTimePrecise.
	     */
	    static final long HOUR_S = 3600;
		static final long DAY_S = HOUR_S * 24;
		static final long SECOND_S = 1;
		static final long MINUTE_S = SECOND_S * 60;
		
		/**
		 * Appends the start and then the end point of each trail to the given list and returns
		 * that same list, skipping any start or end whose four fields are not all non-empty. Map
		 * coordinates are halved before storing, so a StartX of "800" is stored as "400.0".
		 */
		public static ArrayList<HashMap<String, String>> IncludeTrails(Context context, ArrayList<HashMap<String, String>>pois){
			
			
			ArrayList<TrailRunsModel> trails = (ArrayList<TrailRunsModel>) TrailRunsModel.getAllTrailList(context);
			
			for(int i =0;i<trails.size();i++){
				
				TrailRunsModel model = trails.get(i);
				
				if(model.StartLat != null && model.StartLat.length() > 0 
						&& model.StartLong != null && model.StartLong.length() > 0
						&& model.StartX != null && model.StartX.length() > 0
						&& model.StartY != null && model.StartY.length() > 0
						){
					HashMap<String, String> point = new HashMap<String, String>();
					
					point.put("XCoordinate", ((Double.parseDouble(model.StartX))/2.0)+"");
					point.put("YCoordinate", ((Double.parseDouble(model.StartY))/2.0)+"");
					
					point.put("Latitude", model.StartLat);
					point.put("Longitude", model.StartLong);
					
					pois.add(point);
					
					
				}
				
				if(model.EndtLat != null && model.EndtLat.length() > 0 
						&& model.EndtLong != null && model.EndtLong.length() > 0
						&& model.EndtX != null && model.EndtX.length() > 0
						&& model.EndtY != null && model.EndtY.length() > 0
						){
					HashMap<String, String> point = new HashMap<String, String>();
					
					point.put("XCoordinate", ((Double.parseDouble(model.EndtX))/2.0)+"");
					point.put("YCoordinate", ((Double.parseDouble(model.EndtY))/2.0)+"");
					
					point.put("Latitude", model.EndtLat);
					point.put("Longitude", model.EndtLong);
					
					pois.add(point);
					
					
				}
				
				
				
			}
			return pois;
	    	
			
			
		}
		/**
		 * Parses the zone-less pattern in the device's default time zone; an unparseable string
		 * prints the stack trace and returns null.
		 */
		@SuppressLint("SimpleDateFormat")
		public static Date ThirdPartyDatetoNormalDate(String selectedDate){

		DateFormat formatter = null;
		Date date = null;

		formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		try {
			date = formatter.parse(selectedDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
		}
		
		/**
		 * Formats epoch milliseconds in the default time zone; a null argument fails when unboxed
		 * inside the try, so it is caught and null is returned.
		 */
		@SuppressLint("SimpleDateFormat")
		public static String LongDateToThirdPartyForm(Long selectedDate){

				DateFormat formatter = null;
				String date = null;

				formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
				try {
					 date = formatter.format(new Date(selectedDate));
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				return date;
				}
	/**
	 * Returns a compass-style heading in radians, clockwise from north, from prev to now, treating
	 * latitude and longitude differences as flat: due east gives π/2 and a step of one degree
	 * north and one east gives π/4. A null location or no movement gives 0.
	 */
	public static double angleBetweenTwoLoc(Location prev, Location now){
		
		double angle =0;
		if(now != null && prev != null){
			
			
			double x1 = now.getLatitude() - prev.getLatitude();
			double y1 = now.getLongitude() - prev.getLongitude();
			
			
			
			angle = (Math.PI/2.0) - Math.atan(x1/y1);
			
			// A positive longitude change already lands between 0 and π; a negative one needs π
			// added to reach the western half; a zero change makes x1/y1 infinite or NaN, so the
			// angle is set directly to π when moving south and 0 otherwise.
			if(y1>0){
				// angle is already correct
			}
			else if(y1<0){
				angle +=Math.PI;
			}
			else if (x1<0){
				angle = Math.PI;
			}
			else{
				angle = 0;
			}
		}
		
		return angle;
	}
	/**
	 * Reads the raw resource line by line and joins the lines with no separator, so "a\nb" comes
	 * back as "ab"; an IOException gives null.
	 */
	public static String readRawTextFile(Context ctx, int resId)
	{
	    InputStream inputStream = ctx.getResources().openRawResource(resId);

	    InputStreamReader inputreader = new InputStreamReader(inputStream);
	    BufferedReader buffreader = new BufferedReader(inputreader);
	    String line;
	    StringBuilder text = new StringBuilder();

	    try {
	        while (( line = buffreader.readLine()) != null) {
	            text.append(line);
	            
	        }
	    } catch (IOException e) {
	        return null;
	    }
	    return text.toString();
	}
	/**
	 * True when the fix is within 3000 m of the location held in ARData.hardFix; a null location
	 * gives false.
	 */
	public static Boolean Onmountainstatus(Location location){
		Boolean status = false;
		if (location!=null){
			float distance = ARData.hardFix.distanceTo(location);
			DeerVallyLog.d("Onmountain distance : " + distance);
			if(distance <= 3000f )
				status = true;
			else
				status = false;
		}
		return status;
	}
	
	/**
	 * Sets the screen-name parameter on the shared tracker for this context and sends an app-view
	 * hit, so the name stays set for later hits from that tracker.
	 */
	public static final void GoogleAnalytics(Context context, String pagename){
		Tracker easyTracker = EasyTracker.getInstance(context);
		easyTracker.set("&cd", pagename);
		easyTracker.send(MapBuilder.createAppView().build());	
	}
}
