/*
 * Renders FriendList entries as rows that switch between a friend-request layout with accept and
 * ignore buttons and a friend layout with badges and a location button. Each row's buttons share
 * one ClickAction built with the row's position, which maps the clicked view's id to an action:
 * answer a request, look up a location, remove an entry or open a profile. Network actions run in
 * AsyncTasks that show a progress dialog, call CartografreeService off the main thread, then on
 * success either reload the list through the owning fragment's profileFriendlistAsync or start an
 * Intent with the coordinates. The context is cast to Activity and BaseActivity on the image and
 * profile paths.
 */
package com.bralerex.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralerex.deervalley.R;
import com.bralerex.fragments.FriendProfileDetailsFragment;
import com.bralerex.fragments.ProfileListFragment;
import com.bralerex.fragments.Trail_MapFragment;
import com.bralerex.model.FriendList;
import com.bralerex.model.Response;
import com.bralerex.service.CartografreeService;
import com.bralerex.service.CartografreeServiceFactory;
import com.bralerex.utils.BaseActivity;
import com.bralerex.utils.BaseFragment;
import com.bralerex.utils.DeerVallyLog;
import com.bralerex.utils.ImageLoader;
import com.facebook.widget.ProfilePictureView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

public class ProfileListAdapter extends ArrayAdapter<FriendList> {
  
	/**
	 * Same list given to the super constructor; ClickAction reads items from it by the position it
	 * was built with, so that position must still be valid when the click arrives.
	 */
	ArrayList<FriendList> friends;
	Context context;
	/**
	 * Replaced by a new ImageLoader at the start of every getView call; setProfilePic uses
	 * whichever instance is current.
	 */
	ImageLoader imageLoader;
	/**
	 * Owning fragment; RegisterAsChild and RespondFriendRequest create its inner
	 * profileFriendlistAsync on success to reload the list.
	 */
	ProfileListFragment profilelist_object;
	/**
	 * When true, getView makes the delete icon visible on each row it binds.
	 */
	boolean editStatus;
	
	
	public ProfileListAdapter(Context context,
			int textViewResourceId, ArrayList<FriendList> objects, ProfileListFragment profileListFragment, boolean editButtons) {
		super(context, textViewResourceId, objects); 
		this.friends = objects;
		this.context = context;
		this.profilelist_object=profileListFragment;
		this.editStatus=editButtons;
		
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View v = convertView;
		ViewHolder holder;
		imageLoader=new ImageLoader(context, false, true);

		if (convertView == null)

		{
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);

			v = vi.inflate(R.layout.profile_list_rownew, null);
			holder = new ViewHolder();


			holder.friendname = (TextView) v.findViewById(R.id.txt_profile_row_name);
			holder.skier = (TextView) v.findViewById(R.id.txt_profile_skier);
			holder.newbie = (TextView) v.findViewById(R.id.txt_profile_newbie);
			holder.profilepic = (ImageView) v.findViewById(R.id.img_profile_list_my_profile);
			holder.img_profilelist_badge=(ImageView)v.findViewById(R.id.img_profile_list_badge);
			holder.location=(Button)v.findViewById(R.id.btn_profile_row_location);
			holder.chat=(Button)v.findViewById(R.id.btn_profile_row_chat);
			holder.event=(Button)v.findViewById(R.id.btn_profile_row_event);
			holder.requestaccept=(Button)v.findViewById(R.id.btn_request_accept);
			holder.requestignore=(Button)v.findViewById(R.id.btn_request_ignor);
			holder.badgeviewliner=(LinearLayout) v.findViewById(R.id.badgeview_listrow);
			holder.requestview=(RelativeLayout)v.findViewById(R.id.friendrequestview_listrow);
			holder.editButton=(ImageView) v.findViewById(R.id.delete_reqst);
			
			

			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}

		FriendList model = friends.get(position);
		
		
		
		
		// When editStatus is false the icon's visibility is left as it is.
		if(editStatus){
			holder.editButton.setVisibility(View.VISIBLE);
		}
		
