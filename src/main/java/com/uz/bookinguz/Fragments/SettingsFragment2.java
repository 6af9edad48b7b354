/*
 * Extends SettingsFragment with view lookup and click wiring for three language buttons, plus a
 * builder that creates it. onCreate registers the fragment with its own notifier, onViewCreated
 * fires that notifier, and onViewChanged then looks the buttons up in rootView, attaches listeners
 * that call the inherited language handlers and finally calls setupViews.
 */
package com.uz.bookinguz.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.uz.bookinguz.resources.R;

public final class SettingsFragment2 extends SettingsFragment implements org.androidannotations.api.view.HasViews, org.androidannotations.api.view.OnViewChangedListener
{
	
  private View rootView;
  private final org.androidannotations.api.view.OnViewChangedNotifier injector = new org.androidannotations.api.view.OnViewChangedNotifier();
  
  public static SettingsFragmentBuilder builder( ) {
    return new SettingsFragmentBuilder();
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
          // Only when the superclass returns no view is the settings layout inflated, unattached,
          // since the fragment manager adds it to the container.
          rootView = inflater.inflate(R.layout.fragment_settings, container, false);
      }
      return rootView;
	}
  
  @Override
    public void onCreate(Bundle savedInstanceState)
  {
      // The notifier is static and swapped in only while this onCreate runs, so the registration
      // in initInjection lands on this fragment's injector; the previous one is then restored for
      // other fragments.
      org.androidannotations.api.view.OnViewChangedNotifier previousInjector = org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(injector);
      this.initInjection(savedInstanceState);
      super.onCreate(savedInstanceState);
      org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previousInjector);
  }
  
  @Override
  public void onViewCreated(View view, Bundle savedInstanceState)
  {
      super.onViewCreated(view, savedInstanceState);
      // Runs onViewChanged with this fragment as the finder, after rootView was set by
      // onCreateView.
      injector.notifyViewChanged(this);
  }
  
  @Override
  public void onViewChanged(org.androidannotations.api.view.HasViews finder) 
  {
      ukButton = ((Button) finder.internalFindViewById(R.id.ukraineButton));
      ruButton = ((Button) finder.internalFindViewById(R.id.russianButton));
      enButton = ((Button) finder.internalFindViewById(R.id.englishButton));
      if (ukButton != null) 
      {
          ukButton.setOnClickListener(new View.OnClickListener() {
    @Override
    public void onClick(View view) {
        onUkrainianClick();
    }
});
      }
      if (ruButton != null) 
      {
          ruButton.setOnClickListener(new View.OnClickListener() {
    @Override
    public void onClick(View view) {
        onRussianClick();
    }
});
      }
      if (enButton != null) 
      {
          enButton.setOnClickListener(new View.OnClickListener() {
    @Override
    public void onClick(View view) {
        onEnglishClick();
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
      // Null before onCreateView and after onDestroyView, which is why each button is null-checked
      // before a listener is attached.
      if (rootView == null) {
          return null;
      }
      return (T) rootView.findViewById(id);
  }
  
  @Override
    public void onDestroyView()
  {
      super.onDestroyView();
  // Dropping these references lets the old view tree be freed while the fragment instance lives
  // on, for example on the back stack.
  rootView = null;
  ukButton = null;
  ruButton = null;
  enButton = null;
	}
	
	public static class SettingsFragmentBuilder 
		extends org.androidannotations.api.builder.FragmentBuilder<SettingsFragmentBuilder, SettingsFragment>
	{
		
		@Override
    public SettingsFragment build() {
        // Returns the subclass so callers holding a SettingsFragment still get the wiring; args is
        // the bundle collected by the builder.
        SettingsFragment fragment_ = new SettingsFragment2();
        fragment_.setArguments(args);
        return fragment_;
    }
	}
}
