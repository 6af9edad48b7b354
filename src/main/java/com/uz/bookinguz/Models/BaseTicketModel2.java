/*
 * Converts one short ticket record from JSON into a read-only model, renaming fields and turning
 * date text into Date values with a shared "yyyy-MM-dd HH:mm:ss" parser. fromJson is the only code
 * that sets the fields, and the getters just return them. A missing nested wagon or station object
 * leaves its fields at null or 0 and does not fail the conversion.
 */
package com.uz.bookinguz.Models;

import com.uz.bookinguz.Models.Json.TicketShortJsonModel;
import com.uz.bookinguz.utils.UtilHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class BaseTicketModel2 {

    /**
     * Locale.US keeps the parsing of digits and separators the same whatever the device locale is.
     */
    private static final SimpleDateFormat dateFormat =
            new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

    private String ticketId;
    private Date dateTime;
    private int seats;
    private int carCount;
    private String type;
    private String status;
    private int seatTotal;
    private String arrivalText;
    private String note;
    private Date arrivalDate;

    public static BaseTicketModel2 fromJson(TicketShortJsonModel obj) {
        BaseTicketModel2 result = new BaseTicketModel2();
        result.ticketId = obj.uid;

        // Starting from the current time means a missing or unparsable order date gives "now" and
        // never null.
        Date currentDate = new Date();
        try {
            if (obj.dateOrdered != null)
                currentDate = dateFormat.parse(obj.dateOrdered);
        } catch (ParseException ex) {
            UtilHelper.logMessage("BaseTicketModel", ex.getMessage());
        }
        result.dateTime = currentDate;

        result.seats = obj.countUsed;
        result.carCount = obj.countAdded;
        result.type = obj.train;
        result.status = obj.place;

        // seatTotal stays 0 when the wagon object is absent.
        if (obj.wagon != null)
            result.seatTotal = obj.wagon.num;

        if (obj.fromStation != null) {
            result.arrivalText = obj.fromStation.stationTitle;
            try {
                if (obj.fromStation.date != null)
                    currentDate = dateFormat.parse(obj.fromStation.date);
            } catch (ParseException ex) {
                UtilHelper.logMessage("BaseTicketModel", ex.getMessage());
            }
            // currentDate is reused here. If the station date is null or fails to parse,
            // arrivalDate gets the value from the earlier step: the parsed order date, or the
            // current time.
            result.arrivalDate = currentDate;
        }

        if (obj.toStation != null)
            result.note = obj.toStation.stationTitle;

        return result;
    }

    public String getTicketId() {
        return ticketId;
    }

    public int getSeats() {
        return seats;
    }

    public int getCarCount() {
        return carCount;
    }

    public String getType() {
        return type;
    }

    public String getStatus() {
        return status;
    }

    public int getSeatTotal() {
        return seatTotal;
    }

    public String getArrivalText() {
        return arrivalText;
    }

    public String getNote() {
        return note;
    }

    public Date getArrivalDate() {
        return arrivalDate;
    }
}
