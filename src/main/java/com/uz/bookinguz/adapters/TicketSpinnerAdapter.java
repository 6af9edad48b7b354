/*
 * Feeds a list of tickets to a spinner and shows each ticket as one line built from its full name,
 * duration and train number. The closed spinner uses getView, which reuses or inflates the
 * platform dropdown item layout. The open list uses getDropDownView through buildDropdownView,
 * which also tints the row of the ticket last passed to setSelectedTicket. Both look up positions
 * in the list given to the constructor.
 */
package com.uz.bookinguz.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.uz.bookinguz.Models.TicketModel;
import com.uz.bookinguz.resources.R;

import java.util.List;

public class TicketSpinnerAdapter extends ArrayAdapter<TicketModel> {

    private final Context context;
    private final List<TicketModel> tickets;
    /**
     * Compared by reference, not equals, so the highlight appears only when the very object from
     * the list is passed in; null leaves every row white.
     */
    private TicketModel selectedTicket;

    public TicketSpinnerAdapter(Context context, List<TicketModel> tickets) {
        super(context, android.R.layout.simple_spinner_dropdown_item, tickets);
        this.context = context;
        this.tickets = tickets;
    }

    public TextView buildDropdownView(int position, View convertView, ViewGroup parent) {
        // Calls ArrayAdapter's own getView, not the override below, so the superclass inflates or
        // reuses the row; its default text is replaced further down.
        TextView output = (TextView) super.getView(position, convertView, parent);
        TicketModel ticket = tickets.get(position);
        // Both branches set a background so that a recycled row does not keep the grey of the
        // previously selected ticket.
        if (selectedTicket == ticket) {
            output.setBackgroundColor(Color.rgb(224, 224, 224));
        } else {
            output.setBackgroundColor(Color.WHITE);
        }
        output.setText(String.format(context.getString(R.string.transportationTicketTitleFormatString),
                                        ticket.getFullName(), ticket.getDuration(), ticket.getTrainNumber()));
        return output;
    }

    public void setSelectedTicket(TicketModel selectedTicket) {
        this.selectedTicket = selectedTicket;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return buildDropdownView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View output = convertView;
        if (output == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            output = inflater.inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
        }
        TextView t1 = (TextView) output.findViewById(android.R.id.text1);
        TicketModel ticket = tickets.get(position);
        t1.setText(String.format(context.getString(R.string.transportationTicketTitleFormatString),
                ticket.getFullName(), ticket.getDuration(), ticket.getTrainNumber()));
        return output;
    }
}
