/*
 * Wraps each remote action in one pattern: the request factory builds a request for an Action and
 * a payload, ApiClient.sendRequest sends it and decodes the reply into a response class, and a
 * non-zero data.resultCode becomes the exception built by the error handler. Each method returns
 * one field of the decoded data, or the access token for registration and login. No method here
 * catches anything, so network, decoding and result-code failures all reach the caller through
 * throws Exception.
 */
package com.uz.bookinguz.Implementations;

import com.uz.bookinguz.Models.Json.ApiResponseModel;
import com.uz.bookinguz.Models.Json.BaseResponseList;
import com.uz.bookinguz.Models.Json.BonusAccountJsonModel;
import com.uz.bookinguz.Models.Json.BonusResponseJsonModel;
import com.uz.bookinguz.Models.Json.BonusResultResponseJsonModel;
import com.uz.bookinguz.Models.Json.Credentials;
import com.uz.bookinguz.Models.Json.EmailJsonModel;
import com.uz.bookinguz.Models.Json.EmptyResponseJsonModel;
import com.uz.bookinguz.Models.Json.EmptyResponseModel;
import com.uz.bookinguz.Models.Json.OrderTicket;
import com.uz.bookinguz.Models.Json.OrderWithDocs;
import com.uz.bookinguz.Models.Json.PasswordChangeJsonModel;
import com.uz.bookinguz.Models.Json.PassengerJsonModel;
import com.uz.bookinguz.Models.Json.PdfResponseJsonModel;
import com.uz.bookinguz.Models.Json.RegistrationJsonModel;
import com.uz.bookinguz.Models.Json.RegistrationRequestJsonModel;
import com.uz.bookinguz.Models.Json.ReturnRequestJsonModel;
import com.uz.bookinguz.Models.Json.ReturnTicketJsonModel;
import com.uz.bookinguz.Models.Json.ReturnTicketResponseModel;
import com.uz.bookinguz.Models.Json.ReturnTicketsResponseJsonModel;
import com.uz.bookinguz.Models.Json.ShortTicketsResponseJsonModel;
import com.uz.bookinguz.Models.Json.TicketListResponseJsonModel;
import com.uz.bookinguz.Models.Json.TicketShortJsonModel;
import com.uz.bookinguz.Models.Json.TicketsFilterJsonModel;
import com.uz.bookinguz.Models.Json.TicketsResponseJsonModel;
import com.uz.bookinguz.Models.Json.UidList;
import com.uz.bookinguz.Models.Json.UserDataResponseModel;
import com.uz.bookinguz.Models.Json.UserJsonModel;
import com.uz.bookinguz.Models.Json.UserResponseJsonModel;
import com.uz.bookinguz.exceptions.MessageException;
import com.uz.bookinguz.exceptions.TextException;
import com.uz.bookinguz.services.ApiClient;
import com.uz.bookinguz.services.ErrorHandler;
import com.uz.bookinguz.services.JsonRequestFactory;
import com.uz.bookinguz.services.RemoteService;
import com.uz.bookinguz.booking.model.Action;

import java.util.List;

public class UserService implements RemoteService {

    private final ApiClient api;
    private final JsonRequestFactory requestBuilder;
    private final ErrorHandler errorHandler;

    public UserService(ApiClient api, JsonRequestFactory builder, ErrorHandler handler) {
        this.api = api;
        this.requestBuilder = builder;
        this.errorHandler = handler;
    }

    @Override
    public ReturnTicketJsonModel registerUser(PassengerJsonModel user) throws Exception {
        ReturnTicketResponseModel jsonResponse = api.sendRequest(requestBuilder.buildRequest(Action.ReturnDocument, user), ReturnTicketResponseModel.class);
        // Any non-zero result code throws before data.returnTicket is read.
        if (jsonResponse.data.resultCode != 0) {
            throw errorHandler.createError(jsonResponse.data.resultCode);
        }
        return jsonResponse.data.returnTicket;
    }

