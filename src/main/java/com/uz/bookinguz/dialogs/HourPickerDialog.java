/*
 * Offers the 24 hours of a day as a list, each row formatted by UtilHelper.getDateFormat(). A tap
 * reports the row position to the HourListener as the hour and closes the dialog. The only button
 * is Cancel, which just closes; its text colour is set once the dialog is shown.
 */
package com.uz.bookinguz.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.uz.bookinguz.resources.R;
import com.uz.bookinguz.utils.UtilHelper;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.LinkedList;
import java.util.List;

public class HourPickerDialog extends DialogFragment{
    private HourListener listener;

    public static HourPickerDialog newInstance(HourListener hourListener){
        HourPickerDialog hourPickerDialog = new HourPickerDialog();
        hourPickerDialog.setListener(hourListener);
        return hourPickerDialog;
    }
    public void setListener(HourListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final View view = View.inflate(getContext(), R.layout.hours_timer_picker, null);
        ListView hoursTimerListView = (ListView)view.findViewById(R.id.hoursPickerListView);
        final List<String> hoursContent = new LinkedList<>();
        // The calendar keeps today's date and the current milliseconds; only hour, minute and
        // second are set. What each row shows depends on the pattern UtilHelper.getDateFormat()
        // returns.
        Calendar cal = new GregorianCalendar();
        // Rows are added for hours 0 to 23 in order, so a row's position equals its hour.
        for(int i=0;i<24;i++) {
            cal.set(Calendar.HOUR_OF_DAY, i);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            hoursContent.add(UtilHelper.getDateFormat().format(cal.getTime()));
        }
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(),R.layout.hour_list_item,hoursContent);
        hoursTimerListView.setAdapter(adapter);
        hoursTimerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(listener!=null){
                    // For example, tapping the ninth row gives position 8, which is reported as
                    // hour 8.
                    listener.onHourSelected(position);
                }
                HourPickerDialog.this.dismiss();
            }
        });
        // Starts the list scrolled to midnight.
        hoursTimerListView.setSelection(0);

        // 3. Set the ListView for the dialog:
        builder.setView(view).setNegativeButton(R.string.cancelString, null);
        // 4. get dialog and change button color
        final AlertDialog alertDialog = builder.create();
        // AlertDialog creates its buttons only when the dialog is shown, so the colour is set in
        // onShow, and a missing button is skipped.
        alertDialog.setOnShowListener( new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface arg0) {
                Button cancelButton = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                if (cancelButton != null) {
                    cancelButton.setTextColor(ContextCompat.getColor(getContext(),R.color.blueForegroundColor));
                }
            }
        });
        return alertDialog;
    }

    public interface HourListener{
        void onHourSelected(int hour);
    }
}
