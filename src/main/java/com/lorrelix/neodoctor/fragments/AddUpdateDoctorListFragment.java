/*
 * Lists the doctors held by the shared DoctorDataProvider singleton. A row tap opens
 * UserProfileActivity and the floating button opens AddUpdateDoctorActivity. A swipe calls
 * fetchParentDoctors, and the provider's parentDoctorDataChanged or errorDataChangedParentDoctor
 * callback then stops the spinner on the UI thread.
 */
package com.lorrelix.neodoctor.fragments;

import android.app.Activity;
import android.content.Context;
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
import com.lorrelix.neodoctor.activities.AddUpdateDoctorActivity;
import com.lorrelix.neodoctor.activities.UserProfileActivity;
import com.lorrelix.neodoctor.adapter.AddUpdateDoctorAdapter;
import com.lorrelix.neodoctor.data_providers.DoctorDataProvider;
import com.lorrelix.neodoctor.models.Doctor;

import java.util.ArrayList;

public class AddUpdateDoctorListFragment extends Fragment implements DoctorDataProvider.DoctorDataProviderObserver, SwipeRefreshLayout.OnRefreshListener {

    private AddUpdateDoctorAdapter addUpdateDoctorAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ListView doctorListView;
    private FloatingActionButton floatingActionButton;
    /**
     * Set from the host context in onAttach, which casts it, so a host that does not implement
     * RecreateNavigationDrawerObserver throws ClassCastException.
     */
    private RecreateNavigationDrawerObserver recreateNavigationDrawerObserver;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.listview_floating_button, container, false);

        doctorListView = fragmentView.findViewById(R.id.meetingListView);
        swipeRefreshLayout = fragmentView.findViewById(R.id.swipeRefreshLayoutMeeting);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setEnabled(true);

        floatingActionButton = fragmentView.findViewById(R.id.floatingActionButtonPatient);

        TextView                            meetingEmptyListMessageTextView = fragmentView.findViewById(R.id.textViewEmptyListMessage);
        meetingEmptyListMessageTextView.setText(getResources().getString(R.string.no_doctor_added));

        // recreateNavigationDrawerObserver is already set at this point, because onAttach runs
        // before onCreateView in the fragment lifecycle.
        addUpdateDoctorAdapter = new AddUpdateDoctorAdapter(getActivity(), meetingEmptyListMessageTextView, swipeRefreshLayout,recreateNavigationDrawerObserver);

        // The fragment registers here, so data changes the provider reports later also reach
        // parentDoctorDataChanged.
        DoctorDataProvider.getInstance().addObserver(this);

        // No fetch starts here, so the first list shown is whatever the provider already holds,
        // which may be empty.
        final ArrayList<Doctor> arrayAllDoctors = DoctorDataProvider.getInstance().arrayAllDoctors;

        addUpdateDoctorAdapter.setDoctorList(arrayAllDoctors);
        if (doctorListView != null) {
            LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(getActivity(), R.anim.layout_animation_fall_down);
            doctorListView.setLayoutAnimation(controller);
        }

        doctorListView.setAdapter(addUpdateDoctorAdapter);

        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), AddUpdateDoctorActivity.class);
                // Both screens are started with the same request code, and onActivityResult
                // handles what they return.
                startActivityForResult(intent, AddUpdateDoctorActivity.REQUEST_CODE_FOR_UPDATE);
            }
        });

        doctorListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Doctor            selectedDoctor                 = (Doctor) addUpdateDoctorAdapter.getItem(position);
                Intent            userProfileActivityIntent = new Intent(getActivity(), UserProfileActivity.class);
                // A null item still opens the profile screen, just without the selectedDoctorId
                // extra.
                if (selectedDoctor != null) {
                    userProfileActivityIntent.putExtra("selectedDoctorId", selectedDoctor.getDoctorId());
                }
                startActivityForResult(userProfileActivityIntent, AddUpdateDoctorActivity.REQUEST_CODE_FOR_UPDATE);
            }
        });

        return fragmentView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        recreateNavigationDrawerObserver = (RecreateNavigationDrawerObserver) context;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // resultCode, not requestCode, is compared with REQUEST_CODE_FOR_UPDATE. The spinner is
        // only switched on here and no fetch starts, so it keeps spinning until a provider
        // callback turns it off.
        if (resultCode == AddUpdateDoctorActivity.REQUEST_CODE_FOR_UPDATE) {
            swipeRefreshLayout.setRefreshing(true);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void parentDoctorDataChanged() {
        // getActivity is null after detach, and then nothing runs. Posting to the UI thread keeps
        // the view changes on the main thread, whichever thread the provider calls from.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if (swipeRefreshLayout != null) {
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    // The provider's shared list is read again instead of arriving as a parameter.
                    // Setting the layout animation again replays the fall-down effect on the next
                    // layout pass.
                    ArrayList<Doctor> arrayAllDoctors = DoctorDataProvider.getInstance().arrayAllDoctors;
                    addUpdateDoctorAdapter.setDoctorList(arrayAllDoctors);

                    if (doctorListView != null) {
                        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(getActivity(), R.anim.layout_animation_fall_down);
                        doctorListView.setLayoutAnimation(controller);
                    }
                }
            });
        }
    }

    /**
     * This screen ignores staff and update events.
     */
    @Override
    public void staffOfDoctorDataChanged() {

    }

    @Override
    public void updateDoctorDataChanged(Object result) {

    }

    @Override
    public void errorDataChangedParentDoctor(VolleyError error, Activity activity) {
        // A failed fetch clears the spinner started in onRefresh.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (swipeRefreshLayout != null) {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }
            });
        }
    }

    @Override
    public void onRefresh() {
        swipeRefreshLayout.setRefreshing(true);
        // Registering again before each fetch makes sure the result callbacks reach this fragment.
        DoctorDataProvider.getInstance().addObserver(this);
        DoctorDataProvider.getInstance().fetchParentDoctors(getActivity());
    }
}
