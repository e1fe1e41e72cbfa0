/*
 * Shows the staff list from the shared StaffDataProvider singleton and keeps it current. The
 * fragment registers as an observer when its view is built, then renders cached staff at once or
 * asks the provider to fetch. Results come back through staffDataChanged and errors through
 * errorDataChangedParentDoctor, and both switch to the UI thread. The floating button and row taps
 * open the add and edit screens for a result. A matching result may replace the signed-in staff in
 * UserSingleton, rebuild the drawer and trigger a refetch. Swipe-to-refresh also refetches, and
 * the observer is removed in onDestroy.
 */
package com.lorrelix.neodoctor.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.lorrelix.neodoctor.R;
import com.lorrelix.neodoctor.RecreateNavigationDrawerObserver;
import com.lorrelix.neodoctor.activities.AddUpdateStaffActivity;
import com.lorrelix.neodoctor.activities.DashBoardActivity;
import com.lorrelix.neodoctor.activities.EditProfileActivity;
import com.lorrelix.neodoctor.adapter.StaffListAdapter;
import com.lorrelix.neodoctor.data_providers.StaffDataProvider;
import com.lorrelix.neodoctor.models.Staff;
import com.lorrelix.neodoctor.models.UserSingleton;
import com.lorrelix.neodoctor.services.AnalyticsApplication;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.List;

