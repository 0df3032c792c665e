/*
 * Lets a user view and edit the trail and lift boundaries of one child, passed as a FriendList in
 * the fragment arguments, and sends them through CartografreeService. On creation it either loads
 * the child's saved boundaries at once or, when no trails and lifts are stored locally or the
 * update flag is set, first downloads them with GetIntermediatePoints, which then starts
 * GetChildBoundaries. GetChildBoundaries fills trailsList and liftsList, marks saved boundaries
 * with status false, and only then creates the adapters that the click handlers notify. Tapping
 * rows toggles status, and the set button makes setBoundary gather every false entry by category
 * for SetChildBoundaries to upload, leaving the screen on success. All three tasks share
 * progressDialog.
 */
package com.bralerex.fragments;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bralerex.adapter.SetBoundaryAdapter;
import com.bralerex.deervalley.CartografreeActivity;
import com.bralerex.deervalley.R;
import com.bralerex.model.FriendList;
import com.bralerex.model.Response;
import com.bralerex.model.TrailsAndLifts;
import com.bralerex.service.CartografreeService;
import com.bralerex.service.CartografreeServiceFactory;
import com.bralerex.utils.BaseFragment;
import com.bralerex.utils.DeerVallyLog;
import com.bralerex.utils.ImageLoader;
import com.bralerex.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

