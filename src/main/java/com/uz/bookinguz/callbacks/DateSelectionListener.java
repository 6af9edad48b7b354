/*
 * Checks a date picked in a DatePickerDialog against the picker's min and max dates before passing
 * it on. An in-range date is applied to the picker and forwarded to the DateSelectedCallback given
 * at construction. An out-of-range date deselects the view and shows a toast instead, and the
 * callback is not called.
 */
package com.uz.bookinguz.callbacks;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import com.uz.bookinguz.resources.R;
import com.uz.bookinguz.utils.UtilHelper;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class DateSelectionListener implements DatePickerDialog.OnDateSetListener {
    private final DateSelectedCallback callback;

    public DateSelectionListener(DateSelectedCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onDateSet(final DatePicker view, final int year, final int monthOfYear,
                          final int dayOfMonth) {
        Calendar selectedDate = new GregorianCalendar();
        //null out time fields
        selectedDate.set(Calendar.MILLISECOND, 0);
        selectedDate.set(Calendar.HOUR_OF_DAY, 0);
        selectedDate.set(Calendar.MINUTE, 0);
        selectedDate.set(Calendar.SECOND, 0);

        selectedDate.set(Calendar.YEAR, year);
        selectedDate.set(Calendar.MONTH, monthOfYear);
        selectedDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);

        Calendar cur = new GregorianCalendar();
        cur.setTime(new Date());
        // The compared value is local midnight of the picked day, because the time fields were
        // zeroed first; a day is accepted only if that midnight lies between the picker's min and
        // max, inclusive.
        if (selectedDate.getTime().getTime() >= view.getMinDate() && selectedDate.getTime().getTime() <= view.getMaxDate()) {
            view.updateDate(year, monthOfYear, dayOfMonth);
            callback.onDateSelected(view, year, monthOfYear, dayOfMonth);
        } else {
            view.setSelected(false);
            UtilHelper.showToast(UtilHelper.getContext().getString(R.string.wrongDateSelectedString));
            return;
        }
    }

    public interface DateSelectedCallback {
        void onDateSelected(DatePicker view, int year, int monthOfYear, int dayOfMonth);
    }
}
