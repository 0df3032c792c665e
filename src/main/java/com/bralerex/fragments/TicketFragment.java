/*
 * Shows the tickets screen, whose three buttons share one font and one click handler. The lift
 * button opens the purchase fragment, and the other two open a TrasportDetailsFragment that gets a
 * "Position" argument of 4 or 5. The vertical scroll offset is saved in onPause and, when it is
 * nonzero, restored in onResume through a posted Runnable.
 */
package com.bralerex.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;

import com.bralerex.deervalley.CartografreeActivity;
import com.bralerex.deervalley.R;
import com.bralerex.utils.BaseActivity;
import com.bralerex.utils.BaseFragment;
import com.bralerex.utils.DeerVallyLog;
import com.bralerex.utils.Utils;

public class TicketFragment extends BaseFragment implements View.OnClickListener
{

	private View view;
	/**
	 * Vertical scroll offset recorded by onPause; while it is 0, onResume skips the restore.
	 */
	private int scrollTop=0;
	
	@Override
	public void onStart() {
		super.onStart();
		Utils.GoogleAnalytics(getActivity(), "Ticket View");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// The inflated view is kept in a field because onPause and onResume find the scroll view
		// through it.
		view = inflater.inflate(R.layout.ticket, container, false);

		((CartografreeActivity) getActivity()).setActionbarTitle(getString(R.string.heading_tickets));

		Button btn = (Button) view.findViewById(R.id.btn_ticket_lift);
		btn.setTypeface(Utils.getfont(getActivity()));
		btn.setOnClickListener(this);
	
		btn = (Button) view.findViewById(R.id.btn_ticket_lesson);
		btn.setTypeface(Utils.getfont(getActivity()));
		btn.setOnClickListener(this);
		
		btn = (Button) view.findViewById(R.id.btn_ticket_rental);
		btn.setTypeface(Utils.getfont(getActivity()));
		btn.setOnClickListener(this);
		
		return view;
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		// Relies on onCreateView having set view; the offset survives while this fragment instance
		// lives.
		scrollTop = ((ScrollView)view.findViewById(R.id.lay_scroll_view_ticket)).getScrollY();
		DeerVallyLog.d(scrollTop+"");
	}
	
	
	@Override
	public void onResume()
	{
		super.onResume();
		// Posting defers scrollTo until after onResume returns, so the scroll view has had a
		// chance to lay out its content before it is scrolled.
		if(scrollTop!=0)
			new Handler().post(new Runnable() 
			{    
			    @Override
			    public void run() 
			    {    
			        ((ScrollView)view.findViewById(R.id.lay_scroll_view_ticket)).scrollTo(0, scrollTop);
			    } 
			});
		
	}
	
	@Override
	public void onClick(View v) 
	{
		// A details fragment is built on every click but is used only by the lesson and rental
		// branches.
		BaseFragment fragment = new TrasportDetailsFragment();
		Bundle bundle = new Bundle();
		
		switch (v.getId()) 
		{
		// The lift button opens the purchase screen without arguments.
		case R.id.btn_ticket_lift:
			((CartografreeActivity)getActivity()).startFragment(new PurchaseTicketsFragment(),"Purchase Tickets Fragment Tag");
			break;
		case R.id.btn_ticket_lesson:
			bundle.putInt("Position", 4);
			fragment.setArguments(bundle);
			((BaseActivity)getActivity()).startFragment(fragment,"Trasport Details Tag");
			break;
		case R.id.btn_ticket_rental:
			bundle.putInt("Position", 5);
			fragment.setArguments(bundle);
			((BaseActivity)getActivity()).startFragment(fragment,"Trasport Details Tag");
			break;
		default:
			break;
		}
		
	}
}
