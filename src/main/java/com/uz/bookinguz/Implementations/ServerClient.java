/*
 * Fetches the configuration text from the server and passes session details through from the
 * ApiClient. buildRequestBody wraps the given config payload in a GetConfig envelope, sends it,
 * and expects a ConfigResponseJsonModel back. It returns the config string only when the result
 * code is 0; otherwise it throws the error the ErrorHandler builds for that code. getSessionId and
 * setCallback simply delegate to the executor.
 */
package com.uz.bookinguz.Implementations;

import com.uz.bookinguz.Models.Json.CommonParams;
import com.uz.bookinguz.Models.Json.ConfigRequestJsonModel;
import com.uz.bookinguz.Models.Json.ConfigResponseJsonModel;
import com.uz.bookinguz.services.ApiClient;
import com.uz.bookinguz.services.ErrorHandler;
import com.uz.bookinguz.services.JsonRequestFactory;
import com.uz.bookinguz.services.SessionClient;
import com.uz.bookinguz.utils.UtilHelper;
import com.uz.bookinguz.booking.model.Action;


public class ServerClient implements SessionClient {

    private final ApiClient executor;
    private final JsonRequestFactory requestBuilder;
    private final ErrorHandler errorFactory;


    public ServerClient(ApiClient executor, JsonRequestFactory requestBuilder, ErrorHandler errorFactory) {
        this.executor = executor;
        this.requestBuilder = requestBuilder;
        this.errorFactory = errorFactory;
    }


    @Override
    public String getSessionId() {
        return executor.getBaseUrl();
    }


    @Override
    public String buildRequestBody(ConfigRequestJsonModel source) throws Exception {

        UtilHelper.logMessage("ServerClient", "getConfig");

        CommonParams request = requestBuilder.buildRequest(Action.GetConfig, source);
        ConfigResponseJsonModel response = executor.sendRequest(request, ConfigResponseJsonModel.class);

        // Any non-zero code throws, so callers never receive config from a failed result.
        if (response.data.resultCode != 0) {
            throw errorFactory.createError(response.data.resultCode);
        }

        return response.data.config;
    }


    @Override
    public void setCallback(ApiClient.MessageListener callback) {
        executor.setProgressListener(callback);
    }
}
