/*
 * Shows a date picker dialog limited to whole days and titled with the picked date in "EEE, MMM d,
 * yyyy" form, that is abbreviated weekday, abbreviated month, day and four-digit year.
 * Construction switches the picker to a calendar-only view on Lollipop and later, except when
 * ActivityHelper.isHuaweiNougat() is true. setMaxDay and setMinDay can be called after
 * construction. Each one rounds its Date within the same calendar day in the default time zone,
 * then hands the millis to the underlying DatePicker. onDateChanged rebuilds the title on every
 * change.
 */
package com.uz.bookinguz.dialogs;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Build;
import android.widget.DatePicker;

import com.uz.bookinguz.callbacks.DateSelectionListener;
import com.uz.bookinguz.utils.ActivityHelper;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class BoundedDatePickerDialog extends DatePickerDialog {
        /**
         * Uses the default locale, so weekday and month names follow the device language.
         */
        private final DateFormat dateFormat = new SimpleDateFormat("EEE, MMM d, yyyy");

        public BoundedDatePickerDialog(Context context, int theme, DateSelectionListener listener, int year, int month, int day) {
            super(context, theme, listener, year, month, day);
            if(!ActivityHelper.isHuaweiNougat()){
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
                    showCalendarOnly();
                }
            }
        }

        /**
         * An UnsupportedOperationException from any of the three calls skips the calls after it
         * and is swallowed. The picker then stays in whatever mode it had reached, and the dialog
         * still opens.
         */
        private void showCalendarOnly() {
            try{
                getDatePicker().getCalendarView().setShowWeekNumber(false);
                getDatePicker().setSpinnersShown(false);
                getDatePicker().setCalendarViewShown(true);
            }
            catch (UnsupportedOperationException ex){
            }
        }

        public void setMaxDay(Date maxDate) {
            Calendar c = new GregorianCalendar();
            c.setTime(maxDate);
            c.set(Calendar.MINUTE,0);
            c.set(Calendar.SECOND,0);
            // The limit becomes 23:00:00.000 of the given day, so that calendar day stays
            // selectable whatever time of day maxDate carried.
            c.set(Calendar.HOUR_OF_DAY,23);
            c.set(Calendar.MILLISECOND,0);
            maxDate = c.getTime();
            getDatePicker().setMaxDate(maxDate.getTime());
        }
        public void setMinDay(Date minDate) {
            Calendar c = new GregorianCalendar();
            c.setTime(minDate);
            c.set(Calendar.MINUTE,0);
            c.set(Calendar.SECOND,0);
            // Midnight of the given day, so a minDate taken mid-day still lets the user pick that
            // day itself.
            c.set(Calendar.HOUR_OF_DAY,0);
            c.set(Calendar.MILLISECOND,0);
            minDate = c.getTime();
            getDatePicker().setMinDate(minDate.getTime());
        }
        @Override
        public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            super.onDateChanged(view, year, monthOfYear, dayOfMonth);
            // The calendar starts at the current moment, and every field but the zone is then
            // overwritten with midnight of the picked day. monthOfYear is zero-based, as
            // DatePicker reports it and Calendar.MONTH expects. The value only feeds the title.
            Calendar calendar = new GregorianCalendar();
            calendar.set(Calendar.MILLISECOND,0);
            calendar.set(Calendar.HOUR_OF_DAY,0);
            calendar.set(Calendar.MINUTE,0);
            calendar.set(Calendar.SECOND,0);
            calendar.set(Calendar.YEAR,year);
            calendar.set(Calendar.MONTH, monthOfYear);
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            setTitle(dateFormat.format(calendar.getTime()));
        }
}
