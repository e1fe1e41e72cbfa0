/*
 * Shows a list of patient intents in a vertical RecyclerView whose adapter is built when the view
 * is created and filled later by the tab host through onSetPatientArrayList. The host activity is
 * cast to OnCallListener in onAttach and to OnPatientIntentDeleteListener in onCreate. Both run
 * before onCreateView, so the adapter gets both listeners when it is built. When the static
 * DoctorPatientIntentActivity.isFromCurrentWeek flag is set at view creation, rows can be swiped
 * left under a "Not Done" label, which passes the row position to the adapter's doneRemoval.
 */
package com.lorrelix.neodoctor.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.lorrelix.neodoctor.OnPatientIntentDeleteListener;
import com.lorrelix.neodoctor.OnTabSelectedItem;
import com.lorrelix.neodoctor.R;
import com.lorrelix.neodoctor.TimeSlot;
import com.lorrelix.neodoctor.activities.DoctorPatientIntentActivity;
import com.lorrelix.neodoctor.activities.SwipeUtil;
import com.lorrelix.neodoctor.adapter.DoctorPatientIntentListAdapter;
import com.lorrelix.neodoctor.interfaces.OnCallListener;
import com.lorrelix.neodoctor.models.PatientIntent;
import com.lorrelix.neodoctor.utilities.MyDividerItemDecoration;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public class DonePatientIntent extends Fragment implements AdapterView.OnItemClickListener, OnTabSelectedItem {
    /**
     * Null until onCreateView runs, so onResume and onSetPatientArrayList both need the view to
     * have been created first.
     */
    public DoctorPatientIntentListAdapter listViewMeetingsAdapter;
    private OnPatientIntentDeleteListener onPatientIntentDeleteListener;
    private OnCallListener onCallListener;
    private RecyclerView listViewPatientIntent;
    /**
     * Found by the id linearLayoutDepartment; it is used only as a handle to reach the root view
     * in onItemClick.
     */
    private RelativeLayout relativeLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.recycler_view, container,
                false);

        listViewPatientIntent = view.findViewById(R.id.recyclerView);
        relativeLayout = view.findViewById(R.id.linearLayoutDepartment);

        listViewPatientIntent.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        listViewPatientIntent.setLayoutManager(linearLayoutManager);
        // The listeners are passed in as they stand now, so later reassignments of these fields do
        // not reach this adapter.
        listViewMeetingsAdapter = new DoctorPatientIntentListAdapter(getActivity(), onPatientIntentDeleteListener, onCallListener);
        listViewPatientIntent.addItemDecoration(new MyDividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL, 0));
        listViewPatientIntent.setAdapter(listViewMeetingsAdapter);

        // The flag is read once for each view creation; swiping is not added or removed if it
        // changes afterwards.
        if( DoctorPatientIntentActivity.isFromCurrentWeek)
            setSwipeForRecyclerView();

        return view;

    }

    private void setSwipeForRecyclerView()
    {
        SwipeUtil swipeHelper = new SwipeUtil(0, ItemTouchHelper.LEFT,getActivity(), true) {
            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir) {

                // The holder's adapter position is used rather than its layout position, so the
                // removal targets the row in the adapter's current data.
                int position = viewHolder.getAdapterPosition();
                ( (DoctorPatientIntentListAdapter) listViewPatientIntent.getAdapter()).doneRemoval( position);
            }

            @Override
            public int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                int position = viewHolder.getAdapterPosition();
                DoctorPatientIntentListAdapter adapter = ((DoctorPatientIntentListAdapter) recyclerView.getAdapter());
                // rows without an item cannot be swiped
                if (adapter.getItem(position) == null) {
                    return 0;
                }
                return super.getSwipeDirs(recyclerView, viewHolder);
            }
        };
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(swipeHelper);
        itemTouchHelper.attachToRecyclerView(listViewPatientIntent);
        swipeHelper.setLeftSwipeLable("Not Done");
        swipeHelper.setLeftcolorCode(ContextCompat.getColor(getActivity(),R.color.neo_vasundhara_color_accent));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only an Activity context is cast, and that activity must implement OnCallListener or the
        // cast throws ClassCastException.
        if (context instanceof Activity){
            onCallListener = (OnCallListener) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        onAttachToParentActivity( getActivity());

    }

    public void onAttachToParentActivity(Activity activity) {

        // A failed cast is caught and printed, which leaves the delete listener null, and the
        // adapter is then built without one.
        try {
            // attach activity to respective listeners
            this.onPatientIntentDeleteListener = (OnPatientIntentDeleteListener) activity;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws every row from the adapter's current data each time the fragment returns to the
        // foreground.
        listViewMeetingsAdapter.notifyDataSetChanged();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onSetPatientArrayList(ArrayList<PatientIntent> patientIntentArrayList) {
        // The adapter must already exist, so this needs onCreateView to have run.
        listViewMeetingsAdapter.fetchPatientIntent( patientIntentArrayList);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Renders the whole window's root view through its drawing cache into a bitmap, then
        // compresses it to PNG in memory. PNG is lossless, so the quality value of 100 does not
        // change the output.
        View drawView = relativeLayout.getRootView();
        drawView.setDrawingCacheEnabled(true);
        Bitmap bitmap = drawView.getDrawingCache();
        BitmapDrawable bDrawable = new BitmapDrawable(bitmap);
        System.out.print(bDrawable);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        // transform the bitmap to stream of bytes
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
        bos.toByteArray();
        boolean isFromCurrentWeek = DoctorPatientIntentActivity.isFromCurrentWeek;
    }
    /**
     * Keeps only the entries whose isDone is true, in the slot's order, and returns an empty list
     * when none are done. It works on com.lorrelix.neodoctor.PatientIntent, a different type from
     * the imported models.PatientIntent.
     */
    private ArrayList<com.lorrelix.neodoctor.PatientIntent> getDonePatientIntent(TimeSlot timeSlot)
    {
        ArrayList<com.lorrelix.neodoctor.PatientIntent> patientIntentArrayList = new ArrayList<>();
        for(com.lorrelix.neodoctor.PatientIntent  patientIntent : timeSlot.patientIntentArrayList) {
            if(patientIntent.isDone()){
                patientIntentArrayList.add(patientIntent);
            }
        }
        return patientIntentArrayList;
    }

    /**
     * Time-slot updates from the tab host have no effect here; this fragment changes its rows only
     * through onSetPatientArrayList.
     */
    @Override
    public void onSetTimeSlot(TimeSlot timeSlot) {
    }
}
