/*
 * Shows the user's friends who are not yet invited to an event, lets the user pick some, and on
 * send adds them to that event and opens the create-event screen with it. If the friends list
 * already holds entries it is reused. Otherwise, when the network is up, a background task fetches
 * the profile friend list, keeps entries whose type is "Friend", drops those already invited,
 * sorts them by first name and binds an adapter. Each friend's inviteStatus flag is the selection
 * state, which the item clicks, reset and send all read or write. Send and reset start disabled,
 * are enabled by a selection, and are disabled again once no selection remains.
 */
package com.bralerex.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.bralerex.adapter.InviteFriendAdapter;
import com.bralerex.deervalley.CartografreeActivity;
import com.bralerex.deervalley.R;
import com.bralerex.model.Events;
import com.bralerex.model.FriendList;
import com.bralerex.model.InviteesModel;
import com.bralerex.model.Response;
import com.bralerex.service.CartografreeService;
import com.bralerex.service.CartografreeServiceFactory;
import com.bralerex.utils.BaseFragment;
import com.bralerex.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.apache.http.client.ClientProtocolException;

public class InviteFriendsFragment extends BaseFragment implements View.OnClickListener {
    private ListView friendsListview;
    private View view;
    /**
     * Null until the first successful fetch; because it lives on the fragment instance, a rebuilt
     * view binds it again instead of fetching.
     */
    ArrayList<FriendList> friends;
    FriendlistAsync friendlistAsync;
    Button send, reset;
    InviteFriendAdapter adapter;
    /**
     * Read from the arguments. Its Invitees list both filters the fetched friends and receives the
     * newly selected ones on send.
     */
    Events event;
    ProgressDialog progressDialog;

    @Override
    public void onStart() {
        super.onStart();
        Utils.GoogleAnalytics(getActivity(), "Invite Friends View");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.invite_friends, container, false);
        ((CartografreeActivity) getActivity()).setActionbarTitle(getString(R.string.heading_invite_friends));
        friendsListview = (ListView) view.findViewById(R.id.invites_list);

        if (getArguments() != null)
            event = (Events) getArguments().getParcelable("Invite Friends Fragment Tag");

        // Only a non-empty cached list skips the fetch; a null or empty list triggers a new
        // request when the network is available.
        if (friends != null && friends.size() > 0) {
            adapter = new InviteFriendAdapter(getActivity(), R.id.invites_list, friends);
            friendsListview.setAdapter(adapter);
        } else if (Utils.checkNetwork(getActivity())) {
            friendlistAsync = new FriendlistAsync(getActivity());
            friendlistAsync.execute();
        } else
            showAlert(getActivity(), getString(R.string.alert_check_internet));

