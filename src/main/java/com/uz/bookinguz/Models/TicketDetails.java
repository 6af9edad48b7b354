package com.uz.bookinguz.Models;

import com.uz.bookinguz.booking.model.CargoType;
import com.uz.bookinguz.booking.model.TicketType;

/**
 * Mutable holder for one ticket line. amount starts at 0 and the other fields at null. The setters
 * store values as given, without checks.
 */
public class TicketDetails {

    private String code;
    private String name;
    private TicketType category;
    private int amount;
    private CargoType kind;

    public String getName() {
        return name;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public void setCategory(TicketType category) {
        this.category = category;
    }

    public void setKind(CargoType kind) {
        this.kind = kind;
    }

    public void setName(String name) {
        this.name = name;
    }

    public TicketType getCategory() {
        return category;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public int getAmount() {
        return amount;
    }

    public CargoType getKind() {
        return kind;
    }
}
