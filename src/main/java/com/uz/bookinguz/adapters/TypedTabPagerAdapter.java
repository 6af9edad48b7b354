/*
 * Pages ActionBarFragment subclasses in a ViewPager, with titles stored in parallel lists that
 * addFragment always appends together. The type parameter only requires an ActionBarFragment
 * subtype. getItemPosition keeps FragmentPagerAdapter's default of POSITION_UNCHANGED, so existing
 * pages stay in place on notifyDataSetChanged.
 */
package com.uz.bookinguz.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.uz.bookinguz.Fragments.ActionBarFragment;

import java.util.ArrayList;
import java.util.List;

public class TypedTabPagerAdapter extends FragmentPagerAdapter {
    /**
     * Package-private, so other classes in the adapters package can read or change both lists
     * directly.
     */
    final List<ActionBarFragment> fragments = new ArrayList<>();
    final List<String> titles = new ArrayList<>();

    public TypedTabPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(final int position) {
        return fragments.get(position);
    }

    public <T extends ActionBarFragment> void addFragment(T fragment, String title) {
        fragments.add(fragment);
        titles.add(title);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(final int position) {
        return titles.get(position);
    }
}
