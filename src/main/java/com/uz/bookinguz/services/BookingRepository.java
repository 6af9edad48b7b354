/*
 * Data-access contract for the booking flow. It covers train and wagon search, seat reservation,
 * ticket booking and confirmation, cart loading and clearing, and document lookup, and it returns
 * domain models rather than JSON models. Only bookTicket and confirmBooking declare checked
 * exceptions.
 */
package com.uz.bookinguz.services;

import com.uz.bookinguz.Models.CartModel;
import com.uz.bookinguz.Models.DocumentTicketModel;
import com.uz.bookinguz.Models.TicketModel;
import com.uz.bookinguz.Models.TrainModel;
import com.uz.bookinguz.Models.WagonModel;
import com.uz.bookinguz.Models.WagonPlacesGroup;
import com.uz.bookinguz.Models.BookingDetailsModel;
import com.uz.bookinguz.Models.TrainCommonModel;
import com.uz.bookinguz.Models.TransferRoutesModel;
import com.uz.bookinguz.Models.TransferRouteModel;
import com.uz.bookinguz.Models.TrainOption;
import com.uz.bookinguz.Models.RouteMap;
import com.uz.bookinguz.Models.TicketPair;
import com.uz.bookinguz.Models.WagonLayout;
import com.uz.bookinguz.Models.TrainRoutesModel;
import com.uz.bookinguz.Models.SearchFilter;
import com.uz.bookinguz.booking.model.CargoType;
import com.uz.bookinguz.exceptions.StudentTicketException;
import com.uz.bookinguz.exceptions.ModelException;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public interface BookingRepository {
    TrainOption getTrainInfo(String tag2);

    RouteMap getRouteInfo(String udta, String value);

    /**
     * Takes a train, from and to strings and a wagon, and returns the group of places.
     */
    WagonPlacesGroup reserveSeats(TrainModel trainItem, String from, String to, WagonModel currentObject);

    /**
     * Combines an existing ticket with a CargoType and returns a TicketModel.
     */
    TicketModel updateTicket(TicketModel mTicket, CargoType type);

    /**
     * This throws StudentTicketException as well as ModelException. Callers must handle both.
     */
    TicketModel bookTicket(TrainModel mCart, String id, String cartId, WagonModel wagon, SearchFilter filter) throws ModelException, StudentTicketException;

    CartModel getCart();

    RouteMap getUserProfile();

    /**
     * Takes the same train, ids, wagon and filter as bookTicket plus a TicketModel, so a ticket
     * that bookTicket returns fits here. Unlike bookTicket, it declares only ModelException.
     */
    TicketPair confirmBooking(TrainModel mCart, String id, String cartId, TicketModel mTicket, WagonModel wagon, SearchFilter filter) throws ModelException;

    WagonLayout getStation(String id);

    <T extends TrainCommonModel> TrainRoutesModel getTotalPrice(List<T> list, String from, String to);

    /**
     * searchTrains takes two dates, while searchWagons takes a string, an int and one date.
     */
    TransferRoutesModel searchTrains(String from, String to, Date date, Date date2);

    TransferRouteModel searchWagons(String object, int from, Date date);

    <T extends TrainCommonModel> ArrayList<WagonModel> findWagons(T trainItem, String id, String cartId);

    List<DocumentTicketModel> getDocuments(String string);

    /**
     * reloadCart and clearCart return nothing, so the resulting cart is read back through getCart.
     */
    void reloadCart();

    String getTicketId(TicketModel tickets);

    ArrayList<TrainModel> findTrains(BookingDetailsModel cartItem, BookingDetailsModel cartItem1, Date date, Date date1, Date date2);

    /**
     * List form of getTicketId, taking tickets and returning their ids as strings.
     */
    ArrayList<String> getTicketIds(List<TicketModel> list);

    void clearCart();

}