		Log.d("model.type", ""+model.type);
		// model.type must be non-null, as equalsIgnoreCase is called on it. The match ignores
		// case; every other type, including "Friend", gets the badge layout with the location
		// button shown.
		if(model.type.equalsIgnoreCase("FriendRequest")){
			holder.badgeviewliner.setVisibility(View.GONE);
			holder.requestview.setVisibility(View.VISIBLE);
			// INVISIBLE rather than GONE keeps the button's space in the row.
			holder.location.setVisibility(View.INVISIBLE);
		}
		else{
			holder.requestview.setVisibility(View.GONE);
			holder.badgeviewliner.setVisibility(View.VISIBLE);
			holder.location.setVisibility(View.VISIBLE);
			
		}

		// One listener per bind carries this row's position; onClick tells the buttons apart by
		// view id.
		ClickAction listener=new ClickAction(position);
		holder.requestaccept.setOnClickListener(listener);
		holder.requestignore.setOnClickListener(listener);
		holder.location.setOnClickListener(listener);
		holder.editButton.setOnClickListener(listener);
		// Request rows get no profile tap listener, and a recycled view drops the one set for an
		// earlier friend row.
		if(!model.type.equalsIgnoreCase("FriendRequest"))
		{
			holder.profilepic.setOnClickListener(listener);
		} 
		else
		{
			holder.profilepic.setOnClickListener(null);
		}

		holder.friendname.setText(model.FirstName);
		
		setProfilePic(model.ProfileImgPath,holder.profilepic);