public class SetBoundaryFragment extends BaseFragment implements
		View.OnClickListener {
	private View view;
	ListView trails, lifts;
	/**
	 * trailsList always starts with the five group rows from addGroups at positions 0 to 4,
	 * followed by individual trails; status false marks an entry as a boundary.
	 */
	ArrayList<TrailsAndLifts> trailsList, liftsList;
	SetBoundaryAdapter trailsAdapter, liftsAdapter;
	ImageView profileImage;
	TextView name;

	/**
	 * Per-category boundary trails plus boundary lifts, rebuilt by setBoundary and read by
	 * SetChildBoundaries in its background work.
	 */
	ArrayList<TrailsAndLifts> Easier = new ArrayList<TrailsAndLifts>();
	ArrayList<TrailsAndLifts> Inter = new ArrayList<TrailsAndLifts>();
	ArrayList<TrailsAndLifts> AdvInter = new ArrayList<TrailsAndLifts>();
	ArrayList<TrailsAndLifts> advanced = new ArrayList<TrailsAndLifts>();
	ArrayList<TrailsAndLifts> expert = new ArrayList<TrailsAndLifts>();
	ArrayList<TrailsAndLifts> Lifts = new ArrayList<TrailsAndLifts>();
	GetChildBoundaries getChildBoundaries;
	SetChildBoundaries setChildBoundaries;
	GetIntermediatePoints getIntermediatePoints;
	FriendList childDetails;
	/**
	 * Shared by all three tasks: each onPreExecute shows it and each onPostExecute dismisses it.
	 */
	private ProgressDialog progressDialog;

	@Override
	public void onStart() {
		super.onStart();
		Utils.GoogleAnalytics(getActivity(), "Set Boundary View");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pending loads are cancelled so that onPostExecute does not run against a destroyed
		// fragment, and the dialog they would have dismissed is closed here. SetChildBoundaries is
		// not cancelled, so a save in flight still completes.
		if (getIntermediatePoints != null)
			getIntermediatePoints.cancel(true);
		if (getChildBoundaries != null)
			getChildBoundaries.cancel(true);
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
	}

	public SetBoundaryFragment() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.set_boundary, container, false);
		((CartografreeActivity) getActivity())
				.setActionbarTitle(getString(R.string.btn_set_boundry));

		trails = (ListView) view
				.findViewById(R.id.list_view_set_boundary_trails_parks);
		lifts = (ListView) view.findViewById(R.id.list_view_set_boundary_lifts);
		trailsList = new ArrayList<TrailsAndLifts>();
		liftsList = new ArrayList<TrailsAndLifts>();

		addGroups();
		profileImage = (ImageView) view.findViewById(R.id.img_set_boundary);
		name = (TextView) view.findViewById(R.id.txt_set_boundary_name);

		// The caller must supply the FriendList under this key; its Id is used for both the load
		// and the save requests.
		final Bundle args = this.getArguments();
		childDetails = (FriendList) args
				.getParcelable("Set Boundary Fragment Tag");
		setProfilePic(profileImage, childDetails.ProfileImgPath);
		name.setText(childDetails.FirstName);
		view.findViewById(R.id.btn_set_boundary_clear).setOnClickListener(this);
		view.findViewById(R.id.btn_set_boundaries).setOnClickListener(this);
		// Local trails exist and no refresh is flagged, so the child's boundaries load directly.
		// Otherwise the local trails and lifts are refreshed first, and that task starts
		// GetChildBoundaries only if it succeeds.
		if (TrailsAndLifts.getcount(getActivity()) != 0
				&& !Utils.getBooleanSharedPreference(getActivity(),
						"Update Trails And Lifts")) {
			getChildBoundaries = new GetChildBoundaries();
			getChildBoundaries.execute(childDetails.Id);
		} else {
			getIntermediatePoints = new GetIntermediatePoints();
			getIntermediatePoints.execute();
		}
		trails.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Unchecking. Positions 0 to 4 are the group rows in addGroups order, so tapping
				// one applies the new status to every trail of its category, the group row
				// included, since it shares that category. Example: tapping position 3 sets every
				// row whose category is Advanced to false.
				if (trailsList.get(position).status) {
					trailsList.get(position).status = false;
					if (position == 1) {
						for (int i = 0; i < trailsList.size(); i++) {
							if (trailsList.get(i).category
									.equalsIgnoreCase("Intermediate")) {
								trailsList.get(i).status = false;
							}
						}
					}

					else if (position == 2) {
						for (int i = 0; i < trailsList.size(); i++) {
							if (trailsList.get(i).category
									.equalsIgnoreCase("AdvancedIntermediate")) {
								trailsList.get(i).status = false;
							}
						}
					}
					else if (position == 0) {
						for (int i = 0; i < trailsList.size(); i++) {
							if (trailsList.get(i).category
									.equalsIgnoreCase("Easier")) {
								trailsList.get(i).status = false;
							}
						}
					}
					
					else if (position == 3) {
						for (int i = 0; i < trailsList.size(); i++) {
							if (trailsList.get(i).category
									.equalsIgnoreCase("Advanced")) {
								trailsList.get(i).status = false;
							}
						}
					}
					else if (position == 4) {
						for (int i = 0; i < trailsList.size(); i++) {
							if (trailsList.get(i).category
									.equalsIgnoreCase("Expert")) {
								trailsList.get(i).status = false;
							}
						}
					}
					
					else {
						// Restricting a single trail also unchecks its group row
						if (trailsList.get(position).category
								.equalsIgnoreCase("Easier"))
							trailsList.get(0).status = false;
						else if (trailsList.get(position).category
								.equalsIgnoreCase("Intermediate"))
							trailsList.get(1).status = false;
						else if (trailsList.get(position).category
								.equalsIgnoreCase("AdvancedIntermediate"))
							trailsList.get(2).status = false;
						else if (trailsList.get(position).category
								.equalsIgnoreCase("Advanced"))
							trailsList.get(3).status = false;
						else if (trailsList.get(position).category
								.equalsIgnoreCase("Expert"))
							trailsList.get(4).status = false;
					}

				}

				else {
					// Checking sets the tapped row back to true; only group rows cascade to their
					// category, so re-checking a single trail leaves its unchecked group row as it
					// is.
					trailsList.get(position).status = true;
					if (position == 1) {
						for (int i = 0; i < trailsList.size(); i++) {
							if (trailsList.get(i).category
									.equalsIgnoreCase("Intermediate")) {
								trailsList.get(i).status = true;
							}
						}
					}

					else if (position == 2) {
						for (int i = 0; i < trailsList.size(); i++) {
							if (trailsList.get(i).category
									.equalsIgnoreCase("AdvancedIntermediate")) {
								trailsList.get(i).status = true;
							}
						}
					} else if (position == 0) {
						for (int i = 0; i < trailsList.size(); i++) {
							if (trailsList.get(i).category
									.equalsIgnoreCase("Easier")) {
								trailsList.get(i).status = true;
							}
						}
					} else if (position == 3) {
						for (int i = 0; i < trailsList.size(); i++) {
							if (trailsList.get(i).category
									.equalsIgnoreCase("Advanced")) {
								trailsList.get(i).status = true;
							}
						}
					} else if (position == 4) {
						for (int i = 0; i < trailsList.size(); i++) {
							if (trailsList.get(i).category
									.equalsIgnoreCase("Expert")) {
								trailsList.get(i).status = true;
							}
						}
					}
				}

				// The adapter was built over trailsList, so notifying it is enough for the changed
				// status to be redrawn.
				trailsAdapter.notifyDataSetChanged();
			}
		});

		lifts.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Lifts have no group rows; a tap only flips the tapped row.
				if (liftsList.get(position).status) {
					liftsList.get(position).status = false;
				} else
					liftsList.get(position).status = true;

				liftsAdapter.notifyDataSetChanged();
			}
		});

		return view;
	}

	/**
	 * Adds the group rows in the fixed order that the click handlers and GetChildBoundaries index
	 * by position: 0 Easier, 1 Intermediate, 2 AdvancedIntermediate, 3 Advanced, 4 Expert. Must
	 * run before any individual trails are appended.
	 */
	private void addGroups() {
		TrailsAndLifts model = new TrailsAndLifts();
		model.name = "All Beginner Trails";
		model.category = "Easier";
		trailsList.add(model);

		model = new TrailsAndLifts();
		model.name = "All Intermediate Trails";
		model.category = "Intermediate";
		trailsList.add(model);

		model = new TrailsAndLifts();
		model.name = "All Advanced Intermediate Trails";
		model.category = "AdvancedIntermediate";
		trailsList.add(model);

		model = new TrailsAndLifts();
		model.name = "All Advanced Trails";
		model.category = "Advanced";
		trailsList.add(model);

		model = new TrailsAndLifts();
		model.name = "All Expert Trails";
		model.category = "Expert";
		trailsList.add(model);
	}

	/**
	 * The URL is stored as the view's tag, then ImageLoader is given the URL, the view and the
	 * default profile drawable.
	 */
	private void setProfilePic(ImageView imageview, String url) {
		imageview.setTag(url);
		ImageLoader imageLoader = new ImageLoader(getActivity(), false, true);
		imageLoader.displayImage(url, getActivity(), imageview,
				R.drawable.default_profileimg);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_set_boundary_clear:

			// Clear sets every row, group rows included, back to true, so a save that follows
			// sends empty lists.
			for (int i = 0; i < trailsList.size(); i++) {
				trailsList.get(i).status = true;
			}
			// The adapters exist only once the boundaries have loaded.
			if (trailsAdapter != null)
				trailsAdapter.notifyDataSetChanged();

			for (int i = 0; i < liftsList.size(); i++) {
				liftsList.get(i).status = true;
			}
			if (liftsAdapter != null)
				liftsAdapter.notifyDataSetChanged();

			break;
		case R.id.btn_set_boundaries:

			setBoundary();
			break;

		default:
			break;
		}

	}

	/**
	 * Collects every false row into the category lists and Lifts, then starts the upload. Group
	 * rows are skipped, so only individual trails are sent. Example: if trails at indexes 6 and 9
	 * are Expert and false, expert holds those two and the other trail lists stay empty.
	 */
	private void setBoundary() {
		// Fresh lists on each press, so entries gathered by an earlier press are not sent again.
		Easier = new ArrayList<TrailsAndLifts>();
		Inter = new ArrayList<TrailsAndLifts>();
		AdvInter = new ArrayList<TrailsAndLifts>();
		advanced = new ArrayList<TrailsAndLifts>();
		expert = new ArrayList<TrailsAndLifts>();
		Lifts = new ArrayList<TrailsAndLifts>();

		// The first five entries are the group rows added by addGroups()
		for (int i = 5; i < trailsList.size(); i++) {
			if (!trailsList.get(i).status) {
				// A false trail whose category matches none of the five names goes into no list
				// and is not sent.
				if (trailsList.get(i).category
						.equalsIgnoreCase("Easier"))
					Easier.add(trailsList.get(i));
				else if (trailsList.get(i).category
						.equalsIgnoreCase("Intermediate"))
					Inter.add(trailsList.get(i));
				else if (trailsList.get(i).category
						.equalsIgnoreCase("AdvancedIntermediate"))
					AdvInter.add(trailsList.get(i));

				else if (trailsList.get(i).category
						.equalsIgnoreCase("Advanced"))
					advanced.add(trailsList.get(i));
				else if (trailsList.get(i).category
						.equalsIgnoreCase("Expert"))
					expert.add(trailsList.get(i));
			}
		}

		for (int i = 0; i < liftsList.size(); i++) {
			if (!liftsList.get(i).status)
				Lifts.add(liftsList.get(i));
		}
		setChildBoundaries = new SetChildBoundaries();
		setChildBoundaries.execute(childDetails.Id);
	}

	/**
	 * Loads the child's saved boundaries, builds both lists from local storage and marks the
	 * matching rows. Must run after the local trails and lifts exist, since it reads them instead
	 * of downloading them.
	 */
	public class GetChildBoundaries extends
			AsyncTask<String, Void, Response<ArrayList<TrailsAndLifts>>> {
		public GetChildBoundaries() {

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Reuses a dialog that is already showing instead of opening a second one.
			if (progressDialog == null || !progressDialog.isShowing()) {
				progressDialog = new ProgressDialog(getActivity());
				progressDialog.setMessage(getString(R.string.progress_bar_loading));
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.show();
			}
		}

		@Override
		protected Response<ArrayList<TrailsAndLifts>> doInBackground(
				String... params) {
			Response<ArrayList<TrailsAndLifts>> response = new Response<ArrayList<TrailsAndLifts>>();
			CartografreeService service = CartografreeServiceFactory
					.getCartografreeService(getActivity());
			try {
				// Exceptions are stored on the Response created above, and the task returns it
				// instead of rethrowing, so onPostExecute decides success through isSuccess.
				response = service.getChildBoundaries(params[0]);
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
		protected void onPostExecute(
				Response<ArrayList<TrailsAndLifts>> result) {
			super.onPostExecute(result);
			progressDialog.dismiss();

			if (result.isSuccess()) {
				ArrayList<TrailsAndLifts> data = result.getResult();

				// Local trails are appended after the group rows so positions 0 to 4 stay fixed,
				// while liftsList is replaced wholesale.
				trailsList.addAll(TrailsAndLifts.getAllTrails(getActivity()));
				liftsList = TrailsAndLifts.getAllLifts(getActivity());
				// For each saved boundary, its category's group row is unchecked, then the first
				// trail and the first lift with the same name, compared ignoring case, are set to
				// false. Example: a boundary named X in category Advanced clears group row 3 and
				// the row named X.
				for (int i = 0; i < data.size(); i++) {
					if (data.get(i).category
							.equalsIgnoreCase("Easier"))
						trailsList.get(0).status = false;
					else if (data.get(i).category
							.equalsIgnoreCase("Intermediate"))
						trailsList.get(1).status = false;
					else if (data.get(i).category
							.equalsIgnoreCase("AdvancedIntermediate"))
						trailsList.get(2).status = false;
					else if (data.get(i).category
							.equalsIgnoreCase("Advanced"))
						trailsList.get(3).status = false;
					else if (data.get(i).category
							.equalsIgnoreCase("Expert"))
						trailsList.get(4).status = false;

					// The break stops at the first name match, so duplicate names mark only the
					// earliest row.
					for (int j = 0; j < trailsList.size(); j++) {
						if (data.get(i).name
								.equalsIgnoreCase(trailsList.get(j).name)) {
							trailsList.get(j).status = false;
							break;
						}
					}
					for (int j = 0; j < liftsList.size(); j++) {
						if (data.get(i).name
								.equalsIgnoreCase(liftsList.get(j).name)) {
							liftsList.get(j).status = false;
							break;
						}
					}

				}
				// The adapters are created only here, which is why the clear button checks them
				// for null.
				trailsAdapter = new SetBoundaryAdapter(getActivity(),
						R.id.list_view_set_boundary_trails_parks, trailsList);
				trails.setAdapter(trailsAdapter);

				liftsAdapter = new SetBoundaryAdapter(getActivity(),
						R.id.list_view_set_boundary_lifts, liftsList);
				lifts.setAdapter(liftsAdapter);

				// Clearing the flag makes the next visit skip the download and read local storage
				// directly.
				Utils.setBooleanSharedPreference(getActivity(),
						"Update Trails And Lifts", false);

			} else {
				// On failure the lists stay empty and no adapters are set.
				showAlert(getActivity(), result.getServerMessage());
			}
		}
	}

	/**
	 * Uploads the lists gathered by setBoundary for the child Id passed to execute.
	 */
	public class SetChildBoundaries extends
			AsyncTask<String, Void, Response<Boolean>> {
		public SetChildBoundaries() {

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Always creates a new dialog and stores it in the shared field, replacing any
			// reference held there.
			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setMessage(getString(R.string.progress_bar_loading));
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
		}

		@Override
		protected Response<Boolean> doInBackground(String... params) {
			Response<Boolean> response = new Response<Boolean>();
			CartografreeService service = CartografreeServiceFactory
					.getCartografreeService(getActivity());
			try {
				response = service.setChildBoundaries(params[0], Easier,
						Inter, AdvInter, advanced, expert, Lifts);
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
			// Returns early when the fragment is no longer attached, because both popping the back
			// stack and showing the alert need the activity.
			if (getActivity() == null)
				return;
			progressDialog.dismiss();

			if (result.isSuccess()) {
				FragmentManager fm = getActivity()
						.getSupportFragmentManager();
				// A successful save closes this screen by returning to the previous back stack
				// entry.
				fm.popBackStack();
			} else {
				showAlert(getActivity(), result.getServerMessage());
			}
		}
	}

	/**
	 * Downloads the full trail and lift set, replaces the local store with it on the background
	 * thread, then chains to GetChildBoundaries on success.
	 */
	public class GetIntermediatePoints extends AsyncTask<Void, Void, Response<ArrayList<TrailsAndLifts>>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setMessage(getString(R.string.progress_bar_loading));
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
		}

		@Override
		protected Response<ArrayList<TrailsAndLifts>> doInBackground(Void... params) {
			Response<ArrayList<TrailsAndLifts>> response = new Response<ArrayList<TrailsAndLifts>>();
			CartografreeService service = CartografreeServiceFactory
					.getCartografreeService(getActivity());
			try {
				response = service.getTrailsAndLifts();
				if (response.isSuccess()) {
					ArrayList<TrailsAndLifts> data = response.getResult();
					DeerVallyLog.i(data.size() + " APi ");
					// The store is cleared only after a successful response, so a failed download
					// keeps the previous local data.
					TrailsAndLifts.deleteTrailAndLifts(getActivity());
					for (int i = 0; i < data.size(); i++) {
						TrailsAndLifts model = data.get(i);
						TrailsAndLifts.insertTrailLifts(getActivity(), model);
					}
					// Returning here skips the exception handlers, so a successful response
					// carries no throwable.
					return response;
				}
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
		protected void onPostExecute(Response<ArrayList<TrailsAndLifts>> result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			if (result.isSuccess()) {
				// Boundaries are loaded only now, once local storage holds the fresh trails and
				// lifts that GetChildBoundaries reads.
				getChildBoundaries = new GetChildBoundaries();
				getChildBoundaries.execute(childDetails.Id);
			} else {
				showAlert(getActivity(), result.getServerMessage());
			}
		}
	}

}
