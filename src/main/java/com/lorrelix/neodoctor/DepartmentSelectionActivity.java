/*
 * Lets the user pick the current doctor's department from the shared list held by
 * DepartmentDataProvider. On create it registers as that provider's observer and either shows the
 * stored list at once or, when there is none, posts a fetch so that the refresh spinner can show.
 * A successful fetch puts a fresh DepartmentSelectionAdapter into the ListView, and a failure
 * swaps in an ErrorAdapter whose retry fetches again. Picking a row writes that department to the
 * current doctor, sends the profile update, and finishes with result code 2 and the department
 * name under "result".
 */
package com.lorrelix.neodoctor;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;

public class DepartmentSelectionActivity extends AppCompatActivity implements DepartmentDataProvider.DepartmentDataProviderObserver, AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener, ErrorAdapter.ErrorHandle {

    private ListView listViewDepartmentSelection;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.department_activity);
        // Registering before any fetch lets the provider's single observer slot call this activity
        // back; the later fetch paths register again in case another screen has taken the slot.
        DepartmentDataProvider.getOurInstance().addObserver(this);
        listViewDepartmentSelection = findViewById(R.id.department_listview);
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        if(getSupportActionBar()!=null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getResources().getString(R.string.select_department));
        }
        if(listViewDepartmentSelection != null){
            listViewDepartmentSelection.setDividerHeight(2);
            listViewDepartmentSelection.setOnItemClickListener(this);
        }
        if(DepartmentDataProvider.getOurInstance().getDepartmentArrayList()!=null){
            dataChangedObserver();
        }else {
            if (swipeRefreshLayout != null) {
                // post delays showing the spinner and starting the fetch until the view has been
                // attached and laid out, so the refreshing indicator is actually drawn.
                swipeRefreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(true);
                        swipeRefreshLayout.setEnabled(true);
                        DepartmentDataProvider.getOurInstance().fetchDepartments(DepartmentSelectionActivity.this);
                    }
                });
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The refresh listener is attached in onResume, so swipes reach onRefresh only while the
        // activity is in the foreground.
        swipeRefreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void onRefresh() {
        // A pull to refresh only redraws a list that is already loaded; the network is called only
        // when no list has been stored yet.
        if(DepartmentDataProvider.getOurInstance().getDepartmentArrayList()!=null){
            dataChangedObserver();
        }else{
            DepartmentDataProvider.getOurInstance().addObserver(this);
            DepartmentDataProvider.getOurInstance().fetchDepartments(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // removeObserver clears the slot only if this activity still holds it, so a screen that
        // registered later stays attached.
        DepartmentDataProvider.getOurInstance().removeObserver(this);
    }

    @Override
    public void dataChangedObserver() {
        if(progressDialog!=null){
            progressDialog.dismiss();
        }
        // A new adapter is built on each notification; it reads the provider's list on every
        // getCount and getView call, so it shows whatever list is currently stored.
        DepartmentSelectionAdapter departmentSelectionAdapter = new DepartmentSelectionAdapter(this);
        listViewDepartmentSelection.setAdapter(departmentSelectionAdapter);
        departmentSelectionAdapter.notifyDataSetChanged();
        swipeRefreshLayout.setRefreshing(false);
        swipeRefreshLayout.setEnabled(true);
    }

    @Override
    public void updateDataChangedObserver() {

    }

    @Override
    public void errorDataObserver(VolleyError volleyError, Activity activity) {
        if(progressDialog!=null){
            progressDialog.dismiss();
        }
        if(swipeRefreshLayout!=null) {
            swipeRefreshLayout.setRefreshing(false);
            swipeRefreshLayout.setEnabled(true);
        }
        // The error adapter takes the place of the department list in the ListView, and
        // registering this activity as its ErrorHandle routes its retry to retry() below.
        ErrorAdapter errorAdapter = new ErrorAdapter(activity, volleyError);
        errorAdapter.addObserver(this);
        listViewDepartmentSelection.setAdapter(errorAdapter);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The clicked department becomes the current doctor's, then is saved and returned.
        DoctorDataProvider.getInstance().getObjCurrentDoctor().setDepartment(DepartmentDataProvider.getOurInstance().getDepartmentArrayList().get(i));
        // Position i indexes the provider's list directly, matching how DepartmentSelectionAdapter
        // draws row i; the profile update is only started here, and the activity finishes without
        // waiting for its reply.
        DoctorDataProvider.getInstance().updateDoctorProfile(this,DoctorDataProvider.getInstance().getObjCurrentDoctor());
        TextView textViewDepartmentSelectUpdate = view.findViewById(R.id.rowSingleLineTextTextView);
        if(textViewDepartmentSelectUpdate != null){
            textViewDepartmentSelectUpdate.setTextColor(getResources().getColor(R.color.neo_vasundhara_color_accent));
        }
        Intent i1 = new Intent();
        i1.putExtra("result", DoctorDataProvider.getInstance().getObjCurrentDoctor().getDepartment().getDepartmentName());
        // The caller has to check for result code 2, not RESULT_OK, to read the department name
        // from the extra.
        setResult(2, i1);
        this.finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        getMenuInflater().inflate(R.menu.menu_refresh, menu);
        // Tints the first menu item's icon white, which relies on the refresh action being item 0
        // of menu_refresh.
        menu.getItem(0).getIcon().setColorFilter(ContextCompat.getColor(this, R.color.neo_white_color_common), PorterDuff.Mode.SRC_ATOP);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home){
            DepartmentSelectionActivity.this.finish();
            return true;
        }
        if(item.getItemId() == R.id.ic_action_refresh){
            // Fetching needs a login token; without one, the menu refresh does nothing beyond the
            // default handling.
            if(UserDataProvider.getInstance().TOKEN_VALUE!=null) {
                DepartmentDataProvider.getOurInstance().addObserver(this);
                DepartmentDataProvider.getOurInstance().fetchDepartments(this);
                progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getResources().getString(R.string.fetching_departments));
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void retry() {
        // Uses the same token check as the menu refresh, so a retry without a token leaves the
        // error list on screen.
        if(UserDataProvider.getInstance().TOKEN_VALUE!=null) {
            DepartmentDataProvider.getOurInstance().addObserver(this);
            DepartmentDataProvider.getOurInstance().fetchDepartments(this);
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getResources().getString(R.string.fetching_departments));
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }
    }
}
