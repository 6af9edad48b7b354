/*
 * Sends serialized request envelopes through a string codec, retries failed attempts, and decodes
 * the reply into the caller's response type. A retryable failure waits five seconds, refreshes the
 * request id and UTC timestamp, and tries again, for up to five attempts. After a reply is parsed,
 * its datetimeUtc and timeStop values are kept, timeStop goes to the registered listener, and the
 * device-to-server clock gap is recorded. getBaseUrl returns that last server time.
 */
package com.uz.bookinguz.Implementations;

import android.accounts.NetworkErrorException;
import android.text.TextUtils;

import com.uz.bookinguz.Models.Json.CommonParams;
import com.uz.bookinguz.exceptions.ServerUnavailableException;
import com.uz.bookinguz.services.ApiClient;
import com.uz.bookinguz.services.JsonConverter;
import com.uz.bookinguz.services.StringCodec;
import com.uz.bookinguz.utils.TimeDeltaHelper;
import com.uz.bookinguz.utils.UtilHelper;

import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;
import java.net.SocketTimeoutException;


public class RequestExecutor implements ApiClient {

    /**
     * Shared by all instances; the constructor sets its zone to UTC.
     */
    private static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    private final StringCodec transport;
    private final JsonConverter serializer;

    private MessageListener listener;

    /**
     * Server UTC time from the last parsed response. It is null before the first success.
     */
    private String responseTime;
    /**
     * timeStop value from the last response, forwarded to the listener.
     */
    private String sessionToken;


    public RequestExecutor(StringCodec transport, JsonConverter serializer) {
        this.transport = transport;
        this.serializer = serializer;
        dateTimeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }


    @Override
    public <T extends CommonParams, N extends CommonParams> N sendRequest(T request, Class<N> cls) throws Exception {

        // Each retryable failure uses up one attempt. When the count reaches zero, the check at
        // the top of the loop throws before a sixth try, so the transport is called at most five
        // times.
        int attemptsLeft = 5; // max attempts
        String responseText = null;
        String requestText = serializer.toJson(request);

        do {

            if (attemptsLeft == 0) {
                throw new Exception("Network fail");
            }

            try {

                // When UtilHelper.isNetworkAvailable() is false the call fails at once, with no retry.
                if (UtilHelper.isNetworkAvailable()) {
                    responseText = transport.encode(requestText);
                    if (TextUtils.isEmpty(responseText)) {
                        throw new Exception("Empty response");
                    }
                } else {
                    throw new NetworkErrorException("Network fail");
                }

            } catch (SocketTimeoutException ex) {
                // A timeout ends the call at once as ServerUnavailableException with code 400,
                // with no retry.
                UtilHelper.logMessage("RequestExecutor", ex.getMessage());
                throw new ServerUnavailableException(400);
            } catch (NetworkErrorException ex) {
                UtilHelper.logMessage("RequestExecutor", ex.getMessage());
                throw ex;
            } catch (UnknownHostException ex) {
                // An unknown host is reported the same way as a missing network, with no retry.
                UtilHelper.logMessage("RequestExecutor", ex.getMessage());
                throw new NetworkErrorException(ex.getMessage());
            } catch (Exception ex) {
                // Any other failure, including an empty response, uses up one attempt. An
                // InterruptedException from the sleep escapes the method.
                UtilHelper.logMessage("RequestExecutor", ex.getMessage());
                --attemptsLeft; // for transport exception, retry
                Thread.sleep(5000);
            }


            if (TextUtils.isEmpty(responseText)) {

                // refresh the timestamp and request id before the next attempt
                Date now = new Date();

                synchronized (dateTimeFormat) {
                    // This changes the caller's request object, so after the call it holds the id
                    // and time of the last attempt.
                    request.datetimeUtc = dateTimeFormat.format(now);
                }

                request.requestId = UUID.randomUUID().toString().replace("-", "");
                // requestText was serialized once before the loop, so without this step a retry
                // would resend the old id and time.
                requestText = serializer.toJson(request);
            }


        } while (TextUtils.isEmpty(responseText));

        try {
            // If parsing the body or the server time fails, the error is logged and rethrown. By
            // then responseTime, sessionToken and the listener call may already have taken effect.
            N response = serializer.fromJson(responseText, cls);
            responseTime = response.datetimeUtc;
            sessionToken = response.timeStop;

            if (listener != null)
                listener.onMessage(sessionToken);

            Date date;
            synchronized (dateTimeFormat) {
                date = dateTimeFormat.parse(responseTime);
            }
            // Passes device time first and server time second, both in epoch milliseconds.
            TimeDeltaHelper.updateDelta(System.currentTimeMillis(), date.getTime());

            return response;

        } catch (Exception e) {
            UtilHelper.logMessage("RequestExecutor", e.getMessage());
            throw e;
        }
    }


    @Override
    public String getBaseUrl() {
        // Returns the last server time string, not a URL. It is null until a response has been
        // parsed.
        return responseTime;
    }


    @Override
    public void setProgressListener(MessageListener listener) {
        this.listener = listener;
    }
}
