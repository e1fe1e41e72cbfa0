/*
 * Drives a pager of six tabs, one per Section constant, where a page's position is its constant's
 * ordinal. getItem builds a new fragment for that section, and getPageTitle looks up its title
 * string through the stored context, so reordering the enum reorders pages and titles together.
 */
package com.lorrelix.neodoctor;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.lorrelix.neodoctor.fragments.NotificationFragment;
import com.lorrelix.neodoctor.fragments.PatientFragment;
import com.lorrelix.neodoctor.fragments.StatisticsListFragment;

public class SectionPagerAdapter extends FragmentPagerAdapter {

    /**
     * Declaration order sets tab order: TODAY is position 0 and PROFILE is position 5.
     */
    public enum Section {
        TODAY,
        DOCTORS,
        STATISTIC,
        NOTIFICATION,
        PATIENT,
        PROFILE
    }

    private final Context context;

    public SectionPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
    }


    @Override
    public int getCount() {
        // Six pages, one per Section constant.
        return Section.values().length;
    }

    @Override
    public Fragment getItem(int position) {

        // FragmentPagerAdapter calls getItem only when the FragmentManager does not already hold a
        // fragment for the position, so each branch creates a fresh instance; position 0, for
        // example, returns a TodayTimeSlotFragment.
        if (position == Section.PROFILE.ordinal())
        {
            return new ProfileFragment();
        }
        else if(position == Section.DOCTORS.ordinal()) {
            return new DoctorFragment();
        }
        else if(position == Section.TODAY.ordinal())
        {
            return new TodayTimeSlotFragment();
        }
        else if (position == Section.STATISTIC.ordinal()) {
            return new StatisticsListFragment();
        }
        else if (position == Section.NOTIFICATION.ordinal())
        {
            return new NotificationFragment();
        }
        else if (position == Section.PATIENT.ordinal())
        {
            return new PatientFragment();
        }

        // Reached only for positions outside 0..5, which getCount never exposes.
        return null;
    }

    @Override
    public CharSequence getPageTitle(int position) {

        if (position == Section.PROFILE.ordinal())
        {
            return context.getResources().getString(R.string.section_profile);
        }
        else if(position == Section.DOCTORS.ordinal())
        {
            return context.getResources().getString(R.string.section_doctors);
        }
        else if(position == Section.TODAY.ordinal())
        {
            return context.getResources().getString(R.string.section_today);
        }
        else if (position == Section.STATISTIC.ordinal()) {
            return context.getResources().getString(R.string.section_statistics);
        }
        else if (position == Section.NOTIFICATION.ordinal())
        {
            return context.getResources().getString(R.string.section_notification);
        }
        else if (position == Section.PATIENT.ordinal())
        {
            return context.getResources().getString(R.string.section_patient);
        }
        // Fallback title for positions outside the six sections.
        return "Dummy";
    }
}
