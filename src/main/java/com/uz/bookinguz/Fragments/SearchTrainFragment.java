/*
 * A train-search form that holds a departure station, an arrival station, a day and an hour, shows
 * them in four labels, and hands station picking and the search itself to a SearchListener.
 * Tapping a station row stores in whatStation which side is being chosen (1 for from, 2 for to).
 * The model picked elsewhere comes back through the "stationKey" session value, which
 * onStationPicked() reads. The date and hour dialogs write selectedDate and selectedTime and
 * refresh the labels. All of this is saved in the instance-state bundle and read back in both
 * onCreate and onActivityCreated; the label fields are filled in by a subclass before any label
 * update runs.
 */
package com.uz.bookinguz.Fragments;

import android.animation.AnimatorInflater;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.uz.bookinguz.Models.BookingDetailsModel;
import com.uz.bookinguz.callbacks.DateSelectionListener;
import com.uz.bookinguz.dialogs.BoundedDatePickerDialog;
import com.uz.bookinguz.dialogs.HourPickerDialog;
import com.uz.bookinguz.resources.R;
import com.uz.bookinguz.services.DateRangeSelector;
import com.uz.bookinguz.services.LocalDatabase;
import com.uz.bookinguz.utils.ActivityHelper;
import com.uz.bookinguz.utils.AppComponent;
import com.uz.bookinguz.utils.UtilHelper;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.IllegalFormatConversionException;
import java.util.Locale;

public class SearchTrainFragment extends ActionBarFragment {

    /**
     * Either station may be null until picked. A null station shows its prompt text and makes the
     * search button show a toast instead of searching.
     */
    private BookingDetailsModel fromStation;
    private BookingDetailsModel toStation;

    /**
     * Only the calendar day of selectedDate and the hour of selectedTime matter to the form. Both
     * go to onSearch as separate Date values.
     */
    private Calendar selectedDate, selectedTime;

    private HourPickerDialog hourPickerDialog;
    private BoundedDatePickerDialog datePickerDialog;


    TextView fromTextView, toTextView, dateTextView, timeTextView;

    private SearchListener listener;
    /**
     * -1 means no station row has been tapped yet. The value is saved with the state so a pick
     * that arrives after recreation still lands on the right side.
     */
    private int whatStation = -1;

    /**
     * These two values trade places after every swap animation. The first tap turns the button
     * from 0 to 180 degrees and the next tap turns it from 180 back to 0.
     */
    float flipAngle = 0, flipTargetAngle = 180;

    /**
     * Null stations are swapped like any other value, so a form with only "from" set ends up with
     * only "to" set.
     */
    private void swapStations() {
        BookingDetailsModel t = fromStation;
        fromStation = toStation;
        toStation = t;
        updateFromLabel();
        updateToLabel();
    }

    private void showHourPicker() {
        hourPickerDialog = HourPickerDialog.newInstance(new HourSelectedListener());
        // The tag must match the lookup in onActivityCreated(), where a restored dialog gets its
        // listener back.
        hourPickerDialog.show(getChildFragmentManager(), "HourTimePickerDialog");
    }

    private void updateDateLabels() {
        // Pattern "dd MMMM, EEEE" in the default locale gives text such as "05 March, Tuesday".
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMMM, EEEE", Locale.getDefault());
        dateTextView.setText(dateFormat.format(selectedDate.getTime()));
        DateFormat fmt = UtilHelper.getDateFormat();
        timeTextView.setText(fmt.format(selectedTime.getTime()));
    }

    private void updateFromLabel() {
        // A null station shows the prompt the layout starts with.
        if (fromStation != null)
            fromTextView.setText(UtilHelper.getLocalizedName(fromStation));
        else
            fromTextView.setText(getContext().getString(R.string.setupFromStationString));
    }

