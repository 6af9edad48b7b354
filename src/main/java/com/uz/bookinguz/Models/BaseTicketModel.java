/*
 * Holds one ticket's fields and fills them from a TicketJsonModel through populateFrom, which the
 * subclass fromJson methods call before setting their own fields. Parcelling goes through Java
 * serialization: writeToParcel writes the whole object as one serialized value, and the Parcel
 * constructor reads one value back and copies the base fields from it. Several fields store JSON
 * values whose names differ from the field names, so the assignments in populateFrom are the
 * reference for what each field holds. Dates are parsed with the shared dateFormat while
 * populateFrom holds its lock.
 */
package com.uz.bookinguz.Models;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseIntArray;

import com.uz.bookinguz.Models.Json.ServicesJsonModel;
import com.uz.bookinguz.Models.Json.TicketJsonModel;
import com.uz.bookinguz.utils.UtilHelper;
import com.uz.bookinguz.booking.model.ServiceType;
import com.uz.bookinguz.booking.model.TicketType;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class BaseTicketModel implements Parcelable, Serializable
{
    /**
     * Public and shared beyond this class; SimpleDateFormat keeps parsing state in the instance,
     * so every caller has to lock on it as populateFrom does. Locale.US keeps the expected digits
     * and separators independent of the device locale.
     */
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

    /**
     * Both method pairs lead to the same code, createFromParcel to create and newArray to
     * createArray, so a change to create changes how the framework rebuilds every base ticket.
     */
    public static final Creator<BaseTicketModel> CREATOR = new Creator<BaseTicketModel>()
    {
        public BaseTicketModel create(Parcel source)
        {
            return new BaseTicketModel(source);
        }

        public BaseTicketModel[] createArray(int size)
        {
            return (new BaseTicketModel[size]);
        }

        public BaseTicketModel createFromParcel(Parcel source)
        {
            return this.create(source);
        }

        public BaseTicketModel[] newArray(int size)
        {
            return this.createArray(size);
        }
    };

    /**
     * Package-private; outside code gets instances through the subclasses or the CREATOR.
     */
    BaseTicketModel()
    {
    }

    /**
     * Reads exactly one serialized value, the one writeToParcel wrote. When that value is null or
     * not a BaseTicketModel, every field keeps its default (null, 0 or false). The TicketModel,
     * HistoryTicketModel and TicketPdfModel Parcel constructors call this first and then read on
     * from the same Parcel.
     */
    BaseTicketModel(Parcel origin)
    {
        Object object = origin.readSerializable();
        if (object != null && object instanceof BaseTicketModel)
        {
            BaseTicketModel model = (BaseTicketModel) object;

            orderId = model.orderId;
            ticketCode = model.ticketCode;
            routeName = model.routeName;
            fullName = model.fullName;
            cost = model.cost;
            // Shares the list object with the deserialized ticket instead of copying it.
            services = model.services;
            seatFrom = model.seatFrom;
            seatTo = model.seatTo;
            departureCode = model.departureCode;
            arrivalCode = model.arrivalCode;
            departureName = model.departureName;
            arrivalName = model.arrivalName;
            departureTime = model.departureTime;
            arrivalTime = model.arrivalTime;
            duration = model.duration;
            paymentDeadline = model.paymentDeadline;
            isPaid = model.isPaid;
            statusMask = model.statusMask;
            kind = model.kind;
            loadedAt = model.loadedAt;
            wagonClass = model.wagonClass;
            isRefundable = model.isRefundable;
            isVisible = model.isVisible;
        }
    }

    /**
     * ticketCode, routeName, fullName, the three flags, statusMask, kind and loadedAt are written
     * on every call. Cost, station, duration and deadline fields are written only when their JSON
     * part is present and, for dates, parses; otherwise they keep whatever result already held.
     */
    static void populateFrom(BaseTicketModel result, TicketJsonModel source)
    {
        // The shared date format is not thread-safe; the list binds while tickets are stored in the background.
        synchronized (dateFormat) {
        // ticketCode gets uid, routeName gets uio and fullName gets the train string.
        result.ticketCode = source.uid;
        result.routeName = source.uio;
        result.fullName = source.train;

        if (source.cost != null)
        {
            // seatFrom and seatTo get the bonus added and the bonus used, wagonClass gets the
            // return value, and services keeps the JSON list that getServiceMap reads.
            result.cost = source.cost.cost;
            result.services = source.cost.services;
            result.seatFrom = source.cost.bonusAdded;
            result.seatTo = source.cost.bonusUsed;
            result.wagonClass = source.cost.returnValue;
        }

        // Shared by both stations: the arrival time falls back to the departure time when missing
        Date departureTime = new Date();

        // With fromStation missing, the arrival fallback is still the current time set above. A
        // missing or unparsable departure date also leaves departureTime at that current time.
        if (source.fromStation != null)
        {
            result.departureName = source.fromStation.stationTitle;
            result.departureCode = source.fromStation.stationCode;
            try
            {
                if (source.fromStation.date != null)
                    departureTime = dateFormat.parse(source.fromStation.date);
            }
            catch (ParseException e)
            {
                UtilHelper.logMessage("BaseTicketModel", e.getMessage());
            }
            // Assigned even after a parse failure, so departureTime is non-null whenever
            // fromStation is present.
            result.departureTime = departureTime;
        }

        if (source.toStation != null)
        {
            result.arrivalName = source.toStation.stationTitle;
            result.arrivalCode = source.toStation.stationCode;
            try
            {
                if (source.toStation.date != null)
                    departureTime = dateFormat.parse(source.toStation.date);
            }
            catch (ParseException e)
            {
                UtilHelper.logMessage("BaseTicketModel", e.getMessage());
            }
            // In the fallback case, arrivalTime and departureTime refer to the same Date instance,
            // so mutating one changes the other.
            result.arrivalTime = departureTime;
        }

        // duration holds the wagon number, not a time span.
        if (source.wagon != null)
            result.duration = source.wagon.num;

        // A null Boolean maps to false for isPaid (from isElectronic) and for isRefundable (from
        // isEurope), but to true for isVisible (from allowTransportation).
        result.isPaid = source.isElectronic == null ? false : source.isElectronic;
        result.isRefundable = source.isEurope == null ? false : source.isEurope;
        result.isVisible = source.allowTransportation == null ? true : source.allowTransportation;
        try
        {
            // paymentDeadline stays unchanged, null on a fresh object, when reserveDate is absent
            // or fails to parse.
            if (source.reserveDate != null)
                result.paymentDeadline = dateFormat.parse(source.reserveDate);
        }
        catch (ParseException e)
        {
            UtilHelper.logMessage("BaseTicketModel", e.getMessage());
        }
        // statusMask takes the JSON services value as a bitmask, which getStatuses decodes. This
        // value is separate from the cost.services list.
        result.statusMask = source.services;
        result.kind = TicketType.fromCode(source.ticketType);
        // Stamped at conversion time in milliseconds; TicketModel.getAddedTime exposes the same
        // value.
        result.loadedAt = System.currentTimeMillis();
        }
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getTicketCode() {
        return ticketCode;
    }

    public void setTicketCode(String ticketCode) {
        this.ticketCode = ticketCode;
    }

    public String getRouteName() {
        return routeName;
    }

    public int getCost() {
        return cost;
    }

    private String orderId;

    private String ticketCode;

    private String routeName;

    private String fullName;

    private int cost;

    private List<ServicesJsonModel> services;

    private Integer seatFrom;

    private Integer seatTo;


    private String departureName;

    private String arrivalName;

    private String departureCode;

    private String arrivalCode;

    private Date departureTime;

    private Date arrivalTime;

    private boolean isPaid;

    private Date paymentDeadline;

    private Integer statusMask;

    private TicketType kind;

    private long loadedAt;

    private boolean isRefundable;

    private int wagonClass;

    private int duration;

    private boolean isVisible;

    public int describeContents()
    {
        return 0;
    }

    public Integer getSeatFrom() {
        return seatFrom;
    }

    public Integer getSeatTo() {
        return seatTo;
    }

    public String getFullName() {
        return fullName;
    }

    public String getDepartureName() {
        return departureName;
    }

    public String getArrivalName() {
        return arrivalName;
    }

    public String getDepartureCode() {
        return departureCode;
    }

    public String getArrivalCode() {
        return arrivalCode;
    }

    public Date getDepartureTime() {
        return departureTime;
    }

    public Date getArrivalTime() {
        return arrivalTime;
    }

    public boolean isPaid() {
        return isPaid;
    }

    public boolean isRefundable() {
        return isRefundable;
    }

    public int getDuration() {
        return duration;
    }

    public Date getPaymentDeadline() {
        return paymentDeadline;
    }

    /**
     * Decodes the mask again on each call through ServiceType.fromMask. A null mask gives null,
     * not an empty list.
     */
    public List<ServiceType> getStatuses() {
        return statusMask == null ? null : ServiceType.fromMask(statusMask);
    }

    public TicketType getKind() {
        return kind;
    }

    public long getLoadedAt() {
        return loadedAt;
    }

    public int getWagonClass() {
        return wagonClass;
    }

    /**
     * Maps each service code to its cost. services must be non-null, which populateFrom guarantees
     * only when the JSON had a cost block. When two entries share a code, the later cost wins,
     * because put overwrites.
     */
    public SparseIntArray getServiceMap()
    {
        final SparseIntArray result = new SparseIntArray(services.size());

        for (ServicesJsonModel item: services)
            result.put(item.code, item.cost);
        return result;
    }

    /**
     * Writes this whole object, subclass fields included, as one serialized value; the subclass
     * overrides all delegate here.
     */
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeSerializable(this);
    }
}
