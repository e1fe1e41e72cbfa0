/*
 * Supplies the meeting tabs, one new GridViewMeetingsFragment per page, with the page count and
 * titles read from ReasonDataProvider's reason list on each call.
 */
package com.lorrelix.neodoctor;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class DoctorMeetingTabPagerAdapter extends FragmentPagerAdapter {


    public DoctorMeetingTabPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {

        GridViewMeetingsFragment gridViewMeetingsFragment = new GridViewMeetingsFragment();
        return gridViewMeetingsFragment;
    }

    @Override
    public int getCount() {
        ArrayList<Reason> reasonArrayList = null;
        reasonArrayList = ReasonDataProvider.getInstance().getReasonArrayList();

        // A null or empty reason list gives zero pages.
        if (reasonArrayList != null && reasonArrayList.size() > 0) {
            return ReasonDataProvider.getInstance().getReasonArrayList().size();

        } else {
            return 0;
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        ArrayList<Reason> reasonArrayList = null;
        reasonArrayList = ReasonDataProvider.getInstance().getReasonArrayList();

        Reason reason;
        // The title is the name of the reason at the same index, so the list must still hold at
        // least position + 1 entries.
        if (reasonArrayList != null) {
            reason = reasonArrayList.get(position);
            return reason.getName();

        } else {
            return super.getPageTitle(position);
        }
    }


}