    private void updateToLabel() {
        if (toStation != null)
            toTextView.setText(UtilHelper.getLocalizedName(toStation));
        else
            toTextView.setText(getContext().getString(R.string.setupToStationString));
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Clears any fixed orientation while this screen is shown.
        UtilHelper.setOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        // Removes views left in the container; the layout is inflated with attachToRoot false, and
        // the fragment manager adds the returned view.
        if (container != null) container.removeAllViews();
        View v = inflater.inflate(R.layout.fragment_search_trains, container, false);

        // Views
        LinearLayout layoutFrom = (LinearLayout) v.findViewById(R.id.layoutFrom);
        LinearLayout layoutTo = (LinearLayout) v.findViewById(R.id.layoutTo);
        LinearLayout layoutDate = (LinearLayout) v.findViewById(R.id.layoutDate);
        LinearLayout layoutTime = (LinearLayout) v.findViewById(R.id.layoutTime);
        ImageButton swapButton = (ImageButton) v.findViewById(R.id.swapDirectionsButton);
        Button btn = (Button) v.findViewById(R.id.searchTrainButton);

        // Listener
        layoutFrom.setOnClickListener(new FromClickListener());
        layoutTo.setOnClickListener(new ToClickListener());
        swapButton.setOnClickListener(new SwapClickListener());
        layoutDate.setOnClickListener(new DateClickListener());
        layoutTime.setOnClickListener(new TimeClickListener());
        btn.setOnClickListener(new SearchClickListener());

        // Init for titlebar
        setTitleRes(R.string.destinationString);
        return v;
    }

    /**
     * Uses the four label fields, so it may run only after they have been set.
     */
    void refreshViews() {
        updateDateLabels();
        updateFromLabel();
        updateToLabel();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On first creation the date defaults to now, and the time to today's midnight (hour,
        // minute and second zeroed; milliseconds are left as they are).
        if (selectedDate == null) {
            selectedDate = new GregorianCalendar();
            selectedDate.setTime(new Date());
        }

        if (selectedTime == null) {
            selectedTime = new GregorianCalendar();
            selectedTime.set(Calendar.HOUR_OF_DAY, 0);
            selectedTime.set(Calendar.MINUTE, 0);
            selectedTime.set(Calendar.SECOND, 0);
        }


        // Stations already given through setFromStation/setToStation are kept. whatStation, the
        // date and the time are always overwritten from the bundle, and a missing long key reads
        // as 0, which is the epoch.
        if (savedInstanceState != null) {
            if (fromStation == null)
                fromStation = (BookingDetailsModel) savedInstanceState.getSerializable("FromStationKey");
            if (toStation == null)
                toStation = (BookingDetailsModel) savedInstanceState.getSerializable("ToStationKey");
            whatStation = savedInstanceState.getInt("WhatStationKey");

            selectedDate.setTime(new Date(savedInstanceState.getLong("DateKey")));
            selectedTime.setTime(new Date(savedInstanceState.getLong("TimeKey")));

        }
        // Asks the activity to rebuild its options menu for this screen.
        getActivity().invalidateOptionsMenu();
    }

    public void setListener(SearchListener listener) {
        this.listener = listener;
    }

    public void setFromStation(BookingDetailsModel fromStation) {
        this.fromStation = fromStation;
    }

    /**
     * Clears the hour to midnight, looks up both stations by code in the local repository, and
     * sets the day. It then calls onSearch directly, without the checks the search button makes,
     * so the listener must already be set.
     */
    protected void applyStationSelection(Date date, String fromCode, String toCode) {
        selectedTime.set(Calendar.HOUR_OF_DAY, 0);
        selectedTime.set(Calendar.MINUTE, 0);
        selectedTime.set(Calendar.SECOND, 0);
        LocalDatabase repo = AppComponent.getInstance(UtilHelper.getContext()).getRepository();
        fromStation = repo.findItem(fromCode);
        toStation = repo.findItem(toCode);
        selectedDate.setTime(date);
        listener.onSearch(fromStation, toStation, date, selectedTime.getTime());
    }

    protected void onStationPicked() {
        // The value is read and then cleared, so the same pick is not applied twice. Both onStart() and
        // the station broadcast reach this method.
        Serializable objectFromSession = (Serializable) UtilHelper.getSessionValue("stationKey");
        UtilHelper.putSessionValue("stationKey", null);
        if (objectFromSession != null) {
            BookingDetailsModel bookingDetailsModel = (BookingDetailsModel) objectFromSession;
            // With whatStation at -1 the picked model is dropped, yet the listener is still told
            // that the stations changed.
            if (whatStation == 1) {
                fromStation = bookingDetailsModel;
                updateFromLabel();
            } else if (whatStation == 2) {
                toStation = bookingDetailsModel;
                updateToLabel();
            }
            if (listener != null)
                listener.onStationsChanged();
        }
    }

