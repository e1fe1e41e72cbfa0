/*
 * Fragment that inflates a list layout and a loading footer, and keeps the host activity as its
 * OnPatientIntentDeleteListener. Its OnTabSelectedItem callbacks do nothing, so no slot or patient
 * data reaches its list.
 */
package com.lorrelix.neodoctor;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.util.ArrayList;

public class NoneFragment extends Fragment implements OnTabSelectedItem {



    private ListView listViewPatientIntent;
    private boolean isLoading = false;
    private NewCommonFragmentAdapter listViewMeetingsAdapter;
    private View footerView;
    private OnPatientIntentDeleteListener onPatientIntentDeleteListener;
    private RelativeLayout relativeLayout;

    private TimeSlot timeSlot;
    private NewMeetingActivity meetingActivity;
    private TimeSlot objTimeSlot;
    private ArrayList<PatientIntent> patientIntentArrayList;
    private int selectedPosition;
    private int selectedTabPosition;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View objView = inflater.inflate(R.layout.department_activity_layout, container, false);

        // The footer is inflated through the application context's inflater with no parent, so it
        // is not attached to any view here.
        LayoutInflater inflater1 = (LayoutInflater) getActivity().getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        footerView = inflater1.inflate(R.layout.list_item_loading, null, false);


        listViewPatientIntent = objView.findViewById(R.id.department_listview);
        relativeLayout = objView.findViewById(R.id.linearLayoutDepartment);
        patientIntentArrayList = new ArrayList<>();
        return objView;
    }



    /**
     * The slot passed in is ignored.
     */
    @Override
    public void onSetTimeSlot(TimeSlot objTimeSlot) {

    }

    @Override
    public void onSetPatientArrayList(ArrayList<com.lorrelix.neodoctor.models.PatientIntent> patientIntentArrayList) {


    }

    /**
     * If the host does not implement OnPatientIntentDeleteListener, the cast fails, the stack
     * trace is printed and the listener stays null.
     */
    public void onAttachToParentActivity(Activity activity) {
        try {
            onPatientIntentDeleteListener = (OnPatientIntentDeleteListener) activity;
        } catch (Exception objException) {
            objException.printStackTrace();
        }
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Called from onCreate, when the fragment is already attached and getActivity returns its
        // host.
        onAttachToParentActivity(getActivity());

    }

    @Override
    public void onResume() {
        super.onResume();
        // the adapter is never assigned in this fragment
        if (listViewMeetingsAdapter != null)
            listViewMeetingsAdapter.notifyDataSetChanged();


    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


}
