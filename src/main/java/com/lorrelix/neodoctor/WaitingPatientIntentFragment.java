/*
 * Shows the host Activity's waiting patient intents in a list backed by NewCommonFragmentAdapter,
 * and lets the user delete one by long-pressing it. The host is cast to three callbacks:
 * OnCallListener in onAttach, and waitingPatientFragmentInterface and
 * OnPatientIntentDeleteListener in onCreate. All three casts happen before onCreateView builds the
 * adapter with them. Deletion is passed to the host through deletePatientIntent, while a plain tap
 * captures a screenshot and gives it, with the row position, to the adapter. Each resume tells the
 * host via fragmentCreated and refreshes the list.
 */
package com.lorrelix.neodoctor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import com.lorrelix.neodoctor.services.AnalyticsApplication;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public class WaitingPatientIntentFragment extends Fragment implements AdapterView.OnItemClickListener, OnTabSelectedItem {

    private ListView listViewPatientIntent;
    public NewCommonFragmentAdapter listViewMeetingsAdapter;
    public waitingPatientFragmentInterface waitingPatientFragmentInterface;
    private OnPatientIntentDeleteListener onPatientIntentDeleteListener;
    private SwipeRefreshLayout swipeRefreshLayout;
    private int selectedPosition;
    private OnCallListener onCallListener;
    private RelativeLayout relativeLayout;
    private TimeSlot objTimeSlot;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.department_activity_layout, container, false);

        listViewPatientIntent = root.findViewById(R.id.department_listview);
        relativeLayout = root.findViewById(R.id.linearLayoutDepartment);
        listViewPatientIntent.setOnItemClickListener(this);
        // The listeners are already set here because onAttach and onCreate run before
        // onCreateView. If a cast in onAttachToParentActivity failed, the adapter receives null
        // for that listener.
        listViewMeetingsAdapter = new NewCommonFragmentAdapter(getActivity(),objTimeSlot,onPatientIntentDeleteListener,onCallListener);

        listViewPatientIntent.setAdapter(listViewMeetingsAdapter);
        listViewPatientIntent.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View arg1, final int position, long arg3) {

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage("Would you want to delete this patient?");
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {


                        // position is the row that was long-pressed when the dialog opened. The
                        // host performs the actual delete, and the analytics label is built from
                        // the patient's first and last name.
                        PatientIntent deletePatientIntent = (PatientIntent) listViewMeetingsAdapter.getItem(position);
                        waitingPatientFragmentInterface.deletePatientIntent(deletePatientIntent);
                        AnalyticsApplication.setDataTOServer(getActivity().getResources().getString(R.string.analytics_waiting_patient_list)+" "+deletePatientIntent.getObjPatient().getFirstName()+" "+deletePatientIntent.getObjPatient().getLastName(),"","Delete Patient ");
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                builder.show();
                // Returning true consumes the long press, so onItemClick does not also fire for
                // it.
                return true;
            }
        });
        return root;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if(context instanceof Activity){
            // An Activity that does not implement OnCallListener throws ClassCastException here;
            // unlike the casts in onAttachToParentActivity, this one is not caught.
            onCallListener = (OnCallListener)context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // getActivity is non-null here because onAttach has already run.
        onAttachToParentActivity(getActivity());

    }

    public void onAttachToParentActivity(Activity activity) {
        // Both casts share one catch. If the first fails, neither field is set; if only the second
        // fails, the first stays set.
        try {
            waitingPatientFragmentInterface = (waitingPatientFragmentInterface) activity;
            onPatientIntentDeleteListener = (OnPatientIntentDeleteListener) activity;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Called on every resume, not only the first, so the host is told each time the fragment
        // returns to the foreground.
        waitingPatientFragmentInterface.fragmentCreated();
        listViewMeetingsAdapter.notifyDataSetChanged();
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onSetPatientArrayList(ArrayList<com.lorrelix.neodoctor.models.PatientIntent> allAvailablePatientArrayList) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Snapshot of the whole screen as PNG bytes, handed to the adapter
        View v1 = relativeLayout.getRootView();
        // Enabling the drawing cache lets getDrawingCache return a bitmap of the current screen.
        // The cache stays enabled after this method returns.
        v1.setDrawingCacheEnabled(true);
        Bitmap bmp = v1.getDrawingCache();
        BitmapDrawable d = new BitmapDrawable(bmp);
        System.out.print(d);

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 has no effect on the output.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
        byte[] byteArray = stream.toByteArray();
        listViewMeetingsAdapter.onItemSelectedListView(byteArray, position);
    }


    /**
     * The host Activity must implement this; the deletion itself happens there, not in this
     * fragment.
     */
    public static interface waitingPatientFragmentInterface {
        public void fragmentCreated();

        public void deletePatientIntent(PatientIntent deletePatientIntent);
    }

    @Override
    public void onSetTimeSlot(TimeSlot objTimeSlot) {

    }
}