    public void setToStation(BookingDetailsModel toStation) {
        this.toStation = toStation;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            if (fromStation == null)
                fromStation = (BookingDetailsModel) savedInstanceState.getSerializable("FromStationKey");

            if (toStation == null)
                toStation = (BookingDetailsModel) savedInstanceState.getSerializable("ToStationKey");

            whatStation = savedInstanceState.getInt("WhatStationKey");

            selectedDate.setTime(new Date(savedInstanceState.getLong("DateKey")));
            selectedTime.setTime(new Date(savedInstanceState.getLong("TimeKey")));

            // The dialog fragment comes back after recreation, but its listener object does not,
            // so a new HourSelectedListener is attached under the same tag used in
            // showHourPicker().
            Fragment fragment = getChildFragmentManager().findFragmentByTag("HourTimePickerDialog");
            if (fragment != null) {
                hourPickerDialog = (HourPickerDialog) fragment;
                hourPickerDialog.setListener(new HourSelectedListener());
            }

            updateFromLabel();
            updateToLabel();
            updateDateLabels();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // a station picked on another screen is waiting in the session
        if (UtilHelper.getSessionValue("stationKey") != null)
            onStationPicked();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The date and time are stored as epoch milliseconds and rebuilt with new Date(long) on
        // restore.
        if (selectedDate != null)
            outState.putLong("DateKey", selectedDate.getTime().getTime());

        if (selectedTime != null)
            outState.putLong("TimeKey", selectedTime.getTime().getTime());

        if (toStation != null)
            outState.putSerializable("ToStationKey", toStation);

        if (fromStation != null)
            outState.putSerializable("FromStationKey", fromStation);

        // Always written, so a restore gets -1 rather than the getInt default of 0.
        outState.putInt("WhatStationKey", whatStation);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The date picker is a plain dialog that is not restored, so it is closed when the screen
        // pauses. The hour picker is a child dialog fragment, which is dismissed unless it is
        // already being removed.
        if (datePickerDialog != null && datePickerDialog.isShowing())
            datePickerDialog.dismiss();
        if (hourPickerDialog != null && !hourPickerDialog.isRemoving())
            hourPickerDialog.dismiss();
    }

    private class SwapClickListener implements View.OnClickListener {
        @Override
        public void onClick(final View view) {
            // Every click handler does nothing while UtilHelper.isThrottled() returns true.
            if (!UtilHelper.isThrottled()) {
                swapStations();
                ObjectAnimator animator = (ObjectAnimator) AnimatorInflater.loadAnimator(getContext(), R.animator.flipping);
                animator.setTarget(view);
                // The start and end angles are taken before the swap below, so this run goes from
                // the current angle to the target angle.
                animator.setFloatValues(flipAngle, flipTargetAngle);

                float t = flipAngle;
                flipAngle = flipTargetAngle;
                flipTargetAngle = t;
                // Sets the duration in code, 300 ms, after the animator is loaded from XML.
                animator.setDuration(300);
                animator.start();
            }
        }
    }

