/*
 * Wraps a remote train-booking API behind the ResponseParser interface. Each method asks
 * JsonRequestFactory to build a CommonParams envelope for one Action, sends it through ApiClient
 * together with the expected response class, and checks data.resultCode. A zero code means the
 * response data is returned or converted into an app model. A nonzero code is usually turned into
 * an exception by ErrorHandler. The only state kept between calls is the pending payment id and
 * key and the paid flag, which the two payment-start methods read and write.
 */
package com.uz.bookinguz.Implementations;

import android.text.TextUtils;

import com.uz.bookinguz.Models.Json.BankDetailsJsonModel;
import com.uz.bookinguz.Models.Json.CommonParams;
import com.uz.bookinguz.Models.Json.FormResponseModel;
import com.uz.bookinguz.Models.Json.HashJsonModel;
import com.uz.bookinguz.Models.Json.ImageResult;
import com.uz.bookinguz.Models.Json.OrderTicket;
import com.uz.bookinguz.Models.Json.PassengerRequestJsonModel;
import com.uz.bookinguz.Models.Json.PlacesResponseJsonModel;
import com.uz.bookinguz.Models.Json.RequestInfoJsonModel;
import com.uz.bookinguz.Models.Json.RouteDataJsonModel;
import com.uz.bookinguz.Models.Json.RouteQueryJsonModel;
import com.uz.bookinguz.Models.Json.RouteRequestJsonModel;
import com.uz.bookinguz.Models.Json.RouteResponseJsonModel;
import com.uz.bookinguz.Models.Json.RouteTokenJsonModel;
import com.uz.bookinguz.Models.Json.RoutesDataJsonModel;
import com.uz.bookinguz.Models.Json.RoutesResponseJsonModel;
import com.uz.bookinguz.Models.Json.SchemesResponseJsonModel;
import com.uz.bookinguz.Models.Json.StationsUpdateDataJsonModel;
import com.uz.bookinguz.Models.Json.StationsUpdateResponseJsonModel;
import com.uz.bookinguz.Models.Json.TicketIdJsonModel;
import com.uz.bookinguz.Models.Json.TicketOptionsJsonModel;
import com.uz.bookinguz.Models.Json.TicketResponseJsonModel;
import com.uz.bookinguz.Models.Json.TicketResponseModel;
import com.uz.bookinguz.Models.Json.TicketResultResponseJsonModel;
import com.uz.bookinguz.Models.Json.TrainQueryJsonModel;
import com.uz.bookinguz.Models.Json.TrainRouteTrainJsonModel;
import com.uz.bookinguz.Models.Json.TrainWagonJsonModel;
import com.uz.bookinguz.Models.Json.TrainWithWagonsJsonModel;
import com.uz.bookinguz.Models.Json.TrainsListJsonModel;
import com.uz.bookinguz.Models.Json.TrainsResponseJsonModel;
import com.uz.bookinguz.Models.Json.TrainsWithWagonsResponseJsonModel;
import com.uz.bookinguz.Models.Json.UiosJsonModel;
import com.uz.bookinguz.Models.Json.UiosResponseModel;
import com.uz.bookinguz.Models.Json.UpdateTimeJsonModel;
import com.uz.bookinguz.Models.Json.UserDataResponseModel;
import com.uz.bookinguz.Models.Json.WagonJsonModel;
import com.uz.bookinguz.Models.Json.WagonsResponseJsonModel;
import com.uz.bookinguz.Models.Json.BuyTicketOptionsJsonModel;
import com.uz.bookinguz.Models.TicketModel;
import com.uz.bookinguz.Models.WagonResponseModel;
import com.uz.bookinguz.Models.RouteMap;
import com.uz.bookinguz.Models.TicketPair;
import com.uz.bookinguz.Models.TrainListing;
import com.uz.bookinguz.Models.TrainOption;
import com.uz.bookinguz.exceptions.MessageException;
import com.uz.bookinguz.exceptions.TextException;
import com.uz.bookinguz.services.ApiClient;
import com.uz.bookinguz.services.ErrorHandler;
import com.uz.bookinguz.services.JsonRequestFactory;
import com.uz.bookinguz.services.ResponseParser;
import com.uz.bookinguz.utils.UtilHelper;
import com.uz.bookinguz.booking.model.Action;
import com.uz.bookinguz.booking.model.ApiErrorCode;

import java.util.List;

