/*
 * Lists passengers from a Cursor through a CursorAdapter. newView inflates a passenger_list row
 * and keeps a PassengerViewHolder in the view's tag. bindView reads the current cursor row into a
 * RouteInfo, shows the name and surname, and wires the name text and the delete button to the
 * TrainRouteCallback. The cursor must have the columns PassengerName, PassengerSurname,
 * PassengerType, PassengerAdditionalInformation and _id.
 */
package com.uz.bookinguz.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.Filterable;
import android.widget.TextView;

import com.uz.bookinguz.Models.RouteInfo;
import com.uz.bookinguz.callbacks.TrainRouteCallback;
import com.uz.bookinguz.res.R;
import com.uz.bookinguz.utils.UtilHelper;

public class PassengerCursorAdapter extends CursorAdapter implements Filterable {
    private final TrainRouteCallback listener;
    private final LayoutInflater inflater;

    public PassengerCursorAdapter(Context context, Cursor c, int flags, TrainRouteCallback l) {
        super(context, c, flags);

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        listener = l;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // The tag is set in newView. A view without a holder is left unbound.
        final PassengerViewHolder holder = (PassengerViewHolder) view.getTag();

        if (holder != null) {
            // Columns map to RouteInfo fields as they stand: name to origin, surname to
            // destination, type to duration, additional information to note, and _id to level. All
            // three text values go through UtilHelper.capitalize.
            RouteInfo passenger = new RouteInfo();
            passenger.setOrigin(UtilHelper.capitalize(cursor.getString(cursor.getColumnIndex("PassengerName"))));
            passenger.setDestination(UtilHelper.capitalize(cursor.getString(cursor.getColumnIndex("PassengerSurname"))));
            passenger.setDuration(cursor.getInt(cursor.getColumnIndex("PassengerType")));
            passenger.setNote(UtilHelper.capitalize(cursor.getString(cursor.getColumnIndex("PassengerAdditionalInformation"))));
            passenger.setLevel(cursor.getInt(cursor.getColumnIndex("_id")));
            // The handlers read holder.getPassenger() at click time, so they report whichever
            // passenger was last bound into this reused view.
            holder.passenger = passenger;
            holder.nameView.setText(holder.getPassenger().getOrigin() + " " + holder.getPassenger().getDestination());
            // The delete button reports through onRouteChanged and a tap on the name reports
            // through onRouteSelected. Neither handler checks listener for null.
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onRouteChanged(holder.getPassenger());
                }
            });

            holder.nameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onRouteSelected(holder.getPassenger());
                }
            });
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = inflater.inflate(R.layout.passenger_list, parent, false);

        PassengerViewHolder holder = new PassengerViewHolder();
        holder.nameView = (TextView) view.findViewById(R.id.passengerName);
        holder.deleteButton = (Button) view.findViewById(R.id.passengerDeleteButton);

        view.setTag(holder);

        return view;
    }

    /**
     * Its private members are still reachable from the enclosing adapter because it is nested
     * inside it.
     */
    public static class PassengerViewHolder {
        private RouteInfo passenger;
        private TextView nameView;
        private Button deleteButton;

        private RouteInfo getPassenger() {
            return passenger;
        }
    }
}
