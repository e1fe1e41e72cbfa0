/*
 * Lists notification settings as rows, each with a description and a switch, and lets the user
 * flip each setting's allowed flag in place. setList copies the given items into the adapter's own
 * list, and checkOrUncheck sets every item at once. The getter returns that same list, so a caller
 * reading it sees the toggled flags.
 */
package com.lorrelix.neodoctor.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Switch;
import android.widget.TextView;

import com.lorrelix.neodoctor.R;
import com.lorrelix.neodoctor.data_providers.NotificationSettingDataProvider;
import com.lorrelix.neodoctor.models.NotificationSetting;

import java.util.ArrayList;

public class NotificationSettingListAdapter extends BaseAdapter implements NotificationSettingDataProvider.NotificationSettingDataObserver {

    private Activity activity;
    private ArrayList<NotificationSetting> notificationSettingArrayList;
    public ArrayList<NotificationSetting> getNotificationSettingArrayList() {
        return notificationSettingArrayList;
    }

    public NotificationSettingListAdapter(Activity activity) {
        this.activity = activity;
        this.notificationSettingArrayList = new ArrayList<>();
    }

    /**
     * Replaces the contents. The caller's list is copied, so later changes to it do not reach the
     * adapter.
     */
    public void setList(ArrayList<NotificationSetting> notificationSettingArrayList) {
        this.notificationSettingArrayList.clear();
        this.notificationSettingArrayList.addAll(notificationSettingArrayList);
        notifyDataSetChanged();
    }


    /**
     * Both observer callbacks take no action.
     */
    @Override
    public void notificationSettingDataChanged(Object data) {

    }

    @Override
    public void notificationSettingUpdateDataChanged(Object data) {

    }
    /**
     * Sets the flag on every item and then redraws, so all switches follow.
     */
    public void checkOrUncheck(boolean isallowed) {
        for (NotificationSetting notificationSetting : this.notificationSettingArrayList) {
            notificationSetting.setAllowed(isallowed);
        }
        notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return notificationSettingArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            view = inflater.inflate(R.layout.two_linear_text_view_with_switch_button, parent, false);
        }

        if (view != null) {

            final TextView nameTextView = view.findViewById(R.id.nameTextView);
            TextView subNameTextView = view.findViewById(R.id.subNameTextView);
            // The second text line is hidden in every row of this list.
            subNameTextView.setVisibility(View.GONE);

            Switch switchButton = view.findViewById(R.id.switchButton);
            final NotificationSetting notificationSetting = notificationSettingArrayList.get(position);

            // A null description leaves the text the view already had.
            if(nameTextView != null && notificationSetting.getDescription() != null){
                nameTextView.setText(notificationSetting.getDescription());
            }

            // The switch state is written from the model before the listener is attached. The
            // listener reacts to clicks, not checked changes, so only user taps change the model.
            if (notificationSetting.isAllowed()) {
                switchButton.setChecked(true);
            } else {
                switchButton.setChecked(false);
            }

            switchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles the model flag without a redraw, since the switch already shows the
                    // new state.
                    if (notificationSetting.isAllowed()) {
                        notificationSetting.setAllowed(false);
                    } else {
                        notificationSetting.setAllowed(true);
                    }
                }
            });
        }
        return view;
    }

}
