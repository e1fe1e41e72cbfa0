/*
 * Shows a list of patient intents in a RecyclerView with a divider between rows, using an adapter
 * that is given the host activity and its delete listener. onAttach takes the host as
 * OnCallListener and onCreate takes it as OnPatientIntentDeleteListener, and both run before
 * onCreateView builds the adapter that receives the delete listener. The two OnTabSelectedItem
 * callbacks have empty bodies, so nothing here pushes new data into the adapter; onResume only
 * asks it to redraw what it holds.
 */
package com.lorrelix.neodoctor;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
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

public class ConsultancyFragment extends Fragment implements OnTabSelectedItem  {

    private TimeSlot timeSlot;
    private PatientIntentListAdapter listViewMeetingsAdapter;
    private RecyclerView listViewPatientIntent;
    private ArrayList<PatientIntent> patientIntentArrayList;
    private NewMeetingActivity meetingActivity;
    private TimeSlot objTimeSlot;
    private boolean isLoading = false;
    private int selectedTabPosition;
    private int selectedPosition;
    private View footerView;
    private RelativeLayout relativeLayout;
    private OnCallListener onCallListener;
    private OnPatientIntentDeleteListener onPatientIntentDeleteListener;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated with attachToRoot false because the fragment manager attaches the
        // returned view to the container itself.
        View view = inflater.inflate(R.layout.recycler_view, container, false);
        listViewPatientIntent = view.findViewById(R.id.recyclerView);
        relativeLayout = view.findViewById(R.id.linearLayoutDepartment);
        // setHasFixedSize tells RecyclerView that adapter changes never resize the list view
        // itself, so it can skip a full layout pass on each update.
        listViewPatientIntent.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        listViewPatientIntent.setLayoutManager(linearLayoutManager);
        // The delete listener was set in onCreate, which the fragment lifecycle runs before
        // onCreateView; it is null if the host does not implement that interface.
        listViewMeetingsAdapter = new PatientIntentListAdapter(getActivity(), onPatientIntentDeleteListener, null);
        listViewPatientIntent.addItemDecoration(new MyDividerItemDecoration(getActivity(), 1,0));
        listViewPatientIntent.setAdapter(listViewMeetingsAdapter);
        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // This runs after onAttach, so getActivity() already returns the host being cast.
        this.onAttachToParentActivity(getActivity());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only an Activity context is cast, and that host must implement OnCallListener, since
        // this cast is not wrapped in a try block.
        if(context instanceof Activity){
            onCallListener = (OnCallListener)context;
        }
    }

    public void onAttachToParentActivity(Activity activity){
        // A host that does not implement OnPatientIntentDeleteListener makes the cast throw
        // ClassCastException, which is printed and leaves the listener null.
        try {
            onPatientIntentDeleteListener = (OnPatientIntentDeleteListener) activity;
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onSetPatientArrayList(ArrayList<com.lorrelix.neodoctor.models.PatientIntent> patientArrayList) {

    }

    @Override
    public void onSetTimeSlot(TimeSlot slot) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // This redraws the rows from the adapter's current data each time the fragment returns to
        // the foreground; the adapter exists because onCreateView runs before onResume.
        listViewMeetingsAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
