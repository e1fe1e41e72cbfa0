/*
 * Shows the done patient intents of one time slot in a ListView backed by
 * NewCommonFragmentAdapter. The host activity supplies the call and delete listeners in onAttach
 * and onCreate, which run before onCreateView builds the adapter with them. Data arrives through
 * onSetTimeSlot, which keeps only intents whose isDone is true and hands them to the adapter. A
 * row tap captures the screen's root view as PNG bytes and passes them, together with the row
 * position, to the adapter.
 */
package com.lorrelix.neodoctor;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.lorrelix.neodoctor.interfaces.OnCallListener;
import com.lorrelix.neodoctor.models.PatientIntent;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public class DonePatientIntentFragment extends Fragment implements AdapterView.OnItemClickListener, OnTabSelectedItem {

    private ListView listViewPatientIntent;
    NewCommonFragmentAdapter listViewMeetingsAdapter;
    private int selectedPosition;
    private TimeSlot objTimeSlot;
    private OnPatientIntentDeleteListener onPatientIntentDeleteListener;
    private OnCallListener onCallListener;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RelativeLayout relativeLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.department_activity_layout, container, false);

        listViewPatientIntent = view.findViewById(R.id.department_listview);
        relativeLayout = view.findViewById(R.id.linearLayoutDepartment);

        listViewPatientIntent.setOnItemClickListener(this);
        // The listeners are already set because onAttach and onCreate run before onCreateView; the
        // time slot data reaches the adapter later through onSetTimeSlot.
        listViewMeetingsAdapter = new NewCommonFragmentAdapter(getActivity(), objTimeSlot, onPatientIntentDeleteListener, onCallListener);
        listViewPatientIntent.setAdapter(listViewMeetingsAdapter);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof Activity) {
            // The host activity must implement OnCallListener, or this cast throws
            // ClassCastException.
            onCallListener = (OnCallListener) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        this.onAttachToParentActivity(getActivity());
    }

    public void onAttachToParentActivity(Activity activity) {
        try {
            // A host that does not implement OnPatientIntentDeleteListener just leaves the
            // listener null, since the failed cast is caught.
            onPatientIntentDeleteListener = (OnPatientIntentDeleteListener) activity;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        listViewMeetingsAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onSetTimeSlot(TimeSlot objTimeSlot) {
        // Needs onCreateView to have run first, since the adapter is created there.
        listViewMeetingsAdapter.fetchPatientIntent(getDonePatientIntent(objTimeSlot));
    }

    @Override
    public void onSetPatientArrayList(ArrayList<PatientIntent> arrPatientIntentList) {
    }

    /**
     * Uses the fully qualified com.lorrelix.neodoctor.PatientIntent, a different type from the
     * imported models.PatientIntent; the result keeps the slot's order.
     */
    private ArrayList<com.lorrelix.neodoctor.PatientIntent> getDonePatientIntent(TimeSlot objTimeSlot) {
        ArrayList<com.lorrelix.neodoctor.PatientIntent> arrDonePIList = new ArrayList<>();

        for (com.lorrelix.neodoctor.PatientIntent objPatientIntent : objTimeSlot.patientIntentArrayList) {
            if (objPatientIntent.isDone()) {
                arrDonePIList.add(objPatientIntent);
            }
        }

        return arrDonePIList;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        View view1 = relativeLayout.getRootView();
        // Enabling the drawing cache lets getDrawingCache return a bitmap of the root view as
        // currently drawn.
        view1.setDrawingCacheEnabled(true);
        //Here you can get the Bitmap from cache
        Bitmap b = view1.getDrawingCache();

        BitmapDrawable imageDraw = new BitmapDrawable(b);
        System.out.print(imageDraw);

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument of 100 has no effect.
        b.compress(Bitmap.CompressFormat.PNG, 100, bos);

        byte[] bitmapData = bos.toByteArray();

        listViewMeetingsAdapter.onItemSelectedListView(bitmapData,position);
    }
}
