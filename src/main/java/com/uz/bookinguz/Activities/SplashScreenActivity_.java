/*
 * Subclass that binds SplashScreenActivity to the AndroidAnnotations view notifier and moves
 * loadStations onto BackgroundExecutor. onCreate swaps in its own OnViewChangedNotifier around
 * super.onCreate, restores the previous one, then sets the splash layout. Every setContentView
 * overload notifies listeners once the view is in place.
 */
package com.uz.bookinguz.Activities;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.uz.bookinguz.res.R;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SplashScreenActivity_
    extends SplashScreenActivity
    implements HasViews
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        injectExtras_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Set after super.onCreate, which has already queued loadStations and the delayed start of
        // MainActivity_.
        setContentView(R.layout.splashscreen);
    }

    private void injectExtras_(Bundle savedInstanceState) {
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast; the view type the caller expects must match the view that is found.
        return ((T) findViewById(id));
    }

    @Override
    public void loadStations() {
        // Zero delay; super.loadStations runs on an executor thread rather than the main thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    SplashScreenActivity_.super.loadStations();
                } catch (Throwable e) {
                    // Errors go to the default uncaught-exception handler instead of being
                    // swallowed.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

}
