/*
 * Shows a ranked list of profile names backed by a cursor loader, with two selection spinners
 * above it. When the view is created, the spinners are filled, the list gets an adapter with no
 * cursor, loader 101 starts, and RankListAyn asks the service for the profile list. When that
 * fetch succeeds, the task restarts loader 101 so the cursor is queried again. When it fails, the
 * server message is shown in an alert instead. The adapter and view fields are shared by the setup
 * methods, the loader callbacks and the background task.
 */
package com.bralerex.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.bralerex.deervalley.CartografreeActivity;
import com.bralerex.deervalley.R;
import com.bralerex.model.Profile;
import com.bralerex.model.Response;
import com.bralerex.service.CartografreeService;
import com.bralerex.service.CartografreeServiceFactory;
import com.bralerex.utils.BaseFragment;
import com.bralerex.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.ClientProtocolException;

public class RankListFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor>,
		AdapterView.OnItemClickListener {

	/**
	 * Created in initRankList with a null cursor and filled only when onLoadFinished swaps one in.
	 */
	private RankListAdapter adapter;
	/**
	 * Root of the inflated layout; setSpinnerAdapter and initRankList find their widgets in it, so
	 * it must be assigned before either runs.
	 */
	private View view;

	@Override
	public void onStart() {
		super.onStart();
		Utils.GoogleAnalytics(getActivity(), "Track Run Rank View");
	}

	/**
	 * Inflates and fills the spinners; the list, loader and fetch are set up in initRankList.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment machinery attaches the returned view to the
		// container itself.
		view = inflater.inflate(R.layout.rank_list, container, false);
		((CartografreeActivity) getActivity()).setActionbarTitle(getString(R.string.heading_ranking));
		setSpinnerAdapter();
		initRankList();
		return view;
	}

	private void initRankList() {
		adapter = new RankListAdapter(getActivity(), null);
		ListView profileListView = (ListView) view.findViewById(R.id.list_view_rank_list);
		profileListView.setAdapter(adapter);
		// Loader id 101 must match the check in onLoadFinished and the restartLoader call in
		// onPostExecute, or fresh cursors would be ignored.
		getLoaderManager().initLoader(101, null, this);
		profileListView.setOnItemClickListener(this);
		// The fetch runs alongside the first load, so the list can show existing rows first and is
		// reloaded after a successful fetch.
		new RankListAyn(getActivity()).execute();
	}

	private void setSpinnerAdapter() {
		Spinner spinner=(Spinner)view.findViewById(R.id.spinner_rank_list_select_trail);
		ArrayAdapter<String> adapter=new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, getResources().getStringArray(R.array.rank_sort_array));
		spinner.setAdapter(adapter);
		
		Spinner timeFrameSpinner=(Spinner)view.findViewById(R.id.spinner_rank_list_select_time_frame);
		// The time-frame spinner gets a fixed two-entry list built in code rather than a resource
		// array.
		List<String> timeFrame=new ArrayList<String>();
		timeFrame.add("1");
		timeFrame.add("2");
		ArrayAdapter<String> timeFrameAdapter=new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, timeFrame);
		timeFrameSpinner.setAdapter(timeFrameAdapter);
		
		
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Id and args are ignored, so the first load and every restart produce the same kind of
		// loader.
		return Profile.getCursorLoader(getActivity());
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// A null cursor is skipped, leaving the rows from the previous cursor on screen.
		if (loader.getId() == 101 && cursor != null) {
			adapter.swapCursor(cursor);
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Drops the adapter's cursor when the loader resets, so no row binds from a cursor the
		// loader is about to close.
		adapter.swapCursor(null);
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View v, int pos, long id) {
	}

	private class RankListAdapter extends SimpleCursorAdapter {

		public RankListAdapter(Context context, Cursor cursor) {
			// The empty from/to arrays make SimpleCursorAdapter bind nothing itself; flag 0
			// disables automatic requery, leaving updates to the loader.
			super(context, R.layout.profile_list_rownew, cursor, new String[] {}, new int[] {}, 0);
		}

		public void bindView(View view, Context context, final Cursor cursor) {

			TextView textView = (TextView) view.findViewById(R.id.txt_profile_row_name);
			
			// The cursor must contain a profileName column; each row shows only that value.
			textView.setText(cursor.getString(cursor.getColumnIndex("profileName")));
		}

	}

	/**
	 * The String parameters are never read; execute is called with no arguments.
	 */
	private class RankListAyn extends AsyncTask<String, Void, Response<List<Profile>>> {
		private ProgressDialog progressDialog;
		private Context context;

		public RankListAyn(Context context) {
			this.context = context;
			this.progressDialog = new ProgressDialog(context);
		}

		@Override
		protected void onPreExecute() {
			progressDialog.setMessage(getString(R.string.progress_bar_loading));
			progressDialog.show();
		}

		@Override
		protected Response<List<Profile>> doInBackground(String... params) {
			Response<List<Profile>> response = new Response<List<Profile>>();
			CartografreeService service = CartografreeServiceFactory.getCartografreeService(context);
			try {
				response = service.getProfileList("0");
			} catch (ClientProtocolException e) {
				// A network failure is recorded on the empty fallback response rather than thrown
				// from the background thread.
				response.setThrowable(e);
				e.printStackTrace();
			} catch (IOException e) {
				response.setThrowable(e);
				e.printStackTrace();
			}
			return response;
		}

		@Override
		protected void onPostExecute(Response<List<Profile>> response) {
			// Dismissed before the branch so the dialog closes whether the fetch succeeded or
			// failed.
			progressDialog.dismiss();
			if (response.isSuccess()) {
				// The empty Bundle is unused because onCreateLoader ignores its args.
				getLoaderManager().restartLoader(101, new Bundle(), RankListFragment.this);
			} else {
				showAlert(getActivity(), response.getServerMessage());
			}
		}
	}
}