        send = (Button) view.findViewById(R.id.btn_invite_sent_invites);
        send.setOnClickListener(this);
        // Both buttons start disabled on every view build, whatever flags the reused list still
        // holds.
        send.setEnabled(false);
        reset = (Button) view.findViewById(R.id.btn_invite_reset);
        reset.setOnClickListener(this);
        reset.setEnabled(false);
        friendsListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Toggles the tapped friend's flag. Deselecting needs a scan to learn whether any
                // selection is left, while selecting can enable both buttons directly.
                if (friends.get(position).inviteStatus) {
                    friends.get(position).inviteStatus = false;
                    checkSendButtonStatus();
                } else {
                    friends.get(position).inviteStatus = true;
                    send.setEnabled(true);
                    reset.setEnabled(true);
                }
                // The adapter renders from the same objects, so redrawing shows the changed flag.
                adapter.notifyDataSetChanged();
            }
        });
        return view;
    }

    // Disables the send and reset buttons once no friend is selected anymore.
    private void checkSendButtonStatus() {
        // Stays true only if no friend is selected. The scan stops at the first selected entry, so
        // for flags [false, true, false] it breaks at index 1 and leaves the buttons as they are;
        // this method never enables them.
        boolean sendStatus = true;
        for (int i = 0; i < friends.size(); i++) {
            if (friends.get(i).inviteStatus) {
                sendStatus = false;
                break;
            }
        }
        if (sendStatus) {
            send.setEnabled(false);
            reset.setEnabled(false);
        }

    }

    /**
     * Builds a new list, in input order, of the friends whose Id matches no invitee UserId,
     * ignoring case; the input list is not changed. For example, ids A1, b2, C3 with an invitee
     * "B2" give A1, C3.
     */
    public ArrayList<FriendList> removeAlreadyInvitedFriends(ArrayList<FriendList> friendsList) {
        ArrayList<FriendList> friends = new ArrayList<FriendList>();
        Boolean addStatus = true;
        for (int i = 0; i < friendsList.size(); i++) {
            // Reset for each friend so a match on one friend does not exclude the next.
            addStatus = true;
            for (int j = 0; j < event.Invitees.size(); j++) {
                if (friendsList.get(i).Id.equalsIgnoreCase(event.Invitees.get(j).UserId)) {
                    addStatus = false;
                    break;
                }
            }
            if (addStatus) {
                friends.add(friendsList.get(i));
            }
        }
        return friends;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_invite_reset:
                // Clears every flag and redraws; the buttons keep their enabled state.
                if (friends != null && friends.size() > 0) {
                    for (int i = 0; i < friends.size(); i++)
                        friends.get(i).inviteStatus = false;
                    adapter.notifyDataSetChanged();
                }
                break;
            case R.id.btn_invite_sent_invites:
                if (friends != null && friends.size() > 0) {
                    FragmentManager fm = getActivity().getSupportFragmentManager();
                    // Removes the two most recent back-stack entries before the create-event
                    // screen is started.
                    fm.popBackStack();
                    fm.popBackStack();
                    for (int i = 0; i < friends.size(); i++) {
                        if (friends.get(i).inviteStatus) {
                            // Each selected friend becomes an invitee holding its Id, first name
                            // and profile image path, appended to the same Events object taken
                            // from the arguments.
                            InviteesModel model = new InviteesModel();
                            model.UserId = friends.get(i).Id;
                            model.UserName = friends.get(i).FirstName;
                            model.IconImage = friends.get(i).ProfileImgPath;
                            event.Invitees.add(model);
                        }
                    }
                    BaseFragment fragment = new CreateEventFragment();
                    Bundle bundle = new Bundle();
                    // The updated event travels to the create-event screen under its own key.
                    bundle.putParcelable("Create Event Fragment Tag",event);
                    fragment.setArguments(bundle);
                    ((CartografreeActivity)getActivity()).startFragment(fragment, "Create Event Fragment Tag");
                }

                break;
        }
    }

    /**
     * Its constructor creates the fragment's progress dialog, so the task must be built on the UI
     * thread with a live context before execute.
     */
    public class FriendlistAsync extends AsyncTask<Void, Void, Response<ArrayList<FriendList>>> {

        public FriendlistAsync(Context context) {
            this.context = context;
            progressDialog = new ProgressDialog(context);
        }

        Context context;

        @Override
        protected void onPreExecute() {
            progressDialog.setMessage(context.getString(R.string.progress_bar_loading));
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }

        @Override
        protected Response<ArrayList<FriendList>> doInBackground(Void... params) {
            // Returned as is, with the exception attached, when the service call throws.
            Response<ArrayList<FriendList>> response = new Response<ArrayList<FriendList>>();

            CartografreeService serviceImpl = CartografreeServiceFactory.getCartografreeService(context);
            try {
                response = serviceImpl.getProfileFriendList();
            } catch (ClientProtocolException e) {
                response.setThrowable(e);
                e.printStackTrace();
            } catch (IOException e) {
                response.setThrowable(e);
                e.printStackTrace();
            }

            return response;

        }

        @Override
        protected void onPostExecute(Response<ArrayList<FriendList>> result) {
            progressDialog.dismiss();
            // The dialog is dismissed first so it closes even when the fragment has left its
            // activity; in that case nothing else is done.
            if (getActivity() == null)
                return;
            if (result.isSuccess()) {
                ArrayList<FriendList> list = new ArrayList<FriendList>();
                ArrayList<FriendList> fullList = result.getResult();
                // A null result list ends the method with neither an adapter nor an alert.
                if (fullList != null) {
                    for (int i = 0; i < fullList.size(); i++) {
                        // Only entries whose type equals "Friend", ignoring case, are kept.
                        if(fullList.get(i).type.equalsIgnoreCase("Friend")){
                            list.add(fullList.get(i));
                        }
                    }
                    // Separate alerts tell apart having no friends of that type and having only
                    // friends who are already invited.
                    if (list.size() > 0) {
                        friends = removeAlreadyInvitedFriends(list);
                        if (friends.size() > 0) {
                            Collections.sort(friends, new CustomComparator());
                            adapter = new InviteFriendAdapter(getActivity(), R.id.invites_list, friends);
                            friendsListview.setAdapter(adapter);

                        } else
                            showAlert(context,getResources().getString(R.string.invite_friends_empty));
                    } else
                        showAlert(context,getResources().getString(R.string.invite_no_friends_empty));
                }
            } else
                showAlert(context,result.getServerMessage());
        }
    }

    /**
     * Orders friends by first name, ignoring case. Null first and last names are replaced with ""
     * in the objects themselves, so a missing name sorts before any other, e.g. null < "anna" <
     * "Bob". Last names are normalised but never compared, and a null argument compares as equal.
     */
    public class CustomComparator implements Comparator<FriendList> {
        @Override
        public int compare(FriendList o1, FriendList o2) {
            int value = 0;
            if (o1 != null && o2 != null) {
                if (o1.FirstName == null)
                    o1.FirstName = "";
                if (o1.LastName == null)
                    o1.LastName = "";
                if (o2.FirstName == null)
                    o2.FirstName = "";
                if (o2.LastName == null)
                    o2.LastName = "";

                value = o1.FirstName.compareToIgnoreCase(o2.FirstName);
            }
            return value;
        }
    }
}
