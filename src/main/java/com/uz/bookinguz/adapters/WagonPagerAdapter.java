/*
 * Supplies wagon seat-scheme pages to a pager. A fragment and its wagon model are kept at the same
 * index in two parallel lists, and addPage is the only code that adds to them. getItem and
 * getCount read the fragments, while getPageTitle and getWagon read the models. Titles use a
 * plural resource chosen by the free seat count, so 1 and 5 free seats can take different wording,
 * filled with the wagon number and the seat count.
 */
package com.uz.bookinguz.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.uz.bookinguz.Fragments.WagonSchemeFragment;
import com.uz.bookinguz.Models.WagonModel;
import com.uz.bookinguz.resources.R;
import com.uz.bookinguz.utils.UtilHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class WagonPagerAdapter extends FragmentPagerAdapter {
    private final List<WagonSchemeFragment> fragments = new ArrayList<>();
    private final List<WagonModel> wagonModels = new ArrayList<>();

    public WagonPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return this.fragments.get(position);
    }

    public void addPage(WagonSchemeFragment fragment, WagonModel wagonModel) {
        this.fragments.add(fragment);
        this.wagonModels.add(wagonModel);
    }

    @Override
    public int getCount() {
        return this.fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        Context context = UtilHelper.getContext();
        if (context == null) {
            // Without a context the plural resource can't be read, so the page has no title.
            return null;
        }
        WagonModel wagonModel = wagonModels.get(position);
        return String.format(Locale.getDefault(),
                context.getResources().getQuantityString(R.plurals.wagonViewPageTitleFormatString,
                wagonModel.getFreeSeats()), wagonModel.getNumber(), wagonModel.getFreeSeats());
    }

    public WagonModel getWagon(int wagonIndex) {
        return this.wagonModels.get(wagonIndex);
    }
}
