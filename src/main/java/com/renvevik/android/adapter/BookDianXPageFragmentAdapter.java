/*
 * Creates one BookDianXPageDrawFragment per DianXPage up front and serves them to a pager through
 * FragmentPagerAdapter. getFragments exposes the same list, so callers can reach the fragment of a
 * given page by its index.
 */
package com.renvevik.android.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.renvevik.android.entry.DianXPage;
import com.renvevik.android.fragment.BookDianXPageDrawFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The pages of a point-reading book, one fragment a page, kept by page index.
 */
public class BookDianXPageFragmentAdapter extends FragmentPagerAdapter {
    private final List<Fragment> fragments = new ArrayList<>();

    public BookDianXPageFragmentAdapter(FragmentManager fm, List<DianXPage> pages) {
        super(fm);
        for (int i = 0; i < pages.size(); i++) {
            BookDianXPageDrawFragment fragment = BookDianXPageDrawFragment.newInstance(pages.get(i));
            // The index equals the page's position in pages, so fragment i draws page i.
            fragment.setPageIndex(i);
            fragments.add(fragment);
        }
    }

    /**
     * Returns the live list itself, not a copy.
     */
    public List<Fragment> getFragments() {
        return fragments;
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
