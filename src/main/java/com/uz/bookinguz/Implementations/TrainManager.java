/*
 * Implements the booking repository by pairing each remote call with a request built by the
 * request factory and a parser method that turns the JSON models into app models. Most methods
 * catch every exception, pass it to the error handler with a request-type tag, and return null, an
 * empty container or a partial result instead of throwing. One CartModel, created in the
 * constructor, collects tickets from updateTicket and buyTickets, and the first of its tickets
 * supplies the order id sent with later purchases. getTrainInfo turns server message text into
 * TrainOption values, which the purchase methods rethrow as ModelException.
 */
package com.uz.bookinguz.Implementations;

import android.text.TextUtils;

import com.uz.bookinguz.Models.CartModel;
import com.uz.bookinguz.booking.model.ApiErrorCode;
import com.uz.bookinguz.Models.DocumentTicketModel;
import com.uz.bookinguz.Models.Json.TrainRouteTrainJsonModel;
import com.uz.bookinguz.Models.Json.SchemeJsonModel;
import com.uz.bookinguz.Models.Json.HashJsonModel;
import com.uz.bookinguz.Models.Json.LocalizedTitleJsonModel;
import com.uz.bookinguz.Models.Json.StationNamesJsonModel;
import com.uz.bookinguz.Models.Json.UpdateTimeJsonModel;
import com.uz.bookinguz.Models.Json.StationsUpdateDataJsonModel;
import com.uz.bookinguz.Models.Json.TrainWithWagonsJsonModel;
import com.uz.bookinguz.Models.Json.RoutesDataJsonModel;
import com.uz.bookinguz.Models.Json.RouteSegmentJsonModel;
import com.uz.bookinguz.Models.Json.WagonJsonModel;
import com.uz.bookinguz.Models.Json.OrderTicket;
import com.uz.bookinguz.Models.TicketModel;
import com.uz.bookinguz.Models.TrainModel;
import com.uz.bookinguz.Models.WagonModel;
import com.uz.bookinguz.Models.WagonResponseModel;
import com.uz.bookinguz.Models.WagonPlacesGroup;
import com.uz.bookinguz.Models.TrainListing;
import com.uz.bookinguz.Models.BookingDetailsModel;
import com.uz.bookinguz.Models.TrainCommonModel;
import com.uz.bookinguz.Models.TransferRoutesModel;
import com.uz.bookinguz.Models.TransferRouteModel;
import com.uz.bookinguz.Models.RouteMap;
import com.uz.bookinguz.Models.SearchFilter;
import com.uz.bookinguz.Models.TicketPair;
import com.uz.bookinguz.Models.WagonLayout;
import com.uz.bookinguz.Models.TrainRoutesModel;
import com.uz.bookinguz.Models.TrainOption;
import com.uz.bookinguz.exceptions.StudentTicketException;
import com.uz.bookinguz.exceptions.MessageException;
import com.uz.bookinguz.exceptions.ModelException;
import com.uz.bookinguz.exceptions.TextException;
import com.uz.bookinguz.services.BookingRepository;
import com.uz.bookinguz.services.ErrorHandler;
import com.uz.bookinguz.services.JsonRequestFactory;
import com.uz.bookinguz.services.LocalDatabase;
import com.uz.bookinguz.services.ResponseParser;
import com.uz.bookinguz.services.ResultCallback;
import com.uz.bookinguz.Sqlite.UzContract;
import com.uz.bookinguz.utils.UtilHelper;
import com.uz.bookinguz.booking.model.CargoType;
import com.uz.bookinguz.booking.model.TicketType;
import com.uz.bookinguz.booking.model.UpdateType;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class TrainManager implements BookingRepository {

    private final ResponseParser api;
    private final JsonRequestFactory requestBuilder;
    private final LocalDatabase storage;
    private final ErrorHandler errorHandler;
    private final ResultCallback orderStore;
    /**
     * Mutable cart shared by updateTicket and buyTickets; getCart hands out this same instance, so
     * callers see later additions.
     */
    private CartModel cart;

    public TrainManager(ResponseParser api, JsonRequestFactory requestBuilder, LocalDatabase store, ErrorHandler errorHandler, ResultCallback orderStore) {
        this.api = api;
        this.requestBuilder = requestBuilder;
        this.storage = store;
        this.cart = new CartModel();
        this.errorHandler = errorHandler;
        this.orderStore = orderStore;
    }

    /**
     * The loop body returns on its first pass, so this yields the order id of the first ticket the
     * cart iterates, or an empty string for an empty cart. buyTickets sends this id so that new
     * tickets join the existing order.
     */
    private String getFirstTicketId() {
        for (TicketModel t : cart.getTickets()) {
            return t.getOrderId();
        }
        return "";
    }

    @Override
    public TicketModel updateTicket(TicketModel ticket, CargoType operation) {
        // Stays null when the request or parsing fails; the cart only gains the ticket when
        // parsing succeeds, because addTicket runs after the call.
        TicketModel result = null;
        try {
            result = api.parseRefundResponse(requestBuilder.buildPaymentRequest(ticket, operation), ticket.getOrderId());
            cart.addTicket(result);
        } catch (Exception e) {
            this.errorHandler.reportError(ErrorHandler.RequestType.addTransportationToTicket, e);
        }
        return result;
    }

    @Override
    public TicketModel bookTicket(TrainModel train, String startCode, String endCode, WagonModel model, SearchFilter filter) throws ModelException, StudentTicketException {
        final List<SearchFilter> list = new ArrayList<SearchFilter>();
        list.add(filter);
        // Reuses buyTickets with a one-element filter list. Null comes back when that filter
        // produced no ticket, for example after a swallowed non-student exception, so callers must
        // check for null.
        final List<TicketModel> result = buyTickets(train, startCode, endCode, model, list);
        if (result.size() == 1) {
            return result.get(0);
        }
        return null;
    }

    @Override
    public WagonPlacesGroup reserveSeats(TrainModel train, String start, String end, WagonModel model) {
        // On failure the method still returns this group, not null, holding whatever title and
        // places were set before the exception.
        WagonPlacesGroup result = new WagonPlacesGroup();
        try {
            final WagonResponseModel wagon = api.parseWagonResponse(requestBuilder.buildTicketRequest(train, start, end, model));
            result.setTitle(wagon.getCode());
            // Copies each place key with its list; a key mapped to two seat numbers adds both
            // seats under that key.
            for (Map.Entry<String, List<String>> place : wagon.getPlaces().entrySet()) {
                result.addPlaces(place.getKey(), place.getValue());
            }
        } catch (Exception e) {
            this.errorHandler.reportError(ErrorHandler.RequestType.getPlaces, e);
        }
        return result;
    }

    @Override
    public RouteMap getRouteInfo(String token, String station) {
        RouteMap result = null;
        try {
            // An empty station sends null in place of a built request; the token is passed either
            // way.
            result = api.parseCartResponse(TextUtils.isEmpty(station) ? null : requestBuilder.buildStationRequest(station), token);
        } catch (Exception e) {
            this.errorHandler.reportError(ErrorHandler.RequestType.payStart, e);
        }
        return result;
    }

    @Override
    public TicketPair confirmBooking(TrainModel train, String start, String end, TicketModel ticket, WagonModel wagon, SearchFilter filter) throws ModelException {
        try {
            // Without an order id no request is made, and control falls through to return null.
            if (!TextUtils.isEmpty(ticket.getOrderId())) {
                TicketPair pair = api.parseSeatResponse(requestBuilder.buildTrainRequest(train, start, end, ticket, wagon, filter), ticket.getOrderId());
                TicketModel outbound = pair.getOutbound();
                TicketModel inbound = pair.getInbound();
                // Cross-links the pair so each ticket records the other's ticket code as its main
                // code.
                outbound.setMainCode(inbound.getTicketCode());
                inbound.setMainCode(outbound.getTicketCode());
                return pair;
            }
        } catch (MessageException e) {
            // If the message text cannot be parsed, getTrainInfo gives null, and the method
            // returns null instead of throwing.
            TrainOption config = getTrainInfo(e.getMessageText());
            if (config != null) {
                throw new ModelException(config);
            }
        } catch (Exception e) {
            this.errorHandler.reportError(ErrorHandler.RequestType.buyBackTicket, e);
        }
        return null;
    }

    @Override
    public WagonLayout getStation(String wagonType) {
        // Reads only local storage and catches nothing; null when no scheme is stored for this
        // wagon type.
        final SchemeJsonModel json = storage.getTicket(wagonType);
        return json != null ? WagonLayout.fromJson(json) : null;
    }

    @Override
    public <T extends TrainCommonModel> TrainRoutesModel getTotalPrice(List<T> trains, String departure, String destination) {
        TrainRoutesModel result = new TrainRoutesModel();
        // Set before the request so a failed call still returns a model with an empty list rather
        // than a null list.
        result.setTrains(new LinkedList<TrainRouteTrainJsonModel>());
        try {
            for (TrainRouteTrainJsonModel train : api.parseTrainList(requestBuilder.buildPriceRequest(trains, departure, destination))) {
                result.getTrains().add(train);
            }
        }
        catch (Exception e) {
            this.errorHandler.reportError(ErrorHandler.RequestType.getTrainRoute, e);
        }
        return result;
    }

    @Override
    public TransferRoutesModel searchTrains(String departure, String destination, Date startTime, Date endTime) {
        TransferRoutesModel result = new TransferRoutesModel();
        result.setRoutes(new ArrayList<TransferRouteModel>());
        try {
            RoutesDataJsonModel data = api.parseSearchResponse(requestBuilder.buildSeatRequest(departure, destination, startTime, endTime));
            // Count and token come straight from the response; routes may be absent, which leaves
            // the list empty.
            result.setCount(data.count);
            result.setTitle(data.token);
            if (data.routes != null) {
                for (RouteSegmentJsonModel s : data.routes) {
                    // Each segment is converted against the search start time.
                    result.getRoutes().add(TransferRouteModel.fromJson(s, startTime));
                }
            }
        } catch (Exception e) {
            this.errorHandler.reportError(ErrorHandler.RequestType.getTrainsTransfer, e);
            // As in findTrains, null tells a failed search (the trains screen then says so).
            result = null;
        }
        return result;
    }

    @Override
    public TransferRouteModel searchWagons(String trainId, int space, Date startTime) {
        TransferRouteModel result = null;
        try {
            // Any exception while requesting, parsing or converting the route leaves the result
            // null.
            result = TransferRouteModel.fromJson(api.parseRouteResponse(requestBuilder.buildWagonRequest(trainId, space)).route, startTime);
        }
        catch (Exception e) {
            this.errorHandler.reportError(ErrorHandler.RequestType.getTrainsTransferItem, e);
        }
        return result;
    }

    @Override
    public String getTicketId(TicketModel trainToDelete) {
        // Returns the first id that getTicketIds gives back, or an empty string when none comes
        // back, as when the ticket has no order id or the request fails.
        List<TicketModel> toDeleteList = new ArrayList<TicketModel>();
        toDeleteList.add(trainToDelete);
        List<String> returnedSet = getTicketIds(toDeleteList);
        return returnedSet.size() > 0 ? returnedSet.get(0) : "";
    }

    @Override
    public ArrayList<TrainModel> findTrains(BookingDetailsModel companyPlace, BookingDetailsModel workPlace, Date startDate, Date trainType, Date endDate) {
        ArrayList<TrainModel> result = new ArrayList<TrainModel>();
        UtilHelper.logMessage("TrainManager", "getTrains");
        try {
            for (TrainWithWagonsJsonModel train : api.parseScheduleList(requestBuilder.buildScheduleRequest(companyPlace, workPlace, startDate, trainType, endDate))) {
                // Trains with no wagon types are skipped; a response of three trains, one with an
                // empty wagonTypes list, yields two models.
                if (train.wagonTypes.size() > 0) {
                    result.add(TrainModel.fromJson(train, startDate));
                }
            }
        } catch (Exception e) {
            this.errorHandler.reportError(ErrorHandler.RequestType.getTrains, e);
            // Drops any trains already converted, so a partial list is never returned.
            result = null;
        }
        return result;
    }

    @Override
    public <T extends TrainCommonModel> ArrayList<WagonModel> findWagons(T model, String firstName, String lastName) {
        ArrayList<WagonModel> wagonModels = new ArrayList<WagonModel>();
        try {
            for (WagonJsonModel details : api.parseDocumentList(requestBuilder.buildDocumentRequest(model, firstName, lastName))) {
                wagonModels.add(WagonModel.fromJson(details));
            }
        } catch (Exception e) {
            this.errorHandler.reportError(ErrorHandler.RequestType.getWagons, e);
            // Replacing the list with null also drops wagons converted before the failure.
            wagonModels = null;
        }
        return wagonModels;
    }

    @Override
    public ArrayList<String> getTicketIds(List<TicketModel> selectedTrain) {
        ArrayList<String> result = new ArrayList<String>();
        // Takes the order id of the first ticket that has a non-empty one; later tickets are not
        // checked against it. If no ticket has one, no request is sent and the empty list is
        // returned.
        String orderId = null;
        for (TicketModel train : selectedTrain) {
            if (!TextUtils.isEmpty(train.getOrderId())) {
                orderId = train.getOrderId();
                break;
            }
        }
        if (orderId != null) {
            try {
                // The parsed list is cast to ArrayList; on failure, result keeps the empty list
                // created above.
                result = (ArrayList<String>) api.parseStationList(requestBuilder.buildReturnRequest(selectedTrain), orderId);
            } catch (Exception e) {
                this.errorHandler.reportError(ErrorHandler.RequestType.revocationTickets, e);
            }
        }
        return result;
    }

    /**
     * Sends one purchase per filter, choosing request and parser by isSameDay, and collects the
     * returned tickets in filter order. A TextException or MessageException whose text parses to a
     * TrainOption stops the loop with ModelException, and TextException marks the option selected
     * first. When the text does not parse, the exception is swallowed and the loop continues.
     * Tickets bought before an exception stay in the cart even though this list is lost.
     */
    public List<TicketModel> buyTickets(TrainModel train, String start, String end, WagonModel wagon, List<SearchFilter> filterList) throws ModelException, StudentTicketException {
        List<TicketModel> result = new LinkedList<TicketModel>();
        for (SearchFilter filter : filterList) {
            TicketModel ticket = null;
            if (filter.isSameDay()) {
                try {
                    // getFirstTicketId is evaluated per request, so once the first ticket is in
                    // the cart, later purchases carry its order id.
                    ticket = api.parsePaymentResponse(requestBuilder.buildPlaceRequest(train, start, end, wagon, filter), getFirstTicketId());
                    cart.addTicket(ticket);
                } catch (TextException e) {
                    TrainOption config = getTrainInfo(e.getMessageText());
                    if (config != null) {
                        config.setSelected(true);
                        throw new ModelException(config);
                    }
                } catch (MessageException e) {
                    TrainOption config = getTrainInfo(e.getMessageText());
                    if (config != null) {
                        throw new ModelException(config);
                    }
                } catch (Exception e) {
                    this.errorHandler.reportError(ErrorHandler.RequestType.getTickets, e);
                    // StudentTicketException is reported and then rethrown. Every other exception is only
                    // reported, and the loop moves on to the next filter.
                    if (e instanceof StudentTicketException) {
                        throw (StudentTicketException) e;
                    }
                }
            } else {
                try {
                    ticket = api.parseTicketResponse(requestBuilder.buildRefundRequest(train, start, end, wagon, filter), getFirstTicketId());
                    cart.addTicket(ticket);
                } catch (TextException e) {
                    TrainOption config = getTrainInfo(e.getMessageText());
                    if (config != null) {
                        config.setSelected(true);
                        throw new ModelException(config);
                    }
                } catch (MessageException e) {
                    TrainOption config = getTrainInfo(e.getMessageText());
                    if (config != null) {
                        throw new ModelException(config);
                    }
                } catch (Exception e) {
                    this.errorHandler.reportError(ErrorHandler.RequestType.getTickets, e);
                    if (e instanceof StudentTicketException) {
                        throw (StudentTicketException) e;
                    }
                }
            }
            // A null ticket comes from a swallowed failure; skipping it means the result can be
            // shorter than filterList.
            if (ticket != null) {
                result.add(ticket);
            }
        }
        return result;
    }

    @Override
    public void clearCart() {
        // Downloads the station directory and writes it to storage; the cart is not touched.
        // Without a stored token, a null request asks for the list and saveItems stores it. With a
        // token, the token goes into the request, and replaceItems receives a flag that is true
        // for a Full update type. A NoHaveNewStations result code ends the method early with
        // nothing stored.
        UtilHelper.logMessage("TrainManager", "updateStationsRoutes");
        final List<BookingDetailsModel> result = new LinkedList<BookingDetailsModel>();
        try {
            String stationHash = storage.getToken();
            StationsUpdateDataJsonModel stations = null;
            UtilHelper.logMessage("TrainManager", "[updateStationsRoutes]start client.getStations");
            if (stationHash == null) {
                stations = api.parseLoginResponse((UpdateTimeJsonModel) null);
            } else {
                stations = api.parseLoginResponse(requestBuilder.buildRouteRequest(stationHash));
            }
            UtilHelper.logMessage("TrainManager", "[updateStationsRoutes]client.getStations complete");
            if (stations.resultCode == ApiErrorCode.NoHaveNewStations.getCode()) {
                UtilHelper.logMessage("TrainManager", "[updateStationsRoutes]stations already updated.");
                return;
            }
            if (stations.stations != null) {
                for (Map.Entry<String, StationNamesJsonModel> item : stations.stations.entrySet()) {
                    String orderProgress = item.getKey();
                    StationNamesJsonModel details = item.getValue();
                    BookingDetailsModel ticket = new BookingDetailsModel();
                    // Deleted stations keep only the deleted flag and their code; no name or
                    // region is set for them.
                    ticket.setDeleted(details.deleted);
                    if (!details.deleted) {
                        LocalizedTitleJsonModel ukrainian = details.uk;
                        LocalizedTitleJsonModel russian = details.ru;
                        LocalizedTitleJsonModel english = details.en;
                        // A missing language block becomes empty strings. The encoded name is the
                        // hex encoding of the lowercased title, or empty when the title is empty.
                        if (ukrainian == null) {
                            ticket.setUkrainianName("");
                            ticket.setUkrainianRegion("");
                            ticket.setUkrainianEncodedName("");
                        } else {
                            ticket.setUkrainianRegion(ukrainian.region);
                            ticket.setUkrainianName(ukrainian.title);
                            ticket.setUkrainianEncodedName(TextUtils.isEmpty(ukrainian.title) ? "" : UtilHelper.hexEncode(ukrainian.title.toLowerCase()));
                        }
                        if (russian == null) {
                            ticket.setRussianName("");
                            ticket.setRussianRegion("");
                            ticket.setRussianEncodedName("");
                        } else {
                            ticket.setRussianName(russian.title);
                            ticket.setRussianRegion(russian.region);
                            ticket.setRussianEncodedName(TextUtils.isEmpty(russian.title) ? "" : UtilHelper.hexEncode(russian.title.toLowerCase()));
                        }
                        // English gets only a name and a region, with no encoded name.
                        ticket.setEnglishRegion(english == null ? "" : english.region);
                        ticket.setEnglishName(english == null ? "" : english.title);
                    }
                    // The map key becomes the station code.
                    ticket.setCode(orderProgress);
                    result.add(ticket);
                }
                if (stationHash == null) {
                    storage.saveItems(result, stations.updateTime);
                } else {
                    storage.replaceItems(result, stations.updateTime, UpdateType.fromCode(stations.updateType) == UpdateType.Full);
                }
                UtilHelper.logMessage("TrainManager", String.format("Stations size: %s", result.size()));
            }
        } catch (Exception e) {
            this.errorHandler.reportError(ErrorHandler.RequestType.updateStations, e);
        }
    }

    @Override
    public List<DocumentTicketModel> getDocuments(String orderId) {
        UtilHelper.logMessage("TrainManager", "[payResult] start...");
        UtilHelper.logMessage("TrainManager", "[payResult] orderId: " + orderId);
        List<DocumentTicketModel> documentTicketModels = new ArrayList<DocumentTicketModel>();
        try {
            List<OrderTicket> tickets = api.parseTicketList(orderId);
            // Each ticket is saved, passed to orderStore.showRoute and converted. An exception
            // partway through keeps the models built so far and returns them.
            for (OrderTicket ticket : tickets) {
                // A baggage ticket takes the passenger data of the ticket it belongs to
                if (ticket.ticketType == TicketType.Bag.getCode()) {
                    for (OrderTicket ticket2 : tickets) {
                        // Matches the ticket whose uid equals this baggage ticket's travelUid; the
                        // first match wins, and with no match the baggage ticket's fields stay as
                        // received.
                        if (!TextUtils.isEmpty(ticket2.uid) && ticket2.uid.equals(ticket.travelUid)) {
                            ticket.firstName = ticket2.firstName;
                            ticket.lastName = ticket2.lastName;
                            ticket.place = ticket2.place;
                            break;
                        }
                    }
                }
                DocumentTicketModel documentTicketModel = DocumentTicketModel.fromJson(ticket);
                storage.saveTrain(ticket, true, false);
                orderStore.showRoute(ticket, false);
                // This delete runs once per ticket, right after that ticket is saved.
                storage.deleteByUri(UzContract.TicketColumns.CONTENT_URI);
                documentTicketModels.add(documentTicketModel);
            }
        } catch (Exception e) {
            UtilHelper.logMessage("TrainManager", "[payResult]Error: " + e.getMessage());
            errorHandler.reportError(ErrorHandler.RequestType.payResult, e);
        }
        UtilHelper.logMessage("TrainManager", "[payResult] documentTicketModels.size()" + documentTicketModels.size());
        UtilHelper.logMessage("TrainManager", "[payResult] end...");
        return documentTicketModels;
    }

    @Override
    public void reloadCart() {
        // Sends the stored language code as the hash. When the response has trains, they are saved
        // and the entry named by the response title is removed; a null train list leaves storage
        // unchanged.
        HashJsonModel model = new HashJsonModel();
        model.hash = storage.getLanguageCode();
        try {
            TrainListing data = api.parseProfileResponse(model);
            if (data.getTrains() != null) {
                storage.saveTickets(data.getTrains());
                storage.removeTicket(data.getTitle());
            }
        } catch (Exception e) {
            this.errorHandler.reportError(ErrorHandler.RequestType.updateSchemes, e);
        }
    }

    @Override
    public CartModel getCart() {
        // Returns the live cart, not a copy.
        return cart;
    }

    @Override
    public TrainOption getTrainInfo(String token) {
        TrainOption result = null;
        try {
            result = api.parseConfig(token);
        }
        catch (Exception e) {
            // Any parsing failure becomes null and is not reported, so callers such as buyTickets
            // treat unrecognized message text as carrying no option.
            result = null;
        }
        return result;
    }

    @Override
    public RouteMap getUserProfile() {
        // The base URL is static state on WebClient. The finally block restores the saved value
        // after success and failure alike, including after the return in the try block.
        final String saveBaseUrl = WebClient.baseUrl;
        try {
            // Temporarily point the client at the fake API endpoint
            WebClient.setBaseUrl(WebClient.testBaseUrl + "/api/fake/");
            return api.parseCurrentUser();
        }
        catch (Exception e) {
            this.errorHandler.reportError(ErrorHandler.RequestType.payStart, e);
        }
        finally {
            WebClient.setBaseUrl(saveBaseUrl);
        }
        return null;
    }
}
