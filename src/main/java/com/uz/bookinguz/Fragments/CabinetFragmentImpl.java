/*
 * Binds CabinetFragment to its layout, views and threads using AndroidAnnotations runtime helpers.
 * It inflates fragment_cabinet, looks up views into the inherited fields once the view exists,
 * attaches click and toggle listeners, then calls setupViews. The three network steps are
 * overridden to run their superclass versions on BackgroundExecutor and pass any throwable to the
 * default uncaught-exception handler. Four local broadcast receivers, registered in onCreate and
 * unregistered in onDestroy, turn the broadcasts those steps send into calls to populateFields,
 * handleError, onUpdateResult and showCaptchaDialog.
 */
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
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ToggleButton;
import com.uz.bookinguz.Models.FlaggedModel;
import com.uz.bookinguz.Models.TrainOption;
import com.uz.bookinguz.resources.R;
import com.uz.bookinguz.services.ErrorHandler;
import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Instances are created by builder(), which hands this subclass out typed as CabinetFragment.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class CabinetFragmentImpl extends CabinetFragment implements HasViews, OnViewChangedListener {

    // Collects the listener registered in init_; onViewCreated fires it, which calls onViewChanged
    // on this fragment.
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view from the superclass is kept; fragment_cabinet is inflated only when that returns
        // null.
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_cabinet, container, false);
        }
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static notifier is swapped in around init_ so registerOnViewChangedListener lands on
        // this fragment's notifier, and the earlier notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // init_ must run first because it adds the actions to the filters registered here.
        // Receivers live from onCreate to onDestroy, longer than the view and its bound fields.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(getUserInfoReceiver, getUserInfoFilter);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(exceptionReceiver, exceptionFilter);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(updateUserInfoReceiver, updateUserInfoFilter);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(captchaReceiver, captchaFilter);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Each action must equal the Intent action CabinetFragment broadcasts;
        // clientManagerException is not sent by CabinetFragment itself.
        getUserInfoFilter.addAction("GetUserInfoReceiveFilter");
        exceptionFilter.addAction("clientManagerException");
        updateUserInfoFilter.addAction("UpdateUserInfoReceiveFilter");
        captchaFilter.addAction("GetCaptchaReceiveFilter");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This triggers onViewChanged, which binds the fields and ends with setupViews.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    protected void sendUserInfoUpdate(final FlaggedModel model) {
        // Zero delay; the work runs off the calling thread and reports only through broadcasts.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    // Calling the superclass runs the real work; calling sendUserInfoUpdate here
                    // would re-enter this override and queue another task.
                    CabinetFragmentImpl.super.sendUserInfoUpdate(model);
                } catch (Throwable e) {
                    // A throwable goes to the default uncaught handler instead of vanishing on the
                    // executor thread; no result broadcast is sent then.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    protected void requestUserInfo() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    // Same pattern: the superclass stores the profile and broadcasts.
                    CabinetFragmentImpl.super.requestUserInfo();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    protected void requestCaptcha(final TrainOption oldOption) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    // The superclass returns early for an empty option value.
                    CabinetFragmentImpl.super.requestCaptcha(oldOption);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before the view exists and after onDestroyView() has cleared rootView. onViewChanged
        // checks the buttons and studentToggle for null, but not the other fields.
        if (rootView == null) {
            return null;
        }
        return (T) rootView.findViewById(id);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulling the fields keeps the destroyed view hierarchy from being held until the next
        // onCreateView.
        rootView = null;
        firstNameLayout = null;
        firstNameEditText = null;
        lastNameLayout = null;
        lastNameEditText = null;
        emailLayout = null;
        emailEditText = null;
        phoneLayout = null;
        phoneEditText = null;
        studentToggle = null;
        bonusToggle = null;
        studentNumberLayout = null;
        studentNumberEditText = null;
        bonusLayout = null;
        bonusButton = null;
    }

    @Override
    public void onDestroy() {
        // Unregisters the same four receivers that onCreate(Bundle) registered. This must stay paired
        // with that method, or LocalBroadcastManager keeps a reference to this fragment.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(getUserInfoReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(exceptionReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(updateUserInfoReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(captchaReceiver);
        super.onDestroy();
    }

    // Arguments set on the builder become the fragment's arguments in build().
    public static CabinetFragmentBuilder builder() {
        return new CabinetFragmentBuilder();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup returns null when the id is missing from the layout.
        firstNameLayout = (TextInputLayout) hasViews.internalFindViewById(R.id.firstNameTextInputLayout);
        firstNameEditText = (EditText) hasViews.internalFindViewById(R.id.firstNameEditText);
        lastNameLayout = (TextInputLayout) hasViews.internalFindViewById(R.id.lastNameTextInputLayout);
        lastNameEditText = (EditText) hasViews.internalFindViewById(R.id.lastNameEditText);
        emailLayout = (TextInputLayout) hasViews.internalFindViewById(R.id.emailTextInputLayout);
        emailEditText = (EditText) hasViews.internalFindViewById(R.id.emailEditText);
        phoneLayout = (TextInputLayout) hasViews.internalFindViewById(R.id.phoneTextInputLayout);
        phoneEditText = (EditText) hasViews.internalFindViewById(R.id.phoneEditText);
        studentToggle = (ToggleButton) hasViews.internalFindViewById(R.id.studentToggleButton);
        bonusToggle = (ToggleButton) hasViews.internalFindViewById(R.id.bonusToggleButton);
        studentNumberLayout = (TextInputLayout) hasViews.internalFindViewById(R.id.studentNumberTextInputLayout);
        studentNumberEditText = (EditText) hasViews.internalFindViewById(R.id.studentNumberEditText);
        bonusLayout = (LinearLayout) hasViews.internalFindViewById(R.id.bonusLayout);
        bonusButton = (Button) hasViews.internalFindViewById(R.id.bonusButton);
        View changePasswordButton = hasViews.internalFindViewById(R.id.changePasswordButton);
        View saveButton = hasViews.internalFindViewById(R.id.saveButton);
        View logoutButton = hasViews.internalFindViewById(R.id.logoutButton);

        // Listeners are attached only to views that were found.
        if (bonusButton != null) {
            bonusButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CabinetFragmentImpl.this.onBonusClick();
                }
            });
        }
        if (changePasswordButton != null) {
            changePasswordButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CabinetFragmentImpl.this.onChangePasswordClick();
                }
            });
        }
        if (saveButton != null) {
            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CabinetFragmentImpl.this.onSaveClick();
                }
            });
        }
        if (logoutButton != null) {
            logoutButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CabinetFragmentImpl.this.onLogoutClick();
                }
            });
        }
        if (studentToggle != null) {
            studentToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    // Routes every toggle change, including setChecked calls from populateFields,
                    // to toggleStudentNumber.
                    CabinetFragmentImpl.this.toggleStudentNumber(b);
                }
            });
        }

        // Runs last because it uses phoneEditText and may start the profile load.
        setupViews();
    }

    private final BroadcastReceiver getUserInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {

            // Extras are ignored; the profile comes from the session value.
            populateFields();
        }
    };

    private final IntentFilter getUserInfoFilter = new IntentFilter();

    private final BroadcastReceiver exceptionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {

            // Missing extras become an empty bundle, so method and error are null and handleError
            // does nothing.
            Bundle intentBundle = (intent.getExtras() != null) ? intent.getExtras() : new Bundle();
            ErrorHandler.RequestType method = (ErrorHandler.RequestType) intentBundle
                    .getSerializable("method");
            Exception error = (Exception) intentBundle.getSerializable("exception");
            handleError(method, error);
        }
    };
    private final IntentFilter exceptionFilter = new IntentFilter();

    private final BroadcastReceiver updateUserInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {

            Bundle intentBundle = (intent.getExtras() != null) ? intent.getExtras() : new Bundle();
            // A missing key reads as false, which shows the failure toast.
            final boolean isUserInfoUpdated = intentBundle
                    .getBoolean("IsUpdateUserInfoKey");

            onUpdateResult(isUserInfoUpdated);
        }
    };

    private final IntentFilter updateUserInfoFilter = new IntentFilter();

    private final BroadcastReceiver captchaReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {

            Bundle intentBundle = (intent.getExtras() != null) ? intent.getExtras() : new Bundle();
            // A null option is ignored by showCaptchaDialog.
            TrainOption captcha = (TrainOption) intentBundle.getSerializable("CaptchaKey");
            showCaptchaDialog(captcha);
        }
    };
    private final IntentFilter captchaFilter = new IntentFilter();

    public static class CabinetFragmentBuilder extends FragmentBuilder<CabinetFragmentBuilder, CabinetFragment> {

        @Override
        public CabinetFragment build() {
            CabinetFragmentImpl fragment_ = new CabinetFragmentImpl();
            // args is the argument bundle collected by FragmentBuilder.
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
