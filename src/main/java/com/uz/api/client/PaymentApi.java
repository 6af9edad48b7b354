/*
 * Holds one payment session and sends each endpoint call through RetryingApiClient, which parses
 * the JSON reply into a fixed response class. initSession performs a GET on the given URL, then
 * stores that URL, the request's cookie as session token, and a base path; every other call posts
 * to the base path plus the request's relative path. initSession must run first, since before it
 * basePath is null and string concatenation gives a URL starting with "null". Only listCards and
 * login put the stored session token into their request.
 */
package com.uz.api.client;

import com.uz.api.request.CheckRequest;
import com.uz.api.request.CookieRequest;
import com.uz.api.request.DeleteCardRequest;
import com.uz.api.request.LinkRequest;
import com.uz.api.request.ListCardRequest;
import com.uz.api.request.LoginRequest;
import com.uz.api.request.RegisterCardRequest;
import com.uz.api.request.ResendRequest;
import com.uz.api.request.VerifyRequest;
import com.uz.api.response.ErrorResponse;
import com.uz.api.response.ResultResponse;
import com.uz.api.response.WrappedResponse;
import com.uz.api.response.card.CardDataResponse;
import com.uz.api.response.params.PayResponse;
import com.uz.api.response.payment.PaymentDataResponse;

import java.net.MalformedURLException;
import java.net.URL;

public final class PaymentApi {

    private String url;
    private String sessionToken;
    private String basePath;
    private RetryingApiClient client;

    public PaymentApi() {
        client = new RetryingApiClient();
    }

    public CardDataResponse listCards(ListCardRequest request) throws Exception {
        // The token is the cookie from the last initSession call, and is null if initSession has
        // not run.
        request.setSessionToken(getSessionToken());
        Class<CardDataResponse> clazz = CardDataResponse.class;
        return client.postWithRetry(basePath + request.getUrl(), request.getHeaders(), request.getParams(), clazz);
    }

    public PaymentDataResponse login(LoginRequest request) throws Exception {
        request.setSessionToken(getSessionToken());
        Class<PaymentDataResponse> clazz = PaymentDataResponse.class;
        return client.postWithRetry(basePath + request.getUrl(), request.getHeaders(), request.getParams(), clazz);
    }

    public PayResponse initSession(CookieRequest request) throws Exception {
        Class<PayResponse> clazz = PayResponse.class;
        // The GET runs before any field is set, so if it throws, the previous session's URL, token
        // and base path stay in place.
        PayResponse response = client.getWithRetry(request.getUrl(), request.getHeaders(), clazz);
        this.url = request.getUrl();
        this.sessionToken = request.getCookie();
        // The base path is the session URL without its last five characters
        this.basePath = url.substring(0, url.length() - 5);
        return response;

    }

    public WrappedResponse link(LinkRequest request) throws Exception {
        Class<WrappedResponse> clazz = WrappedResponse.class;
        return client.postWithRetry(basePath + request.getUrl(), request.getHeaders(), request.getParams(), clazz);
    }

    public WrappedResponse resend(ResendRequest request) throws Exception {
        Class<WrappedResponse> clazz = WrappedResponse.class;
        return client.postWithRetry(basePath + request.getUrl(), request.getHeaders(), request.getParams(), clazz);
    }

    public WrappedResponse verify(VerifyRequest request) throws Exception {
        Class<WrappedResponse> clazz = WrappedResponse.class;
        return client.postWithRetry(basePath + request.getUrl(), request.getHeaders(), request.getParams(), clazz);
    }

    public WrappedResponse registerCard(RegisterCardRequest request) throws Exception {
        Class<WrappedResponse> clazz = WrappedResponse.class;
        return client.postWithRetry(basePath + request.getUrl(), request.getHeaders(), request.getParams(), clazz);
    }

    public ResultResponse check(CheckRequest request) throws Exception {
        Class<ResultResponse> clazz = ResultResponse.class;
        return client.postWithRetry(basePath + request.getUrl(), request.getHeaders(), request.getParams(), clazz);
    }

    public ErrorResponse deleteCard(DeleteCardRequest request) throws Exception {
        Class<ErrorResponse> clazz = ErrorResponse.class;
        return client.postWithRetry(basePath + request.getUrl(), request.getHeaders(), request.getParams(), clazz);
    }

    public String getHost2() {
        String host = basePath;
        try {
            URL aURL = new URL(url);
        
            host = aURL.getHost();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return host;
    }

    public String getSessionToken() {
        return sessionToken;
    }

}
