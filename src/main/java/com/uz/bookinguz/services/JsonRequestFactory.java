/*
 * Builds the JSON request models sent to the backend from domain models, strings and dates. Most
 * methods return a specific Json model type, and these types are the inputs that RemoteService,
 * ResponseParser and SessionClient accept. Two generic methods return plain CommonParams, which is
 * ApiClient.sendRequest's request type.
 */
package com.uz.bookinguz.services;

import com.uz.bookinguz.Models.Json.RequestInfoJsonModel;
import com.uz.bookinguz.Models.Json.BankDetailsJsonModel;
import com.uz.bookinguz.Models.Json.RegistrationJsonModel;
import com.uz.bookinguz.Models.Json.TicketOptionsJsonModel;
import com.uz.bookinguz.Models.Json.EmailJsonModel;
import com.uz.bookinguz.Models.Json.PassengerJsonModel;
import com.uz.bookinguz.Models.Json.UiosJsonModel;
import com.uz.bookinguz.Models.Json.BuyTicketOptionsJsonModel;
import com.uz.bookinguz.Models.Json.UpdateTimeJsonModel;
import com.uz.bookinguz.Models.Json.UidJsonModel2;
import com.uz.bookinguz.Models.Json.TicketsFilterJsonModel;
import com.uz.bookinguz.Models.Json.TrainsListJsonModel;
import com.uz.bookinguz.Models.Json.RouteQueryJsonModel;
import com.uz.bookinguz.Models.Json.RouteTokenJsonModel;
import com.uz.bookinguz.Models.Json.RouteRequestJsonModel;
import com.uz.bookinguz.Models.Json.TicketIdJsonModel;
import com.uz.bookinguz.Models.Json.RegistrationRequestJsonModel;
import com.uz.bookinguz.Models.Json.TrainWagonJsonModel;
import com.uz.bookinguz.Models.Json.TrainQueryJsonModel;
import com.uz.bookinguz.Models.Json.CommonParams;
import com.uz.bookinguz.Models.Json.Credentials;
import com.uz.bookinguz.Models.Json.PassengerRequestJsonModel;
import com.uz.bookinguz.Models.Json.PasswordChangeJsonModel;
import com.uz.bookinguz.Models.Json.ReturnRequestJsonModel;
import com.uz.bookinguz.Models.Json.UidList;
import com.uz.bookinguz.Models.Json.ConfigRequestJsonModel;
import com.uz.bookinguz.Models.TicketModel;
import com.uz.bookinguz.Models.TrainModel;
import com.uz.bookinguz.Models.WagonModel;
import com.uz.bookinguz.Models.FlaggedModel;
import com.uz.bookinguz.Models.BookingDetailsModel;
import com.uz.bookinguz.Models.ScheduleModel;
import com.uz.bookinguz.Models.TrainCommonModel;
import com.uz.bookinguz.Models.TrainInfo;
import com.uz.bookinguz.Models.RouteSegment;
import com.uz.bookinguz.Models.StationInfo;
import com.uz.bookinguz.Models.SearchFilter;
import com.uz.bookinguz.booking.model.Action;
import com.uz.bookinguz.booking.model.CargoType;

import java.util.Date;
import java.util.List;

public interface JsonRequestFactory {

    /**
     * The TicketsFilterJsonModel it returns is the input of RemoteService.parseTicketHistory and
     * parseTicketReturns.
     */
    TicketsFilterJsonModel buildCartRequest(ScheduleModel cartItem);

    /**
     * Its result is the type that RemoteService.serializeBody takes.
     */
    Credentials buildAuthRequest(String username, String password);

    /**
     * Takes the same arguments as BookingRepository.updateTicket;
     * ResponseParser.parseRefundResponse consumes the result.
     */
    TicketIdJsonModel buildPaymentRequest(TicketModel orderTicket, CargoType loyalty);

    UidJsonModel2 buildStatusRequest(String response);

    /**
     * Its result feeds RemoteService.parseTrainResults.
     */
    ReturnRequestJsonModel buildLoginRequest(TrainInfo trainInfo);

