package com.lorrelix.neodoctor.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrelix.neodoctor.R;
import com.lorrelix.neodoctor.adapter.NotificationListAdapter;
import com.lorrelix.neodoctor.data_providers.NotificationDP;
import com.lorrelix.neodoctor.models.Notification;
import com.lorrelix.neodoctor.services.AnalyticsApplication;
import com.lorrelix.neodoctor.utilities.DialogUtility;

import java.util.ArrayList;

/**
 * History of the notifications sent, newest first, loaded a page at a time as the list is
 * scrolled to its end.
 */
public class NotificationFragment extends Fragment implements NotificationDP.NotificationDataObserver, SwipeRefreshLayout.OnRefreshListener {

    private static final int PAGE_SIZE = 10;

    private ListView notificationListView;
    private View footerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private NotificationListAdapter notificationListAdapter;
    // Number of rows loaded so far, sent as the offset of the next page
    private int offset;
    private boolean isLoading;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.list_view_with_swipe_refresh, container, false);
        AnalyticsApplication.setDataTOServer(getResources().getString(R.string.analytics_notification_list));

        notificationListView = (ListView) view.findViewById(R.id.listView);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);
        TextView emptyTextView = (TextView) view.findViewById(R.id.textViewEmptyListMessage);
        emptyTextView.setText("No notification sent yet");
        footerView = inflater.inflate(R.layout.list_item_loading_footer, null, false);

        notificationListAdapter = new NotificationListAdapter(getActivity(), new ArrayList<Notification>(), emptyTextView);
        notificationListView.setAdapter(notificationListAdapter);

        notificationListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The next page is asked for once the last row shows, until a page comes back
                // empty.
                if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount != 0 && !isLoading
                        && !NotificationDP.getInstance().isListEmpty) {
                    notificationListView.addFooterView(footerView);
                    fetchNotification();
                }
            }
        });

        onRefresh();
        return view;
    }

    @Override
    public void onRefresh() {
        swipeRefreshLayout.setRefreshing(true);
        notificationListAdapter.clearList();
        offset = 0;
        fetchNotification();
    }

    private void fetchNotification() {
        isLoading = true;
        NotificationDP.getInstance().addObserver(this);
        NotificationDP.getInstance().getAllNotification(getActivity(), null, PAGE_SIZE, offset);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        NotificationDP.getInstance().removeObserver(this);
    }

    @Override
    public void notificationDataChanged(final Object object) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    stopLoading();
                    if (object instanceof ArrayList) {
                        ArrayList<Notification> notificationArrayList = (ArrayList<Notification>) object;
                        offset = offset + notificationArrayList.size();
                        notificationListAdapter.setList(notificationArrayList);
                    }
                }
            });
        }
    }

    @Override
    public void errorObserver(final String error) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    stopLoading();
                    new DialogUtility(getActivity()).createAndShowAlertDialog(error);
                }
            });
        }
    }

    private void stopLoading() {
        isLoading = false;
        swipeRefreshLayout.setRefreshing(false);
        notificationListView.removeFooterView(footerView);
    }
}
