/*
 * Adds a PDF link field to the base ticket and parcels through the base serialization. The Parcel
 * constructor reads the base value first, then a second value, and copies pdfUrl only when that
 * value is a TicketPdfModel.
 */
package com.uz.bookinguz.Models;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class TicketPdfModel extends BaseTicketModel implements Parcelable, Serializable
{
    public static final Parcelable.Creator<TicketPdfModel> CREATOR = new Parcelable.Creator<TicketPdfModel>()
    {
        public TicketPdfModel create(Parcel source)
        {
            return new TicketPdfModel(source);
        }

        public TicketPdfModel[] createArray(int size)
        {
            return (new TicketPdfModel[size]);
        }

        public TicketPdfModel createFromParcel(Parcel source)
        {
            return this.create(source);
        }

        public TicketPdfModel[] newArray(int size)
        {
            return this.createArray(size);
        }
    };

    public TicketPdfModel()
    {
    }

    protected TicketPdfModel(Parcel origin)
    {
        super(origin);
        Object object = origin.readSerializable();
        if (object != null && object instanceof TicketPdfModel)
        {
            TicketPdfModel model = (TicketPdfModel) object;
            pdfUrl = model.pdfUrl;
        }
    }

    /**
     * Within this class, only the Parcel constructor assigns it.
     */
    protected String pdfUrl;

    public int describeContents()
    {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags)
    {
        super.writeToParcel(dest, flags);
    }
}
