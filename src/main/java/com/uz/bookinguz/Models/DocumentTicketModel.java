/*
 * Builds the ticket of a placed order from an OrderTicket. The shared base and passenger fields
 * come from populateFrom, and document, fiscal, state and permission fields are added after it.
 * Parcelling reuses the base writeToParcel, which serializes the whole object, and the CREATOR
 * returns the deserialized object directly without running a constructor.
 */
package com.uz.bookinguz.Models;

import android.os.Parcel;
import android.os.Parcelable;

import com.uz.bookinguz.Models.Json.OrderTicket;
import com.uz.bookinguz.booking.model.CargoType;
import com.uz.bookinguz.booking.model.PassengerType;
import com.uz.bookinguz.booking.model.TicketState;

import java.io.Serializable;

public class DocumentTicketModel extends TicketModel implements Parcelable, Serializable
{
    public static final Creator<DocumentTicketModel> CREATOR = new Creator<DocumentTicketModel>()
    {
        public DocumentTicketModel create(Parcel source)
        {
            // writeToParcel wrote the whole object as one serialized value
            return (DocumentTicketModel) source.readSerializable();
        }

        public DocumentTicketModel[] createArray(int size)
        {
            return (new DocumentTicketModel[size]);
        }

        public DocumentTicketModel createFromParcel(Parcel source)
        {
            return this.create(source);
        }

        public DocumentTicketModel[] newArray(int size)
        {
            return this.createArray(size);
        }
    };

    /**
     * OrderTicket goes to populateFrom as a TicketJsonModel, so all the base mappings apply here
     * as well.
     */
    public static DocumentTicketModel fromJson(OrderTicket source)
    {
        DocumentTicketModel result = new DocumentTicketModel();

        TicketModel.populateFrom(result, source);
        result.trainNumber = source.place;
        result.trainName = source.firstName;
        result.trainType = source.lastName;
        result.setOrderId(source.orderId);

        // tariffType and fareRule stay null when their codes are absent; CartModel.countUnassigned
        // counts a null fareRule as unassigned.
        if (source.placeType != null)
            result.tariffType = PassengerType.fromCode(source.placeType);
        if (source.transpType != null)
            result.fareRule = CargoType.fromCode(source.transpType);

        // populateFrom has already set ticketCode from this same uid.
        result.setTicketCode(source.uid);
        result.documentNumber = source.orderNum;
        result.status = source.ticketState;
        // documentSeries takes the pdf value and documentIssuer takes the barcode.
        result.documentSeries = source.pdf;
        result.documentIssuer = source.barcode;
        if (source.fiscal != null)
            result.fiscalId = source.fiscal.itemId;
        // Kept as a Boolean, so a missing allowTransportation stays null here, whereas the base
        // isVisible flag built from it defaults to true.
        result.isCancellable = source.allowTransportation;

        // departureLabel is the serial and the number joined by one space.
        if (source.privilege != null)
            result.departureLabel = String.format("%s %s", source.privilege.serial, source.privilege.number);
        if (source.childBirthday != null)
            result.notes = source.childBirthday;
        result.isTransferable = source.isEurope;
        return result;
    }

    private String documentSeries;

    private String documentIssuer;

    private String documentNumber;

    private String fiscalId;

    private Boolean isTransferable;

    private Boolean isCancellable;

    private int status;

    public int describeContents()
    {
        return 0;
    }

    /**
     * True only when the stored state code equals the code of TicketState.Return.
     */
    public boolean isReturned()
    {
        return status == TicketState.Return.getCode();
    }

    public String getFiscalId() {
        return fiscalId;
    }

    public String getDocumentNumber() {
        return documentNumber;
    }

    public void writeToParcel(Parcel dest, int flags)
    {
        super.writeToParcel(dest, flags);
    }

    public String getDocumentSeries() {
        return documentSeries;
    }

    public String getDocumentIssuer() {
        return documentIssuer;
    }
}
