/*
 * Turns domain models and plain values into the JSON model objects used as request payloads, and
 * wraps any payload in a common request envelope. Each build method creates a new payload model
 * and copies fields into it. Dates are written as yyyy-MM-dd and times as HH:mm:ss, using shared
 * static formatters that are always used inside a synchronized block. The train, wagon and filter
 * builders share a chain of helpers: fillBaseRequest sets the common fields, fillSearchRequest
 * adds options taken from the filter, and fillTicketRequest adds the ticket's route name.
 * buildRequest and buildRequestWithTag pass a payload to createRequest, which adds the envelope
 * fields, including the access token once buildCancelRequest has stored one.
 */
package com.uz.bookinguz.Implementations;

import android.text.TextUtils;

import com.uz.bookinguz.Models.Json.BankDetailsJsonModel;
import com.uz.bookinguz.Models.Json.BuyTicketOptionsJsonModel;
import com.uz.bookinguz.Models.Json.CommonParams;
import com.uz.bookinguz.Models.Json.ConfigRequestJsonModel;
import com.uz.bookinguz.Models.Json.Credentials;
import com.uz.bookinguz.Models.Json.EmailJsonModel;
import com.uz.bookinguz.Models.Json.GenericResponseModel;
import com.uz.bookinguz.Models.Json.PasswordChangeJsonModel;
import com.uz.bookinguz.Models.Json.PassengerJsonModel;
import com.uz.bookinguz.Models.Json.PassengerRequestJsonModel;
import com.uz.bookinguz.Models.Json.RegistrationRequestJsonModel;
import com.uz.bookinguz.Models.Json.RegistrationJsonModel;
import com.uz.bookinguz.Models.Json.RequestInfoJsonModel;
import com.uz.bookinguz.Models.Json.ReturnRequestJsonModel;
import com.uz.bookinguz.Models.Json.RouteQueryJsonModel;
import com.uz.bookinguz.Models.Json.RouteRequestJsonModel;
import com.uz.bookinguz.Models.Json.RouteTokenJsonModel;
import com.uz.bookinguz.Models.Json.TicketIdJsonModel;
import com.uz.bookinguz.Models.Json.TicketOptionsJsonModel;
import com.uz.bookinguz.Models.Json.TicketsFilterJsonModel;
import com.uz.bookinguz.Models.Json.TrainQueryJsonModel;
import com.uz.bookinguz.Models.Json.TrainSearchItemJsonModel;
import com.uz.bookinguz.Models.Json.TrainWagonJsonModel;
import com.uz.bookinguz.Models.Json.TrainsListJsonModel;
import com.uz.bookinguz.Models.Json.UidJsonModel2;
import com.uz.bookinguz.Models.Json.UidList;
import com.uz.bookinguz.Models.Json.UiosJsonModel;
import com.uz.bookinguz.Models.Json.UpdateTimeJsonModel;
import com.uz.bookinguz.Models.BookingDetailsModel;
import com.uz.bookinguz.Models.FlaggedModel;
import com.uz.bookinguz.Models.ScheduleModel;
import com.uz.bookinguz.Models.SearchFilter;
import com.uz.bookinguz.Models.StationInfo;
import com.uz.bookinguz.Models.TicketDetails;
import com.uz.bookinguz.Models.TicketModel;
import com.uz.bookinguz.Models.TrainCommonModel;
import com.uz.bookinguz.Models.TrainInfo;
import com.uz.bookinguz.Models.TrainModel;
import com.uz.bookinguz.Models.RouteSegment;
import com.uz.bookinguz.Models.WagonModel;
import com.uz.bookinguz.services.JsonRequestFactory;
import com.uz.bookinguz.booking.model.Action;
import com.uz.bookinguz.booking.model.CargoType;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;


public class JsonRequestBuilder implements JsonRequestFactory {

