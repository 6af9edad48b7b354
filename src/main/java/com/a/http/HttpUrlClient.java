/*
 * Sends HTTP requests through HttpURLConnection and turns each reply into an HttpResponse. execute
 * copies the request's method and headers onto a connection, form-encodes the parameters with
 * toFormBytes and writes them as the body when any bytes result. It then stores the status code,
 * the UTF-8 body read by readStream and every response header. Redirects are not followed and
 * every exception is absorbed, so a caller always gets a response object and must check its
 * fields. A static trustAllCerts flag, read only in the constructor, makes construction replace
 * the process-wide default HTTPS hostname verifier and socket factory.
 */
package com.a.http;

import com.a.api.HttpClient;
import com.a.api.Logger;
import com.a.model.HttpRequest;
import com.a.model.HttpResponse;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.X509TrustManager;

final class HttpUrlClient implements HttpClient {
    /**
     * The constructor reads this flag, so it affects only instances created after it is set. The
     * defaults it causes to be replaced are global to HttpsURLConnection and are not restored
     * later.
     */
    public static boolean trustAllCerts;

    /**
     * Captured when the class loads, before any constructor installs its own verifier. The
     * delegating verifier below therefore reaches the platform default and not itself.
     */
    private static final HostnameVerifier PLATFORM_HOSTNAME_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

