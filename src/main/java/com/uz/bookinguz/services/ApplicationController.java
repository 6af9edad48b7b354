/*
 * Controller contract that receives its remote service, repository, request factory, local
 * database, error handler and result callback through initialize. It then answers questions about
 * booking, refunds, tickets, login state and account settings, and runs password reset and change.
 */
package com.uz.bookinguz.services;

import com.uz.bookinguz.Models.DocumentTicketModel;
import com.uz.bookinguz.Models.FlaggedModel;
import com.uz.bookinguz.Models.ScheduleModel;
import com.uz.bookinguz.Models.OrderModel;
import com.uz.bookinguz.Models.UserAccountModel;
import com.uz.bookinguz.Models.StationInfo;
import com.uz.bookinguz.Models.StringPair;
import com.uz.bookinguz.Models.TrainInfo;
import com.uz.bookinguz.Models.RouteSegment;
import com.uz.bookinguz.exceptions.ModelException;

import java.util.List;

public interface ApplicationController {
    void initialize(RemoteService remoteService, BookingRepository repository, JsonRequestFactory requestFactory, LocalDatabase database, ErrorHandler errorHandler, ResultCallback callback);

    boolean canRefund(StationInfo isOrder);

    boolean isReady();

    /**
     * A card check can end in a ModelException instead of a false result, so callers must handle
     * both outcomes.
     */
    public boolean isValidCard(FlaggedModel card) throws ModelException;

    public boolean canBook(StringPair route);

    public boolean confirmReturn(TrainInfo trainInfo);

    /**
     * Takes the same ScheduleModel input and gives the same DocumentTicketModel list type as
     * getTickets.
     */
    List<DocumentTicketModel> getRefundableTickets(ScheduleModel cart);

    public boolean isLoggedIn();

    List<DocumentTicketModel> getTickets(ScheduleModel cart);

    /**
     * Password reset and change both report their outcome as a boolean.
     */
    boolean resetPassword(String email);

    public String getUsername();

    public UserAccountModel getSettings();

    public TrainInfo resolveRoute(RouteSegment route);

    public OrderModel getPreferences();

    boolean changePassword(String oldPassword, String newPassword);
}