		return v;

	}

	/**
	 * Tags the view with the URL and hands both to the current imageLoader, with the default
	 * drawable as fallback; the cast needs context to be an Activity.
	 */
	private void setProfilePic(String imageUrl, ImageView profilepic) {
		profilepic.setTag(imageUrl);
		DeerVallyLog.i("url  :" + imageUrl);
		imageLoader.displayImage(imageUrl, (Activity) context, profilepic, R.drawable.default_profileimg);
	}

	/**
	 * Child views of profile_list_rownew, found once per inflated row and reused through the
	 * view's tag.
	 */
	static class ViewHolder {
		TextView friendname;
		TextView skier;
		TextView newbie;
		ImageView profilepic;
		ImageView img_profilelist_badge;
		ProfilePictureView profilePictureView;
		Button location;
		Button chat;
		Button event;
		Button requestaccept;
		Button requestignore;
		LinearLayout badgeviewliner;
		RelativeLayout requestview;
		ImageView editButton;
	}
	 /**
	  * pos is fixed when getView binds the row; every lookup in onClick is done with
	  * friends.get(pos) at click time, not on a copy of the item.
	  */
	 public class ClickAction implements View.OnClickListener{

		 int pos;
		 public ClickAction(int pos)
		 {
			 this.pos=pos;
			 Log.d("pos", ""+pos);
			 
		 }    

	     public void onClick(View v) {
	 		
	 		 int viewId = v.getId();
		        switch (viewId) {
		            case R.id.btn_request_accept:
		            	// Accept and ignore differ only in the string resource sent as the status;
		            	// both go through RespondFriendRequest with the friend's Id.
		            	String acept=getContext().getResources().getString(R.string.api_accept);
		            	String friendid=friends.get(pos).Id;
		            	dorequest(acept,friendid);
		                break;
		              

		            case R.id.btn_request_ignor:
		            	String ignor=getContext().getResources().getString(R.string.api_ignore);
		            	String friendid1=friends.get(pos).Id;
		            	dorequest(ignor,friendid1);

		                break;
		               
		            case R.id.btn_profile_row_location:
		            	
		            	// Id goes to the service call; FirstName is carried along only to label
		            	// the map.
		            	String userid=friends.get(pos).Id;
		            	String username=friends.get(pos).FirstName;
		                finduserlocation(userid,username);
		                break;
		               
		            // For "FriendRequest" or "Friend" in any case, the delete icon acts like the
		            // ignore button; for any other type it sends the same api_ignore string with
		            // the entry's Id to setchild through RegisterAsChild.
		            case R.id.delete_reqst:
		            	FriendList model = friends.get(pos);
		            	if(model.type.equalsIgnoreCase("FriendRequest")||model.type.equalsIgnoreCase("Friend"))
		            	{
		            		String ignors=getContext().getResources().getString(R.string.api_ignore);
			            	String friendid2=friends.get(pos).Id;
			            	dorequest(ignors,friendid2);
			            	
		            	}
		            	else
		            	{
		            		String reg_or_unreg=context.getString(R.string.api_ignore);
		            		new RegisterAsChild().execute(reg_or_unreg,model.Id);
		            	}
		            	
		            break;
		            
		            // Reached only from friend rows, because getView clears this listener on
		            // request rows.
		            case R.id.img_profile_list_my_profile:
		            	String type = friends.get(pos).type;
		            	goprofilescreen(type, pos);
		            	 
		            	break;
		              
		            
		        }
		    }
		/**
		 * Wraps the tapped FriendList in a one-element list under the "data" key and asks the
		 * BaseActivity to show FriendProfileDetailsFragment under that tag; putParcelableArrayList
		 * requires FriendList to be Parcelable.
		 */
		private void goprofilescreen(String type, int pos) {
			
			FriendList model = friends.get(pos);
			ArrayList<FriendList> list = new ArrayList<FriendList>();
			list.add(model);
			BaseFragment fragment = new FriendProfileDetailsFragment();
			Bundle bundle = new Bundle();
			bundle.putParcelableArrayList("data", list);
			fragment.setArguments(bundle);
			((BaseActivity) context).startFragment(fragment,
					"Friend Profile Details Tag");
			
			
		}
	

		/**
		 * Id then name, read by TraceUserlocation as params[0] and params[1].
		 */
		private void finduserlocation(String userid, String username) {
		    TraceUserlocation traceuserlocation=new TraceUserlocation();
		    traceuserlocation.execute(userid,username);
		}
		 
        /**
         * Status first, friend id second, the order in which respondfriendrequest receives them.
         */
        private void dorequest(String status, String friend_id) 
        {
			     RespondFriendRequest respondfriendrequest=new RespondFriendRequest();
			     respondfriendrequest.execute(status,friend_id);
		}

    }
	
	/**
	 * Passes params[0] and params[1] to setchild off the main thread; from ClickAction those are
	 * the api_ignore string and the entry's Id.
	 */
	public class RegisterAsChild extends AsyncTask<String, Void, Response<Boolean>> {
		private ProgressDialog progressDialog;
		

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Built in onPreExecute on the main thread and dismissed in onPostExecute whatever the
			// result.
			progressDialog = new ProgressDialog(context);
			progressDialog.setMessage(context.getString(R.string.progress_bar_loading));
			// Touches outside the dialog don't close it; the other two tasks leave this at its
			// default.
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
		}

		@Override
		protected Response<Boolean> doInBackground(String... params) {

			// Starts as an empty Response so a caught exception can be stored with setThrowable
			// and still returned; a successful call replaces it with the service's own response.
			Response<Boolean> response=new Response<Boolean>();
			
			CartografreeService serviceImpl=CartografreeServiceFactory.getCartografreeService(context);
			
				try {
					 response = serviceImpl.setchild(params[0],params[1]);
				} catch (ClientProtocolException e) {
					response.setThrowable(e);
					e.printStackTrace();
				} catch (JSONException e) {
					response.setThrowable(e);
					e.printStackTrace();
				} catch (IOException e) {
					response.setThrowable(e);
					e.printStackTrace();
				}
			
			return response;
		}

		@Override
		protected void onPostExecute(Response<Boolean> result) {
			super.onPostExecute(result);
			// Dismissed before the result is checked, so on failure the dialog just closes and
			// nothing else happens.
			progressDialog.dismiss();

			if (result.isSuccess()) {
				// profileFriendlistAsync is an inner class of the fragment, so it is created
				// through the fragment instance held in profilelist_object.
				ProfileListFragment.profileFriendlistAsync profilefriendslist=profilelist_object.new profileFriendlistAsync(context);
        		profilefriendslist.execute();
  
			}

		}
	}
	
	
	/**
	 * Same flow as RegisterAsChild, but calls respondfriendrequest with the status string and
	 * friend id.
	 */
	private class RespondFriendRequest extends AsyncTask<String, Void, Response<Boolean>>
	{
        private ProgressDialog progressDialog;
        
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog=new ProgressDialog(context);
			progressDialog.setMessage(context.getString(R.string.progress_bar_loading));
			 progressDialog.show();
			 
		}

		@Override
		protected Response<Boolean> doInBackground(String... params) {
			Response<Boolean> response=new Response<Boolean>();
			 CartografreeService serviceImpl = CartografreeServiceFactory.getCartografreeService(context);
			 try {
		    		 
		    	response = serviceImpl.respondfriendrequest(params[0],params[1]);
		         
		         
		    } catch (ClientProtocolException e) {
		    	response.setThrowable(e);
		        e.printStackTrace();
		    } catch (IOException e) {
		    	response.setThrowable(e);
		        e.printStackTrace();
		    } 
		    catch (JSONException e) {
		    	response.setThrowable(e);
		        e.printStackTrace();
		    }
			return response;
		}
		
		@Override
		protected void onPostExecute(Response<Boolean> result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			
			 if(result.isSuccess())
			 {
				 ProfileListFragment.profileFriendlistAsync profilefriendslist=profilelist_object.new profileFriendlistAsync(context);
				 profilefriendslist.execute();
	                    
		     } 
	            
		}
		
		
	}
	
	/**
	 * Fetches a user's coordinates by id and, on success, starts the map screen with them.
	 */
	private class TraceUserlocation extends AsyncTask<String, Void, Response<HashMap<String, String>>>
	{
        private ProgressDialog progressDialog;
        /**
         * Set from params[1] in doInBackground and read in onPostExecute; AsyncTask runs these in
         * that order, so the name is there when the Intent is built.
         */
        String name=null;
		@Override
		protected void onPreExecute() {
			
			super.onPreExecute();
			progressDialog=new ProgressDialog(context);
			progressDialog.setMessage(context.getString(R.string.progress_bar_loading));
			 progressDialog.show();
			 
		}

		@Override
		protected Response<HashMap<String, String>> doInBackground(String... params) {
			Response<HashMap<String, String>> response=new Response<HashMap<String, String>>();
			 CartografreeService serviceImpl = CartografreeServiceFactory.getCartografreeService(context);
			 try {
				 
				 name=params[1];
		    	 response = serviceImpl.traceUserLocation(params[0]);
		    	 
		        
		         
		         
		    } catch (ClientProtocolException e) {
		    	response.setThrowable(e);
		        e.printStackTrace();
		    } catch (IOException e) {
		    	response.setThrowable(e);
		        e.printStackTrace();
		    } 
		    catch (JSONException e) {
		    	response.setThrowable(e);
		        e.printStackTrace();
		    }
			return response;
		}
		
		@Override
		protected void onPostExecute(Response<HashMap<String, String>> result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			
			 if(result.isSuccess())
			 {
				 // The map must hold "Latitude" and "Longitude" as numeric strings, each parsed to
				 // a double; the extras sent are Isfromprofile as the string "true", Lattitude,
				 // Longitude and Name, spelled as written.
				 HashMap<String, String> data=result.getResult();
				 Intent mapview=new Intent(context,Trail_MapFragment.class);
				 mapview.putExtra("Isfromprofile", "true");
				 mapview.putExtra("Lattitude", Double.parseDouble(data.get("Latitude")));
				 mapview.putExtra("Longitude", Double.parseDouble(data.get("Longitude")));
				 mapview.putExtra("Name",name);
				 context.startActivity(mapview);
		     } 
	            
		}
		
		
	}

}
