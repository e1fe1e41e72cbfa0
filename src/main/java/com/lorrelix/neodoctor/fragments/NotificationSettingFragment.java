/*
 * Shows the notification settings in a swipe-to-refresh list and saves them through the shared
 * NotificationSettingDataProvider. onCreateView builds the list and calls onRefresh. The
 * provider's reply to that fetch arrives in notificationSettingDataChanged, which moves to the UI
 * thread, stops the spinner and fills the adapter. A save from the menu sends the adapter's
 * current list, and its reply arrives in notificationSettingUpdateDataChanged, which shows a
 * toast. swipeRefreshLayout and the adapter are assigned in onCreateView, so both the refresh and
 * the reply handlers depend on the view having been built.
 */
package com.lorrelix.neodoctor.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.lorrelix.neodoctor.R;
import com.lorrelix.neodoctor.adapter.NotificationSettingListAdapter;
import com.lorrelix.neodoctor.data_providers.NotificationSettingDataProvider;
import com.lorrelix.neodoctor.models.NotificationSetting;
import com.lorrelix.neodoctor.services.AnalyticsApplication;

import java.util.ArrayList;

/**
 * One switch per notification event, plus a header switch that sets them all. Save posts the
 * whole list. The observer is never removed: the provider calls
 * notificationSettingUpdateDataChanged without a null check, so a late save reply must find one.
 */
public class NotificationSettingFragment extends Fragment implements NotificationSettingDataProvider.NotificationSettingDataObserver,
        SwipeRefreshLayout.OnRefreshListener {

    private SwipeRefreshLayout swipeRefreshLayout;
    private NotificationSettingListAdapter notificationSettingListAdapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the fragment's onCreateOptionsMenu is not called, so the save item would
        // not appear.
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.list_view_with_swipe_refresh, container, false);
        // Reports the screen name on every view creation, so coming back from the back stack logs
        // it again.
        AnalyticsApplication.setDataTOServer(getResources().getString(R.string.notification_setting_fragment_title));

        ListView settingListView = view.findViewById(R.id.listView);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);
        notificationSettingListAdapter = new NotificationSettingListAdapter(getActivity());

        // Inflated against the ListView with attachToRoot false so it gets list layout params; it
        // is added before setAdapter, which older platform versions require for a header to show.
        View headerView = inflater.inflate(R.layout.two_linear_text_view_with_switch_button, settingListView, false);
        ((TextView) headerView.findViewById(R.id.nameTextView)).setText("All notifications");
        headerView.findViewById(R.id.subNameTextView).setVisibility(View.GONE);
        final Switch allSwitchButton = headerView.findViewById(R.id.switchButton);
        allSwitchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The header's new checked state is handed to the adapter; since this is a click
                // listener, only user taps reach it, not setChecked calls.
                notificationSettingListAdapter.checkOrUncheck(allSwitchButton.isChecked());
            }
        });
        settingListView.addHeaderView(headerView);
        settingListView.setAdapter(notificationSettingListAdapter);

        // The first load runs at once, which needs swipeRefreshLayout and the adapter assigned
        // above.
        onRefresh();
        return view;
    }

    @Override
    public void onRefresh() {
        // The spinner is turned on for both pull-to-refresh and the first load; only the fetch
        // reply turns it off.
        swipeRefreshLayout.setRefreshing(true);
        // Registered before the fetch starts so the reply has an observer to reach.
        NotificationSettingDataProvider.getInstance().addObserver(this);
        NotificationSettingDataProvider.getInstance().fetchNotificationSetting(getActivity());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.save_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_save) {
            AnalyticsApplication.setEvent(getResources().getString(R.string.save_click), AnalyticsApplication.EventCategory.BUTTON_ACTION);
            NotificationSettingDataProvider.getInstance().addObserver(this);
            NotificationSettingDataProvider.getInstance().updateNotificationSetting(getActivity(), notificationSettingListAdapter.getNotificationSettingArrayList());
        }
        // The save item is not reported as consumed; the result of super is returned for it as for
        // any other item.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void notificationSettingDataChanged(final Object object) {
        // getActivity() is null once the fragment is detached, and a late reply is then dropped
        // instead of posted.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    swipeRefreshLayout.setRefreshing(false);
                    // The cast assumes the fetch reply is an ArrayList of NotificationSetting; any
                    // other type throws ClassCastException on the UI thread.
                    notificationSettingListAdapter.setList((ArrayList<NotificationSetting>) object);
                }
            });
        }
    }

    @Override
    public void notificationSettingUpdateDataChanged(Object object) {
        // The reply object is not read; every update reply shows the same toast.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getActivity(), "Notification settings saved", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