public class TrainClient implements ResponseParser
{
    /**
     * Sends an envelope and decodes the reply into the class given by the caller; every public
     * method's network traffic goes through this.
     */
    private final ApiClient parser;
    /**
     * Builds the request envelopes; requests that take a cancel tag go through buildRequestWithTag
     * instead of buildRequest.
     */
    private final JsonRequestFactory requestBuilder;
    /**
     * Maps a nonzero resultCode to the exception that the caller throws.
     */
    private final ErrorHandler errorMapper;
    /**
     * When this is non-empty, parseCartResponse first retries the earlier payment through
     * AnswerAgain using this id and pendingPayKey, before it sends a new PayStart.
     */
    private String pendingPayId;
    private String pendingPayKey;
    /**
     * Set to true after a PayStart or TestPayStart succeeds, and set to false when an AnswerAgain
     * payment retry comes back with a nonzero code.
     */
    private boolean paid;

    /**
     * Stores the three collaborators as given, with no null checks, so a null one only fails when
     * the first request uses it.
     */
    public TrainClient(ApiClient parser, JsonRequestFactory requestBuilder, ErrorHandler errorMapper)
    {
        this.parser = parser;
        this.requestBuilder = requestBuilder;
        this.errorMapper = errorMapper;
    }

    @Override
    public StationsUpdateDataJsonModel parseLoginResponse(UpdateTimeJsonModel request) throws Exception
    {
        // A null request is replaced by a bare Object so the envelope always has a body; a caller
        // with no stored update time therefore sends an empty parameter object.
        Object params = request == null ? new Object() : request;

        CommonParams action = requestBuilder.buildRequest(Action.Stations, params);

        StationsUpdateResponseJsonModel response = parser.sendRequest(action, StationsUpdateResponseJsonModel.class);
        // Both zero and the NoHaveNewStations code count as success, so in the second case the
        // data is still returned and the caller has to cope with there being no new stations.
        if (response.data.resultCode != 0 && response.data.resultCode != ApiErrorCode.NoHaveNewStations.getCode())
            throw errorMapper.createError(response.data.resultCode);

        return response.data;
    }

    @Override
    public RoutesDataJsonModel parseSearchResponse(RouteRequestJsonModel request) throws Exception
    {
        CommonParams action = requestBuilder.buildRequest(Action.TrainsTransfer, request);

        RoutesResponseJsonModel response = parser.sendRequest(action, RoutesResponseJsonModel.class);
        if (response.data.resultCode != 0)
            throw errorMapper.createError(response.data.resultCode);

        return response.data;
    }

    @Override
    public RouteDataJsonModel parseRouteResponse(RouteTokenJsonModel request) throws Exception
    {
        CommonParams action = requestBuilder.buildRequest(Action.TrainsTransferItem, request);

        RouteResponseJsonModel response = parser.sendRequest(action, RouteResponseJsonModel.class);
        if (response.data.resultCode != 0)
            throw errorMapper.createError(response.data.resultCode);

        return response.data;
    }

    /**
     * Generic resend of an earlier request. Unlike the other methods it does not check resultCode,
     * so the caller must check it, as parseCartResponse does.
     */
    public <N extends CommonParams> N sendAnswerAgain(RequestInfoJsonModel request, Class<N> cls) throws Exception
    {
        CommonParams action = requestBuilder.buildRequest(Action.AnswerAgain, request);

        return parser.sendRequest(action, cls);
    }

    @Override
    public TicketModel parseTicketResponse(TicketOptionsJsonModel request, String cancelTag) throws Exception
    {
        CommonParams action = requestBuilder.buildRequestWithTag(Action.Reserve, request, cancelTag);

        TicketResponseJsonModel response = parser.sendRequest(action, TicketResponseJsonModel.class);
        // The special codes are tested before the generic throw. Code 30153 becomes a
        // MessageException and 30154 or 30155 a TextException, both built from
        // response.accessToken rather than from the code. Any other nonzero code goes to
        // errorMapper.
        if (response .data.resultCode != 0)
        {
            if (response .data.resultCode == 30153)
                throw new MessageException(response .accessToken);
            else if (response .data.resultCode == 30154 || response .data.resultCode == 30155)
                throw new TextException(response .accessToken);

            throw errorMapper.createError(response .data.resultCode);
        }

        // The ticket is paired with the orderId taken from the response envelope, not from the
        // inner data.
        return TicketModel.fromJson(response .data.ticket, response .orderId);
    }

    @Override
    public TicketModel parseRefundResponse(TicketIdJsonModel request, String cancelTag) throws Exception
    {
        CommonParams action = requestBuilder.buildRequestWithTag(Action.Transportation, request, cancelTag);

        TicketResultResponseJsonModel response = parser.sendRequest(action, TicketResultResponseJsonModel.class);
        if (response .data.resultCode != 0)
            throw errorMapper.createError(response .data.resultCode);

        // The second fromJson argument here is the cancelTag passed in, where the reserve and
        // booking methods pass response.orderId.
        return TicketModel.fromJson(response .data.ticket, cancelTag);
    }