    /**
     * These formatters are static, so all instances share them. SimpleDateFormat is not
     * thread-safe, so every use in this class first locks on the formatter it uses.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    private static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.US);
    private static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    /**
     * Access token stored by buildCancelRequest. It is null until then, and createRequest puts it
     * in an envelope only when it is non-empty.
     */
    private String token;


    /**
     * Builds the envelope around data and returns it as CommonParams. orderId is copied only when
     * it is non-null and non-empty, so the null tag passed by buildRequest leaves it unset.
     */
    private <T> CommonParams createRequest(String tranId, T data, String orderId) {

        Date now = new Date();

        GenericResponseModel requestModel = new GenericResponseModel<>();
        requestModel.tranId = tranId;
        // Language code of the device's default locale, for example "en" under Locale.US.
        requestModel.lang = Locale.getDefault().getLanguage();

        synchronized (dateTimeFormat) {
            // The zone is set on each call while the lock is held, so this timestamp is always
            // UTC.
            dateTimeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            requestModel.datetimeUtc = dateTimeFormat.format(now);
        }

        // A random UUID with its four hyphens removed, leaving 32 hex characters.
        requestModel.requestId = UUID.randomUUID().toString().replace("-", "");
        requestModel.version = "1.005";

        // TextUtils.isEmpty is true for both null and "", so neither value sets accessToken.
        if (!TextUtils.isEmpty(token)) {
            requestModel.accessToken = token;
        }

        requestModel.data = data;
        if (orderId != null && !orderId.isEmpty())
            requestModel.orderId = orderId;

        return requestModel;
    }


    /**
     * Fills the base fields, then adds the options driven by the filter. noBedding is the inverse
     * of filter.isSameStation(). bonusMode is set only when the filter has a listener.
     */
    private void fillSearchRequest(TicketOptionsJsonModel request, TrainModel train, String startCode, String endCode, WagonModel wagon, SearchFilter filter) {

        fillBaseRequest(request, train, startCode, endCode, wagon, filter);

        request.noBedding = !filter.isSameStation();
        request.services = filter.getFlags();

        // Only Stud mode sets stud, from the filter notes. Only Child mode sets child, from the
        // filter date as yyyy-MM-dd. Any other mode leaves both fields untouched.
        switch (filter.getMode()) {
            case Stud: {
                request.stud = filter.getNotes();
                break;
            }
            case Child: {
                synchronized (dateFormat) {
                    request.child = dateFormat.format(filter.getDate());
                }
                break;
            }
        }

        if (filter.getListener() != null) {
            request.bonusMode = filter.getListener().getCode();
        }
    }


    /**
     * Adds buyUio from the ticket's route name on top of the search fields. A null ticket throws
     * NullPointerException after the other fields are filled.
     */
    private void fillTicketRequest(BuyTicketOptionsJsonModel request, TrainModel train, String startCode, String endCode, TicketModel ticket, WagonModel wagon, SearchFilter filter) {
        fillSearchRequest(request, train, startCode, endCode, wagon, filter);
        request.buyUio = ticket.getRouteName();
    }


    /**
     * Sets the fields shared by the place, search and ticket payloads. train, wagon and filter are
     * dereferenced without null checks. Only the date part of the travel date is sent.
     */
    private void fillBaseRequest(PassengerRequestJsonModel request, TrainModel train, String startCode, String endCode, WagonModel wagon, SearchFilter filter) {
        request.fromCode = startCode;
        request.train = train.getTrainNumber();
        request.toCode = endCode;

        synchronized (dateFormat) {
            request.date = dateFormat.format(train.getTravelDate());
        }

        request.wagonType = wagon.getName();
        request.wagonClass = wagon.getCode();
        request.wagonNumber = wagon.getNumber();
        request.place = filter.getNumber();

        request.firstName = filter.getStation();
        request.lastName = filter.getTime();
        request.captcha = filter.getComment();
    }


