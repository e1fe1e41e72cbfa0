/*
 * Shows the app benefits list, fetched through a UserDataProvider that this fragment creates for
 * itself. onCreateView starts the first fetch with the spinner already showing, and each swipe
 * repeats the fetch. userDataChange puts a returned list into the adapter on the UI thread, while
 * errorDataChanged only stops the spinner.
 */
package com.lorrelix.neodoctor.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.lorrelix.neodoctor.R;
import com.lorrelix.neodoctor.adapter.AppBenefitListAdapter;
import com.lorrelix.neodoctor.data_providers.UserDataProvider;

import java.util.ArrayList;
import java.util.List;

public class AppBenefitFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, UserDataProvider.UserDataProviderObserver {

    private AppBenefitListAdapter appBenefitListAdapter;
    private SwipeRefreshLayout    swipeRefreshLayout;
    private ListView              appBenefitListView;
    /**
     * Created with this fragment, which implements UserDataProviderObserver, as its constructor
     * argument.
     */
    private UserDataProvider      userDataProvider;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.list_view_with_swipe_refresh, container, false);

         appBenefitListView = fragmentView.findViewById(R.id.listView);

        swipeRefreshLayout = fragmentView.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setRefreshing(true);
        userDataProvider = new UserDataProvider(this);
        userDataProvider.getAppBenefits(getActivity());

        TextView emptyView = fragmentView.findViewById(R.id.textViewEmptyListMessage);
        appBenefitListAdapter = new AppBenefitListAdapter(getActivity(), emptyView);
        appBenefitListView.setAdapter(appBenefitListAdapter);

        return fragmentView;
    }

    @Override
    public void onRefresh() {
        // There is no setRefreshing(true) here, because the swipe gesture already shows the
        // indicator; the data or error callback hides it.
        userDataProvider.getAppBenefits(getActivity());
    }

    @Override
    public void userDataChange(final Object object, Activity responseActivity) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if (swipeRefreshLayout != null) {
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    // A result that is not a List leaves the adapter unchanged, but the spinner
                    // has already been stopped above.
                    if (object instanceof List) {
                        ArrayList appBenefitsList = (ArrayList) object;
                        appBenefitListAdapter.setAppBenefitArrayList(appBenefitsList);

                        if (appBenefitListView != null) {
                            LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(getActivity(), R.anim.layout_animation_fall_down);
                            appBenefitListView.setLayoutAnimation(controller);
                        }
                    }
                }
            });
        }
    }

    /**
     * This screen does not show app-detail results.
     */
    @Override
    public void dataChangeAppDetails(Object result, Activity responseActivity) {

    }

    @Override
    public void errorDataChanged(Activity responseActivity, VolleyError error) {
            // Stops the spinner directly, without posting to the UI thread as userDataChange does.
            // The list keeps its previous contents.
            if (swipeRefreshLayout != null) {
                swipeRefreshLayout.setRefreshing(false);
            }
    }
}
