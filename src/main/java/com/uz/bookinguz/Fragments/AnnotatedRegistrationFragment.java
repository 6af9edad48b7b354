package com.uz.bookinguz.Fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ToggleButton;
import com.uz.bookinguz.resources.AppStrings;
import com.uz.bookinguz.services.ErrorHandler;
import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AnnotatedRegistrationFragment extends RegistrationFragment implements HasViews, OnViewChangedListener {

    private View rootView;
    private final OnViewChangedNotifier annotationHelper = new OnViewChangedNotifier();
    private final IntentFilter intentFilter = new IntentFilter();

    private void addExceptionFilter(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        intentFilter.addAction("clientManagerException");
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.a(inflater, container, savedInstanceState);
        return rootView;
    }

    @Override
    public void a(Bundle savedInstanceState) {
        OnViewChangedNotifier previousAnnotationHelper = OnViewChangedNotifier.replaceNotifier(annotationHelper);
        addExceptionFilter(savedInstanceState);
        super.a(savedInstanceState);
        LocalBroadcastManager.getInstance(l()).registerReceiver(broadcastReceiver, intentFilter);
        OnViewChangedNotifier.replaceNotifier(previousAnnotationHelper);
    }

    @Override
    public void a(View view, Bundle savedInstanceState) {
        super.a(view, savedInstanceState);
        annotationHelper.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        acceptContractToggle = (ToggleButton) hasViews.internalFindViewById(AppStrings.Id.acceptContract);
        passwordLayout = (TextInputLayout) hasViews.internalFindViewById(AppStrings.Id.password);
        emailLayout = (TextInputLayout) hasViews.internalFindViewById(AppStrings.Id.email);
        confirmPasswordLayout = (TextInputLayout) hasViews.internalFindViewById(AppStrings.Id.confirmPassword);
        agreementText = (TextView) hasViews.internalFindViewById(AppStrings.Id.agreementTexts);
        initAgreementText();
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    protected void registerUser() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    AnnotatedRegistrationFragment.super.registerUser();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return rootView == null ? null : (T) rootView.findViewById(id);
    }

    @Override
    public void g() {
        super.g();
        rootView = null;
        acceptContractToggle = null;
        passwordLayout = null;
        emailLayout = null;
        confirmPasswordLayout = null;
        agreementText = null;
    }

    private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras = (intent.getExtras() != null) ? intent.getExtras() : new Bundle();
            ErrorHandler.RequestType method = (ErrorHandler.RequestType) extras.getSerializable("method");
            Exception exception = (Exception) extras.getSerializable("exception");
            AnnotatedRegistrationFragment.this.onClientManagerException(method, exception);
        }
    };

    @Override
    public void x() {
        LocalBroadcastManager.getInstance(l()).unregisterReceiver(broadcastReceiver);
        super.x();
    }

    public static class Builder extends FragmentBuilder<Builder, RegistrationFragment> {
        @Override
        public RegistrationFragment build() {
            AnnotatedRegistrationFragment fragment_ = new AnnotatedRegistrationFragment();
            fragment_.g(args);
            return fragment_;
        }
    }
}