    @Override
    public TicketModel parsePaymentResponse(PassengerRequestJsonModel request,  String cancelTag) throws Exception
    {
        // The Booking action uses the same special-code handling as Reserve, so the same three
        // codes reach the caller as MessageException or TextException.
        CommonParams action = requestBuilder.buildRequestWithTag(Action.Booking, request, cancelTag);

        TicketResponseJsonModel response = parser.sendRequest(action, TicketResponseJsonModel.class);
        if (response .data.resultCode != 0)
        {
            if (response .data.resultCode == 30153)
                throw new MessageException(response .accessToken);
            else if (response .data.resultCode == 30154 || response .data.resultCode == 30155)
                throw new TextException(response .accessToken);

            throw errorMapper.createError(response .data.resultCode);
        }

        return TicketModel.fromJson(response .data.ticket, response .orderId);
    }

    @Override
    public WagonResponseModel parseWagonResponse(TrainWagonJsonModel request) throws Exception
    {
        CommonParams action = requestBuilder.buildRequest(Action.Wagon, request);

        PlacesResponseJsonModel response = parser.sendRequest(action, PlacesResponseJsonModel.class);
        if (response.data.resultCode != 0)
            throw errorMapper.createError(response.data.resultCode);

        // The whole response is handed to WagonResponseModel.fromJson, not only its data part.
        return WagonResponseModel.fromJson(response);
    }

    @Override
    public RouteMap parseCurrentUser() throws Exception
    {
        // TestPayStart is sent with an empty body; only a zero code reaches the line that sets
        // paid and parses the returned form.
        CommonParams action = requestBuilder.buildRequest(Action.TestPayStart, new Object());
        FormResponseModel response = parser.sendRequest(action, FormResponseModel.class);
        if (response .data.resultCode != 0)
            throw errorMapper.createError(response .data.resultCode);

        this.paid = true;
        return RouteMap.fromJson(response .data.form);
    }

    @Override
    public RouteMap parseCartResponse(BankDetailsJsonModel request, String cancelTag) throws Exception
    {
        if (request == null)
            new Object();

        // The PayStart envelope is built before the retry check, but it is only sent when there is
        // no pending payment or the retry fails.
        CommonParams action = requestBuilder.buildRequestWithTag(Action.PayStart, request, cancelTag);

        // TextUtils.isEmpty treats both null and "" as empty, so the retry only happens when a
        // pending id is present. A retry that returns code 0 gives back its form at once and
        // leaves paid unchanged. Example: the pending id is set and the retry returns a nonzero
        // code, so paid becomes false; then PayStart succeeds and paid becomes true again.
        if (!TextUtils.isEmpty(this.pendingPayId))
        {
            RequestInfoJsonModel params = requestBuilder.buildRegistrationRequest(this.pendingPayId, this.pendingPayKey);
            FormResponseModel paymentResponse = sendAnswerAgain(params, FormResponseModel.class);

            if (paymentResponse .data.resultCode == 0)
                return RouteMap.fromJson(paymentResponse .data.form);

            this.paid = false;
        }

        // A failed fresh PayStart throws through errorMapper, which leaves paid false if the retry
        // branch had already cleared it.
        FormResponseModel response = parser.sendRequest(action, FormResponseModel.class);
        if (response .data.resultCode != 0)
            throw errorMapper.createError(response .data.resultCode);

        this.paid = true;
        return RouteMap.fromJson(response .data.form);
    }

    @Override
    public TicketPair parseSeatResponse(BuyTicketOptionsJsonModel request, String cancelTag) throws Exception
    {
        // The RoundTrip request returns the outbound and return tickets in one reply, with the
        // same special-code handling as a single reservation.
        CommonParams action = requestBuilder.buildRequestWithTag(Action.RoundTrip, request, cancelTag);

        TicketResponseModel response = parser.sendRequest(action, TicketResponseModel.class);
        if (response .data.resultCode != 0)
        {
            if (response .data.resultCode == 30153)
                throw new MessageException(response .accessToken);
            else if (response .data.resultCode == 30154 || response .data.resultCode == 30155)
                throw new TextException(response .accessToken);

            throw errorMapper.createError(response .data.resultCode);
        }

        // Both legs are built with the same response.orderId: direct becomes the first element of
        // the pair and back the second.
        return new TicketPair(TicketModel.fromJson(response .data.ticket.direct, response .orderId), TicketModel.fromJson(response .data.ticket.back, response .orderId));
    }

