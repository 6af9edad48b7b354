/*
 * Groups an outbound and an inbound ticket that are fixed at construction. There are no setters,
 * and either ticket may be null.
 */
package com.uz.bookinguz.Models;

public class TicketPair {

    private TicketModel outbound;
    private TicketModel inbound;

    public TicketPair(TicketModel outbound,
                      TicketModel inbound) {
        this.outbound = outbound;
        this.inbound = inbound;
    }

    public TicketModel getOutbound() {
        return outbound;
    }

    public TicketModel getInbound() {
        return inbound;
    }
}