    private class FromClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            if (!UtilHelper.isThrottled()) {
                // Set before the listener opens the picker, so the station returned later goes to
                // the "from" side.
                whatStation = 1;
                if (listener != null)
                    listener.onFromRequested();
            }
        }
    }

    private class ToClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            if (!UtilHelper.isThrottled()) {
                whatStation = 2;
                if (listener != null)
                    listener.onToRequested();
            }
        }
    }

    private class DateClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (!UtilHelper.isThrottled()) {

                // getMaxCalendarDate() is the number of days ahead a search may go; for example 45
                // makes the last day today plus 45 days.
                DateRangeSelector rangeSelector = AppComponent.getInstance(UtilHelper.getContext()).getCartService();

                Calendar whenEnd = new GregorianCalendar();
                whenEnd.add(Calendar.DAY_OF_YEAR, rangeSelector.getSearchParams().getMaxCalendarDate());
                Date when = whenEnd.getTime();
                // The first day that can be picked is today.
                Date minDate = new Date();

                DateSelectionListener.DateSelectedCallback callback = new DateSelectionListener.DateSelectedCallback() {
                    @Override
                    public void onDateSelected(DatePicker datePicker, int year, int month, int day) {
                        // month is zero-based, as DatePicker gives it. The time-of-day fields of
                        // selectedDate stay unchanged.
                        selectedDate.set(year, month, day);
                        updateDateLabels();
                    }
                };

                // Resources wrapper that falls back to %s when a picker string has a mismatched format conversion
                Context contextThemeWrapper = new ContextWrapper(getActivity()) {
                    private Resources cachedResources;

                    @Override
                    public Resources getResources() {
                        Resources actualResource = super.getResources();
                        if (cachedResources == null) {
                            cachedResources = new Resources(actualResource.getAssets(), actualResource.getDisplayMetrics(), actualResource.getConfiguration()) {

                                @Override
                                public String getString(int id, Object... formatArgs) throws NotFoundException {
                                    String representation;
                                    try {
                                        representation = super.getString(id, formatArgs);
                                    } catch (IllegalFormatConversionException ifce) {
                                        Log.e("DatePickerDialogFix", "IllegalFormatConversionException Fixed!", ifce);
                                        String fixed = super.getString(id).replaceAll("%" + ifce.getConversion(), "%s");
                                        representation = String.format(getConfiguration().locale, fixed, formatArgs);
                                    }
                                    return representation;
                                }
                            };
                        }
                        return cachedResources;
                    }
                };

                // The wrapper is used only where ActivityHelper.isSamsungLollipop() is true;
                // everywhere else the plain activity is used.
                if (!ActivityHelper.isSamsungLollipop())
                    contextThemeWrapper = getActivity();

                int theme = R.style.DialogTheme;
                // Falls back to a Holo light dialog theme only when both the Huawei check and the
                // pre-Lollipop SDK check pass.
                if (ActivityHelper.isHuaweiNougat() && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
                    theme = android.R.style.Theme_Holo_Light_Dialog_MinWidth;

                // The picker opens on the currently selected day.
                datePickerDialog = new BoundedDatePickerDialog(contextThemeWrapper,
                        theme,
                        new DateSelectionListener(callback),
                        selectedDate.get(Calendar.YEAR), selectedDate.get(Calendar.MONTH), selectedDate.get(Calendar.DAY_OF_MONTH));

                datePickerDialog.setMaxDay(when);
                datePickerDialog.setMinDay(minDate);

                datePickerDialog.show();
                // Dialog buttons exist only after show(), so the positive button is recolored
                // after it.
                datePickerDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.buttonBackgroundColor));
            }
        }
    }

    private class TimeClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            if (!UtilHelper.isThrottled())
                showHourPicker();
        }
    }

    private class SearchClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            if (UtilHelper.isThrottled())
                return;

            if (listener != null) {
                // Checks run in order, and only the first failure shows a toast: missing from,
                // missing to, same station code, no network. With no listener set, a tap does
                // nothing.
                if (fromStation == null)
                    UtilHelper.showToast(getString(R.string.setupFromStationString));
                else if (toStation == null)
                    UtilHelper.showToast(getString(R.string.setupToStationString));
                else if (fromStation.getCode().equals(toStation.getCode()))
                    UtilHelper.showToast(getString(R.string.stationsCanNotBeEqualString));
                else if (!UtilHelper.isNetworkAvailable())
                    UtilHelper.showToast(getString(R.string.networkErrorTryAgain));
                else {
                    listener.onSearch(fromStation, toStation, selectedDate.getTime(), selectedTime.getTime());
                }
            }
        }
    }

    private class HourSelectedListener implements HourPickerDialog.HourListener {

        @Override
        public void onHourSelected(int hourOfDay) {
            // The minute is zeroed, so the hour label always shows a whole hour. Seconds keep
            // their earlier value.
            selectedTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
            selectedTime.set(Calendar.MINUTE, 0);
            updateDateLabels();
        }
    }

    /**
     * The host implements this to open the station pickers, run the search and react to a changed
     * station.
     */
    public interface SearchListener {
        void onFromRequested();

        void onToRequested();

        void onSearch(BookingDetailsModel fromStation, BookingDetailsModel toStation, Date date, Date time);

        void onStationsChanged();
    }

}