public class StaffListFragment extends Fragment implements StaffDataProvider.StaffDataProviderObserver,
        SwipeRefreshLayout.OnRefreshListener {

    private SwipeRefreshLayout swipeRefreshLayout;
    private FloatingActionButton floatingActionButton;
    private ListView staffListView;
    private StaffListAdapter staffListAdapter;
    /**
     * Set in onAttach from the host activity, which must implement
     * RecreateNavigationDrawerObserver or the cast there throws ClassCastException; it is handed
     * to the adapter and called after a returned edit.
     */
    private RecreateNavigationDrawerObserver recreateNavigationDrawerObserver;

    /**
     * Sent as the request code for both the add and edit launches, and onActivityResult also
     * compares the result code against it.
     */
    public static final int ADD_UPDATE_REQUEST_CODE = 101;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle
            savedInstanceState) {

        View layout = inflater.inflate(R.layout.listview_floating_button, container, false);

        // Initialize List View
        staffListView = layout.findViewById(R.id.meetingListView);

        // Initialize Floating Action Button
        floatingActionButton = layout.findViewById(R.id.floatingActionButtonPatient);

        // Initialize Swipe Refresh Layout
        swipeRefreshLayout = layout.findViewById(R.id.swipeRefreshLayoutMeeting);
        swipeRefreshLayout.setOnRefreshListener(this);
        // The indicator shows from the start; staffDataChanged or the error callback turns it off.
        swipeRefreshLayout.setRefreshing(true);

        // Initialize Empty TextView
        TextView noStaffTextView = layout.findViewById(R.id.textViewEmptyListMessage);

        // Empty TextView Message
        noStaffTextView.setText(getResources().getString(R.string.no_staff_added));

        // Initialize List View Adapter
        staffListAdapter = new StaffListAdapter(getActivity(), noStaffTextView, swipeRefreshLayout, recreateNavigationDrawerObserver);
        // onAttach runs before onCreateView in the fragment lifecycle, so the drawer observer
        // given to the adapter above is already set.
        staffListView.setAdapter(staffListAdapter);

        // Registering before the cache check lets a fetch started below report back here; a
        // non-empty cache goes through the same staffDataChanged path, whose runOnUiThread call
        // runs at once because this is already the UI thread.
        StaffDataProvider.getInstance().addObserver(StaffListFragment.this);
        if (StaffDataProvider.getInstance().getStaffArrayList() != null && StaffDataProvider.getInstance()
                .getStaffArrayList().size() > 0) {
            staffDataChanged(StaffDataProvider.getInstance().getStaffArrayList());
        } else {
            // A null list and an empty list both lead to a network fetch, so a roster with no
            // staff is fetched again each time the view is created.
            StaffDataProvider.getInstance().fetchAllStaff(getActivity());
        }

        // Floating Action Button
        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), AddUpdateStaffActivity.class);
                // Started for a result so that onActivityResult can refetch the list afterwards.
                startActivityForResult(intent, ADD_UPDATE_REQUEST_CODE);
            }
        });

        staffListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (staffListAdapter != null) {
                    Intent intent = new Intent(getActivity(), EditProfileActivity.class);
                    // position indexes the adapter's current list; a null item still opens the
                    // edit screen, only without the staff id extra.
                    Staff staff = (Staff) staffListAdapter.getItem(position);
                    if (staff != null)
                        intent.putExtra(EditProfileActivity.ID_STAFF_KEY, staff.getStaffId());
                    startActivityForResult(intent, ADD_UPDATE_REQUEST_CODE);
                }
            }
        });

        return layout;
    }

    @Override
    public void staffDataChanged(final Object objectData) {
        // Callbacks can arrive after the fragment has detached; with no activity the update is
        // dropped.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Payloads that are not a List are ignored, and the refresh indicator is left
                    // as it is.
                    if (objectData instanceof List) {
                        List<Staff> staffList = (List<Staff>) objectData;
                        if (swipeRefreshLayout != null) {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                        if (staffListAdapter != null) {
                            staffListAdapter.setList(staffList);
                        }
                        if (staffListView != null) {
                            // The fall-down layout animation is set after the new list is given to
                            // the adapter, so rows animate as the list lays them out.
                            LayoutAnimationController animationController =
                                    AnimationUtils.loadLayoutAnimation(getActivity(), R.anim.layout_animation_fall_down);
                            staffListView.setLayoutAnimation(animationController);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        recreateNavigationDrawerObserver = (RecreateNavigationDrawerObserver) context;
    }

    @Override
    public void updateDataChanged() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a result code equal to 101 triggers the user update and the refetch; any other
        // result code just passes through to the superclass.
        if (resultCode == ADD_UPDATE_REQUEST_CODE) {
            if (data != null) {
                // A returned staff object that is the signed-in staff member is stored in
                // UserSingleton, and the drawer is rebuilt to show it.
                Staff staff = data.getParcelableExtra(DashBoardActivity.STAFF_OBJECT_KEY);
                Staff user = UserSingleton.getInstance().getObjStaff();
                // The drawer is rebuilt only when the returned staff has the same id as the
                // signed-in user; edits to other staff lead only to the refetch below.
                if (staff != null && user != null && staff.getStaffId().equals(user.getStaffId())) {
                    UserSingleton.getInstance().setObjStaff(staff);
                    recreateNavigationDrawerObserver.recreateNavigationDrawer();
                }
            }
            // The observer is added again before fetching so the new list reaches staffDataChanged
            // and hides this indicator.
            swipeRefreshLayout.setRefreshing(true);
            StaffDataProvider.getInstance().addObserver(StaffListFragment.this);
            StaffDataProvider.getInstance().fetchAllStaff(getActivity());
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the addObserver calls in onCreateView, onActivityResult and onRefresh.
        StaffDataProvider.getInstance().removeObserver(StaffListFragment.this);
    }

    @Override
    public void errorDataChangedParentDoctor(final VolleyError error, final Activity activity) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (swipeRefreshLayout != null) {
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    // The dialog is built on the activity passed in by the provider, not on
                    // getActivity().
                    AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
                    if (error.networkResponse != null && error.networkResponse.data != null) {
                        try {
                            // The server's response body, decoded as UTF-8, becomes the message;
                            // if decoding throws, the dialog shows with no message.
                            dialog.setMessage(new String(error.networkResponse.data, "utf-8"));

                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        // The same body is logged as an analytics error event; without a response
                        // body, a generic message is shown and an empty label is logged.
                        AnalyticsApplication.setEvent(new String(error.networkResponse.data, Charset.forName("utf-8")),
                                AnalyticsApplication.EventCategory.ERROR);
                    } else {
                        dialog.setMessage("Something is wrong");
                        AnalyticsApplication.setEvent("", AnalyticsApplication.EventCategory.ERROR);
                    }
                    dialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                    dialog.show();
                }
            });
        }
    }

    @Override
    public void onRefresh() {
        // The swipe gesture already shows the indicator; staffDataChanged or the error callback
        // hides it.
        StaffDataProvider.getInstance().addObserver(this);
        StaffDataProvider.getInstance().fetchAllStaff(getActivity());
    }
}
