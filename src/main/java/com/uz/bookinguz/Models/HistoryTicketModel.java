/*
 * Extends the base ticket with a state, a note and an event list, and parcels through the base
 * serialization. The Parcel constructor lets the base consume its value first, then reads a second
 * value from the same Parcel and copies the three extra fields only when that value is a
 * HistoryTicketModel.
 */
package com.uz.bookinguz.Models;

import android.os.Parcel;
import android.os.Parcelable;

import com.uz.bookinguz.booking.model.TicketState;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class HistoryTicketModel extends BaseTicketModel implements Parcelable, Serializable
{
    public static final Creator<HistoryTicketModel> CREATOR = new Creator<HistoryTicketModel>()
    {
        public HistoryTicketModel create(Parcel source)
        {
            return new HistoryTicketModel(source);
        }

        public HistoryTicketModel[] createArray(int size)
        {
            return (new HistoryTicketModel[size]);
        }

        public HistoryTicketModel createFromParcel(Parcel source)
        {
            return this.create(source);
        }

        public HistoryTicketModel[] newArray(int size)
        {
            return this.createArray(size);
        }
    };

    /**
     * Starts with an empty event list. The Parcel constructor does not run this constructor, so
     * there events stays null unless it is copied.
     */
    public HistoryTicketModel()
    {
        events = new ArrayList<>();
    }

    HistoryTicketModel(Parcel origin)
    {
        super(origin);
        Object object = origin.readSerializable();
        if (object != null && object instanceof HistoryTicketModel)
        {
            HistoryTicketModel model = (HistoryTicketModel) object;

            state = model.state;
            note = model.note;
            // The list is shared with the deserialized object, not copied.
            events = model.events;
        }
    }

    private TicketState state;

    private String note;

    private List<Object> events;


    public int describeContents()
    {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags)
    {
        super.writeToParcel(dest, flags);
    }
}
