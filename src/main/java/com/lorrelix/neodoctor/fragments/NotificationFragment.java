/*
 * Pages through NotificationDP: onRefresh empties the adapter, resets offset and asks for the
 * first page, and the scroll listener asks for the next page when the list's end shows. Each
 * answer comes back through notificationDataChanged on the UI thread, which advances offset by the
 * rows received and passes them to the adapter. isLoading, set in fetchNotification and cleared in
 * stopLoading, keeps a second scroll-triggered request from starting while one is out. The
 * fragment registers as observer on each fetch and removes itself only in onDestroy.
 */
package com.lorrelix.neodoctor.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.lorrelix.neodoctor.R;
import com.lorrelix.neodoctor.adapter.NotificationListAdapter;
import com.lorrelix.neodoctor.data_providers.NotificationDP;
import com.lorrelix.neodoctor.models.Notification;
import com.lorrelix.neodoctor.services.AnalyticsApplication;
import com.lorrelix.neodoctor.utilities.DialogUtility;

import java.util.ArrayList;

/**
 * History of the notifications sent, newest first, loaded a page at a time as the list is
 * scrolled to its end. The search field in the toolbar reloads it with the words typed; each row's
 * image is loaded onto its Notification, which the adapter shows.
 */
public class NotificationFragment extends Fragment implements NotificationDP.NotificationDataObserver, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Rows asked for per request: the first page goes out with offset 0, the next with offset 10
     * if ten came back.
     */
    private static final int PAGE_SIZE = 10;

    private ListView notificationListView;
    private View footerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private NotificationListAdapter notificationListAdapter;
    // Number of rows loaded so far, sent as the offset of the next page
    private int offset;
    /**
     * True from a request until its answer or error arrives; blocks scroll-triggered fetches
     * meanwhile.
     */
    private boolean isLoading;
    // Words typed in the search field, or null for every notification
    private String search;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this onCreateOptionsMenu is never called and the search field never appears.
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.list_view_with_swipe_refresh, container, false);
        // Reports the screen to analytics each time the view is built.
        AnalyticsApplication.setDataTOServer(getResources().getString(R.string.analytics_notification_list));

        notificationListView = view.findViewById(R.id.listView);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);
        TextView emptyTextView = view.findViewById(R.id.textViewEmptyListMessage);
        emptyTextView.setText("No notification sent yet");
        // Inflated once and added or removed for each page load.
        footerView = inflater.inflate(R.layout.list_item_loading_footer, null, false);

        // The adapter starts empty and is handed the empty-list message view.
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
                    // With 10 rows loaded and rows 3 to 9 on screen, 3 + 7 equals 10, so the
                    // footer is shown and the page at offset 10 is asked for.
                    notificationListView.addFooterView(footerView);
                    fetchNotification();
                }
            }
        });

        // Loads the first page as soon as the view exists; the refresh layout and adapter must be
        // set up before this call.
        onRefresh();
        return view;
    }

    @Override
    public void onRefresh() {
        // Shows the spinner, which stopLoading hides again.
        swipeRefreshLayout.setRefreshing(true);
        notificationListAdapter.clearList();
        // Reset before fetching so the request starts again from the first row.
        offset = 0;
        fetchNotification();
    }

    private void fetchNotification() {
        isLoading = true;
        NotificationDP.getInstance().addObserver(this);
        // A null search asks for every notification.
        NotificationDP.getInstance().getAllNotification(getActivity(), search, PAGE_SIZE, offset);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.search_menu, menu);
        // The search view sits inside a ConstraintLayout used as the menu item's action view, so
        // this cast depends on that menu layout.
        ConstraintLayout customActionBar = (ConstraintLayout) MenuItemCompat.getActionView(menu.findItem(R.id.m_search));
        SearchView searchView = (SearchView) customActionBar.getViewById(R.id.search_view);
        searchView.setQueryHint("Search notifications");
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit to the default handling; the list is already
                // reloaded as the text changes.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Blank or whitespace-only text becomes null, and " flu " becomes "flu"; every
                // keystroke restarts from the first page.
                search = newText.trim().isEmpty() ? null : newText.trim();
                onRefresh();
                return true;
            }
        });
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops answers reaching a destroyed fragment; answers arriving while detached are also
        // skipped by the getActivity checks.
        NotificationDP.getInstance().removeObserver(this);
    }

    @Override
    public void notificationDataChanged(final Object object) {
        if (getActivity() != null) {
            // The provider may answer from another thread, so list and view changes are posted to
            // the main thread.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Runs for every answer, even one that is dropped, so isLoading and the
                    // spinner always clear.
                    stopLoading();
                    // A page answering an earlier search is dropped; the server echoes the search.
                    if (object instanceof ArrayList && NotificationDP.getInstance().getSearchString().equals(search == null ? "" : search)) {
                        ArrayList<Notification> notificationArrayList = (ArrayList<Notification>) object;
                        // Offset grows by the rows actually received: a short page of 4 after 10
                        // moves it to 14.
                        offset = offset + notificationArrayList.size();
                        notificationListAdapter.setList(notificationArrayList);
                        for (final Notification notification : notificationArrayList) {
                            // Only URLs containing "http" are loaded; null and other values leave
                            // the row without an image.
                            if (notification.getPreviewImageUrl() != null && notification.getPreviewImageUrl().contains("http")) {
                                Glide.with(getActivity()).load(notification.getPreviewImageUrl()).asBitmap()
                                        .into(new SimpleTarget<Bitmap>() {
                                            @Override
                                            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                                // The bitmap is stored on the model and the whole
                                                // list redrawn, once per image that arrives.
                                                notification.setImage(resource);
                                                notificationListAdapter.notifyDataSetChanged();
                                            }
                                        });
                            }
                        }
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
                    // The error is shown in an alert after the loading state has been cleared.
                    new DialogUtility(getActivity()).createAndShowAlertDialog(error);
                }
            });
        }
    }

    private void stopLoading() {
        isLoading = false;
        swipeRefreshLayout.setRefreshing(false);
        // Removing a footer that was never added, as after a pull refresh, just does nothing.
        notificationListView.removeFooterView(footerView);
    }
}
