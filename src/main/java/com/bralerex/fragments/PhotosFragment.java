/*
 * Shows Facebook photos in a grid with three tabs: photos owned by or tagged with one fixed id,
 * the current user's photos tagged with that id, and friends' photos. Creating the view and each
 * tab tap set exactly one of three flags and call fetchfacebook_details, which opens a Facebook
 * session. SessionStatusCallback then confirms the user and, going by the flags, runs an FQL photo
 * query or a friend-list query. Photo results replace the grid's adapter, and the resort result is
 * also kept in full_tagged_list, which the friends tab filters by owner instead of querying photos
 * itself. One progress dialog is shown before each request and dismissed in each callback and in
 * onPause; tapping a cell opens the photo full size in a dialog.
 */
package com.bralerex.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.bralerex.deervalley.CartografreeActivity;
import com.bralerex.deervalley.R;
import com.bralerex.model.FacebookPhotosModel;
import com.bralerex.parser.CartografreeParser;
import com.bralerex.utils.BaseActivity;
import com.bralerex.utils.Utils;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.Session.StatusCallback;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import org.codehaus.jackson.JsonParseException;
import org.json.JSONException;

@SuppressLint("NewApi")
public class PhotosFragment extends AbsListViewBaseActivity implements
		OnClickListener {

	private View view;
	Button btn_share;

	@SuppressWarnings("deprecation")
	@Override
	public void onStart() {
		super.onStart();
		Utils.GoogleAnalytics(getActivity(), "Photo List View");
	}

	/**
	 * Tab buttons; their backgrounds are swapped in setTab and onClick so that the selected tab
	 * looks pressed.
	 */
	Button btn_myphotos, btn_friends, btn_resort;

	/**
	 * Built once by setimageoptions and shared by every grid cell and by loadPhoto, so it must be
	 * set before the first adapter is attached.
	 */
	DisplayImageOptions options;

	String[] imageUrls;

	/**
	 * Created in onCreateView before the first fetch; every fetch path shows it only if it is not
	 * already showing, and each request callback dismisses it.
	 */
	public ProgressDialog progressDialogProfile;

	/**
	 * responselist holds the list last put in the grid; friends_photos is the friends-tab result,
	 * rebuilt on each friends fetch.
	 */
	ArrayList<FacebookPhotosModel> responselist = new ArrayList<FacebookPhotosModel>(), friends_photos;
	/**
	 * Resort-tab result, replaced only when a photo fetch completes while the resort flag is set;
	 * it is the only source the friends tab filters, so it stays empty until a resort fetch
	 * succeeds.
	 */
	ArrayList<FacebookPhotosModel> full_tagged_list = new ArrayList<FacebookPhotosModel>();
	ArrayList<String> friend_list = new ArrayList<String>();

	/**
	 * Photos owned by, or tagged with, one fixed subject id, newest modification first.
	 */
	static String fql_resort_photos = "SELECT src_big,src_small,owner FROM photo WHERE owner=311154868313 OR pid IN (SELECT pid FROM photo_tag WHERE subject=311154868313) order by modified desc";
	/**
	 * The signed-in user's own photos, limited to those tagged with the same subject id as the
	 * resort query.
	 */
	static String fql_my_photos = "SELECT src_big,src_small,owner from photo where owner = me() AND pid IN (SELECT   pid  FROM photo_tag WHERE subject=311154868313)";
	/**
	 * Returns one uid row per friend of the signed-in user; only the uids are parsed.
	 */
	static String fql_my_friends = "SELECT uid FROM user WHERE uid in (SELECT uid2 FROM friend WHERE uid1 = me())";

	/**
	 * Exactly one flag is true; it is read after the session opens to choose which request runs,
	 * so it must be set before fetchfacebook_details is called.
	 */
	boolean flag_resort_photos = true;
	boolean flag_my_photos = false;
	boolean flag_friends_photos = false;

	private StatusCallback statusCallback = new SessionStatusCallback();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is built in a fixed order: the API level is read before setTab uses it, options
		// are built before the adapter is attached, and the dialog exists before
		// fetchfacebook_details tries to show it.
		view = inflater.inflate(R.layout.photo_list, container, false);
		((CartografreeActivity) getActivity())
				.setActionbarTitle(getString(R.string.heading_photos));

		btn_myphotos = (Button) view.findViewById(R.id.btn_photo_list_my_photo);
		btn_myphotos.setOnClickListener(this);

		btn_friends = (Button) view
				.findViewById(R.id.btn_photo_list_friends_photo);
		btn_friends.setOnClickListener(this);

		btn_resort = (Button) view
				.findViewById(R.id.btn_photo_list_resort_photo);
		btn_resort.setOnClickListener(this);

		btn_share = (Button) view.findViewById(R.id.btn_photo_share);
		btn_share.setOnClickListener(this);

		gridView = (GridView) view.findViewById(R.id.grid_view_photos);
		imageLoader.init(ImageLoaderConfiguration.createDefault(getActivity()));
		currentapiVersion = android.os.Build.VERSION.SDK_INT;

		progressDialogProfile = new ProgressDialog(getActivity());
		progressDialogProfile.setMessage(getActivity().getString(
				R.string.progress_bar_loading));
		progressDialogProfile.setCanceledOnTouchOutside(false);
		progressDialogProfile.show();

		setTab();
		setimageoptions();

		flag_resort_photos = true;
		flag_my_photos = false;
		flag_friends_photos = false;

		fetchfacebook_details();

		((GridView) gridView).setAdapter(new Photosgridviewadapter(
				full_tagged_list));
		gridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				loadPhoto(position);
			}
		});

		return view;
	}

	/**
	 * The value 11 is replaced with the device's SDK level in onCreateView before setTab or
	 * onClick read it.
	 */
	int currentapiVersion = 11;

	@Override
	public void onPause() {
		// Dismissing here keeps the dialog from outliving the paused screen; a request callback
		// that arrives later calls dismiss again.
		super.onPause();
		if (progressDialogProfile != null) {
			progressDialogProfile.dismiss();
		}
	}

	/**
	 * RGB_565 stores 2 bytes per pixel instead of 4, so a 720x720 photo takes 1,036,800 bytes in
	 * memory rather than about 2 MB; images are cached in memory and on disc, with placeholders
	 * while loading, for an empty URI and on failure.
	 */
	private void setimageoptions() {
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_empty)
				.showImageForEmptyUri(R.drawable.ic_empty)
				.showImageOnFail(R.drawable.ic_error).cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	/**
	 * Gives the resort tab the selected look, as on first view creation; before Honeycomb other
	 * drawables and a 4-pixel padding are used.
	 */
	private void setTab() {
		if (currentapiVersion < android.os.Build.VERSION_CODES.HONEYCOMB) {
			btn_resort
					.setBackgroundResource(R.xml.btn_photo_left_selected_pre_honey_comb);
			btn_myphotos.setBackgroundColor(Color.WHITE);
			btn_friends
					.setBackgroundResource(R.xml.btn_photo_right_normal_pre_honey_comb);
			btn_resort.setPadding(4, 4, 4, 4);
		} else {
			btn_resort.setBackgroundResource(R.xml.btn_photo_left_selected);
			btn_myphotos.setBackgroundColor(Color.WHITE);
			btn_friends.setBackgroundResource(R.xml.btn_photo_right_normal);
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View v) {
		// Each tab branch restyles all three buttons, sets its flag, and refetches through the
		// session path, so tapping the already selected tab reloads it too.
		int viewId = v.getId();
		switch (viewId) {

		case R.id.btn_photo_list_resort_photo:
			if (currentapiVersion < android.os.Build.VERSION_CODES.HONEYCOMB) {
				btn_resort
						.setBackgroundResource(R.xml.btn_photo_left_selected_pre_honey_comb);
				btn_myphotos.setBackgroundColor(Color.WHITE);
				btn_friends
						.setBackgroundResource(R.xml.btn_photo_right_normal_pre_honey_comb);
			} else {
				btn_resort.setBackgroundResource(R.xml.btn_photo_left_selected);
				btn_myphotos.setBackgroundColor(Color.WHITE);
				btn_friends.setBackgroundResource(R.xml.btn_photo_right_normal);
			}
			flag_resort_photos = true;
			flag_my_photos = false;
			flag_friends_photos = false;

			fetchfacebook_details();
			break;
		case R.id.btn_photo_list_my_photo:
			if (currentapiVersion < android.os.Build.VERSION_CODES.HONEYCOMB) {
				btn_resort
						.setBackgroundResource(R.xml.btn_photo_left_normal_pre_honey_comb);
				btn_myphotos
						.setBackgroundResource(R.xml.btn_photo_center_selected);
				btn_friends
						.setBackgroundResource(R.xml.btn_photo_right_normal_pre_honey_comb);
			} else {
				btn_resort.setBackgroundResource(R.xml.btn_photo_left_normal);
				btn_myphotos
						.setBackgroundResource(R.xml.btn_photo_center_selected);
				btn_friends.setBackgroundResource(R.xml.btn_photo_right_normal);
			}
			flag_resort_photos = false;
			flag_my_photos = true;
			flag_friends_photos = false;

			fetchfacebook_details();
			break;
		case R.id.btn_photo_list_friends_photo:
			if (currentapiVersion < android.os.Build.VERSION_CODES.HONEYCOMB) {
				btn_resort
						.setBackgroundResource(R.xml.btn_photo_left_normal_pre_honey_comb);
				btn_myphotos.setBackgroundColor(Color.WHITE);
				btn_friends
						.setBackgroundResource(R.xml.btn_photo_right_selected_pre_honey_comb);
			} else {
				btn_resort.setBackgroundResource(R.xml.btn_photo_left_normal);
				btn_myphotos.setBackgroundColor(Color.WHITE);
				btn_friends.setBackgroundResource(R.xml.btn_photo_right_selected);
			}
			flag_resort_photos = false;
			flag_my_photos = false;
			flag_friends_photos = true;

			fetchfacebook_details();

			break;
		case R.id.btn_photo_share:
			 ((CartografreeActivity) getActivity()).startFragment(new CameraFragment(), "Camera Fragment Tag");
			break;
		default:
			break;
		}
	}

	/**
	 * Sends the FQL text as the "q" parameter of a GET to /fql and handles the result in the
	 * callback; the grid is changed only if the response carries a graph object and parses.
	 */
	protected void fetch_photos_from_facebook(String fql_query) {

		if (!progressDialogProfile.isShowing()) {
			progressDialogProfile.show();
		}

		// responselist is reset before the request completes; a tap during loading opens the photo
		// the grid still shows, since loadPhoto reads the grid's adapter.
		responselist = new ArrayList<FacebookPhotosModel>();

		Bundle params = new Bundle();
		params.putString("q", fql_query);
		Session session = Session.getActiveSession();
		Request request = new Request(session, "/fql", params,
				HttpMethod.GET, new Request.Callback() {
					public void onCompleted(Response response) {

						progressDialogProfile.dismiss();
						// The response can arrive after the fragment is detached, when getString
						// and Toast have no activity to use, so the callback stops there.
						if (getActivity() == null) return;
						// A failed request has no graph object: the alert says so and the grid is
						// left as it was.
						if (response.getGraphObject() == null) {
							showAlert(getActivity(), getString(R.string.facebook_alert));
							return;
						}
						String serverresponse = response.getGraphObject()
								.getInnerJSONObject().toString();

						try {
							// A parse error is printed and leaves the grid and full_tagged_list as
							// they were, though responselist has already been reset to a new empty
							// list.
							responselist = CartografreeParser
									.parsefacebookphotos(serverresponse);

							// The flag is read when the response arrives, not when the request was
							// sent.
							if (flag_resort_photos) {
								// full_tagged_list and responselist now refer to the same list
								// object.
								full_tagged_list = responselist;
							}

							// An empty result still replaces the grid, so the user sees an empty
							// grid plus the toast.
							if (responselist.size() > 0) {

							} else {
								Toast.makeText(getActivity(),
										getString(R.string.photos_alert),
										Toast.LENGTH_SHORT).show();
							}
							((GridView) gridView)
									.setAdapter(new Photosgridviewadapter(
											responselist));
						} catch (JsonParseException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}

					}
				});
		Request.executeBatchAsync(request);

	}

	/**
	 * First half of the friends tab: fetches friend uids with fql_my_friends, then hands them to
	 * show_friends_photos, which filters already loaded photos instead of requesting more.
	 */
	protected void fetch_friend_from_facebook() {

		if (!progressDialogProfile.isShowing()) {
			progressDialogProfile.show();
		}

		friend_list = new ArrayList<String>();

		Bundle params = new Bundle();
		params.putString("q", fql_my_friends);
		Session session = Session.getActiveSession();
		Request request = new Request(session, "/fql", params,
				HttpMethod.GET, new Request.Callback() {
					public void onCompleted(Response response) {

						progressDialogProfile.dismiss();
						if (getActivity() == null) return;
						if (response.getGraphObject() == null) {
							showAlert(getActivity(), getString(R.string.facebook_alert));
							return;
						}
						String serverresponse = response.getGraphObject()
								.getInnerJSONObject().toString();

						try {
							// A JSONException is printed and leaves the grid unchanged.
							friend_list = CartografreeParser
									.Fetch_uids_FriendList(serverresponse);

							show_friends_photos(friend_list);

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
		Request.executeBatchAsync(request);

	}

	/**
	 * Keeps each photo from full_tagged_list whose owner matches a friend uid, ignoring case, in
	 * friend order then photo order. Example: uids ["12","34"] and owners ["34","12","34"] give
	 * photos 1, 0, 2. A uid listed twice adds its photos twice, and if no resort fetch has
	 * completed the result is empty and the toast appears.
	 */
	private void show_friends_photos(ArrayList<String> friend_list) {

		friends_photos = new ArrayList<FacebookPhotosModel>();

		int size = friend_list.size();
		int inner_size = full_tagged_list.size();

		for (int i = 0; i < size; i++) {
			for (int j = 0; j < inner_size; j++) {
				if (friend_list.get(i).equalsIgnoreCase(
						full_tagged_list.get(j).owner)) {
					friends_photos.add(full_tagged_list.get(j));
				}
			}
		}

		if (friends_photos.size() > 0) {

		} else {
			Toast.makeText(getActivity(), getString(R.string.photos_alert),
					Toast.LENGTH_SHORT).show();
		}

		// responselist is kept equal to the list shown in the grid, as after a photo fetch.
		responselist = friends_photos;
		((GridView) gridView).setAdapter(new Photosgridviewadapter(
				friends_photos));

	}

	/**
	 * Without a network the dialog is dismissed and an alert shown, and nothing is fetched.
	 */
	public void fetchfacebook_details() {

		if (Utils.checkNetwork(getActivity())) {

			if (!progressDialogProfile.isShowing()) {
				progressDialogProfile.show();
			}

			Session session = Session.getActiveSession();
			// A session that exists but was never opened is opened for read with photo
			// permissions; in every other case openActiveSession is used with login UI allowed.
			// Both paths report to statusCallback, where the chain goes on; the host activity must
			// be a BaseActivity.
			if (session != null && !session.isOpened() && !session.isClosed()) {
				session.openForRead(new Session.OpenRequest(this)
						.setCallback(statusCallback)
						.setPermissions(
								Arrays.asList("email", "user_photos",
										"friends_photos",
										"friends_photo_video_tags")));
			} else {
				Session.openActiveSession(((BaseActivity) getActivity()), true,
						statusCallback);
			}

		} else {
			progressDialogProfile.dismiss();
			showAlert(getActivity(), getString(R.string.alert_check_internet));
		}

	}

	/**
	 * Acts only when the session is open; other states are ignored here. The me request confirms a
	 * user before the flag-selected fetch runs; a null user dismisses the dialog and shows an
	 * alert.
	 */
	private class SessionStatusCallback implements Session.StatusCallback {
		@Override
		public void call(Session session, SessionState state, Exception exception) {

			if (session.isOpened()) {

				// request user data and show the results
				Request.executeMeRequestAsync(session,
						new Request.GraphUserCallback() {
							@Override
							public void onCompleted(GraphUser user,
									Response response) {
								if (getActivity() == null) return;
								if (user != null) {

									if (flag_resort_photos) {
										fetch_photos_from_facebook(fql_resort_photos);
									} else if (flag_my_photos) {
										fetch_photos_from_facebook(fql_my_photos);
									} else if (flag_friends_photos) {
										fetch_friend_from_facebook();
									}

								} else {
									progressDialogProfile.dismiss();
									showAlert(
											getActivity(),
											getString(R.string.facebook_alert));
								}
							}
						});
			}
		}

	}

	/**
	 * Wraps the given list without copying it, so the grid shows the same list object that
	 * responselist or full_tagged_list refers to.
	 */
	public class Photosgridviewadapter extends BaseAdapter {

		ArrayList<FacebookPhotosModel> list;

		public Photosgridviewadapter(ArrayList<FacebookPhotosModel> responselist) {

			list = responselist;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Rows have no stable ids, so the position is used.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled cell reuses its ViewHolder from the tag, so findViewById runs only when a
			// cell is first inflated.
			View view = convertView;
			final ViewHolder holder;
			if (view == null) {
				LayoutInflater inflater = (LayoutInflater) getActivity()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.item_grid_image, parent, false);
				holder = new ViewHolder();
				assert view != null;
				holder.imageView = (ImageView) view.findViewById(R.id.image);
				holder.progressBar = (ProgressBar) view
						.findViewById(R.id.progress);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			// The listeners update the progress bar of whatever row this holder belongs to when the
			// callback fires.
			imageLoader.displayImage(list.get(position).src_big,
					holder.imageView, options, new SimpleImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							holder.progressBar.setProgress(0);
							holder.progressBar.setVisibility(View.VISIBLE);
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
							holder.progressBar.setVisibility(View.GONE);
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							holder.progressBar.setVisibility(View.GONE);
						}
					}, new ImageLoadingProgressListener() {
						@Override
						public void onProgressUpdate(String imageUri,
								View view, int current, int total) {
							// Progress is a percentage: 25,600 of 102,400 bytes gives round(25.0)
							// = 25.
							holder.progressBar.setProgress(Math
									.round(100.0f * current / total));
						}
					});

			return view;
		}

		class ViewHolder {
			ImageView imageView;
			ProgressBar progressBar;
		}

	}

	/**
	 * pos is a grid position and is looked up in the grid's adapter, so the photo opened is the
	 * one tapped even while a new fetch is loading or after one failed.
	 */
	private void loadPhoto(int pos) {
		// The dialog shows src_big again with the shared options, the same URL the grid cell used.
		AlertDialog.Builder imageDialog = new AlertDialog.Builder(getActivity());
		LayoutInflater inflater = (LayoutInflater) getActivity()
				.getBaseContext().getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.photofullview,
				(ViewGroup) getActivity().findViewById(R.id.liner));
		ImageView image = (ImageView) layout.findViewById(R.id.fullimageview);

		imageLoader.displayImage(((FacebookPhotosModel) gridView.getAdapter().getItem(pos)).src_big,
				image, options);

		imageDialog.setView(layout);
		imageDialog.create();
		imageDialog.show();
	}
}