    public HttpUrlClient(){
        if (trustAllCerts) {
            HttpsURLConnection.setDefaultHostnameVerifier(new HttpUrlClient.AllowAllHostnameVerifier());
            SSLContext context = null;

            try {
                context = SSLContext.getInstance("TLS");
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
            try {
                // Null key and trust managers make SSLContext.init fall back to the installed
                // providers' defaults, with a fresh SecureRandom as the randomness source.
                context.init(null, null, new SecureRandom());
            } catch (KeyManagementException e) {
                e.printStackTrace();
            }
            // Every HttpsURLConnection opened later anywhere in the process picks up this factory,
            // not only the ones opened by this class.
            HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
        }
    }

    private class TrustAllManager implements X509TrustManager {
        @Override
        public void checkClientTrusted(X509Certificate[] certificates, String authType) {
        }

        @Override
        public void checkServerTrusted(X509Certificate[] certificates, String authType) {
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    }

    /**
     * Accepts a host exactly when the platform default verifier captured at class load does.
     */
    public class AllowAllHostnameVerifier implements HostnameVerifier {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            return PLATFORM_HOSTNAME_VERIFIER.verify(hostname, session);
        }
    }

    /**
     * Every line gets a trailing '\n', so "a\r\nb" becomes "a\nb\n". A read error is rethrown.
     * The stream is always closed.
     */
    private String readStream(InputStream is) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is, Charset.forName("UTF-8")));
        StringBuilder sb = new StringBuilder();
        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line).append('\n');
            }
        } catch (IOException e) {
            throw e;
        } finally {
            try {
                is.close();
            } catch (IOException e) {
            }
        }
        return sb.toString();
    }

    public static String getQueryString(String link) {
        String output = "";

        output += link.substring(link.indexOf("?") + 1,
                link.length());

        return output;
    }

    /**
     * Builds an application/x-www-form-urlencoded style body in the set's iteration order. Entries
     * {a:[x], b:[], c:[1,2]} give "a=x&c[]=1&c[]=2". Keys are written unencoded and values are
     * URL-encoded.
     */
    public static byte[] toFormBytes(Set<Map.Entry<String, List<String>>> parameters) {
        StringBuilder URLParameter = new StringBuilder();
        for (Map.Entry<String, List<String>> s : parameters) {
            // A separator goes before every entry with values once something has been written.
            if (!URLParameter.toString().equals("") && !s.getValue().isEmpty()) URLParameter.append("&");
            try {
                // A single value becomes name=value, and URLEncoder turns spaces into '+' and
                // escapes reserved characters such as '&' and '='.
                if (s.getValue().size() == 1) {
                    URLParameter.append(String.format("%s=%s", s.getKey(), URLEncoder.encode(s.getValue().get(0), "UTF-8")));
                } else if (s.getValue().size() > 1) {
                    StringBuilder parameterName = new StringBuilder();
                    for (String value : s.getValue()) {
                        if (!parameterName.toString().equals("")) parameterName.append("&");
                        parameterName.append(String.format("%s[]=%s", s.getKey(), URLEncoder.encode(value, "UTF-8")));
                    }

                    URLParameter.append(parameterName);
                }
            } catch (UnsupportedEncodingException e) {
                Logger.debug("WebClient", "[convertPostDataToByte] UnsupportedEncodingException");
            }
        }
        byte[] result = null;
        // Returns null instead of an empty array when no entry had any value, and execute then
        // opens no output stream.
        if (!URLParameter.toString().equals("")) {
            // only the size is logged, the form data may hold payment details
            Logger.debug("WebClient", "[convertPostDataToByte] data length:" + URLParameter.length());
            result = URLParameter.toString().getBytes();
        }
        return result;
    }

    /**
     * Performs one request synchronously on the calling thread and always returns a response
     * object instead of throwing, with up to 30 seconds each for connecting and reading.
     */
    @Override
    public HttpResponse execute(HttpRequest aRequest) {
        InputStream in = null;
        OutputStream out = null;
        // Created before anything can fail so the same object is returned on every path. If the
        // URL is malformed it stays empty; after a later failure statusCode stays 0 and body stays
        // null unless they were already set.
        HttpResponse result = new HttpResponse();
        try {
            URL url = new URL(aRequest.getUrl());
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            result.setUrl(aRequest.getUrl());
            // A redirect comes back as-is: a 302 keeps statusCode 302, and its Location value is
            // readable through getHeader.
            urlConnection.setInstanceFollowRedirects(false);
            urlConnection.setRequestMethod(aRequest.getMethod());
            urlConnection.setConnectTimeout(30000 /*milliseconds*/);
            urlConnection.setReadTimeout(30000 /* milliseconds */);
            if (aRequest.getHeaders() != null) {
                Logger.debug("WebClient", "[sendRequest]Headers:");
                for (Map.Entry<String, String> h : aRequest.getHeaders()) {
                    String msg = String.format("[sendRequest]Header - %s : %s", h.getKey(), h.getValue());
                    Logger.debug("WebClient", msg);
                    urlConnection.setRequestProperty(h.getKey(), h.getValue());
                }
            }
            if (aRequest.getParams() != null) {
                Logger.debug("WebClient", "[sendRequest]Data:");
                // A null result means no parameter carried a value, so no body is written.
                byte[] aData = toFormBytes(aRequest.getParams());
                if (aData != null) {
                    try {
                        out = urlConnection.getOutputStream();
                        out.write(aData);
                        // Closing the stream ends the request body before the response is asked
                        // for.
                        out.close();
                    } catch (Exception e) {
                        // On a write failure the stream is closed and the connection dropped
                        // before rethrowing. The outer catch then absorbs the error, so no status
                        // or body is read.
                        try {
                            if (out != null) out.close();
                        } catch (IOException ignored) {
                        }
                        urlConnection.disconnect();
                        throw e;
                    }
                }
            }
            try {
                // Stored before the body is read so the status survives a failed read. For
                // statuses of 400 or above, HttpURLConnection throws from getInputStream, leaving
                // such responses with a status but a null body and no headers.
                result.setStatusCode(urlConnection.getResponseCode());
                in = urlConnection.getInputStream();
                InputStream responseInputStream = new BufferedInputStream(in);
                result.setBody(readStream(responseInputStream));
                Logger.debug("WebClient", "[sendRequest]response data length:" + result.getBody().length());
                Logger.debug("WebClient", "[sendRequest]response headers");
                // HttpURLConnection lists the status line under a null key, and HttpResponse
                // stores it under that key too, since HashMap accepts null keys.
                for (Map.Entry<String, List<String>> entry : urlConnection.getHeaderFields().entrySet()) {
                    if (entry.getValue() != null) {
                        for (String value : entry.getValue()) {
                            String msg = String.format("[sendRequest]response header - %s : %s", entry.getKey(), value);
                            Logger.debug("WebClient", msg);
                            result.addHeader(entry.getKey(), value);
                        }
                    }
                }
            } catch (Exception e) {
                throw e;
            } finally {
                // Runs on success and failure alike; by this point the body has already been
                // copied into a string.
                urlConnection.disconnect();
            }
        } catch (Exception e) {
        }
        // Reached on every path, because the empty outer catch swallows failures from any step
        // above.
        return result;
    }
}
