/*
 * Lets the user tick which reasons apply to one doctor and saves the ticked set to the server. The
 * doctor is looked up in DoctorDataProvider's id map by the "selectedDoctorId" extra. The full
 * reason list is copied from ReasonDataProvider, or requested from it when its list is null or
 * empty, and the doctor's current reasons are pre-ticked. Check boxes in the adapter add and
 * remove entries in selectedReasonArrayList, and the save action sends that list as ids. When
 * DoctorDataProvider reports the update, the doctor's cached reasons are replaced and the activity
 * finishes with a result.
 */
package com.lorrelix.neodoctor.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.lorrelix.neodoctor.R;
import com.lorrelix.neodoctor.Reason;
import com.lorrelix.neodoctor.ReasonDataProvider;
import com.lorrelix.neodoctor.data_providers.DoctorDataProvider;
import com.lorrelix.neodoctor.models.Doctor;

import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddUpdateReasonActivity extends AppCompatActivity implements ReasonDataProvider.ReasonDataObserver, DoctorDataProvider.DoctorDataProviderObserver {

    private Doctor objDoctor;
    private ArrayList<Reason> reasonArrayList;
    /**
     * Reasons currently ticked. It is filled with objects taken from reasonArrayList, which the
     * rows also bind, so the adapter's contains and remove calls match them. Save sends this list,
     * and a successful update copies it into the doctor.
     */
    private ArrayList<Reason> selectedReasonArrayList;
    private AddUpdateReasonAdapter addUpdateReasonAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ListView reasonListView;
    private TextView textViewEmptyListMessage;
    /**
     * Null when the intent carries no extra; objDoctor then stays null.
     */
    private String doctorId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_view_with_swipe_refresh);
        reasonArrayList = new ArrayList<>();
        selectedReasonArrayList = new ArrayList<>();

        doctorId = getIntent().getStringExtra("selectedDoctorId");

        // The doctor is looked up only when the provider's map is non-empty and an id was passed.
        // Otherwise objDoctor stays null, which leaves the subtitle unset and nothing pre-ticked.
        if (DoctorDataProvider.getInstance().idToDoctorHashMap != null && DoctorDataProvider.getInstance().idToDoctorHashMap.size() > 0) {
            if (doctorId != null) {
                objDoctor = DoctorDataProvider.getInstance().idToDoctorHashMap.get(doctorId);
            }
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(getResources().getString(R.string.add_reason));
            actionBar.setDisplayHomeAsUpEnabled(true);
            if (objDoctor != null) {
                // First name "A" and last name "B" give "Dr. A B". A missing last name gives "Dr.
                // A". An empty first name leaves no subtitle, even when a last name exists.
                String name = null;
                if (objDoctor.getFirstName() != null && !objDoctor.getFirstName().isEmpty()) {
                    name = "Dr. " + objDoctor.getFirstName();
                    if (objDoctor.getLastName() != null && !objDoctor.getLastName().isEmpty()) {
                        name = name + " " + objDoctor.getLastName();
                    }
                }
                if (name != null) {
                    actionBar.setSubtitle(name);
                }
            }
        }
        reasonListView = findViewById(R.id.listView);
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        textViewEmptyListMessage = findViewById(R.id.textViewEmptyListMessage);

        // Cached reasons are used at once. Otherwise the activity registers as an observer before
        // requesting them, so dataChangedObserver fills the list when they arrive.
        if (ReasonDataProvider.getInstance().getReasonArrayList() != null && ReasonDataProvider.getInstance().getReasonArrayList().size() > 0) {
            reasonArrayList.addAll(ReasonDataProvider.getInstance().getReasonArrayList());
            makeSelectedReasonList();
        } else {
            ReasonDataProvider.getInstance().addObserver(this);
            ReasonDataProvider.getInstance().getAllReason(this);
        }

        // The explicit notify runs the adapter's override, which shows or hides the empty-list
        // message for the list as it stands now.
        addUpdateReasonAdapter = new AddUpdateReasonAdapter();
        reasonListView.setAdapter(addUpdateReasonAdapter);
        addUpdateReasonAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        // Unregisters from both providers. The doctor provider is only registered after save is
        // pressed.
        ReasonDataProvider.getInstance().removeObserver(this);
        DoctorDataProvider.getInstance().removeObserver(this);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.save_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Home leaves without saving. Save only sends the request; the result is set and the
        // screen closed later, in updateDoctorDataChanged.
        if (id == android.R.id.home) {
            finish();
        } else if (id == R.id.action_save) {
            try {
                // A JSONException while building the body is only printed, so nothing is sent and
                // the screen stays open.
                addReasonForDoctor(doctorId, selectedReasonArrayList);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void errorObserver(VolleyError error, Activity activity) {

    }

    @Override
    public void dataChangedObserver() {
        // Runs on the UI thread because it replaces the list the adapter reads and then notifies
        // the adapter.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Clears and refills from the provider, then rebuilds the pre-ticked selection
                // against the new objects.
                reasonArrayList.clear();
                reasonArrayList.addAll(ReasonDataProvider.getInstance().getReasonArrayList());
                makeSelectedReasonList();
                if (reasonListView != null) {
                    // Set the Layout Animation on the ListView
                    LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(AddUpdateReasonActivity.this, R.anim.layout_animation_fall_down);
                    reasonListView.setLayoutAnimation(controller);
                }
                // Notifying after the layout animation is set makes the refreshed rows use the
                // fall-down animation.
                addUpdateReasonAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void updateDataChangedObserver() {

    }

    @Override
    public void staffOfDoctorDataChanged() {

    }

    @Override
    public void updateDoctorDataChanged(Object projectAdded) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // objDoctor is the instance held in DoctorDataProvider's map, so replacing its
                // reasons makes the shared cache match what was saved.
                if (objDoctor != null) {
                    objDoctor.getReasonArrayList().clear();
                    objDoctor.getReasonArrayList().addAll(selectedReasonArrayList);
                }
                Intent intent = new Intent();
                intent.putExtra("selectedDoctorId", doctorId);
                // Callers read result code ADD_UPDATE_REASON_REQUEST_CODE with the "selectedDoctorId" extra to know the
                // reasons were saved.
                setResult(ReasonListActivity.ADD_UPDATE_REASON_REQUEST_CODE, intent);
                finish();
            }
        });
    }

    @Override
    public void parentDoctorDataChanged() {

    }

    @Override
    public void errorDataChangedParentDoctor(VolleyError error, Activity activity) {

    }

    /**
     * Rows are bound straight from reasonArrayList by position. getItem and getItemId are not used
     * by getView.
     */
    private class AddUpdateReasonAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return reasonArrayList.size();
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            // The empty message also shows while the first request for reasons is still pending.
            if (reasonArrayList.size() > 0) {
                textViewEmptyListMessage.setVisibility(View.GONE);
            } else {
                textViewEmptyListMessage.setText(getResources().getString(R.string.no_reason_added));
                textViewEmptyListMessage.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Inflates only when no recycled view is given. A recycled row is fully rebound below,
            // including its check state.
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.text_view_with_rounded_text_view, viewGroup, false);
            }

            if (view != null) {
                TextView shortNameTextView = view.findViewById(R.id.shortNameTV);
                TextView nameTextView = view.findViewById(R.id.nameTextView);
                final CheckBox checkBox = view.findViewById(R.id.checkBox);
                checkBox.setVisibility(View.VISIBLE);


                final Reason reason = reasonArrayList.get(i);
                if (nameTextView != null) {
                    if (reason != null) {
                        if (reason.getName() != null) {
                            nameTextView.setText(reason.getName());
                        }
                    }
                }

                // A new random colour is picked on every bind, so a row's circle can change colour
                // each time it scrolls back into view.
                int[] androidColors = getResources().getIntArray(R.array.androidcolors);
                int randomColor = androidColors[new Random().nextInt(androidColors.length)];

                GradientDrawable shape = new GradientDrawable();
                shape.setShape(GradientDrawable.OVAL);
                shape.setColor(randomColor);
                if (shortNameTextView != null) {
                    shortNameTextView.setText(reason.getNickName());
                    shortNameTextView.setBackground(shape);
                }
                // A recycled row still holds the listener of its previous reason
                checkBox.setOnCheckedChangeListener(null);
                // The check state is restored while no listener is attached, so restoring it never
                // edits the selection.
                if (!selectedReasonArrayList.contains(reason)) {
                    checkBox.setChecked(false);
                } else {
                    checkBox.setChecked(true);
                }

                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        // The contains guard keeps each reason in the selection at most once.
                        // Unticking removes it again.
                        if (b) {
                            if (!selectedReasonArrayList.contains(reason)) {
                                selectedReasonArrayList.add(reason);
                            }
                        } else {
                            if (selectedReasonArrayList.contains(reason)) {
                                selectedReasonArrayList.remove(reason);
                            }
                        }
                    }
                });
            }
            return view;
        }
    }

    /**
     * Builds {"doctorId": id, "listReasonsIdsForDoctor": [...]}. For example, ticked reasons with
     * ids 3 and 7 give [3,7], and an empty selection sends []. The activity registers as a doctor
     * observer before sending, so updateDoctorDataChanged receives the reply.
     */
    public void addReasonForDoctor(String doctorId, ArrayList<Reason> selectedReasonArrayList) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("doctorId", doctorId);
        JSONArray jsonArray = new JSONArray();
        for (Reason reason : selectedReasonArrayList) {
            jsonArray.put(reason.getId());
        }
        jsonObject.put("listReasonsIdsForDoctor", jsonArray);
        DoctorDataProvider.getInstance().addObserver(this);
        DoctorDataProvider.getInstance().addUpdateReasonForDoctor(this, jsonObject);
    }

    /**
     * Each of the doctor's reasons is matched by id against reasonArrayList, and the list's own
     * object is added rather than the doctor's, so row lookups by contains succeed. For example,
     * doctor ids 2 and 5 against a list holding 1, 2 and 5 select the list entries for 2 and 5.
     * Doctor ids with no match are skipped.
     */
    public void makeSelectedReasonList() {
        if (objDoctor != null) {
            if (objDoctor.getReasonArrayList() != null && objDoctor.getReasonArrayList().size() > 0) {
                for (Reason doctorReason : objDoctor.getReasonArrayList()) {
                    for (Reason reason : reasonArrayList) {
                        if (doctorReason.getId() == reason.getId()) {
                            selectedReasonArrayList.add(reason);
                        }
                    }
                }
            }
        }
    }
}
