/*
 * Adds retries and JSON parsing on top of HttpClient. Each method repeats its request until the
 * body is non-empty, waiting 2^count milliseconds after each thrown exception. Once the attempt
 * counter passes five, it gives up with a "Timeout" exception that wraps the last thrown error.
 * The body is then parsed into the caller's class by a lenient Gson.
 */
package com.uz.api.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.uz.api.exception.WebViewRequiredException;

import java.util.Map;

public class RetryingApiClient {

    private Gson api;
    private HttpClient http;

    public RetryingApiClient() {
        api = new GsonBuilder().setLenient().create();
        http = new HttpClient();
    }

    public <T> T getWithRetry(final String url, Map<String, String> headers, Class<T> clazz) throws Exception {
        String result = null;

        int count = 0;
        int maxTries = 5;
        Exception lastError = null;

        // A failed call and an empty answer each count as an attempt
        do {
            if (count > maxTries) {
                throw new Exception("Timeout", lastError);
            }
            try {
                result = http.get(url, headers);
            } catch (Exception e) {
                lastError = e;
                count++;
                try {
                    Thread.sleep((long) Math.pow(2, count));
                } catch (InterruptedException ex) {
                }
            }
            // A thrown call is counted twice, in the catch and here, so when every call throws the
            // counter goes 0, 2, 4, 6 and only three attempts run; when every call returns null it
            // rises by one, six attempts run with no wait, and lastError stays null.
            if (result == null || result.equals("")) {
                count++;
            }
        } while (result == null || result.equals(""));

        return api.fromJson(result, clazz);
    }


    /**
     * Counts and waits like getWithRetry, except that a redirect or an interrupt is not retried.
     */
    public <T> T postWithRetry(final String url, Map<String, String> headers, Map<String, String> params, Class<T> clazz) throws Exception {
        String result = null;
        int count = 0;
        int maxTries = 5;
        Exception lastError = null;
        do {
            if (count > maxTries) {
                throw new Exception("Timeout", lastError);
            }
            try {
                result = http.post(url, headers, params);
            } catch (Exception e) {
                if (e instanceof WebViewRequiredException) {
                    throw e;
                }
                lastError = e;
                count++;
                try {
                    Thread.sleep((long) Math.pow(2, count));
                } catch (InterruptedException ex) {
                    // The interrupt flag is set again before the exception is rethrown, so callers
                    // can still see it.
                    Thread.currentThread().interrupt();
                    throw ex;
                }
            }
            if (result == null || result.equals("")) {
                count++;
            }
        } while (result == null || result.equals(""));

        return api.fromJson(result, clazz);
    }
}
