/*
 * Builds three lists of labeled dates (daily, weekly, monthly), each holding the current period
 * and ten earlier ones, and shows one of them in a ListView. The adapter is backed by the shared
 * timeFrame list, so the tab buttons swap that list's contents and notify the adapter. Tapping a
 * row parses the date back out of its label, turns the period into start and end Unix timestamps
 * in seconds, and opens TrackRunViewDataFragment or RunListFragment with the "UserId" argument. A
 * nested AsyncTask asks the service for a seasons list and stores any exception in the Response.
 */
package com.bralerex.fragments;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.bralerex.deervalley.CartografreeActivity;
import com.bralerex.deervalley.R;
import com.bralerex.model.Response;
import com.bralerex.service.CartografreeService;
import com.bralerex.service.CartografreeServiceFactory;
import com.bralerex.utils.BaseFragment;
import com.bralerex.utils.DeerVallyLog;
import com.bralerex.utils.Utils;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

public class TimeFrameListFragment extends BaseFragment implements View.OnClickListener
{

	private View view;
	ListView timeFrameList;
	/**
	 * The list the adapter displays; it is refilled in place rather than replaced, so the adapter
	 * keeps observing the same object.
	 */
	ArrayList<String> timeFrame = new ArrayList<String>();
	ArrayAdapter<String> adapter;
	String UserId;
	
	/**
	 * Each list holds eleven labels, newest first, built by generateTimeFrameLists.
	 */
	ArrayList<String> dateList = new ArrayList<String>();
	ArrayList<String> weekList = new ArrayList<String>();
	ArrayList<String> monthList = new ArrayList<String>();
	ArrayList<String> seasonList = new ArrayList<String>();
	
	@Override
	public void onStart() {
		super.onStart();
		Utils.GoogleAnalytics(getActivity(), "Time Frame View");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) 
	{
		view = inflater.inflate(R.layout.time_frame_list, container, false);
		
		((CartografreeActivity) getActivity()).setActionbarTitle(getString(R.string.heading_time_frame));
		
		setTab();
		
			view.findViewById(R.id.btn_time_frame_daily).setOnClickListener(this);
			view.findViewById(R.id.btn_time_frame_weekly).setOnClickListener(this);
			view.findViewById(R.id.btn_time_frame_monthly).setOnClickListener(this);
			view.findViewById(R.id.btn_time_frame_seasonal).setOnClickListener(this);
		
		// timeFrameList must be found before generateTimeFrameLists runs, because that method sets
		// its adapter.
		timeFrameList = (ListView) view.findViewById(R.id.time_frame_list);
		timeFrameList.setOnItemClickListener(listener);
		generateTimeFrameLists();
		// Assumes the fragment was created with arguments; this id is forwarded with every tapped
		// row.
		UserId = getArguments().getString("UserId");

		return view;
	}
	