    /**
     * password receives station.getName(); the registration form gives no last name.
     */
    @Override
    public RegistrationJsonModel buildSearchRequest(StationInfo station) {

        // Copies six station getters into the registration model one to one, with no checks or
        // conversion. isActive becomes bonusAgree and getTimezone becomes studentNumber.
        RegistrationJsonModel model = new RegistrationJsonModel();

        model.email = station.getCode();
        model.firstName = station.getCity();
        model.password = station.getName();
        model.studentNumber = station.getTimezone();
        model.bonusAgree = station.isActive();
        model.phone = station.getRegion();

        return model;
    }


    @Override
    public PassengerJsonModel buildBookingRequest(RouteSegment segment) {
        // Copies the segment's start code, end code, start name and end name, in that order, into
        // uid, firstName, lastName and fiscalId.
        PassengerJsonModel model = new PassengerJsonModel();
        model.uid = segment.getStartCode();
        model.firstName = segment.getEndCode();
        model.lastName = segment.getStartName();
        model.fiscalId = segment.getEndName();
        return model;
    }


    @Override
    public UiosJsonModel buildReturnRequest(List<TicketModel> segments) {
        // Adds one entry per ticket, in list order, holding that ticket's route name. An empty
        // list gives an empty uios list, not null.
        UiosJsonModel model = new UiosJsonModel();
        model.uios = new LinkedList<>();

        for (TicketModel details : segments) {
            model.uios.add(details.getRouteName());
        }

        return model;
    }


    @Override
    public BuyTicketOptionsJsonModel buildTrainRequest(TrainModel train, String startCode, String endCode, TicketModel ticket, WagonModel wagon, SearchFilter filter) {
        // Runs the full chain (base, then search, then ticket) on a new model.
        BuyTicketOptionsJsonModel model = new BuyTicketOptionsJsonModel();
        fillTicketRequest(model, train, startCode, endCode, ticket, wagon, filter);
        return model;
    }


    @Override
    public UpdateTimeJsonModel buildRouteRequest(String infoTime) {
        UpdateTimeJsonModel model = new UpdateTimeJsonModel();
        model.updateTime = infoTime;
        return model;
    }


    @Override
    public TicketsFilterJsonModel buildCartRequest(ScheduleModel schedule) {
        // offset, limit and ticketTypes are always copied. isElectronic and the two paid-date
        // bounds are set only when the schedule supplies them, so otherwise the model keeps its
        // defaults.
        TicketsFilterJsonModel model = new TicketsFilterJsonModel();

        model.offset = schedule.getId();
        model.limit = schedule.getDuration();
        model.ticketTypes = schedule.getStopIndexes();

        if (schedule.getDirect() != null)
            model.isElectronic = schedule.getDirect();

        if (schedule.getStartDate() != null) {
            synchronized (dateFormat) {
                model.datePayedFrom = dateFormat.format(schedule.getStartDate());
            }
        }

        if (schedule.getEndDate() != null) {
            synchronized (dateFormat) {
                model.datePayedTill = dateFormat.format(schedule.getEndDate());
            }
        }

        return model;
    }


    @Override
    public <T extends TrainCommonModel> TrainsListJsonModel buildPriceRequest(List<T> trains, String start, String end) {
        // Builds one search item per train, in list order. TrainModel entries use the caller's
        // start and end codes, while other TrainCommonModel types use their own departure and
        // arrival codes.
        TrainsListJsonModel model = new TrainsListJsonModel();
        model.trains = new ArrayList<>();

        for (T baseInfo : trains) {

            TrainSearchItemJsonModel itemModel = new TrainSearchItemJsonModel();
            if (baseInfo instanceof TrainModel) {
                itemModel.fromCode = start;
                itemModel.toCode = end;
            } else {
                itemModel.fromCode = baseInfo.getDepartureCode();
                itemModel.toCode = baseInfo.getArrivalCode();
            }
            synchronized (dateFormat) {
                // Only the yyyy-MM-dd part of the departure date-time is kept; the time of day is
                // dropped.
                itemModel.date = dateFormat.format(baseInfo.getDepartureDateTime());
            }
            itemModel.train = baseInfo.getTrainNumber();

            model.trains.add(itemModel);
        }

        return model;
    }


