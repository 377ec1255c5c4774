/*
 * Backs the pager with page fragments and titles that were built in advance. The constructor keeps
 * the caller's own lists, so changes the caller makes later are seen by getItem, getCount and
 * getPageTitle.
 */
package com.mimelor.mobile.appmarket.appmanager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public final class AppManagerPagerAdapter extends FragmentPagerAdapter {
    private ArrayList<String> titles;
    private List<AppManagerPageFragment> pageFragments;

    public AppManagerPagerAdapter(FragmentManager fm, List<AppManagerPageFragment> fragments, ArrayList<String> tabTitles) {
        super(fm);
        this.titles = tabTitles;
        this.pageFragments = fragments;
    }

    @Override
    public final Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when the fragment manager has no fragment tagged
        // for this position yet.
        return this.pageFragments.get(position);
    }

    @Override
    public final int getCount() {
        return this.pageFragments.size();
    }

    @Override
    public final CharSequence getPageTitle(int position) {
        return this.titles.get(position);
    }
}
