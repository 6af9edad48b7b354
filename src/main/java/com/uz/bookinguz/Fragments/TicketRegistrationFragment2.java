/*
 * Adds view binding, broadcast handling and background execution to TicketRegistrationFragment's
 * passenger form. onCreate fills six intent filters with their actions and registers five
 * receivers with LocalBroadcastManager; the ticket receiver is registered separately in onStart
 * and removed in onStop, while the other five stay until onDestroy. Each receiver unpacks its
 * broadcast and calls a base-class handler, and LocalBroadcastManager delivers them on the main
 * thread. onViewChanged binds the form's fields, attaches click and text listeners and ends with
 * initialize. Four base methods are overridden to run on BackgroundExecutor instead of the
 * caller's thread.
 */
package com.uz.bookinguz.Fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.uz.bookinguz.Models.OrderModel;
import com.uz.bookinguz.Models.SearchFilter;
import com.uz.bookinguz.Models.TrainOption;
import com.uz.bookinguz.Models.UserAccountModel;
import com.uz.bookinguz.Models.WagonModel;
import com.uz.bookinguz.services.ErrorHandler.RequestType;
import com.uz.bookinguz.resources.R;

public final class TicketRegistrationFragment2 extends TicketRegistrationFragment implements org.androidannotations.api.view.HasViews, org.androidannotations.api.view.OnViewChangedListener
{
 
  
  private View rootView;
  private final org.androidannotations.api.view.OnViewChangedNotifier injector = new org.androidannotations.api.view.OnViewChangedNotifier();
  private final IntentFilter initializedFilter = new IntentFilter();
  /**
   * Expects a UserAccountModel under UserProfileKey and an OrderModel under UserBonusInfoKey; a
   * missing one reaches applyUserProfile as null, and a value of another type fails the cast.
   */
  private final BroadcastReceiver initializedReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context contextIntent, Intent intent) {
      // A broadcast without extras gets an empty Bundle, so the lookups below return null instead
      // of failing on a null Bundle; the other receivers use the same fallback.
      Bundle extras = intent.getExtras()!= null ? intent.getExtras() :new Bundle();
      UserAccountModel user = (UserAccountModel)extras.getSerializable("UserProfileKey");
      OrderModel bonusInfo = (OrderModel)extras.getSerializable("UserBonusInfoKey");
      TicketRegistrationFragment2.this.applyUserProfile((UserAccountModel)user, (OrderModel)bonusInfo);
    }
  };
  private final IntentFilter exceptionFilter = new IntentFilter();
  /**
   * Passes the failed request type and its exception, read from the method and exception extras,
   * to handleRequestError; both are null when absent.
   */
  private final BroadcastReceiver exceptionReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context contextIntent, Intent intent) {
      Bundle extras = intent.getExtras()!= null ? intent.getExtras() :new Bundle();
      RequestType method = (RequestType)extras.getSerializable("method");
      Exception exception = (Exception)extras.getSerializable("exception");
      TicketRegistrationFragment2.this.handleRequestError((RequestType)method, (Exception)exception);
    }
  };
  private final IntentFilter loginFilter = new IntentFilter();
  private final BroadcastReceiver loginReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context contextIntent, Intent intent) {
      Bundle extras = intent.getExtras()!= null ? intent.getExtras() :new Bundle();
      // getBoolean defaults to false, so a login broadcast without UserLoginKey calls
      // submitOrReset(false).
      boolean isLogged = extras.getBoolean("UserLoginKey");
      TicketRegistrationFragment2.this.submitOrReset((boolean)isLogged);
    }
  };
  private final IntentFilter ticketFilter = new IntentFilter();
  /**
   * Ignores any extras; the broadcast itself is the signal that a ticket was added.
   */
  private final BroadcastReceiver ticketReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context contextIntent, Intent intent) {
      TicketRegistrationFragment2.this.handleTicketAdded();
    }
  };
  private final IntentFilter errorFilter = new IntentFilter();
  /**
   * Hands over the whole Intent, so handleErrorBroadcast reads whatever extras it needs itself.
   */
  private final BroadcastReceiver errorReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context contextIntent, Intent broadcast) {
      TicketRegistrationFragment2.this.handleErrorBroadcast((Intent)broadcast);
    }
  };
  private final IntentFilter captchaFilter = new IntentFilter();
  private final BroadcastReceiver captchaReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context contextIntent, Intent intent) {
      Bundle extras = intent.getExtras()!= null ? intent.getExtras() :new Bundle();
      // The captcha arrives as a TrainOption under CaptchaKey and is null when absent.
      TrainOption captcha = (TrainOption)extras.getSerializable("CaptchaKey");
      TicketRegistrationFragment2.this.showCaptchaDialog((TrainOption)captcha);
    }
  };
  
  public static TicketRegistrationFragmentBuilder builder( ) {
    return new TicketRegistrationFragmentBuilder();
  }
  
  private void initInjection(Bundle savedInstanceState) 
  {
      org.androidannotations.api.view.OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Called from onCreate before any receiver is registered, because a filter without its
        // action matches no broadcast. Each action string must equal the one the sender uses:
        // InitializedReceiveFilter feeds initializedReceiver, clientManagerException feeds
        // exceptionReceiver, and so on in field order.
        initializedFilter.addAction("InitializedReceiveFilter");
        exceptionFilter.addAction("clientManagerException");
        loginFilter.addAction("UserLoginReceiveFilter");
        ticketFilter.addAction("GetTicketReceiveFilter");
        errorFilter.addAction("ErrorReceiveFilter");
        captchaFilter.addAction("GetCaptchaReceiveFilter");
  }
  
  @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
      rootView = super.onCreateView(inflater, container, savedInstanceState);
      if (rootView == null) {
          // Falls back to inflating the registration layout, unattached, only when the superclass
          // returns no view.
          rootView = inflater.inflate(R.layout.fragment_ticket_registration, container, false);
      }
      return rootView;
	}
  
  @Override
    public void onCreate(Bundle savedInstanceState)
  {
      // The static notifier is replaced only during this onCreate, so the registration in
      // initInjection goes to this fragment's injector, and it is restored before returning.
      org.androidannotations.api.view.OnViewChangedNotifier previousInjector = org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(injector);
      this.initInjection(savedInstanceState);
      super.onCreate(savedInstanceState);
      // Registered in onCreate, these five receivers can fire before onCreateView or after
      // onDestroyView, when the bound view fields are null.
      android.support.v4.content.LocalBroadcastManager.getInstance(this.getActivity()).registerReceiver(initializedReceiver, initializedFilter);
      android.support.v4.content.LocalBroadcastManager.getInstance(this.getActivity()).registerReceiver(exceptionReceiver, exceptionFilter);
      android.support.v4.content.LocalBroadcastManager.getInstance(this.getActivity()).registerReceiver(loginReceiver, loginFilter);
      android.support.v4.content.LocalBroadcastManager.getInstance(this.getActivity()).registerReceiver(errorReceiver, errorFilter);
      android.support.v4.content.LocalBroadcastManager.getInstance(this.getActivity()).registerReceiver(captchaReceiver, captchaFilter);
      org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previousInjector);
  }
  
  @Override
  public void onViewCreated(View view, Bundle savedInstanceState)
  {
      super.onViewCreated(view, savedInstanceState);
      // Triggers onViewChanged with this fragment as the finder; rootView is already set by
      // onCreateView at this point.
      injector.notifyViewChanged(this);
  }
  
  @Override
  protected void purchaseTicket(final WagonModel wagon, final String departure, final String arrival, final SearchFilter filter) 
  {
      // The base purchaseTicket runs on a worker thread, and this call returns at once; the
      // parameters are final so the task can capture them.
      org.androidannotations.api.BackgroundExecutor.execute(new org.androidannotations.api.BackgroundExecutor.Task("", 0, "") {
        @Override
        public void execute() {
            try {
                TicketRegistrationFragment2.super.purchaseTicket(wagon, departure, arrival, filter);
            } catch (Throwable e) {
                // A Throwable from the base method is passed to the default uncaught exception
                // handler rather than being lost inside the executor.
                Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
            }
        }
    });
  }
  
  @Override
  public void onViewChanged(org.androidannotations.api.view.HasViews finder) 
  {
      // These fields are inherited from TicketRegistrationFragment; each is null if its id is
      // missing from the layout or no view exists.
      ticketTypeSpinner = ((Spinner) finder.internalFindViewById(R.id.ticketTypeSpinner));
      placeNumberText = ((TextView) finder.internalFindViewById(R.id.wagonPlaceTextView));
      childLayout = ((LinearLayout) finder.internalFindViewById(R.id.birthdayLayout));
      calendarButton = ((ImageView) finder.internalFindViewById(R.id.birthdayImageView));
      studentLayout = ((LinearLayout) finder.internalFindViewById(R.id.studentLayout));
      servicesLabel = ((TextView) finder.internalFindViewById(R.id.serviceText));
      linensLayout = ((LinearLayout) finder.internalFindViewById(R.id.linensLayout));
      oneTeaLayout = ((LinearLayout) finder.internalFindViewById(R.id.oneTeaLayout));
      twoTeaLayout = ((LinearLayout) finder.internalFindViewById(R.id.twoTeaLayout));
      foodSetLayout = ((LinearLayout) finder.internalFindViewById(R.id.foodSetLayout));
      coffeeLayout = ((LinearLayout) finder.internalFindViewById(R.id.coffeeLayout));
      waterLayout = ((LinearLayout) finder.internalFindViewById(R.id.mineralWaterLayout));
      costText = ((TextView) finder.internalFindViewById(R.id.ticketCostTextView));
      bookingRadio = ((RadioButton) finder.internalFindViewById(R.id.buyRadioButton));
      operationGroup = ((RadioGroup) finder.internalFindViewById(R.id.ticketTypeRadioGroup));
      firstNameLayout = ((TextInputLayout) finder.internalFindViewById(R.id.firstName));
      nameInput = ((AutoCompleteTextView) finder.internalFindViewById(R.id.firstNameAutoComplateText));
      lastNameLayout = ((TextInputLayout) finder.internalFindViewById(R.id.lastName));
      lastNameEdit = ((EditText) finder.internalFindViewById(R.id.lastNameEditText));
      birthdayLayout = ((TextInputLayout) finder.internalFindViewById(R.id.birthday));
      birthdayEdit = ((EditText) finder.internalFindViewById(R.id.birthdayEditText));
      studentIdEdit = ((EditText) finder.internalFindViewById(R.id.studentNumberEditText));
      studentIdLayout = ((TextInputLayout) finder.internalFindViewById(R.id.studentNumber));
      linensToggle = ((ToggleButton) finder.internalFindViewById(R.id.linensToggleButton));
      oneTeaToggle = ((ToggleButton) finder.internalFindViewById(R.id.oneTeaToggleButton));
      twoTeaToggle = ((ToggleButton) finder.internalFindViewById(R.id.twoTeaToggleButton));
      foodSetToggle = ((ToggleButton) finder.internalFindViewById(R.id.foodSetToggleButton));
      coffeeToggle = ((ToggleButton) finder.internalFindViewById(R.id.coffeeToggleButton));
      waterToggle = ((ToggleButton) finder.internalFindViewById(R.id.mineralWaterToggleButton));
      bonusLayout = ((RelativeLayout) finder.internalFindViewById(R.id.bonusLayout));
      useBonusSwitch = ((SwitchCompat) finder.internalFindViewById(R.id.useBonusSwitchCompat));
      clearButton = ((Button) finder.internalFindViewById(R.id.passengerClearButton));
      nextButton = ((Button) finder.internalFindViewById(R.id.ticketsRegistrationButton));
      // The cancel button is needed only for its listener, so it stays a local.
      View cancelButton = ((View) finder.internalFindViewById(R.id.cancelButton));
      if (cancelButton != null) 
      {
          cancelButton.setOnClickListener(new View.OnClickListener() {
    @Override
    public void onClick(View view) {
        showCancelDialog();
    }
});
      }
      if (nextButton != null) 
      {
          nextButton.setOnClickListener(new View.OnClickListener() {
    @Override
    public void onClick(View view) {
        validateAndSubmit();
    }
});
      }
      // Same view as nameInput, looked up again by the same id; its watcher calls
      // addPassengerNameWatcher on every text change, including changes made by setText.
      TextView firstNameText = ((TextView) finder.internalFindViewById(R.id.firstNameAutoComplateText));
      if (firstNameText != null) 
      {
          firstNameText.addTextChangedListener(new TextWatcher() {
    @Override
    public void afterTextChanged(Editable editable) {
        
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        addPassengerNameWatcher(firstNameText);
    }
});
      }
      // Same view as lastNameEdit; every change calls clearLastNameError with that view.
      TextView lastNameText = ((TextView) finder.internalFindViewById(R.id.lastNameEditText));
      if (lastNameText != null) 
      {
          lastNameText.addTextChangedListener(new TextWatcher() {
    @Override
    public void afterTextChanged(Editable editable) {
        
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        clearLastNameError(lastNameText);
    }
});
      }
      // Every change to the student number calls clearStudentIdError, and the birthday watcher
      // below does the same with clearBirthdayError; in all these watchers only onTextChanged
      // acts.
      TextView studentNumberText = ((TextView) finder.internalFindViewById(R.id.studentNumberEditText));
      if (studentNumberText != null) 
      {
          studentNumberText.addTextChangedListener(new TextWatcher() {
    @Override
    public void afterTextChanged(Editable editable) {
        
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        clearStudentIdError();
    }
});
      }
      TextView birthdayText = ((TextView) finder.internalFindViewById(R.id.birthdayEditText));
      if (birthdayText != null) 
      {
          birthdayText.addTextChangedListener(new TextWatcher() {
    @Override
    public void afterTextChanged(Editable editable) {
        
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        clearBirthdayError();
    }
});
      }
       // Runs last, after every field is bound and every listener attached.
       initialize();
  }
  
  @Override
  protected void sendLoginStatus() 
  {
      // Same wrapping as purchaseTicket: the base sendLoginStatus runs on a worker thread and its
      // failures go to the default uncaught exception handler.
      org.androidannotations.api.BackgroundExecutor.execute(new org.androidannotations.api.BackgroundExecutor.Task("", 0, "") {
        @Override
        public void execute() {
            try {
                TicketRegistrationFragment2.super.sendLoginStatus();
            } catch (Throwable e) {
                Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
            }
        }
    });
  }
  
  @Override
  protected void sendInitialized() 
  {
      // The base sendInitialized also runs off the calling thread, so this call returns before
      // that work finishes.
      org.androidannotations.api.BackgroundExecutor.execute(new org.androidannotations.api.BackgroundExecutor.Task("", 0, "") {
        @Override
        public void execute() {
            try {
                TicketRegistrationFragment2.super.sendInitialized();
            } catch (Throwable e) {
                Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
            }
        }
    });
  }
  
  @Override
  protected void requestCaptcha(final TrainOption captcha) 
  {
      // captcha is final so the background task can pass it to the base requestCaptcha.
      org.androidannotations.api.BackgroundExecutor.execute(new org.androidannotations.api.BackgroundExecutor.Task("", 0, "") {
        @Override
        public void execute() {
            try {
                TicketRegistrationFragment2.super.requestCaptcha(captcha);
            } catch (Throwable e) {
                Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
            }
        }
    });
  }
  
  @Override
    @SuppressWarnings({
        "unchecked",
        "TypeParameterUnusedInFormals"
    })
    public <T extends View> T internalFindViewById(int id)
  {
      // Null when no view exists, before onCreateView or after onDestroyView, which is why the
      // listener targets are null-checked.
      if (rootView == null) {
          return null;
      }
      return (T) rootView.findViewById(id);
  }
  
  @Override
    public void onStart()
  {
      super.onStart();
      // Registered only while the fragment is started, so ticket broadcasts sent while it is
      // stopped are dropped, not queued.
      android.support.v4.content.LocalBroadcastManager.getInstance(this.getActivity()).registerReceiver(ticketReceiver, ticketFilter);
  }
  
  @Override
    public void onStop()
  {
      // Unregistered before super.onStop, mirroring the registration after super.onStart.
      android.support.v4.content.LocalBroadcastManager.getInstance(this.getActivity()).unregisterReceiver(ticketReceiver);
      super.onStop();
    }

    @Override
    public void onDestroyView()
  {
      super.onDestroyView();
	// Clearing every view reference lets the destroyed view tree be freed while the fragment
	// instance stays alive, for example on the back stack; base-class code reached later, such as
	// through the receivers still registered until onDestroy, sees null fields.
	rootView = null;
	ticketTypeSpinner = null;
	placeNumberText = null;
	childLayout = null;
	calendarButton = null;
	studentLayout = null;
	servicesLabel = null;
	linensLayout = null;
	oneTeaLayout = null;
	twoTeaLayout = null;
	foodSetLayout = null;
	coffeeLayout = null;
	waterLayout = null;
	costText = null;
	bookingRadio = null;
	operationGroup = null;
	firstNameLayout = null;
	nameInput = null;
	lastNameLayout = null;
	lastNameEdit = null;
	birthdayLayout = null;
	birthdayEdit = null;
	studentIdEdit = null;
	studentIdLayout = null;
	linensToggle = null;
	oneTeaToggle = null;
	twoTeaToggle = null;
	foodSetToggle = null;
	coffeeToggle = null;
	waterToggle = null;
	bonusLayout = null;
	useBonusSwitch = null;
	clearButton = null;
	nextButton = null;
    }

    @Override
    public void onDestroy()
    {
        // The five receivers from onCreate are removed here, before super.onDestroy; getInstance
        // hands back the same process-wide manager they were registered with.
        android.support.v4.content.LocalBroadcastManager.getInstance( this.getActivity()).unregisterReceiver(initializedReceiver);
        android.support.v4.content.LocalBroadcastManager.getInstance( this.getActivity()).unregisterReceiver(exceptionReceiver);
        android.support.v4.content.LocalBroadcastManager.getInstance( this.getActivity()).unregisterReceiver(loginReceiver);
        android.support.v4.content.LocalBroadcastManager.getInstance( this.getActivity()).unregisterReceiver(errorReceiver);
        android.support.v4.content.LocalBroadcastManager.getInstance( this.getActivity()).unregisterReceiver(captchaReceiver);
        super.onDestroy();
    }
	
	public static class TicketRegistrationFragmentBuilder 
		extends org.androidannotations.api.builder.FragmentBuilder<TicketRegistrationFragmentBuilder, TicketRegistrationFragment>
	{
		
		@Override
    public TicketRegistrationFragment build() {
        // Returns the subclass typed as TicketRegistrationFragment, with the builder's args set
        // before any lifecycle call.
        TicketRegistrationFragment fragment_ = new TicketRegistrationFragment2();
        fragment_.setArguments(args);
        return fragment_;
    }
	}
}
