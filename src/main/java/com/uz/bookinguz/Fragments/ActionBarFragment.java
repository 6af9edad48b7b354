/*
 * Base fragment that manages the action-bar title and hides the soft keyboard on resume and pause.
 * A title is kept either as a string resource in titleRes or as plain text in titleText, with
 * titleRes set to -1. Whenever the server-state manager reports a non-null to-date,
 * applyAttentionTitle shows the attention title instead. applyTitle, setTitleRes and setTitleText
 * all defer to it.
 */
package com.uz.bookinguz.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.uz.bookinguz.res.R;
import com.uz.bookinguz.utils.AppComponent;

public class ActionBarFragment extends Fragment {

    /**
     * Set by both setters; after setTitleRes it holds the resolved string.
     */
    protected String titleText;
    // -1 when the title was given as text
    protected int titleRes;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (container != null){
            // Drops views from a previous fragment that are still animating out of the shared
            // container.
            container.clearDisappearingChildren();
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    protected void hideKeyboard(){
        // Skips the work when detached, when getActivity() would be null.
        if (isAdded()) {
            View view = getActivity().getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    public boolean applyAttentionTitle() {
        boolean result = false;
        if (AppComponent.getInstance(getContext()).getServerStateManager().getToDate() != null) {
            ActionBar actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle(R.string.attentionString);
            }
            // True whenever the to-date is non-null, even when there is no action bar to update.
            result = true;
        }
        return result;
    }

    protected void setTitleResAndSize(int stringId, int textSize) {
        this.setTitleRes(stringId);
        ActionBar actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
        if (actionBar != null) {
            // The textSize argument ends up as the action bar's elevation.
            actionBar.setElevation((float)textSize);
        }
    }

    public void applyTitle() {
        ActionBar actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
        if (actionBar != null) {
            if (!applyAttentionTitle()) {
                if (titleRes != -1) {
                    actionBar.setTitle(titleRes);
                }
                else {
                    actionBar.setTitle(titleText);
                }
            }
        }
    }

    protected void setTitleRes(int res) {
        ActionBar actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
        if (actionBar != null) {
            // Without an action bar neither field changes and the call does nothing.
            this.titleText = this.getString(res);
            this.titleRes = res;
            if (!applyAttentionTitle()) {
                actionBar.setTitle(this.titleText);
            }
        }
    }

    protected void setTitleText(String title) {
        ActionBar actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
        if (actionBar != null) {
            this.titleText = title;
            // -1 marks text mode for applyTitle.
            this.titleRes = -1;
            if (!applyAttentionTitle()) {
                actionBar.setTitle(this.titleText);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the attention title is reapplied here; a normal title is not restored on resume.
        applyAttentionTitle();
        hideKeyboard();
    }

    @Override
    public void onPause() {
        super.onPause();
        hideKeyboard();
    }
}
