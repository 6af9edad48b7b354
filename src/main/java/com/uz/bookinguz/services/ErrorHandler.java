/*
 * Error-reporting contract keyed by RequestType, which has one constant per backend request kind.
 * It can report or clear an error for a request kind, and it can build exceptions from a numeric
 * code or from a request kind.
 */
package com.uz.bookinguz.services;

public interface ErrorHandler {
    public enum RequestType {
        /**
         * Adding or reordering constants shifts their ordinal() values, and renaming one changes
         * its name().
         */
        getTrains, updateStations, getTrainRoute, getWagons, getPlaces, updateSchemes,
        getTickets, buyBackTicket, addTransportationToTicket, revocationTickets, payStart, payResult, userLogin, userRegistration,
        getUserProfile, updateUserProfile, getTicketsActual, getTicketsHistory, getReturnDocument, confirmReturnDocument, getUserBonusInfo,
        resetPassword, changePassword, getTicketPdf, getTrainsTransfer, getTrainsTransferItem, masterpassStartPage,
        masterpassSingIn, masterpassLogin, masterpassAddNewCard, masterpassPayment, masterpassCards, masterpassConfirm,
        masterpassCheck, masterpassLinkWallet, masterpassRepeat, masterpassDelete
    }

    public void onFailure(RequestType requestType, Exception ex);

    void reportError(RequestType requestType, Exception error);

    void clearError(RequestType requestType);

    Exception createError(int code);

    Exception createErrorFor(RequestType requestType);
}
