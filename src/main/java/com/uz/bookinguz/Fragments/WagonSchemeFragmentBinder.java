package com.uz.bookinguz.Fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.uz.bookinguz.Models.WagonModel;
import com.uz.bookinguz.Models.WagonPlacesGroup;
import com.uz.bookinguz.resources.AppStrings;

/**
 * Binds the views of fragment_wagon_scheme into WagonSchemeFragment. It also turns the places and
 * draw-done broadcasts into onWagonPlacesReceived and onDrawSchemeReceived calls.
 */
public final class WagonSchemeFragmentBinder
        extends WagonSchemeFragment
        implements org.androidannotations.api.c.a,
        org.androidannotations.api.c.b
{

    private final org.androidannotations.api.c.c annotationState = new org.androidannotations.api.c.c();
    private View rootView;

    public static WagonSchemeFragmentBuilder newBuilder()
    {
        return new WagonSchemeFragmentBuilder();
    }

    private void registerDrawFilter(Bundle savedInstanceState)
    {
        org.androidannotations.api.c.c.a((org.androidannotations.api.c.b) this);
        drawSchemeFilter.addAction("DrawSchemeReceiveFilter");
    }

    @Override
    public View a(
            
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When super.a returns no view, fragment_wagon_scheme is inflated without attaching it to
        // container. The result is kept in rootView for c(int).
        rootView = super.a(inflater, container, savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(AppStrings.Layout.fragment_wagon_scheme, container, false);
        }
        return rootView;
    }

    @Override
    public void a(
            Activity activity) {
        super.a(activity);
        // The places receiver is passed here and again in d(), and the draw receiver in e() and
        // f(). Keep each pair in step.
        wagonPlacesFilter.addAction("GetWagonPlacesReceiveFilter");
        android.support.v4.content.n.a(l()).a(wagonPlacesReceiver, wagonPlacesFilter);
    }

    @Override
    public void a(Bundle savedInstanceState) {
        org.androidannotations.api.c.c previousState = org.androidannotations.api.c.c.a(annotationState);
        registerDrawFilter(savedInstanceState);
        super.a(savedInstanceState);
        org.androidannotations.api.c.c.a(previousState);
    }

    @Override
    public void a(View view, Bundle savedInstanceState) {
        super.a(view, savedInstanceState);
        annotationState.a((org.androidannotations.api.c.a) this);
    }

    @Override
    public void a(org.androidannotations.api.c.a finder) {
        // All seven views must be assigned before setupViews, which uses the buttons and
        // progressLayout directly.
        floorOneLayout = ((RelativeLayout) finder.c(AppStrings.Id.schemeFloorOneRelativeLayout));
        floorTwoLayout = ((RelativeLayout) finder.c(AppStrings.Id.schemeFloorTwoRelativeLayout));
        floorOneButton = ((Button) finder.c(AppStrings.Id.floorOneButton));
        floorTwoButton = ((Button) finder.c(AppStrings.Id.floorTwoButton));
        progressLayout = ((RelativeLayout) finder.c(AppStrings.Id.placesLayoutProgressBar));
        titleLayout = ((RelativeLayout) finder.c(AppStrings.Id.selectPlacesTitleLayout));
        twoWagonLayout = ((LinearLayout) finder.c(AppStrings.Id.twoWagonLayout));
        setupViews();
    }

    @Override
    public <T extends View> T c(int id) {
        // Returns null before the root view exists and after g(), so lookups at those times leave
        // null fields.
        return rootView == null ? null : ((T) rootView.findViewById(id));
    }

    private final IntentFilter wagonPlacesFilter = new IntentFilter();

    private final BroadcastReceiver wagonPlacesReceiver = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras;
            // Missing extras become an empty Bundle, so both values arrive as null instead of the
            // receiver throwing.
            if (intent.getExtras() != null) {
                extras = intent.getExtras();
            } else {
                extras = new Bundle();
            }
            WagonPlacesGroup wagonPlacesGroup = ((WagonPlacesGroup) extras.getSerializable("Wagon"));
            WagonModel wagonModel = ((WagonModel) extras.getParcelable("WagonKey"));
            WagonSchemeFragmentBinder.this.onWagonPlacesReceived(wagonPlacesGroup, wagonModel);
        }
    };

    private final IntentFilter drawSchemeFilter = new IntentFilter();

    private final BroadcastReceiver drawSchemeReceiver = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras;
            if (intent.getExtras() != null) {
                extras = intent.getExtras();
            } else {
                extras = new Bundle();
            }
            // A missing number gives null, which onDrawSchemeReceived handles.
            Integer wagonNumber = ((Integer) extras.getSerializable("WagonNumberKey"));
            WagonSchemeFragmentBinder.this.onDrawSchemeReceived(wagonNumber);
        }
    };

    @Override
    public void d() {
        android.support.v4.content.n.a(l()).a(wagonPlacesReceiver);
        super.d();
    }

    @Override
    public void e() {
        super.e();
        android.support.v4.content.n.a(l()).a(drawSchemeReceiver, drawSchemeFilter);
    }

    @Override
    public void f() {
        android.support.v4.content.n.a(l()).a(drawSchemeReceiver);
        super.f();
    }

    @Override
    public void g() {
        // Views are dropped after super.g(). The null checks in refreshPlaceImages and in the
        // delayed progress runnable then skip their work.
        super.g();
        rootView = null;
        floorOneLayout = null;
        floorTwoLayout = null;
        floorOneButton = null;
        floorTwoButton = null;
        progressLayout = null;
        titleLayout = null;
        twoWagonLayout = null;
    }

    public static class WagonSchemeFragmentBuilder extends org.androidannotations.api.a.b<WagonSchemeFragmentBuilder, WagonSchemeFragment> {


        public WagonSchemeFragment a() {
            WagonSchemeFragmentBinder fragment_ = new WagonSchemeFragmentBinder();
            fragment_.g(a);
            return fragment_;
        }
    }
}
