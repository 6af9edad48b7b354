/*
 * Contract for sending a request of one CommonParams subtype and getting back whichever
 * CommonParams response class the caller names, with progress text passed to a listener.
 */
package com.uz.bookinguz.services;

import com.uz.bookinguz.Models.Json.CommonParams;

public interface ApiClient {

    public interface MessageListener {
        void onMessage(String message);
    }

    public void setProgressListener(MessageListener listener);

    public <T extends CommonParams, N extends CommonParams> N sendRequest(T request, Class<N> responseType) throws Exception;

    public String getBaseUrl();
}
