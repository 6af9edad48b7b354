/*
 * An order: title, status, currency, amount and code strings, plus its ticket items and seat
 * counts. It is Serializable, so an order can be passed whole.
 */
package com.uz.bookinguz.Models;

import java.io.Serializable;
import java.util.List;

public class OrderModel implements Serializable{
    private String title;
    private String status;
    private String currency;
    private String amount;
    private List<BaseTicketModel2> items;
    private SeatCounts requestInfo;
    private String code;

    /**
     * Creates the seat counts eagerly; no setter replaces them, so getRequestInfo returns this
     * same non-null object for the whole life of the order.
     */
    public OrderModel() {
        requestInfo = new SeatCounts();
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    /**
     * Stores the caller's list as given, and getItems hands back that same reference, so later
     * changes to the list show through the order.
     */
    public void setItems(List<BaseTicketModel2> items) {
        this.items = items;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public List<BaseTicketModel2> getItems() {
        return items;
    }

    public SeatCounts getRequestInfo() {
        return requestInfo;
    }
}
