/*
 * Backend call contract. Each method takes a JSON request model that JsonRequestFactory can build,
 * or no argument, and returns JSON models, a string or a boolean. Every method declares Exception,
 * so network and parsing failures reach the caller.
 */
package com.uz.bookinguz.services;

import com.uz.bookinguz.Models.Json.RegistrationJsonModel;
import com.uz.bookinguz.Models.Json.EmailJsonModel;
import com.uz.bookinguz.Models.Json.ReturnTicketJsonModel;
import com.uz.bookinguz.Models.Json.PassengerJsonModel;
import com.uz.bookinguz.Models.Json.TicketsFilterJsonModel;
import com.uz.bookinguz.Models.Json.BonusAccountJsonModel;
import com.uz.bookinguz.Models.Json.UserJsonModel;
import com.uz.bookinguz.Models.Json.RegistrationRequestJsonModel;
import com.uz.bookinguz.Models.Json.OrderWithDocs;
import com.uz.bookinguz.Models.Json.Credentials;
import com.uz.bookinguz.Models.Json.TicketShortJsonModel;
import com.uz.bookinguz.Models.Json.OrderTicket;
import com.uz.bookinguz.Models.Json.UidList;
import com.uz.bookinguz.Models.Json.ReturnRequestJsonModel;
import com.uz.bookinguz.Models.Json.PasswordChangeJsonModel;

import java.util.List;

public interface RemoteService {

    List<TicketShortJsonModel> fetchStations() throws Exception;

    /**
     * Takes the UidList from JsonRequestFactory.buildProfileLookup plus a language string.
     */
    public OrderTicket fetchTrain(UidList orderUidList, String language) throws Exception;

    public ReturnTicketJsonModel registerUser(PassengerJsonModel orderUids) throws Exception;

    /**
     * Returns OrderTicket models, the type LocalDatabase.saveTrain stores.
     */
    public List<OrderTicket> parseTrainResults(ReturnRequestJsonModel responseUid) throws Exception;

    BonusAccountJsonModel fetchProfile() throws Exception;

    UserJsonModel fetchSession() throws Exception;

    /**
     * These three checks return a boolean outcome but can still throw.
     */
    boolean validateTicket(EmailJsonModel bookingRequest) throws Exception;

    boolean validateRefund(RegistrationRequestJsonModel bookingRequest) throws Exception;

    boolean validatePayment(PasswordChangeJsonModel bookingRequest) throws Exception;

    /**
     * parseTicketHistory and parseTicketReturns take the same filter type and return the same list
     * type.
     */
    List<OrderWithDocs> parseTicketHistory(TicketsFilterJsonModel filter) throws Exception;

    List<OrderWithDocs> parseTicketReturns(TicketsFilterJsonModel filter) throws Exception;

    /**
     * Takes a URL, an HTTP method and the body content, and returns a string.
     */
    String signRequest(String url, String method, String content) throws Exception;

    public String serializeRequest(RegistrationJsonModel request) throws Exception;

    public String serializeBody(Credentials body) throws Exception;
}