    @Override
    public TrainListing parseProfileResponse(HashJsonModel request) throws Exception
    {
        // A null hash is sent as an empty object, the same substitution parseLoginResponse uses.
        Object params = request == null ? new Object() : request;

        CommonParams action = requestBuilder.buildRequest(Action.Schemes, params);

        SchemesResponseJsonModel schemesResponse = parser.sendRequest(action, SchemesResponseJsonModel.class);
        TrainListing trainListing;
        if (schemesResponse .data.resultCode != 0)
        {
            // Code 30054 is tolerated and yields an empty TrainListing with no title or trains
            // set; every other nonzero code throws.
            if (schemesResponse .data.resultCode != 30054)
                throw errorMapper.createError(schemesResponse .data.resultCode);

            trainListing = new TrainListing();
        }
        else
        {
            TrainListing trains = new TrainListing();
            // The response hash becomes the listing title and the schemes become its trains.
            trains.setTitle(schemesResponse .data.hash);
            trains.setTrains(schemesResponse .data.schemes);

            trainListing = trains;
        }
        return trainListing;
    }

    @Override
    public List<String> parseStationList(UiosJsonModel request, String cancelTag) throws Exception
    {
        // The Revocation action is tagged with cancelTag, and on success only the uios string list
        // is returned.
        CommonParams action = requestBuilder.buildRequestWithTag(Action.Revocation, request, cancelTag);

        UiosResponseModel stationResponse = parser.sendRequest(action, UiosResponseModel.class);
        if (stationResponse .data.resultCode != 0)
            throw errorMapper.createError(stationResponse .data.resultCode);

        return stationResponse.data.uios;
    }

    @Override
    public List<TrainRouteTrainJsonModel> parseTrainList(TrainsListJsonModel request) throws Exception
    {
        // Sends the TrainRoute action and returns the trains list from the response data
        // unchanged.
        CommonParams action = requestBuilder.buildRequest(Action.TrainRoute, request);

        TrainsResponseJsonModel response = parser.sendRequest(action, TrainsResponseJsonModel.class);
        if (response.data.resultCode != 0)
            throw errorMapper.createError(response.data.resultCode);

        return response.data.trains;
    }

    @Override
    public List<TrainWithWagonsJsonModel> parseScheduleList(RouteQueryJsonModel request) throws Exception
    {
        // A log line is written before the request, so it appears even when the call later throws.
        UtilHelper.logMessage("TrainClient", "getTrains");

        CommonParams action = requestBuilder.buildRequest(Action.Trains, request);

        TrainsWithWagonsResponseJsonModel trainResponse = parser.sendRequest(action, TrainsWithWagonsResponseJsonModel.class);
        if (trainResponse .data.resultCode != 0)
            throw errorMapper.createError(trainResponse .data.resultCode);

        return trainResponse.data.trains;
    }

    @Override
    public List<WagonJsonModel> parseDocumentList(TrainQueryJsonModel request) throws Exception
    {
        // Sends the Wagons action; the caller gets the raw wagon JSON models rather than converted
        // models.
        CommonParams action = requestBuilder.buildRequest(Action.Wagons, request);

        WagonsResponseJsonModel response = parser.sendRequest(action, WagonsResponseJsonModel.class);
        if (response.data.resultCode != 0)
            throw errorMapper.createError(response.data.resultCode);

        return response.data.wagons;
    }

    @Override
    public List<OrderTicket> parseTicketList(String cancelTag) throws Exception
    {
        // PayResult is sent with an empty body and the cancel tag; on success the tickets list
        // from the response data is returned as is.
        CommonParams action = requestBuilder.buildRequestWithTag(Action.PayResult, new Object(), cancelTag);

        UserDataResponseModel response = parser.sendRequest(action, UserDataResponseModel.class);
        if (response.data.resultCode != 0)
            throw errorMapper.createError(response.data.resultCode);

        return response.data.tickets;
    }

    @Override
    public TrainOption parseConfig(String cancelTag) throws Exception
    {
        // buildCancelRequest is called with the tag first, while the captcha request itself is
        // built untagged with buildRequest. The same tag is then stored with the image in the
        // returned TrainOption.
        requestBuilder.buildCancelRequest(cancelTag);
        CommonParams action = requestBuilder.buildRequest(Action.GetCaptcha, new Object());

        ImageResult captchaResponse = parser.sendRequest(action, ImageResult.class);
        if (captchaResponse .data.resultCode != 0)
            throw errorMapper.createError(captchaResponse .data.resultCode);

        // The image is taken from the response data only after the resultCode check has passed.
        return TrainOption.create(captchaResponse .data.image, cancelTag);
    }
}
