/*
 * Turns the support screen's rows into taps on the actions of BaseSupportFragment. After the view
 * is created, onViewChanged finds the version label and six row layouts in rootView, attaches a
 * click listener to each one it finds, and then calls setupViews, which needs versionTextView
 * already bound. The notifier swap in onCreate ties this fragment to its own injector so that
 * onViewCreated can trigger the lookup. The builder hands out this class typed as
 * BaseSupportFragment with the collected arguments.
 */
package com.uz.bookinguz.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.uz.bookinguz.resources.R;

public final class SupportFragment extends BaseSupportFragment implements org.androidannotations.api.view.HasViews, org.androidannotations.api.view.OnViewChangedListener
{
 
  private View rootView;
  private final org.androidannotations.api.view.OnViewChangedNotifier injector = new org.androidannotations.api.view.OnViewChangedNotifier();
  
  public static SupportFragmentBuilder builder( ) {
    return new SupportFragmentBuilder();
  }
  
  private void initInjection(Bundle savedInstanceState) 
  {
      org.androidannotations.api.view.OnViewChangedNotifier.registerOnViewChangedListener(this);
  }
  
  @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
      rootView = super.onCreateView(inflater, container, savedInstanceState);
      if (rootView == null) {
          // Inflates the support layout only when the superclass returns no view; attachToRoot is
          // false because the fragment manager attaches the result.
          rootView = inflater.inflate(R.layout.fragment_support, container, false);
      }
      return rootView;
	}
  
  @Override
    public void onCreate(Bundle savedInstanceState)
  {
      // Swaps in this fragment's notifier just for the duration of onCreate so initInjection
      // registers with it, then restores whatever was active before.
      org.androidannotations.api.view.OnViewChangedNotifier previousInjector = org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(injector);
      this.initInjection(savedInstanceState);
      super.onCreate(savedInstanceState);
      org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previousInjector);
  }
  
  @Override
  public void onViewCreated(View view, Bundle savedInstanceState)
  {
      super.onViewCreated(view, savedInstanceState);
      injector.notifyViewChanged(this);
  }
  
  @Override
  public void onViewChanged(org.androidannotations.api.view.HasViews finder) 
  {
      // Assigned first because setupViews, called at the end, writes the formatted version into
      // this label.
      versionTextView = ((TextView) finder.internalFindViewById(R.id.applicationVersion));
      View techSupportLayout = ((View) finder.internalFindViewById(R.id.techSupportLayout));
      View infoSupportLayout = ((View) finder.internalFindViewById(R.id.infoSupportLayout));
      View emailSupportLayout = ((View) finder.internalFindViewById(R.id.emailSupportLayout));
      View skypeSupportLayout = ((View) finder.internalFindViewById(R.id.skypeSupportLayout));
      View bonusAgreementLayout = ((View) finder.internalFindViewById(R.id.bonusAgreementLayout));
      View agreementLayout = ((View) finder.internalFindViewById(R.id.agreementLayout));
      // The techSupport row dials the tech support number through dialSecondaryPhone, while the
      // infoSupport row below uses dialPrimaryPhone for the info support number.
      if (techSupportLayout != null) 
      {
          techSupportLayout.setOnClickListener(new View.OnClickListener() {
    @Override
    public void onClick(View view) {
        dialSecondaryPhone();
    }
});
      }
      if (infoSupportLayout != null) 
      {
          infoSupportLayout.setOnClickListener(new View.OnClickListener() {
    @Override
    public void onClick(View view) {
        dialPrimaryPhone();
    }
});
      }
      if (emailSupportLayout != null) 
      {
          emailSupportLayout.setOnClickListener(new View.OnClickListener() {
    @Override
    public void onClick(View view) {
        sendSupportEmail();
    }
});
      }
      if (skypeSupportLayout != null) 
      {
          skypeSupportLayout.setOnClickListener(new View.OnClickListener() {
    @Override
    public void onClick(View view) {
        openSkype();
    }
});
      }
      if (bonusAgreementLayout != null) 
      {
          bonusAgreementLayout.setOnClickListener(new View.OnClickListener() {
    @Override
    public void onClick(View view) {
        openBonusAgreement();
    }
});
      }
      if (agreementLayout != null) 
      {
          agreementLayout.setOnClickListener(new View.OnClickListener() {
    @Override
    public void onClick(View view) {
        openAgreement();
    }
});
      }
      // Unlike the rows, this label stays bound in a field, so its tap listener and the text from
      // setupViews act on the same view.
      if (versionTextView != null) 
      {
          versionTextView.setOnClickListener(new View.OnClickListener() {
    @Override
    public void onClick(View view) {
        // A tap on the version label goes to onTechSupportClick, which opens the server
        // setting (ServerSelectDialog).
        onTechSupportClick();
    }
});
      }
      setupViews();
  }
  
  @Override
    @SuppressWarnings({
        "unchecked",
        "TypeParameterUnusedInFormals"
    })
    public <T extends View> T internalFindViewById(int id)
  {
      // Returns null when no view exists, which makes each lookup above yield null and skip its
      // listener.
      if (rootView == null) {
          return null;
      }
      return (T) rootView.findViewById(id);
  }
  
  @Override
    public void onDestroyView()
  {
      super.onDestroyView();
  rootView = null;
  // versionTextView is an inherited field pointing into the destroyed view, so it is cleared here;
  // the row layouts were only locals.
  versionTextView = null;
	}
	
	public static class SupportFragmentBuilder 
		extends org.androidannotations.api.builder.FragmentBuilder<SupportFragmentBuilder, BaseSupportFragment>
	{
		
		@Override
    public BaseSupportFragment build() {
        // args holds the arguments gathered by the builder and is set before the fragment is
        // returned, so they are present by onCreate.
        BaseSupportFragment fragment_ = new SupportFragment();
        fragment_.setArguments(args);
        return fragment_;
    }
	}
}
