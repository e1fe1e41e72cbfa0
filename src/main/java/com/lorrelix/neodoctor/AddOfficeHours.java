/*
 * Shows the current doctor's time slots through AddOfficeHoursAdapter and maps taps and long
 * presses back to a date and a slot. The list gets its adapter only once the doctor's date-to-slot
 * map exists. onCreate binds at once if it is there; otherwise it shows the refresh spinner and
 * waits for TimeSlotsDataProvider to call currentWeekTimeSlotDataChange or errorDataChanged. Both
 * click handlers walk the dates from CustomDate.getNextDate(7) in order, counting rows per date to
 * turn a list position into a date or slot. Cancelling or reactivating a slot edits flags on the
 * shared TimeSlot objects and redraws the list.
 */
package com.lorrelix.neodoctor;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.Date;

public class AddOfficeHours extends AppCompatActivity implements TimeSlotsDataProvider.CurrentWeekTimeSlotDataObserver, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, SwipeRefreshLayout.OnRefreshListener, ErrorAdapter.ErrorHandle {
    private ProgressDialog progressDialogTimeSlot;
    private AddOfficeHoursAdapter addOfficeHoursAdapter;
    private ListView listViewOfficeHours;
    private SwipeRefreshLayout swipeRefreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.department_activity);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }

        listViewOfficeHours = findViewById(R.id.department_listview);
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setOnRefreshListener(this);
        }
        addOfficeHoursAdapter = new AddOfficeHoursAdapter(this);
        // Registers before checking the map, so data that finishes loading later still reaches
        // this screen; onDestroy removes the registration.
        TimeSlotsDataProvider.getInstance().addObserver(this);
        // With no map yet, the list has no adapter at all and only the spinner shows until a
        // provider callback arrives.
        if (DoctorDataProvider.getInstance().getObjCurrentDoctor().dateToTimeSlotHashMap != null) {
            currentWeekTimeSlotDataChange();
        } else {
            // Posted to the layout's message queue, so setRefreshing runs after onCreate has
            // returned and the view has been attached.
            swipeRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    swipeRefreshLayout.setRefreshing(true);
                    swipeRefreshLayout.setEnabled(true);
                }
            });

        }
    }

    @Override
    public void onRefresh() {
        // A pull only rebinds data already in the doctor's map and fetches nothing here, so with
        // no map the spinner keeps spinning.
        if (DoctorDataProvider.getInstance().getObjCurrentDoctor().dateToTimeSlotHashMap != null) {
            currentWeekTimeSlotDataChange();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        TimeSlotsDataProvider.getInstance().removeObserver(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws on every return to the screen, so slot flags changed while another screen was on
        // top show without a new fetch.
        addOfficeHoursAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_refresh, menu);
        // Only the first menu item's icon is tinted with the white colour resource.
        Drawable drawable = menu.getItem(0).getIcon();
        if (drawable != null) {
            drawable.setColorFilter(ContextCompat.getColor(this, R.color.neo_white_color_common), PorterDuff.Mode.SRC_ATOP);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        if (item.getItemId() == R.id.ic_action_refresh) {
            // The refresh item acts only when a token exists, re-registering as observer and
            // showing a progress dialog. That dialog stays up until currentWeekTimeSlotDataChange
            // or errorDataChanged dismisses it. Either way the method returns the superclass
            // result.
            if (UserDataProvider.getInstance().TOKEN_VALUE != null) {
                TimeSlotsDataProvider.getInstance().addObserver(this);
                progressDialogTimeSlot = new ProgressDialog(this);
                progressDialogTimeSlot.setMessage(getResources().getString(R.string.fetching_timeslot));
                progressDialogTimeSlot.setCanceledOnTouchOutside(false);
                progressDialogTimeSlot.show();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void currentWeekTimeSlotDataChange() {
        // Dismisses the progress dialog last created by the refresh item or by retry().
        if (progressDialogTimeSlot != null) {
            progressDialogTimeSlot.dismiss();
        }
        if (listViewOfficeHours != null) {
            // Setting the adapter here also replaces an ErrorAdapter installed by
            // errorDataChanged; the click listeners are attached here rather than in onCreate.
            listViewOfficeHours.setAdapter(addOfficeHoursAdapter);
            listViewOfficeHours.setOnItemClickListener(this);
            listViewOfficeHours.setOnItemLongClickListener(this);
            addOfficeHoursAdapter.notifyDataSetChanged();
            swipeRefreshLayout.setRefreshing(false);
            swipeRefreshLayout.setEnabled(true);
        }

    }

    /**
     * Slot updates pushed by the provider are ignored by this screen.
     */
    @Override
    public void updateTimeSlotDataChanged() {
    }

    @Override
    public void errorDataChanged(VolleyError error, Activity activity) {
        if (progressDialogTimeSlot != null) {
            progressDialogTimeSlot.dismiss();
        }
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
            swipeRefreshLayout.setEnabled(true);
        }
        // The error adapter takes over the list and registers this screen as its ErrorHandle,
        // whose retry() is at the end of this class; the item click listeners stay attached.
        ErrorAdapter errorAdapter = new ErrorAdapter(activity, error);
        errorAdapter.addObserver(this);
        listViewOfficeHours.setAdapter(errorAdapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Each date takes its slot count plus two rows, and count collects the position of the
        // last row of each date's block. Example: two slots on the first date and none on the
        // second give count [3, 5], with rows 0 to 3 belonging to the first date and rows 4 and 5
        // to the second. Tapping one of those positions opens AddTimeSlot for that date.
        ArrayList<Date> dates = CustomDate.getNextDate(7);
        ArrayList<Integer> count = new ArrayList<>();
        int c1 = 0;
        int c2 = 0;
        for (int i = 0; i < dates.size(); i++) {
            ArrayList<TimeSlot> timeSlotArrayList = new ArrayList<>();
            int c3 = c1 + c2;
            Date date = dates.get(i);
            // Keys are matched with Date.equals, so a date finds its slots only if it has exactly
            // the same millisecond value as the map key.
            if (DoctorDataProvider.getInstance().getObjCurrentDoctor().dateToTimeSlotHashMap.get(date) != null) {
                if (DoctorDataProvider.getInstance().getObjCurrentDoctor().dateToTimeSlotHashMap.get(date).size() > 0) {
                    timeSlotArrayList = DoctorDataProvider.getInstance().getObjCurrentDoctor().dateToTimeSlotHashMap.get(date);
                }
            }
            count.add(timeSlotArrayList.size() + c3 + 1);
            c1++;
            c2 = c2 + timeSlotArrayList.size() + 1;
        }
        for (int pos : count) {
            if (pos == position) {
                // count is strictly increasing, so indexOf finds the single matching date.
                Date date = dates.get(count.indexOf(position));
                Intent intent = new Intent(this, AddTimeSlot.class);
                intent.putExtra("selectedDate", date);
                startActivity(intent);
            }
        }
        // count1 counts slot rows only: the slot being checked sits at row count1 + 1. The two
        // extra increments per date skip that date's last row and the next date's first row. In
        // the example above, the first date's slots are rows 1 and 2.
        int count1 = 0;
        for (int i = 0; i < dates.size(); i++) {
            Date date = dates.get(i);
            for (int j = 0; DoctorDataProvider.getInstance().getObjCurrentDoctor().dateToTimeSlotHashMap.get(date) != null && j < DoctorDataProvider.getInstance().getObjCurrentDoctor().dateToTimeSlotHashMap.get(date).size(); j++) {
                if (count1 == position - 1) {
                    TimeSlot timeSlot = DoctorDataProvider.getInstance().getObjCurrentDoctor().dateToTimeSlotHashMap.get(date).get(j);
                    // Both branches open AddTimeSlot for the date. An active slot or one cancelled
                    // for this week therefore opens it, while a slot with the permanent flag set
                    // does nothing.
                    if (!timeSlot.isCancelled() && !timeSlot.isPermanentlyCancelled()) {
                        Intent intent3 = new Intent(this, AddTimeSlot.class);
                        intent3.putExtra("selectedDate", date);
                        startActivity(intent3);
                    }
                    if (timeSlot.isCancelled() && !timeSlot.isPermanentlyCancelled()) {
                        Intent intent3 = new Intent(this, AddTimeSlot.class);
                        intent3.putExtra("selectedDate", date);
                        startActivity(intent3);
                    }
                }
                count1++;
            }
            count1++;
            count1++;
        }
    }


    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Uses the same row counting as onItemClick. The dialog appears only when the position
        // lands on a slot row, and returning true consumes the long press either way, so no item
        // click follows.
        final Dialog dialog = new Dialog(this, R.style.custom_dialog_box);
        dialog.setContentView(R.layout.time_slot_dialog_box);
        dialog.setCanceledOnTouchOutside(false);
        final Button buttonNotCancel = dialog.findViewById(R.id.buttonNotCancel);
        final Button buttonCancelCurrentWeek = dialog.findViewById(R.id.buttonCancelCurrentWeek);
        final Button buttonCancelPermanentaly = dialog.findViewById(R.id.buttonCancelPermanentaly);
        int count = 0;
        ArrayList<Date> dates = CustomDate.getNextDate(7);
        for (int i = 0; i < dates.size(); i++) {
            Date date = dates.get(i);
            ArrayList<TimeSlot> timeSlotArrayList = DoctorDataProvider.getInstance().getObjCurrentDoctor().dateToTimeSlotHashMap.get(date);
            for (int j = 0; timeSlotArrayList != null && j < timeSlotArrayList.size(); j++) {
                if (count == position - 1) {
                    dialog.show();
                    final TimeSlot objTimeSlot = timeSlotArrayList.get(j);
                    // The three blocks relabel the two action buttons for the slot's state.
                    // Listeners run only later, so the flags cannot change between these checks,
                    // and at most one block applies. Every handler sets both flags, leaving at
                    // most one of them true.
                    if (!objTimeSlot.isCancelled() && !objTimeSlot.isPermanentlyCancelled()) {
                        if (buttonCancelCurrentWeek != null && buttonCancelPermanentaly != null) {
                            buttonCancelCurrentWeek.setText(getResources().getString(R.string.cancel_this_week));
                            buttonCancelPermanentaly.setText(getResources().getString(R.string.cancel_permanentaly));
                            buttonCancelCurrentWeek.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Edits go to the TimeSlot held in the doctor's shared map, in
                                    // memory, and notifyDataSetChanged then redraws the list.
                                    objTimeSlot.setCancelled(true);
                                    objTimeSlot.setPermanentlyCancelled(false);
                                    addOfficeHoursAdapter.notifyDataSetChanged();
                                    dialog.dismiss();
                                }
                            });
                            buttonCancelPermanentaly.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    objTimeSlot.setPermanentlyCancelled(true);
                                    objTimeSlot.setCancelled(false);
                                    addOfficeHoursAdapter.notifyDataSetChanged();
                                    dialog.dismiss();
                                }
                            });
                        }
                    }
                    if (objTimeSlot.isCancelled() && !objTimeSlot.isPermanentlyCancelled()) {
                        if (buttonCancelCurrentWeek != null && buttonCancelPermanentaly != null) {
                            buttonCancelCurrentWeek.setText(getResources().getString(R.string.activate_this_week));
                            buttonCancelPermanentaly.setText(getResources().getString(R.string.cancel_permanentaly));
                            buttonCancelCurrentWeek.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    objTimeSlot.setCancelled(false);
                                    objTimeSlot.setPermanentlyCancelled(false);
                                    addOfficeHoursAdapter.notifyDataSetChanged();
                                    dialog.dismiss();
                                }
                            });
                            buttonCancelPermanentaly.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    objTimeSlot.setPermanentlyCancelled(true);
                                    objTimeSlot.setCancelled(false);
                                    addOfficeHoursAdapter.notifyDataSetChanged();
                                    dialog.dismiss();
                                }
                            });
                        }
                    }
                    if (!objTimeSlot.isCancelled() && objTimeSlot.isPermanentlyCancelled()) {
                        if (buttonCancelCurrentWeek != null && buttonCancelPermanentaly != null) {
                            buttonCancelCurrentWeek.setText(getResources().getString(R.string.activate_this_week));
                            // For a permanently cancelled slot, the second button becomes cancel
                            // this week and moves the slot to the weekly cancelled state.
                            buttonCancelPermanentaly.setText(getResources().getString(R.string.cancel_this_week));
                            buttonCancelCurrentWeek.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    objTimeSlot.setCancelled(false);
                                    objTimeSlot.setPermanentlyCancelled(false);
                                    addOfficeHoursAdapter.notifyDataSetChanged();
                                    dialog.dismiss();
                                }
                            });
                            buttonCancelPermanentaly.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    objTimeSlot.setCancelled(true);
                                    objTimeSlot.setPermanentlyCancelled(false);
                                    addOfficeHoursAdapter.notifyDataSetChanged();
                                    dialog.dismiss();
                                }
                            });
                        }
                    }
                }
                count++;
            }
            count++;
            count++;
        }
        // Closes the dialog without touching any flag.
        buttonNotCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        return true;
    }

    @Override
    public void retry() {
        // Only shows a progress dialog, which the next currentWeekTimeSlotDataChange or
        // errorDataChanged callback dismisses.
        progressDialogTimeSlot = new ProgressDialog(this);
        progressDialogTimeSlot.setMessage(getResources().getString(R.string.fetching_timeslot));
        progressDialogTimeSlot.setCanceledOnTouchOutside(false);
        progressDialogTimeSlot.show();
    }
}
