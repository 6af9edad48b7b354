/*
 * Second backend contract. Its methods take the request models that JsonRequestFactory builds and
 * return response JSON models or domain models, and every one declares Exception. Several return
 * exactly the domain types that BookingRepository returns, so its results can be passed up through
 * that interface.
 */
package com.uz.bookinguz.services;

import com.uz.bookinguz.Models.Json.TrainRouteTrainJsonModel;
import com.uz.bookinguz.Models.Json.BankDetailsJsonModel;
import com.uz.bookinguz.Models.Json.TicketOptionsJsonModel;
import com.uz.bookinguz.Models.Json.UiosJsonModel;
import com.uz.bookinguz.Models.Json.BuyTicketOptionsJsonModel;
import com.uz.bookinguz.Models.Json.HashJsonModel;
import com.uz.bookinguz.Models.Json.UpdateTimeJsonModel;
import com.uz.bookinguz.Models.Json.StationsUpdateDataJsonModel;
import com.uz.bookinguz.Models.Json.TrainWithWagonsJsonModel;
import com.uz.bookinguz.Models.Json.TrainsListJsonModel;
import com.uz.bookinguz.Models.Json.RouteQueryJsonModel;
import com.uz.bookinguz.Models.Json.RoutesDataJsonModel;
import com.uz.bookinguz.Models.Json.RouteDataJsonModel;
import com.uz.bookinguz.Models.Json.RouteTokenJsonModel;
import com.uz.bookinguz.Models.Json.RouteRequestJsonModel;
import com.uz.bookinguz.Models.Json.TicketIdJsonModel;
import com.uz.bookinguz.Models.Json.WagonJsonModel;
import com.uz.bookinguz.Models.Json.TrainWagonJsonModel;
import com.uz.bookinguz.Models.Json.TrainQueryJsonModel;
import com.uz.bookinguz.Models.Json.OrderTicket;
import com.uz.bookinguz.Models.Json.PassengerRequestJsonModel;
import com.uz.bookinguz.Models.TicketModel;
import com.uz.bookinguz.Models.WagonResponseModel;
import com.uz.bookinguz.Models.TrainOption;
import com.uz.bookinguz.Models.TrainListing;

import java.util.List;

public interface ResponseParser {

    /**
     * Takes the request from buildTicketRequest and returns a WagonResponseModel.
     */
    public WagonResponseModel parseWagonResponse(TrainWagonJsonModel request) throws Exception;

    /**
     * Returns a TicketModel, as BookingRepository.updateTicket does; the extra string is passed
     * along with the request.
     */
    public TicketModel parseRefundResponse(TicketIdJsonModel request, String last) throws Exception;
  
    /**
     * Takes a prefix string as well as the request and returns a list of strings.
     */
    public List<String> parseStationList(UiosJsonModel request, String prefix) throws Exception;

    public StationsUpdateDataJsonModel parseLoginResponse(UpdateTimeJsonModel request) throws Exception;

    /**
     * Returns the TicketModel type that BookingRepository.bookTicket returns.
     */
    public TicketModel parseTicketResponse(TicketOptionsJsonModel request, String last) throws Exception;

    public RoutesDataJsonModel parseSearchResponse(RouteRequestJsonModel request) throws Exception;

    public List<WagonJsonModel> parseDocumentList(TrainQueryJsonModel request) throws Exception;

    public List<TrainWithWagonsJsonModel> parseScheduleList(RouteQueryJsonModel request) throws Exception;

    /**
     * Returns a RouteMap, as BookingRepository.getRouteInfo does, and takes a cart id with the
     * request.
     */
    public com.uz.bookinguz.Models.RouteMap parseCartResponse(BankDetailsJsonModel request, String cartId) throws Exception;

    public RouteDataJsonModel parseRouteResponse(RouteTokenJsonModel request) throws Exception;

    /**
     * Takes no request and returns a RouteMap, as BookingRepository.getUserProfile does.
     */
    public com.uz.bookinguz.Models.RouteMap parseCurrentUser() throws Exception;

    /**
     * Parses from a plain string into the OrderTicket list type that LocalDatabase and
     * ResultCallback use.
     */
    public List<OrderTicket> parseTicketList(String responseUid) throws Exception;

    /**
     * Takes a cart id along with the request and returns a TicketModel.
     */
    public TicketModel parsePaymentResponse(PassengerRequestJsonModel request, String cartId) throws Exception;

    public List<TrainRouteTrainJsonModel> parseTrainList(TrainsListJsonModel request) throws Exception;

    /**
     * Parses a string into a TrainOption, the type BookingRepository.getTrainInfo returns.
     */
    public TrainOption parseConfig(String response) throws Exception;

    /**
     * Returns the TicketPair type that BookingRepository.confirmBooking returns, and takes a cart
     * id.
     */
    public com.uz.bookinguz.Models.TicketPair parseSeatResponse(BuyTicketOptionsJsonModel request, String cartId) throws Exception;

    public TrainListing parseProfileResponse(HashJsonModel request) throws Exception;
}
