/*
 * Shows the doctors who may become assistants of the current doctor, one checkable row each, using
 * data held in the shared DoctorDataProvider singleton. The activity registers itself as an
 * observer on that provider. It then either draws the cached list at once or starts a fetch while
 * the swipe-refresh spinner shows. A successful fetch arrives in
 * probableAssistantDoctorDataChanged, which installs a fresh AddAssistantDoctorAdapter. A failure
 * arrives in errorDataChangedProbableAssistantDoctor, which installs an ErrorAdapter whose retry
 * calls back here. Pressing Up sends the current doctor's chosen assistants through
 * AddAssistantDoctorToParentDataProvider before the activity closes.
 */
package com.lorrelix.neodoctor;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import com.android.volley.VolleyError;

public class AddAssistantDoctorActivity extends AppCompatActivity implements DoctorDataProvider.ProbableAssistantDoctorDataObserver, SwipeRefreshLayout.OnRefreshListener, ErrorAdapter.ErrorHandle {
    private ProgressDialog progressDialog;
    private SwipeRefreshLayout swipeRefreshLayoutAssistantDoctor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the department screen layout, so the swipe layout and the department_listview ids
        // below belong to that layout.
        setContentView(R.layout.department_activity);
        swipeRefreshLayoutAssistantDoctor = findViewById(R.id.swipeRefreshLayout);

        ListView listViewDepartment = findViewById(R.id.department_listview);
        // The list itself takes no focus or clicks; each row's checkbox, wired up by the adapter,
        // is what the user interacts with.
        if (listViewDepartment != null) {
            listViewDepartment.setDivider(null);
            listViewDepartment.setFocusable(false);
            listViewDepartment.setFocusableInTouchMode(false);
            listViewDepartment.setClickable(false);
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getResources().getString(R.string.select_assistant_doctor));
        }

        // Registration comes before the fetch below, so the provider's success or error callback
        // reaches this activity.
        DoctorDataProvider.getInstance().addObserverProbableAssistantDoctor(this);
        // A non-empty cached list is drawn with no network call; a null or empty list leads to a
        // fetch.
        if (DoctorDataProvider.getInstance().arrayListProbableAssistant != null && DoctorDataProvider.getInstance().arrayListProbableAssistant.size() > 0) {
            probableAssistantDoctorDataChanged();
        } else {
            if (swipeRefreshLayoutAssistantDoctor != null) {
                // The pull-to-refresh listener is attached only in this branch; when the cached
                // list is drawn above, none is set.
                swipeRefreshLayoutAssistantDoctor.setOnRefreshListener(AddAssistantDoctorActivity.this);
                // Posting defers the spinner and the fetch until the view is attached, after
                // onCreate has returned.
                swipeRefreshLayoutAssistantDoctor.post(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayoutAssistantDoctor.setRefreshing(true);
                        swipeRefreshLayoutAssistantDoctor.setEnabled(true);
                        DoctorDataProvider.getInstance().fetchProbableAssistantDoctors(AddAssistantDoctorActivity.this);
                    }
                });
            }
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering keeps the provider from calling back into this activity after it is
        // destroyed.
        DoctorDataProvider.getInstance().removeObserverProbableAssistantDoctor(this);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.menu_refresh, menu);
        // Tints the first item of menu_refresh white; this relies on that item having an icon.
        menu.getItem(0).getIcon().setColorFilter(ContextCompat.getColor(this, R.color.neo_white_color_common), PorterDuff.Mode.SRC_ATOP);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {

            // When the current doctor has no assistant list, nothing is sent and the screen simply
            // closes.
            if (DoctorDataProvider.getInstance().getObjCurrentDoctor().arrayListAssDoctors != null) {
                AddAssistantDoctorToParentDataProvider.getInstance().addAssistantDoctor(this, DoctorDataProvider.getInstance().getObjCurrentDoctor().getId(), DoctorDataProvider.getInstance().getObjCurrentDoctor().arrayListAssDoctors);
            }
            finish();
            return true;
        } else if (item.getItemId() == R.id.ic_action_refresh) {
            // A refresh is started only when a token is present; otherwise the tap does nothing
            // beyond the super call.
            if (UserDataProvider.getInstance().TOKEN_VALUE != null) {
                DoctorDataProvider.getInstance().addObserverProbableAssistantDoctor(this);
                DoctorDataProvider.getInstance().fetchProbableAssistantDoctors(AddAssistantDoctorActivity.this);
                // This dialog is dismissed by whichever callback, success or error, arrives first.
                progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getResources().getString(R.string.fetching_probable));
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();
            }
        }
        // The refresh item also falls through to the super call.
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void probableAssistantDoctorDataChanged() {
        // The progress dialog exists only for fetches started from the menu or from retry;
        // pull-to-refresh fetches show only the spinner.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (swipeRefreshLayoutAssistantDoctor != null) {
            swipeRefreshLayoutAssistantDoctor.setRefreshing(false);
            swipeRefreshLayoutAssistantDoctor.setEnabled(true);
        }
        // Each call builds a new adapter, which reads the current doctor's assistant list as it
        // stands at that moment.
        AddAssistantDoctorAdapter addAssistantDoctorAdapter = new AddAssistantDoctorAdapter(AddAssistantDoctorActivity.this);
        ListView listViewAssistantDoctor = findViewById(R.id.department_listview);
        if (listViewAssistantDoctor != null) {
            listViewAssistantDoctor.setAdapter(addAssistantDoctorAdapter);
            addAssistantDoctorAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public void errorDataChangedProbableAssistantDoctor(VolleyError error, Activity activity) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (swipeRefreshLayoutAssistantDoctor != null) {
            swipeRefreshLayoutAssistantDoctor.setRefreshing(false);
            swipeRefreshLayoutAssistantDoctor.setEnabled(true);
        }
        ListView listViewAssistantDoctor = findViewById(R.id.department_listview);
        // The error is shown inside the list; registering as observer routes the adapter's retry
        // back to retry() below.
        ErrorAdapter errorAdapter = new ErrorAdapter(activity, error);
        errorAdapter.addObserver(this);
        if (listViewAssistantDoctor != null) {
            listViewAssistantDoctor.setAdapter(errorAdapter);
        }
    }

    @Override
    public void onRefresh() {
        // A swipe redraws the cached list when one exists, so only an empty or null list causes a
        // real fetch here.
        if (DoctorDataProvider.getInstance().arrayListProbableAssistant != null && DoctorDataProvider.getInstance().arrayListProbableAssistant.size() > 0) {
            probableAssistantDoctorDataChanged();
        } else {
            swipeRefreshLayoutAssistantDoctor.setRefreshing(true);
            swipeRefreshLayoutAssistantDoctor.setEnabled(true);
            DoctorDataProvider.getInstance().fetchProbableAssistantDoctors(AddAssistantDoctorActivity.this);
        }
    }

    @Override
    public void retry() {
        // Mirrors the refresh menu action: it fetches again and shows a blocking progress dialog.
        if (UserDataProvider.getInstance().TOKEN_VALUE != null) {
            DoctorDataProvider.getInstance().addObserverProbableAssistantDoctor(this);
            DoctorDataProvider.getInstance().fetchProbableAssistantDoctors(AddAssistantDoctorActivity.this);
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getResources().getString(R.string.fetching_probable));
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }
    }
}
