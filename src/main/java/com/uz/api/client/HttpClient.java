/*
 * Sends single GET and POST requests over HttpURLConnection with redirects off and turns the
 * result into a value or an exception. A 200 body comes back as text, a 301 or 302 becomes a
 * WebViewRequiredException with the Location target, and any other status becomes an
 * HttpException. URL and I/O failures are printed and reported as null, which RetryingApiClient
 * counts as a failed attempt. No state is kept between calls.
 */
package com.uz.api.client;

import com.uz.api.exception.HttpException;
import com.uz.api.exception.WebViewRequiredException;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

public class HttpClient {

    public HttpClient() {
    }

    /**
     * Every line gets a trailing newline, so a non-empty body always ends in '\n', and an empty
     * body gives "". Text is read as UTF-8. A read error is printed and null is returned.
     */
    private String readStream(InputStream in) {
        StringBuilder response = new StringBuilder();
        BufferedReader rd = new BufferedReader(new InputStreamReader(in, Charset.forName("UTF-8")));
        try {
            String line;
            while ((line = rd.readLine()) != null) {
                response.append(line).append('\n');
            }

        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                in.close();
                rd.close();
            } catch (IOException ignored) {

            }
        }
        return response.toString();
    }

    /**
     * Joins the pairs as key=value separated by '&', in the map's iteration order, with keys and
     * values appended as given; for {a=1, b=2} the loop builds "a=1&b=2&" and the next step drops
     * the last '&' to give "a=1&b=2".
     */
    private String buildQuery(Map<String, String> params) {
        StringBuilder postData = new StringBuilder();
        for (String key : params.keySet()) {
            postData.append(key).append("=").append(params.get(key)).append("&");
        }
        postData.setLength(postData.length() - 1);
        return postData.toString();

    }

    /**
     * Must run before getResponseCode or getOutputStream connects, because request properties
     * cannot be set on a connected request; a null or empty map adds nothing.
     */
    private void applyHeaders(HttpURLConnection connection, Map<String, String> headers) {
        if (headers != null && !headers.isEmpty()) {
            for (String key : headers.keySet()) {
                connection.setRequestProperty(key, headers.get(key));
            }
        }
    }

    public String get(String urlStr, Map<String, String> headers) throws HttpException, WebViewRequiredException {
        HttpURLConnection connection = null;
        try {
            URL url = new URL(urlStr);
            connection = (HttpURLConnection) url.openConnection();

            // Redirects are not followed so that a 301 or 302 reaches the status check below; the
            // static setFollowRedirects call also changes the default for every HttpURLConnection
            // created later in this JVM.
            connection.setInstanceFollowRedirects(false);
            connection.setFollowRedirects(false);

            connection.setRequestMethod("GET");

            applyHeaders(connection, headers);

            final int statusCode = connection.getResponseCode();

            String responseJSON;
            // Only 301 and 302 count as redirects; other 3xx codes such as 303 or 307 fall to the
            // HttpException branch.
            if (statusCode == HttpURLConnection.HTTP_MOVED_PERM || statusCode == HttpURLConnection.HTTP_MOVED_TEMP) {
                Map<String, String> newheaders = new HashMap<>();
                String redirectUrl = connection.getHeaderField("Location");
                final String cookie = connection.getHeaderField("Set-Cookie");
                // The cookie goes into the caller's headers so that a retried request carries it
                if (cookie != null) {
                    headers.put("Cookie", cookie);
                }
                // On this GET path newheaders stays empty, so the cookie reaches a later request
                // only through the caller's map.
                throw new WebViewRequiredException("Need show web view", newheaders, redirectUrl);

            } else if (statusCode == HttpURLConnection.HTTP_OK) {
                // readStream returns null if reading fails, and the retry loop treats that as a
                // failed attempt.
                responseJSON = readStream(connection.getInputStream());
                return responseJSON;
            } else {
                final String statusLine = connection.getResponseMessage();
                throw new HttpException(statusCode, statusLine, null);
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return null;
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }


    public String post(String urlStr, Map<String, String> headers, Map<String, String> data) throws HttpException, WebViewRequiredException {
        HttpURLConnection connection = null;
        DataOutputStream wr = null;
        try {
            URL url = new URL(urlStr);

            connection = (HttpURLConnection) url.openConnection();
            connection.setInstanceFollowRedirects(false);
            connection.setFollowRedirects(false);

            connection.setRequestMethod("POST");

            applyHeaders(connection, headers);
            connection.setDoOutput(true);
            wr = new DataOutputStream(connection.getOutputStream());
            // writeBytes writes only the low eight bits of each char of the query string.
            wr.writeBytes(buildQuery(data));

            // The status is read after the body is written; the stream itself is flushed and
            // closed only in the finally block.
            final int statusCode = connection.getResponseCode();

            String responseJSON;

            if (statusCode == HttpURLConnection.HTTP_MOVED_PERM || statusCode == HttpURLConnection.HTTP_MOVED_TEMP) {
                Map<String, String> newheaders = new HashMap<>();
                String redirectUrl = connection.getHeaderField("Location");

                final String cookie = connection.getHeaderField("Set-Cookie");
                if (cookie != null) {
                    // Unlike get, the cookie goes into the exception's own header map and the
                    // caller's map is left unchanged.
                    newheaders.put("Cookie", cookie);
                }
                throw new WebViewRequiredException("Need show web view", newheaders, redirectUrl);

            } else if (statusCode == HttpURLConnection.HTTP_OK) {
                responseJSON = readStream(connection.getInputStream());

                return responseJSON;
            } else {
                String statusLine = connection.getResponseMessage();
                throw new HttpException(statusCode, statusLine, null);
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return null;
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        } finally {

            // Runs on every exit path, before disconnecting; a flush or close failure is printed
            // and not rethrown.
            if (wr != null) {
                try {
                    wr.flush();
                    wr.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
