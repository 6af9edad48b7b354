/*
 * Describes a request to masterpass/register/ that carries card details for a client. Each value
 * is fixed at construction and exposed through a getter. getParams copies them into a new map
 * under wire key names, and getHeaders adds the cookie, Accept and Content-Type values from the
 * inherited getters.
 */
package com.uz.api.request;

import java.util.HashMap;
import java.util.Map;

public class RegisterCardRequest extends BaseRequest {
    String path = "masterpass/register/";
    private String cardNumber;
    private String expireMonth;
    private String expireYear;
    private String title;
    private String cvv;

    /**
     * The arguments must be given in this exact order, and all of them are strings. Passing the
     * month and year in swapped positions compiles fine but sends each value under the wrong key.
     */
    public RegisterCardRequest(String clientId, String cardNumber, String expireMonth, String expireYear, String title, String cvv) {
        this.clientId = clientId;
        this.cardNumber = cardNumber;
        this.expireMonth = expireMonth;
        this.expireYear = expireYear;
        this.title = title;
        this.cvv = cvv;
    }

    @Override
    public String getUrl() {
        return path;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public String getExpireMonth() {
        return expireMonth;
    }

    public String getExpireYear() {
        return expireYear;
    }

    public String getTitle() {
        return title;
    }

    public String getCvv() {
        return cvv;
    }

    /**
     * Some keys differ from the field names: the card number goes under cnum, and the expiry parts
     * go under expire_month and expire_year. The values are passed unchanged, with no check of
     * their format, range or nullness.
     */
    public Map<String, String> getParams() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("clientId", getClientId());
        params.put("cnum", getCardNumber());
        params.put("expire_month", getExpireMonth());
        params.put("expire_year", getExpireYear());
        params.put("title", getTitle());
        params.put("cvv", getCvv());
        return params;
    }

    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Cookie", getCookie());
        headers.put("Accept", getAccept());
        headers.put("Content-Type", getContentType());

        return headers;
    }

}