    /**
     * Its result feeds ResponseParser.parseRouteResponse.
     */
    RouteTokenJsonModel buildWagonRequest(String firstTicket, int first);

    /**
     * Takes the same string and two-date argument shape as BookingRepository.searchTrains; the
     * result feeds ResponseParser.parseSearchResponse.
     */
    RouteRequestJsonModel buildSeatRequest(String firstTicket, String last, Date runsAt, Date runsAt1);

    /**
     * Its result feeds ResponseParser.parseLoginResponse.
     */
    UpdateTimeJsonModel buildRouteRequest(String cartId);

    /**
     * Its result feeds ResponseParser.parseStationList.
     */
    UiosJsonModel buildReturnRequest(List<TicketModel> model);

    /**
     * Takes the same arguments as BookingRepository.confirmBooking; the result feeds
     * ResponseParser.parseSeatResponse.
     */
    BuyTicketOptionsJsonModel buildTrainRequest(TrainModel trainModel, String firstTicket, String last, TicketModel firstCar, WagonModel wagon, SearchFilter seat);

    /**
     * Its result feeds ResponseParser.parsePaymentResponse.
     */
    PassengerRequestJsonModel buildPlaceRequest(TrainModel trainModel, String firstTicket, String last, WagonModel wagon, SearchFilter seat);

    /**
     * Its result feeds RemoteService.serializeRequest.
     */
    RegistrationJsonModel buildSearchRequest(StationInfo cartId);

    /**
     * Its result feeds RemoteService.validateRefund.
     */
    RegistrationRequestJsonModel buildProfileRequest(FlaggedModel flaggedModel);

    <T> CommonParams buildRequest(Action accentTitleStyle, T hash);

    /**
     * Its result feeds RemoteService.validatePayment.
     */
    PasswordChangeJsonModel buildPasswordRequest(String mConfirmPassword, String mNewPassword);

    <T> CommonParams buildRequestWithTag(Action accentTitleStyle, T hash, String imageFieldName);

    /**
     * Its result feeds RemoteService.validateTicket.
     */
    EmailJsonModel buildDeleteRequest(String tag);

    <T extends TrainCommonModel> TrainQueryJsonModel buildDocumentRequest(T cartItem, String cartId, String cartID);

    /**
     * Its result feeds RemoteService.registerUser.
     */
    PassengerJsonModel buildBookingRequest(RouteSegment route);

    RequestInfoJsonModel buildRegistrationRequest(String from, String to);

    /**
     * It returns nothing, so callers get no request model back from it.
     */
    void buildCancelRequest(String uid);

    /**
     * Its result feeds ResponseParser.parseCartResponse.
     */
    BankDetailsJsonModel buildStationRequest(String uid);

    <T extends TrainCommonModel> TrainsListJsonModel buildPriceRequest(List<T> list, String cartId, String cartID);

    /**
     * Takes the same arguments as BookingRepository.findTrains; the result feeds
     * ResponseParser.parseScheduleList.
     */
    RouteQueryJsonModel buildScheduleRequest(BookingDetailsModel from, BookingDetailsModel to, Date fromDate, Date toDate, Date date);

    /**
     * Takes the same arguments as BookingRepository.bookTicket; the result feeds
     * ResponseParser.parseTicketResponse.
     */
    TicketOptionsJsonModel buildRefundRequest(TrainModel item, String id, String cartId, WagonModel wagonModel, SearchFilter filter);

    /**
     * Its result feeds SessionClient.buildRequestBody.
     */
    ConfigRequestJsonModel buildSchemeRequest(String imagePath);

    /**
     * Its result is the UidList that RemoteService.fetchTrain takes.
     */
    public UidList buildProfileLookup(String uid);

    /**
     * Takes the same arguments as BookingRepository.reserveSeats; the result feeds
     * ResponseParser.parseWagonResponse.
     */
    TrainWagonJsonModel buildTicketRequest(TrainModel trainModel, String firstTicket, String last, WagonModel wagon);

}
