/*
 * Date picker contract: set a DateRangeListener, call show, and read the from date, to date and
 * search settings; the listener has callbacks for a picked date and for cancel.
 */
package com.uz.bookinguz.services;

import com.uz.bookinguz.Models.Settings.AppSettings;

import java.util.Date;

public interface DateRangeSelector {
    public interface DateRangeListener {

        public void onDateSelected(Date date);
        public void onCancel();
    }

    public void setListener(DateRangeListener listener);

    public void show();

    public AppSettings getSearchParams();

    public Date getFromDate();

    public Date getToDate();
}
