/*
 * Lists waiting patient intents in a RecyclerView. When
 * DoctorPatientIntentActivity.isFromCurrentWeek is set, it also lets the user delete a patient by
 * long press, after a confirmation dialog, or mark one done by swiping left. The host activity
 * supplies the listeners: OnCallListener in onAttach, then waitingPatientFragmentInterface and
 * OnPatientIntentDeleteListener in onCreate. The adapter is built in onCreateView and reads these
 * listeners, so this lifecycle order matters. Data reaches the adapter through
 * onSetPatientArrayList, and each onResume calls the host's fragmentCreated.
 */
package com.lorrelix.neodoctor.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import com.lorrelix.neodoctor.services.AnalyticsApplication;
import com.lorrelix.neodoctor.services.RecyclerItemClickListener;
import com.lorrelix.neodoctor.utilities.MyDividerItemDecoration;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public class WaitingPatientIntent extends Fragment implements AdapterView.OnItemClickListener,OnTabSelectedItem, RecyclerItemClickListener.OnItemClickListener {

    /**
     * Built in onCreateView with the host's delete and call listeners.
     */
    public DoctorPatientIntentListAdapter listViewMeetingsAdapter;
    private int selectedPosition;
    private RelativeLayout relativeLayout;
    private RecyclerView listViewPatientIntent;
    private OnPatientIntentDeleteListener onPatientIntentDeleteListener;

    private OnCallListener onCallListener;
    public waitingPatientFragmentInterface waitingPatientFragmentInterface;

    public WaitingPatientIntent() {
        // Required empty public constructor
    }

    /**
     * Callbacks the host activity implements: fragmentCreated runs on every resume, and
     * deletePatientIntent runs when a long-press deletion is confirmed.
     */
    public interface waitingPatientFragmentInterface {

        public void fragmentCreated();

        public void deletePatientIntent(PatientIntent patientIntent);

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // getActivity() is already set here because onAttach runs before onCreate. If the host
        // does not implement both interfaces, the exception is printed and the listeners stay
        // null.
        onAttachToParentActivity(getActivity());
    }


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.recycler_view, container, false);
        listViewPatientIntent = view.findViewById(R.id.recyclerView);
        relativeLayout =view.findViewById(R.id.linearLayoutDepartment);
        listViewPatientIntent.setHasFixedSize(true);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        listViewPatientIntent.setLayoutManager(mLayoutManager);
        listViewMeetingsAdapter = new DoctorPatientIntentListAdapter(getActivity(), onPatientIntentDeleteListener, onCallListener);

        listViewPatientIntent.addItemDecoration(new MyDividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL,0));
        listViewPatientIntent.setAdapter(listViewMeetingsAdapter);
        listViewMeetingsAdapter.notifyDataSetChanged();


        // The flag is read only once, at view creation. Changing it later neither adds nor removes
        // the long-press and swipe gestures.
        if(DoctorPatientIntentActivity.isFromCurrentWeek)
        {

            listViewPatientIntent.addOnItemTouchListener(new RecyclerItemClickListener(listViewPatientIntent,getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
                @Override
                public boolean onLongItemClick(View view, final int position)
                {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                    alertDialogBuilder.setMessage("Would you want to delete this patient?");
                    alertDialogBuilder.setPositiveButton("OK",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    // The item is looked up when OK is tapped, using the position
                                    // captured at the moment of the long press.
                                    PatientIntent patientIntent  = (PatientIntent) listViewMeetingsAdapter.getItem(position);
                                    if(patientIntent != null) {

                                        waitingPatientFragmentInterface.deletePatientIntent(patientIntent);
                                        // Logs an analytics event whose label ends with the
                                        // patient's first and last name.
                                        AnalyticsApplication.setDataTOServer(getActivity().getResources().getString(R.string.analytics_waiting_patient_list)+ " "+ patientIntent.getObjectPatient().getFirstName() + " " + patientIntent.getObjectPatient().getLastName(), "","Delete Patient ");
                                    }
                                }
                            });

                    alertDialogBuilder.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    alertDialogBuilder.show();

                    // Returning true marks the long press as consumed.
                    return true;
                }
            }));
            setSwipeForRecyclerView();
        }
        return view;
    }

    /**
     * A left swipe does not remove the row directly; it hands the row's position to the adapter's
     * pendingRemoval. Rows already pending cannot be swiped again. The label and color of the left
     * swipe are set after the helper is attached.
     */
    private void setSwipeForRecyclerView(){

        SwipeUtil swipeUtil = new SwipeUtil(0, ItemTouchHelper.LEFT, getActivity(), false) {
            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir) {
                // The adapter position is read at swipe time so that it reflects the row's current
                // place in the list.
                final int swipedPosition = viewHolder.getAdapterPosition();
                DoctorPatientIntentListAdapter adapter = (DoctorPatientIntentListAdapter) listViewPatientIntent.getAdapter();
                adapter.pendingRemoval(swipedPosition);
            }

            @Override
            public int getSwipeDirs(RecyclerView recyclerView,
                                    RecyclerView.ViewHolder viewHolder) {
                int position = viewHolder.getAdapterPosition();
                DoctorPatientIntentListAdapter adapter = (DoctorPatientIntentListAdapter) recyclerView.getAdapter();
                // rows already waiting for removal cannot be swiped again
                if (adapter.isPendingRemoval(position)) {
                    // Returning no directions disables swiping for that row.
                    return 0;
                }
                return super.getSwipeDirs(recyclerView, viewHolder);
            }
        };

        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(swipeUtil);
        itemTouchHelper.attachToRecyclerView(listViewPatientIntent);
        swipeUtil.setLeftSwipeLable("Done");
        swipeUtil.setLeftcolorCode(ContextCompat.getColor(getActivity(), R.color.neo_green_color));

    }



    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            // Any Activity host is cast to OnCallListener. This cast is not inside a try, so a
            // host that does not implement the interface throws here.
            onCallListener = (OnCallListener) context;
        }
    }


    public void onAttachToParentActivity(android.app.Activity activity) {
        try {
            waitingPatientFragmentInterface = (WaitingPatientIntent.waitingPatientFragmentInterface) activity;
            onPatientIntentDeleteListener = (OnPatientIntentDeleteListener) activity;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Called on every resume, not only the first, after which the list is redrawn.
        waitingPatientFragmentInterface.fragmentCreated();
        listViewMeetingsAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        View rootView = relativeLayout.getRootView();

        rootView.setDrawingCacheEnabled(true);
        Bitmap returnedBitmap = rootView.getDrawingCache();
        BitmapDrawable bmpDrawable = new BitmapDrawable(returnedBitmap);
        System.out.print(bmpDrawable);
        ByteArrayOutputStream bs = new ByteArrayOutputStream();
        returnedBitmap.compress(Bitmap.CompressFormat.PNG, 100, bs);
        byte[] bytes = bs.toByteArray();
        boolean isCurrentWeek = DoctorPatientIntentActivity.isFromCurrentWeek;

    }


    @Override
    public void onSetPatientArrayList(ArrayList<PatientIntent> arrayListPatientIntent)
    {
        // Passes the list straight to the adapter's fetchPatientIntent.
        listViewMeetingsAdapter.fetchPatientIntent(arrayListPatientIntent);
    }

    @Override
    public void onSetTimeSlot(TimeSlot selectedTimeSlot)
    {

    }


    @Override
    public boolean onLongItemClick(View view, int position) {
        return true;
    }
}
