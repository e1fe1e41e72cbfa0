/*
 * Shows a patient's meeting history as a paged, pull-to-refresh list fed by the shared
 * PatientIntentDataProvider singleton. The patient arrives as a serializable intent extra.
 * onCreate registers this activity as an observer and posts a request for the first ten meetings.
 * Scrolling to the bottom requests the next page at the current offset, and each delivered result
 * goes to the adapter on the UI thread while the offset advances by ten. A refresh resets the
 * offset and the provider's shared list before requesting page one again. Errors only stop the
 * spinner and remove the footer, so loading can be retried.
 */
package com.lorrelix.neodoctor.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.lorrelix.neodoctor.Patient;
import com.lorrelix.neodoctor.R;
import com.lorrelix.neodoctor.adapter.AllPatientMeetingListAdapter;
import com.lorrelix.neodoctor.data_providers.PatientIntentDataProvider;
import com.lorrelix.neodoctor.models.PatientIntent;
import com.lorrelix.neodoctor.services.AnalyticsApplication;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class PatientMeetingActivity extends AppCompatActivity implements PatientIntentDataProvider.PatientIntentDataObserver, SwipeRefreshLayout.OnRefreshListener {

	private SwipeRefreshLayout swipeRefreshLayout;
	private ListView listView;
	private TextView emptyTextView;
	private Patient patient;
	private AllPatientMeetingListAdapter meetingListAdapter;
	/**
	 * Set while a next-page request is in flight. The scroll listener fires repeatedly at the
	 * bottom, and this flag stops it from requesting again or adding the footer twice. Both the
	 * data callback and the error callback clear it.
	 */
	private boolean isLoading = false;
	/**
	 * Offset of the next page to request. It grows by ten with each delivered result, so it is 10
	 * after the first page, then 20.
	 */
	private int offset = 0;
	private View footerView;
	private Date startDate, endDate;
	SimpleDateFormat format = new SimpleDateFormat("yyyy-MMMM-dd", Locale.US);
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_view_with_swipe_refresh);
		patient = (Patient) getIntent().getSerializableExtra("patient");
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setDisplayShowHomeEnabled(true);

			// With both names the title is "First Last". With only a first name it is that name
			// plus a trailing space. Otherwise the default title stays.
			if (patient != null) {
				if (patient.getFirstName() != null && patient.getLastName() != null)
					getSupportActionBar().setTitle(patient.getFirstName() + " " + patient.getLastName() );
				else if (patient.getFirstName() != null) {
					getSupportActionBar().setTitle(patient.getFirstName() + " ");
				}
			}
		}
		if (patient != null) {
			if (patient.getFirstName() != null) {
				AnalyticsApplication.setDataTOServer("Patient Meeting History "+patient.getFirstName(),"View","");
			}

		}
		LayoutInflater inflator
				= (LayoutInflater) getApplicationContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		footerView = inflator.inflate(R.layout.list_item_loading_footer, null, false);

		listView = findViewById(R.id.listView);
		swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
		emptyTextView = findViewById(R.id.textViewEmptyListMessage);
		endDate = Calendar.getInstance().getTime();
		swipeRefreshLayout.setOnRefreshListener(this);
		PatientIntentDataProvider.getInstance().addObserver(this);
		// Posting defers the first request until after onCreate returns, so the adapter set below
		// already exists. The provider's shared list is replaced with an empty one before page one
		// is requested.
		swipeRefreshLayout.post(new Runnable() {
			@Override
			public void run() {
				if (patient != null) {
					PatientIntentDataProvider.getInstance().arrayOfAllPatientMeetingHistory = new ArrayList<>();
					PatientIntentDataProvider.getInstance().getAllPatientMeeting(PatientMeetingActivity.this, patient.getStrPatientId(),10, 0);
				}
			}
		});
		meetingListAdapter = new AllPatientMeetingListAdapter(PatientMeetingActivity.this, new ArrayList<PatientIntent>(), emptyTextView);
		listView.setAdapter(meetingListAdapter);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				int totalRows = PatientIntentDataProvider.getInstance().totalRows;
				// True when the last row is on screen: for example, first visible 5 plus 5 visible
				// equals 10 total. The nonzero check skips an empty list.
				if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount != 0) {
					// Paging stops once the offset reaches the provider's total. With 25 rows,
					// pages at 10 and 20 are requested, and after the third result the offset is
					// 30, so no more requests are made.
					if (!isLoading && offset < PatientIntentDataProvider.getInstance().totalRows) {
						listView.addFooterView(footerView);
						isLoading = true;
						PatientIntentDataProvider.getInstance().getAllPatientMeeting(PatientMeetingActivity.this, patient.getStrPatientId(),10, offset);
					}
				}
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering keeps the singleton from calling back into a destroyed activity.
		PatientIntentDataProvider.getInstance().removeObserver(this);
	}

	@Override
	public void patientDataChange() {
	}

	@Override
	public void patientMeetingDataChange(final ArrayList<PatientIntent> patientIntentArrayList) {
		// Callbacks may arrive off the main thread, so every view change here runs through
		// runOnUiThread.
		PatientMeetingActivity.this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				swipeRefreshLayout.setEnabled(true);
				swipeRefreshLayout.setRefreshing(false);
				meetingListAdapter.setList(patientIntentArrayList);
				meetingListAdapter.notifyDataSetChanged();
				isLoading = false;
				// The offset advances on every result, including the first page after a refresh.
				// That is why onRefresh resets it to 0 rather than 10.
				offset = offset + 10;
				listView.removeFooterView(footerView);
				LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(PatientMeetingActivity.this, R.anim.layout_animation_fall_down);
				listView.setLayoutAnimation(controller);

			}
		});
	}

	@Override
	public void onRefresh() {
		if (patient != null) {
			// Clears the shown rows and restarts at offset 0 with an emptied provider list, so
			// page one replaces the old history.
			meetingListAdapter.clearList();
			offset = 0;
			PatientIntentDataProvider.getInstance().arrayOfAllPatientMeetingHistory = new ArrayList<>();
			PatientIntentDataProvider.getInstance().getAllPatientMeeting(PatientMeetingActivity.this, patient.getStrPatientId(), 10, 0);
		}
	}

	@Override
	public void errorDataChanged(VolleyError error, Activity activity) {
		// The offset is left unchanged on failure, so the next scroll to the bottom requests the
		// same page again.
		PatientMeetingActivity.this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				swipeRefreshLayout.setRefreshing(false);
				isLoading = false;
				listView.removeFooterView(footerView);
			}
		});
	}
}