    @Override
    public UserJsonModel fetchSession() throws Exception {
        // An empty Object serves as the payload because the profile action needs no input.
        UserResponseJsonModel jsonResponse = api.sendRequest(requestBuilder.buildRequest(Action.UserProfile, new Object()), UserResponseJsonModel.class);
        if (jsonResponse.data.resultCode != 0) {
            throw errorHandler.createError(jsonResponse.data.resultCode);
        }
        return jsonResponse.data.user;
    }

    @Override
    public OrderTicket fetchTrain(UidList list, String param) throws Exception {
        // Returns the ticket only when exactly one comes back; zero or several give null. Errors
        // from getTickets propagate unchanged.
        List<OrderTicket> tickets = getTickets(list, param);
        if (tickets.size() == 1) {
            return tickets.get(0);
        }
        return null;
    }

    @Override
    public String serializeRequest(RegistrationJsonModel user) throws Exception {
        ApiResponseModel jsonResponse = api.sendRequest(requestBuilder.buildRequest(Action.UserRegistration, user), ApiResponseModel.class);
        // The access token sits on the response itself, not inside data, and is returned only for
        // result code 0.
        if (jsonResponse.data.resultCode != 0) {
            throw errorHandler.createError(jsonResponse.data.resultCode);
        }
        return jsonResponse.accessToken;
    }

    @Override
    public String serializeBody(Credentials loginModel) throws Exception {
        BaseResponseList jsonResponse = api.sendRequest(requestBuilder.buildRequest(Action.UserLogin, loginModel), BaseResponseList.class);
        // Code 30032 is accepted like 0, so login returns the access token for it instead of
        // throwing.
        if (jsonResponse.data.resultCode != 0 && jsonResponse.data.resultCode != 30032) {
            throw errorHandler.createError(jsonResponse.data.resultCode);
        }
        return jsonResponse.accessToken;
    }

    @Override
    public String signRequest(String orderId, String html, String stationCode) throws Exception {
        // The payload is the status request built for orderId, with html passed as the tag
        // argument; the result is the pdf field of data.
        PdfResponseJsonModel jsonResponse = api.sendRequest(requestBuilder.buildRequestWithTag(Action.Ticket_pdf, requestBuilder.buildStatusRequest(orderId), html), PdfResponseJsonModel.class);
        if (jsonResponse.data.resultCode != 0) {
            throw errorHandler.createError(jsonResponse.data.resultCode);
        }
        return jsonResponse.data.pdf;
    }

    @Override
    public boolean validateTicket(EmailJsonModel email) throws Exception {
        EmptyResponseModel jsonResponse = api.sendRequest(requestBuilder.buildRequest(Action.ResetPassword, email), EmptyResponseModel.class);
        // A non-zero result code gives false instead of an exception; send and decode errors still
        // throw.
        return jsonResponse.data.resultCode == 0;
    }

    @Override
    public boolean validateRefund(RegistrationRequestJsonModel user) throws Exception {
        BonusResultResponseJsonModel jsonResponse = api.sendRequest(requestBuilder.buildRequest(Action.UserProfileUpdate, user), BonusResultResponseJsonModel.class);
        // Code 30153 raises MessageException, and 30154 or 30155 raise TextException, each
        // carrying the response's accessToken field as its text. Any other non-zero code goes
        // through the error handler.
        if (jsonResponse.data.resultCode != 0) {
            if (jsonResponse.data.resultCode == 30153) {
                throw new MessageException(jsonResponse.accessToken);
            }
            if (jsonResponse.data.resultCode == 30154 || jsonResponse.data.resultCode == 30155) {
                throw new TextException(jsonResponse.accessToken);
            }
            throw errorHandler.createError(jsonResponse.data.resultCode);
        }
        // Checked only after resultCode is 0; a non-zero bonus result code also throws, so true
        // means both codes were 0.
        if (jsonResponse.data.bonusResultCode != 0) {
            throw errorHandler.createError(jsonResponse.data.bonusResultCode);
        }
        return true;
    }

