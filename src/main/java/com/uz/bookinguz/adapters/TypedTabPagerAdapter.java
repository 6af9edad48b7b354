package com.uz.bookinguz.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.r;
import android.support.v4.app.u;

import com.uz.bookinguz.Fragments.ActionBarFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragments and titles are added in pairs by addFragment, so one index selects both. A position
 * out of range throws IndexOutOfBoundsException.
 */
public class TypedTabPagerAdapter extends u {
    final List<ActionBarFragment> fragments = new ArrayList<>();
    final List<String> titles = new ArrayList<>();

    public TypedTabPagerAdapter(r fm) {
        super(fm);
    }

    @Override
    public Fragment a(final int position) {
        return fragments.get(position);
    }

    public <T extends ActionBarFragment> void addFragment(T fragment, String title) {
        fragments.add(fragment);
        titles.add(title);
    }

    @Override
    public int b() {
        return fragments.size();
    }

    @Override
    public CharSequence c(final int position) {
        return titles.get(position);
    }
}
