/*
 * Session contract: turns a ConfigRequestJsonModel into a request body string, exposes the session
 * id, and reports progress through ApiClient's MessageListener.
 */
package com.uz.bookinguz.services;

import com.uz.bookinguz.Models.Json.ConfigRequestJsonModel;

public interface SessionClient {

    public String buildRequestBody(ConfigRequestJsonModel request) throws Exception;
    
    public String getSessionId();

    public void setCallback(ApiClient.MessageListener messageListener);
}
