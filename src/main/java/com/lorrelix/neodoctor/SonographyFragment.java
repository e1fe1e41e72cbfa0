/*
 * Shows a host-supplied list of patient intents in a vertical RecyclerView with divider lines,
 * using a PatientIntentListAdapter. The host activity is looked up in onAttach as an
 * OnCallListener and in onCreate as an OnPatientIntentDeleteListener. Fragment lifecycle order
 * matters here: onAttach, then onCreate, then onCreateView, then onResume. That order makes the
 * delete listener exist before the adapter is built, and the adapter exist before onResume
 * refreshes it.
 */
package com.lorrelix.neodoctor;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.lorrelix.neodoctor.adapter.PatientIntentListAdapter;
import com.lorrelix.neodoctor.interfaces.OnCallListener;
import com.lorrelix.neodoctor.utilities.MyDividerItemDecoration;

import java.util.ArrayList;

public class SonographyFragment extends Fragment implements OnTabSelectedItem {

    private RecyclerView listViewPatientIntent;
    private RelativeLayout relativeLayout;
    private OnCallListener onCallListener;
    private OnPatientIntentDeleteListener onPatientIntentDeleteListener;

    private PatientIntentListAdapter listViewMeetingsAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.recycler_view, container, false);
        listViewPatientIntent = view.findViewById(R.id.recyclerView);
        relativeLayout = view.findViewById(R.id.linearLayoutDepartment);
        // Tells RecyclerView that adapter changes do not alter its own size, so it can skip
        // measuring itself again on each update.
        listViewPatientIntent.setHasFixedSize(true);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        listViewPatientIntent.setLayoutManager(layoutManager);
        // The delete listener was set in onCreate, which already ran, but it is null when the host
        // does not implement the interface.
        listViewMeetingsAdapter = new PatientIntentListAdapter(getActivity(), onPatientIntentDeleteListener, null);
        MyDividerItemDecoration dividerItemDecoration = new MyDividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL, 0);
        listViewPatientIntent.addItemDecoration(dividerItemDecoration);
        listViewPatientIntent.setAdapter(listViewMeetingsAdapter);
        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // getActivity() is non-null here because onAttach has already run.
        onAttachToParentActivity(getActivity());
    }

    public void onAttachToParentActivity(Activity parentActivity) {
        try {
            // A host that does not implement the interface makes this cast throw; the exception is
            // only printed, so the listener stays null.
            onPatientIntentDeleteListener = (OnPatientIntentDeleteListener) parentActivity;
        } catch (Exception ev) {
            ev.printStackTrace();
        }
    }

    @Override
    public void onSetPatientArrayList(ArrayList<com.lorrelix.neodoctor.models.PatientIntent> patientIntendList) {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            // Only an Activity context is cast, and the cast throws if that activity does not
            // implement OnCallListener.
            onCallListener = (OnCallListener) context;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The adapter always exists here, since onCreateView runs before onResume; this redraws
        // rows from the adapter's current data.
        listViewMeetingsAdapter.notifyDataSetChanged();
    }

    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onSetTimeSlot(TimeSlot selectedTimeSlot) {

    }

}
