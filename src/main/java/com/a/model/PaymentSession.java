/*
 * Serializable record of one payment session, holding a merchant id, a parameter map, a session
 * id, success, fail and cancel URLs, a list of method names and a list of card types. All values
 * are set from outside through setters.
 */
package com.a.model;

import com.payment.model.card.CardType;

import java.io.Serializable;
import java.util.List;

/**
 * Java serialization of a session works only if the lists and map it holds, and the CardType
 * values, are themselves serializable.
 */
public class PaymentSession implements Model, Serializable {

    private String merchantId;
    /**
     * Typed as Gson's LinkedTreeMap, which keeps insertion order, so setParams accepts only that
     * map class and no other Map.
     */
    private com.google.gson.internal.LinkedTreeMap<String, String> params;
    /**
     * sessionId starts non-null, so getSessionId never returns null before setSessionId is called.
     * The three URLs start as null.
     */
    private String sessionId = "", successUrl, failUrl, cancelUrl;
    private List<String> methods;
    /**
     * The single backing list for both getHistory and getSupportedTypes, so setHistory changes
     * what both return.
     */
    private List<CardType> history;

    public String getSessionId() {
        return sessionId;
    }

    public void setParams(com.google.gson.internal.LinkedTreeMap<String, String> params) {
        this.params = params;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setMethods(List<String> methods) {
        this.methods = methods;
    }

    public String getMerchantId() {
        return merchantId;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    public void setHistory(List<CardType> history) {
        this.history = history;
    }

    public String getSuccessUrl() {
        return successUrl;
    }

    public void setSuccessUrl(String successUrl) {
        this.successUrl = successUrl;
    }

    public String getFailUrl() {
        return failUrl;
    }

    public void setFailUrl(String failUrl) {
        this.failUrl = failUrl;
    }

    public String getCancelUrl() {
        return cancelUrl;
    }

    public void setCancelUrl(String cancelUrl) {
        this.cancelUrl = cancelUrl;
    }

    public List<String> getMethodsList() {
        return methods;
    }

    public com.google.gson.internal.LinkedTreeMap<String, String> getParams() {
        return params;
    }

    public List<CardType> getHistory() {
        return history;
    }

    /**
     * The card types the session supports, the same list as getHistory.
     */
    public List<CardType> getSupportedTypes() {
        return history;
    }
}
