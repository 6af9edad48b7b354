/*
 * Pages PassengerInfoFragment instances in a ViewPager, with one title per page. addFragment
 * appends the fragment and its title together, so index i in both lists refers to the same page.
 * getItemPosition returns POSITION_NONE for every item, so on notifyDataSetChanged the pager
 * treats each page as moved and rebuilds its items.
 */
package com.uz.bookinguz.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.uz.bookinguz.Fragments.PassengerInfoFragment;

import java.util.ArrayList;
import java.util.List;

public class TabPagerAdapter extends FragmentPagerAdapter {
    private final List<PassengerInfoFragment> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();

    public TabPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getItemPosition(Object item) {
        // POSITION_NONE
        return -2;
    }

    @Override
    public Fragment getItem(int position) {
        // The position must be below getCount(); an index outside the lists makes List.get throw
        // IndexOutOfBoundsException.
        return this.fragments.get(position);
    }

    public void addFragment(PassengerInfoFragment fragment, String title) {
        this.fragments.add(fragment);
        this.titles.add(title);
    }

    @Override
    public int getCount() {
        return this.fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return this.titles.get(position);
    }
}