    @Override
    public boolean validatePayment(PasswordChangeJsonModel data) throws Exception {
        EmptyResponseJsonModel response = api.sendRequest(requestBuilder.buildRequest(Action.ChangePassword, data), EmptyResponseJsonModel.class);
        // Either returns true or throws; false is never returned.
        if (response.data.resultCode != 0) {
            throw errorHandler.createError(response.data.resultCode);
        }
        return true;
    }

    @Override
    public BonusAccountJsonModel fetchProfile() throws Exception {
        // Sends an empty Object and returns data.bonus once the result code is 0.
        BonusResponseJsonModel jsonResponse = api.sendRequest(requestBuilder.buildRequest(Action.UserBonus, new Object()), BonusResponseJsonModel.class);
        if (jsonResponse.data.resultCode != 0) {
            throw errorHandler.createError(jsonResponse.data.resultCode);
        }
        return jsonResponse.data.bonus;
    }

    @Override
    public List<OrderWithDocs> parseTicketReturns(TicketsFilterJsonModel filter) throws Exception {
        // Uses Action.TicketsHistory; parseTicketHistory below takes the same filter type but
        // sends Action.TicketsActual and decodes a different response class.
        TicketsResponseJsonModel jsonResponse = api.sendRequest(requestBuilder.buildRequest(Action.TicketsHistory, filter), TicketsResponseJsonModel.class);
        if (jsonResponse.data.resultCode != 0) {
            throw errorHandler.createError(jsonResponse.data.resultCode);
        }
        return jsonResponse.data.tickets;
    }

    /**
     * Sends the uid list with orderId as the tag; fetchTrain relies on this list and narrows it to
     * a single ticket.
     */
    public List<OrderTicket> getTickets(UidList list, String orderId) throws Exception {
        UserDataResponseModel jsonResponse = api.sendRequest(requestBuilder.buildRequestWithTag(Action.Tickets, list, orderId), UserDataResponseModel.class);
        if (jsonResponse.data.resultCode != 0) {
            throw errorHandler.createError(jsonResponse.data.resultCode);
        }
        return jsonResponse.data.tickets;
    }

    @Override
    public List<TicketShortJsonModel> fetchStations() throws Exception {
        // Uses Action.BonusHistory with an empty payload and decodes short ticket models.
        ShortTicketsResponseJsonModel jsonResponse = api.sendRequest(requestBuilder.buildRequest(Action.BonusHistory, new Object()), ShortTicketsResponseJsonModel.class);
        if (jsonResponse.data.resultCode != 0) {
            throw errorHandler.createError(jsonResponse.data.resultCode);
        }
        return jsonResponse.data.tickets;
    }

    @Override
    public List<OrderWithDocs> parseTicketHistory(TicketsFilterJsonModel filter) throws Exception {
        // Returns data.tickets directly, without copying or filtering.
        TicketListResponseJsonModel jsonResponse = api.sendRequest(requestBuilder.buildRequest(Action.TicketsActual, filter), TicketListResponseJsonModel.class);
        if (jsonResponse.data.resultCode != 0) {
            throw errorHandler.createError(jsonResponse.data.resultCode);
        }
        return jsonResponse.data.tickets;
    }

    @Override
    public List<OrderTicket> parseTrainResults(ReturnRequestJsonModel stringHashMap) throws Exception {
        // Returns the tickets from the ReturnDocumentConfirm response once its result code is 0.
        ReturnTicketsResponseJsonModel jsonResponse = api.sendRequest(requestBuilder.buildRequest(Action.ReturnDocumentConfirm, stringHashMap), ReturnTicketsResponseJsonModel.class);
        if (jsonResponse.data.resultCode != 0) {
            throw errorHandler.createError(jsonResponse.data.resultCode);
        }
        return jsonResponse.data.tickets;
    }

}