	/**
	 * Generate Time Frame Lists
	 */
	private void generateTimeFrameLists()
	{
		// The fragment keeps its lists when its view is made again on a return, so they start empty.
		timeFrame.clear();
		dateList.clear();
		weekList.clear();
		monthList.clear();
		// The click listener parses labels with this same pattern, so the two patterns must stay
		// identical.
		SimpleDateFormat dateFormater = new SimpleDateFormat("MMMM dd, yyyy");
		Calendar dateCal = Calendar.getInstance();
		Calendar weekCal = Calendar.getInstance();
		// DAY_OF_WEEK is 1 for Sunday, so this steps back to this week's Sunday; on a Wednesday
		// (4) it goes back 3 days.
		weekCal.add(Calendar.DATE, -(weekCal.get(Calendar.DAY_OF_WEEK)-1));
		Calendar monthCal = Calendar.getInstance();
		// Steps back to day 1 of the current month; on the 17th it goes back 16 days.
		monthCal.add(Calendar.DATE, -(monthCal.get(Calendar.DAY_OF_MONTH)-1));
		
		String date=dateFormater.format(dateCal.getTime());
		String week=dateFormater.format(weekCal.getTime());
		String month=dateFormater.format(monthCal.getTime());
		
		dateList.add(getResources().getString(R.string.time_frame_daily)+" "+date);
		weekList.add(getResources().getString(R.string.time_frame_weekly)+" "+week);
		monthList.add(getResources().getString(R.string.time_frame_monthly)+" "+month);
		
		// Ten steps back plus the current period give eleven entries per list.
		for (int i=0; i < 10; i++) 
		{
			dateCal.add(Calendar.DATE, -1);
			weekCal.add(Calendar.DATE, -7);
			// Stepping by whole months from day 1 keeps every monthly label on the first of its
			// month.
			monthCal.add(Calendar.MONTH, -1);
			
			date=dateFormater.format(dateCal.getTime());
			week=dateFormater.format(weekCal.getTime());
			month=dateFormater.format(monthCal.getTime());
			
			
			dateList.add(getResources().getString(R.string.time_frame_daily)+" "+date);
			weekList.add(getResources().getString(R.string.time_frame_weekly)+" "+week);
			monthList.add(getResources().getString(R.string.time_frame_monthly)+" "+month);
			
		}
		
		// The daily list is shown first.
		timeFrame.addAll(dateList);
		adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, timeFrame);
		timeFrameList.setAdapter(adapter);
		
	}
	
	
	/**
	 * Set Tab controls
	 */
	private void setTab()
	{ 
		
		// Before Honeycomb, the outer daily and seasonal buttons get pre-Honeycomb selector
		// backgrounds.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
		{
			((Button)view.findViewById(R.id.btn_time_frame_daily)).setBackgroundResource(R.xml.btn_photo_left_selector_pre_honey_comb);
			((Button)view.findViewById(R.id.btn_time_frame_seasonal)).setBackgroundResource(R.xml.btn_photo_right_selector_pre_honey_comb);
		}
	}
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId()) 
		{
		case R.id.btn_time_frame_daily:
			// Removing the list from itself empties it before the chosen list is copied in.
			timeFrame.removeAll(timeFrame);
			timeFrame.addAll(dateList);
			adapter.notifyDataSetChanged();
			break;
		case R.id.btn_time_frame_weekly:
			timeFrame.removeAll(timeFrame);
			timeFrame.addAll(weekList);
			adapter.notifyDataSetChanged();
			break;
		case R.id.btn_time_frame_monthly:
			timeFrame.removeAll(timeFrame);
			timeFrame.addAll(monthList);
			adapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}

	AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view,int pos, long id)
		{
			try
			{
				Calendar cal = Calendar.getInstance();
				SimpleDateFormat sdf = new SimpleDateFormat("MMMM dd, yyyy");
				String startDate = "";
				String endDate = "";
				// The label's prefix decides the period length; with no matching prefix, both
				// timestamps stay empty strings and are still passed on.
				if(timeFrame.get(pos).startsWith(getResources().getString(R.string.time_frame_daily)))
				{
					cal.setTime(sdf.parse(timeFrame.get(pos).replace(getResources().getString(R.string.time_frame_daily),"").trim()));
					startDate = cal.getTimeInMillis()/1000+"";
					cal.add(Calendar.DATE, 1);
					// The parsed date is local midnight, so the end is two seconds before the next
					// midnight; for a start S on a day with no clock change, the end is S + 86398.
					endDate = cal.getTimeInMillis()/1000-2+"";
				}
				else if(timeFrame.get(pos).startsWith(getResources().getString(R.string.time_frame_weekly)))
				{
					cal.setTime(sdf.parse(timeFrame.get(pos).replace(getResources().getString(R.string.time_frame_weekly),"").trim()));
					startDate = cal.getTimeInMillis()/1000+"";
					// A week spans seven days from its Sunday.
					cal.add(Calendar.DATE, 7);
					endDate = cal.getTimeInMillis()/1000-2+"";
				}
				else if(timeFrame.get(pos).startsWith(getResources().getString(R.string.time_frame_monthly)))
				{
					cal.setTime(sdf.parse(timeFrame.get(pos).replace(getResources().getString(R.string.time_frame_monthly),"").trim()));
					startDate = cal.getTimeInMillis()/1000+"";
					// Adding one month reaches the first of the next month, and the end falls two
					// seconds before it.
					cal.add(Calendar.MONTH, 1);
					endDate = cal.getTimeInMillis()/1000-2+"";
				}
				
				DeerVallyLog.i("startDate = "+startDate +" endDate = "+endDate);
				
				BaseFragment fragment ;
				// A missing "FromViewDataPage" flag reads as false and leads to RunListFragment.
				if(getArguments().getBoolean("FromViewDataPage") == true)
				{
					fragment = new TrackRunViewDataFragment();
				}
				else
				{
					fragment = new RunListFragment();
				}
				
				Bundle bundle = new Bundle();
				bundle.putString("UserId", UserId);
				bundle.putString("StartDateTimeStamp", startDate);
				bundle.putString("EndDateTimeStamp",endDate);
				fragment.setArguments(bundle);
				
				((CartografreeActivity)getActivity()).startFragment(fragment,"Run List Fragment Tag");
				
			}
			catch (ParseException e)
			{
				// A label that fails to parse only logs the stack trace, and no fragment is
				// opened.
				e.printStackTrace();
			}
		}
	};
	
	//AsyncTask to download seasons list 
	private class GetSeasons extends AsyncTask<Void, Void, Response<ArrayList<String>>>
	{

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
		}
		
		@Override
		protected Response<ArrayList<String>> doInBackground(Void... params)
		{
			Response<ArrayList<String>> response = new Response<ArrayList<String>>();
			// The service is obtained on the background thread, with the activity as its context.
			CartografreeService serviceImpl = CartografreeServiceFactory.getCartografreeService(getActivity());
			try
			{
				// On success the service's response replaces the empty one; on any caught
				// exception the empty response carries the throwable instead.
				response=serviceImpl.getSeasons();
			}
			catch (ClientProtocolException e)
			{
				response.setThrowable(e);
				e.printStackTrace();
			}
			catch (JSONException e)
			{
				response.setThrowable(e);
				e.printStackTrace();
			}
			catch (IOException e)
			{
				response.setThrowable(e);
				e.printStackTrace();
			}
			return response;
		}
		
		@Override
		protected void onPostExecute(Response<ArrayList<String>> result) 
		{
			super.onPostExecute(result);
		}
		
	}
	

}
