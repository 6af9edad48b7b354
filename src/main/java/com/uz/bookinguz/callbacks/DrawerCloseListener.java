/*
 * Hides the soft keyboard whenever the drawer finishes closing. It runs the superclass callback
 * first, then uses the current activity's InputMethodManager with the closed drawer view's window
 * token and no flags.
 */
package com.uz.bookinguz.callbacks;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.uz.bookinguz.utils.UtilHelper;

public class DrawerCloseListener extends DrawerLayout.SimpleDrawerListener {
    @Override
    public void onDrawerClosed(View drawerView) {
        super.onDrawerClosed(drawerView);
        InputMethodManager inputMethodManager = (InputMethodManager) UtilHelper.getCurrentActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(drawerView.getWindowToken(), 0);
    }
}