    @Override
    public RouteQueryJsonModel buildScheduleRequest(BookingDetailsModel startDate, BookingDetailsModel endDate, Date date, Date startTime, Date endTime) {
        // startDate and endDate supply only their codes. The date argument gives the day, and
        // startTime and endTime give the time window.
        RouteQueryJsonModel model = new RouteQueryJsonModel();

        model.fromCode = startDate.getCode();
        model.toCode = endDate.getCode();

        synchronized (dateFormat) {
            model.date = dateFormat.format(date);
        }

        // Both bounds are formatted under one lock. HH is the 24-hour field, so half past two in
        // the afternoon becomes 14:30:00.
        synchronized (timeFormat) {
            model.timeFrom = timeFormat.format(startTime);
            model.timeTo = timeFormat.format(endTime);
        }
        return model;
    }


    @Override
    public RouteTokenJsonModel buildWagonRequest(String stopIds, int startIndex) {
        RouteTokenJsonModel model = new RouteTokenJsonModel();
        model.token = stopIds;
        model.index = startIndex;
        return model;
    }


    @Override
    public RouteRequestJsonModel buildSeatRequest(String startCode, String endCode, Date busDate, Date busTime) {
        // Sends only a lower time bound: busDate gives the day and busTime the start time.
        RouteRequestJsonModel model = new RouteRequestJsonModel();

        model.fromCode = startCode;
        model.toCode = endCode;

        synchronized (dateFormat) {
            model.date = dateFormat.format(busDate);
        }

        synchronized (timeFormat) {
            model.timeFrom = timeFormat.format(busTime);
        }

        return model;
    }


    @Override
    public TicketIdJsonModel buildPaymentRequest(TicketModel ticket, CargoType action) {
        // The ticket code becomes uid, and the cargo type's own code becomes transpType.
        TicketIdJsonModel model = new TicketIdJsonModel();
        model.uid = ticket.getTicketCode();
        model.transpType = action.getCode();
        return model;
    }


    @Override
    public PassengerRequestJsonModel buildPlaceRequest(TrainModel train, String startCode, String endCode, WagonModel wagon, SearchFilter filter) {
        // Sets only the base fields, with no filter options and no ticket route name.
        PassengerRequestJsonModel model = new PassengerRequestJsonModel();
        fillBaseRequest(model, train, startCode, endCode, wagon, filter);
        return model;
    }


    @Override
    public RegistrationRequestJsonModel buildProfileRequest(FlaggedModel profile) {
        RegistrationRequestJsonModel model = new RegistrationRequestJsonModel();
        model.email = profile.getEmail();
        model.firstName = profile.getFirstName();
        model.lastName = profile.getLastName();
        model.phone = profile.getPhone();
        model.studNumber = profile.getStudentNumber();
        model.bonusAgree = profile.isFlag();
        model.captcha = profile.getLabel();
        return model;
    }


    @Override
    public TrainWagonJsonModel buildTicketRequest(TrainModel model, String startCode, String endCode, WagonModel wagon) {
        // Sets the same route, train, date and wagon fields as fillBaseRequest, plus trainModel
        // from the train category. It sets no place, name or captcha fields.
        TrainWagonJsonModel jsonRequestModel = new TrainWagonJsonModel();
        jsonRequestModel.fromCode = startCode;
        jsonRequestModel.toCode = endCode;
        jsonRequestModel.train = model.getTrainNumber();
        jsonRequestModel.trainModel = model.getTrainCategory();

        synchronized (dateFormat) {
            jsonRequestModel.date = dateFormat.format(model.getTravelDate());
        }

        jsonRequestModel.wagonType = wagon.getName();
        jsonRequestModel.wagonClass = wagon.getCode();
        jsonRequestModel.wagonNumber = wagon.getNumber();
        return jsonRequestModel;
    }


