/*
 * Backs the gallery pager with a caller-supplied list of fragments, where each page position maps
 * directly to a list index.
 */
package com.dravelor.recorder.ui.gallery;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.dravelor.recorder.base.BaseFragment;

import java.util.ArrayList;

/**
 * The gallery's pages, in list order.
 */
public class GalleryPagerAdapter extends FragmentPagerAdapter {
    private final ArrayList<BaseFragment> fragments;

    public GalleryPagerAdapter(FragmentManager fm, ArrayList<BaseFragment> fragments) {
        super(fm);
        // The list is kept by reference, so later changes by the caller show up in getCount and
        // getItem.
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
