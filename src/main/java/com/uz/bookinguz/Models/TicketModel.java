/*
 * Adds passenger, fare and linking fields to the base ticket and builds instances from a
 * TicketJsonModel plus an order id. fromJson runs populateFrom first and then fills its own
 * fields. bagCode and mainCode link baggage and paired tickets, and CartModel.findRelatedTickets
 * follows those links. The getters at the end expose the same fields under other names.
 */
package com.uz.bookinguz.Models;

import android.os.Parcel;
import android.os.Parcelable;

import com.uz.bookinguz.Models.Json.TicketJsonModel;
import com.uz.bookinguz.booking.model.CargoType;
import com.uz.bookinguz.booking.model.PassengerType;
import com.uz.bookinguz.booking.model.TicketType;

import java.io.Serializable;

public class TicketModel extends BaseTicketModel implements Parcelable, Serializable
{
    public static final Creator<TicketModel> CREATOR = new Creator<TicketModel>()
    {
        public TicketModel create(Parcel source)
        {
            return new TicketModel(source);
        }

        public TicketModel[] createArray(int size)
        {
            return (new TicketModel[size]);
        }

        public TicketModel createFromParcel(Parcel source)
        {
            return this.create(source);
        }

        public TicketModel[] newArray(int size)
        {
            return this.createArray(size);
        }
    };

    /**
     * The order id comes from the caller, not from the JSON. mainCode is not set here and stays
     * null until setMainCode is called.
     */
    static public TicketModel fromJson(TicketJsonModel source, String orderId)
    {
        TicketModel result = new TicketModel();

        populateFrom(result, source);

        result.setOrderId(orderId);
        result.trainNumber = source.place;
        result.trainName = source.firstName;
        result.trainType = source.lastName;

        if (source.placeType != null)
            result.tariffType = PassengerType.fromCode(source.placeType);
        if (source.transpType != null)
            result.fareRule = CargoType.fromCode(source.transpType);
        // bagCode takes travelUid; findRelatedTickets compares it with passenger ticket codes to
        // attach baggage.
        result.bagCode = source.travelUid;
        if (source.privilege != null)
            result.departureLabel = String.format("%s %s", source.privilege.serial, source.privilege.number);
        // notes holds the child birthday string when present and stays null otherwise.
        if (source.childBirthday != null)
            result.notes = source.childBirthday;
        return result;
    }

    public TicketModel()
    {
    }

    /**
     * The base constructor has already consumed one serialized value. The value read here must be
     * a TicketModel for the fields below to be copied; otherwise they stay null.
     */
    protected TicketModel(Parcel origin)
    {
        super(origin);
        Object object = origin.readSerializable();

        if (object != null && object instanceof TicketModel)
        {
            TicketModel model = (TicketModel) object;

            trainNumber = model.trainNumber;
            trainName = model.trainName;
            trainType = model.trainType;
            tariffType = model.tariffType;
            fareRule = model.fareRule;
            bagCode = model.bagCode;
            departureLabel = model.departureLabel;
            notes = model.notes;
        }
    }

    protected String trainNumber;

    protected String trainName;

    protected String trainType;

    protected PassengerType tariffType;

    protected CargoType fareRule;

    protected String bagCode;

    protected String departureLabel;

    protected String notes;

    protected String mainCode;

    public String getTrainNumber() {
        return trainNumber;
    }

    public String getTrainName() {
        return trainName;
    }

    public String getTrainType() {
        return trainType;
    }

    public PassengerType getTariffType() {
        return tariffType;
    }

    public CargoType getFareRule() {
        return fareRule;
    }

    public String getBagCode() {
        return bagCode;
    }

    public String getDepartureLabel() {
        return departureLabel;
    }

    public String getNotes() {
        return notes;
    }

    public int describeContents()
    {
        return 0;
    }

    public String getMainCode() {
        return mainCode;
    }

    public void setTrainNumber(String trainNumber) {
        this.trainNumber = trainNumber;
    }


    public void setMainCode(String mainCode) {
        this.mainCode = mainCode;
    }

    /**
     * Delegates to the base, which serializes this object, including the fields declared here.
     */
    public void writeToParcel(Parcel dest, int flags)
    {
        super.writeToParcel(dest, flags);
    }

    /*
     * Getters under the names the screens and the request builder use. The fields above keep
     * their older names: ticketCode holds the uid, trainName and trainType the passenger's first
     * and last name, seatFrom and seatTo the bonus added and used, mainCode the uid of the paired
     * round-trip ticket, tariffType the passenger type and loadedAt the time the ticket came in.
     */
    public String getUid() {
        return getTicketCode();
    }

    public String getId() {
        return getTicketCode();
    }

    /**
     * The key CartModel.findRelatedTickets takes for this ticket's group (its paired ticket and
     * the baggage attached to either).
     */
    public String getGroupId() {
        return getTicketCode();
    }

    public long getAddedTime() {
        return getLoadedAt();
    }

    public String getFirstName() {
        return trainName;
    }

    public String getLastName() {
        return trainType;
    }

    /**
     * Both station getters return station codes, not titles.
     */
    public String getFromStation() {
        return getDepartureCode();
    }

    public String getToStation() {
        return getArrivalCode();
    }

    public Integer getFirstSeat() {
        return getSeatFrom();
    }

    public Integer getLastSeat() {
        return getSeatTo();
    }

    public PassengerType getPassengerType() {
        return tariffType;
    }

    public String getPairedTicketId() {
        return mainCode;
    }

    /**
     * A baggage, pet or equipment ticket attached to a passenger ticket.
     */
    public boolean isTransportation() {
        return getKind() == TicketType.Bag;
    }
}
