/*
 * Pager adapter that serves fragments and tab titles from two parallel lists in insertion order.
 * It also records, by position, each fragment the pager actually instantiates.
 */
package com.lorrelix.neodoctor;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import java.util.ArrayList;

public class NewMeetingPageAdapter extends FragmentPagerAdapter {
    ArrayList<Fragment> fragments = new ArrayList<>();
    ArrayList<String> tabTitles = new ArrayList<>();
    /**
     * Filled in instantiateItem. It can hold a fragment restored by the FragmentManager rather
     * than the entry in fragments.
     */
    SparseArray<Fragment> registeredFragments = new SparseArray<Fragment>();

    public NewMeetingPageAdapter(FragmentManager supportFragmentManager) {
        super(supportFragmentManager);

    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The superclass reuses a fragment already attached under its tag and calls getItem only
        // when none exists.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        registeredFragments.put(position, fragment);
        return fragment;
    }

    /**
     * Must be called before the adapter is set on the pager, and keeps titles index-aligned with
     * fragments.
     */
    public void addFragment(Fragment objFragment, String title) {
        fragments.add(objFragment);
        tabTitles.add(title);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabTitles.get(position);
    }

    /**
     * Returns null for a position the pager has not instantiated yet.
     */
    public Fragment getRegisteredFragment(int position) {
        return registeredFragments.get(position);
    }

}