    @Override
    public <T extends TrainCommonModel> TrainQueryJsonModel buildDocumentRequest(T details, String startCode, String endCode) {
        TrainQueryJsonModel model = new TrainQueryJsonModel();
        model.fromCode = startCode;
        model.toCode = endCode;

        model.train = details.getTrainNumber();

        synchronized (dateFormat) {
            // Works for any TrainCommonModel and keeps only the date part of its departure
            // date-time.
            model.date = dateFormat.format(details.getDepartureDateTime());
        }

        return model;
    }


    @Override
    public ReturnRequestJsonModel buildLoginRequest(TrainInfo from) {
        // Builds a return payload from the info's uio plus one name per segment, kept in segment
        // order.
        ReturnRequestJsonModel model = new ReturnRequestJsonModel();

        model.uio = from.getUio();
        List<String> ids = new ArrayList<>();

        for (TicketDetails segment : from.getSegments()) {
            ids.add(segment.getName());
        }
        model.returnUids = ids;

        return model;
    }


    @Override
    public <T> CommonParams buildRequest(Action transactionId, T data) {
        // Passes a null tag, so the envelope gets no orderId.
        return buildRequestWithTag(transactionId, data, null);
    }


    @Override
    public <T> CommonParams buildRequestWithTag(Action transactionId, T data, String tag) {
        // The action's toString() result becomes the transaction id.
        return createRequest(transactionId.toString(), data, tag);
    }


    @Override
    public Credentials buildAuthRequest(String login, String password) {
        Credentials model = new Credentials();
        model.email = login;
        model.password = password;
        return model;
    }


    @Override
    public TicketOptionsJsonModel buildRefundRequest(TrainModel train, String startCode, String endCode, WagonModel wagon, SearchFilter filter) {
        // Sets the base and search fields but not the ticket route name that buildTrainRequest
        // adds.
        TicketOptionsJsonModel model = new TicketOptionsJsonModel();
        fillSearchRequest(model, train, startCode, endCode, wagon, filter);
        return model;
    }


    @Override
    public PasswordChangeJsonModel buildPasswordRequest(String ip, String p) {
        // ip goes to password and p goes to passwordNew, so swapping the arguments swaps the two
        // fields.
        PasswordChangeJsonModel model = new PasswordChangeJsonModel();
        model.password = ip;
        model.passwordNew = p;
        return model;
    }


    @Override
    public void buildCancelRequest(String token) {
        // Stores the token used by every later createRequest call on this instance. A null or
        // empty value means later envelopes carry no accessToken.
        this.token = token;
    }


    @Override
    public RequestInfoJsonModel buildRegistrationRequest(String requestId, String datetime) {
        // Copies the request id and timestamp exactly as given, without generating or formatting
        // them.
        RequestInfoJsonModel info = new RequestInfoJsonModel();
        info.requestId = requestId;
        info.datetimeUtc = datetime;
        return info;
    }


    @Override
    public BankDetailsJsonModel buildStationRequest(String email) {
        // bankCode is the same fixed value on every call; only email changes.
        BankDetailsJsonModel model = new BankDetailsJsonModel();
        model.bankCode = 3;
        model.email = email;
        model.bankCode = 3;
        return model;
    }


    @Override
    public UidList buildProfileLookup(String uid) {
        // Wraps the one uid in a single-element list.
        UidList request = new UidList();
        request.uids = new ArrayList<>();
        request.uids.add(uid);
        return request;
    }


    @Override
    public EmailJsonModel buildDeleteRequest(String password) {
        EmailJsonModel request = new EmailJsonModel();
        // The argument is stored in the email field.
        request.email = password;
        return request;
    }


    @Override
    public UidJsonModel2 buildStatusRequest(String uid) {
        UidJsonModel2 model = new UidJsonModel2();
        model.uid = uid;
        return model;
    }


    @Override
    public ConfigRequestJsonModel buildSchemeRequest(String i) {
        // configVersion takes the caller's string, and deviceOsId is fixed at 1.
        ConfigRequestJsonModel model = new ConfigRequestJsonModel();
        model.configVersion = i;
        model.deviceOsId = 1;
        return model;
    }
}
