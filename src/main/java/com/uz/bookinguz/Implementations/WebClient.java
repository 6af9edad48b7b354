/*
 * Sends string request bodies to the booking API by HTTP POST and fetches any URL by GET,
 * returning the response body as UTF-8 text. The API address is a static field derived from
 * baseUrl and shared by all instances, so setBaseUrl redirects every client at once.
 */
package com.uz.bookinguz.Implementations;

import com.uz.bookinguz.services.StringCodec;
import com.uz.bookinguz.utils.UtilHelper;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;

public class WebClient implements StringCodec {
  public static String baseUrl = "https://booking.uz.gov.ua";
  public static String testBaseUrl = "https://booking-test.example";
  /**
   * Recomputed by the constructor and by setBaseUrl, so it always ends with /api/ after the
   * current baseUrl.
   */
  private static String apiUrl = baseUrl + "/api/";

  /**
   * Creating a WebClient keeps the baseUrl of any earlier setBaseUrl call; apiUrl is derived
   * from it.
   */
  public WebClient() {
    apiUrl = baseUrl + "/api/";
  }

  public static void setBaseUrl(String url) {
    baseUrl = url;
    apiUrl = baseUrl + "/api/";
  }

  /**
   * readLine strips \r\n and \r terminators, so CRLF responses come back with plain \n. The stream
   * is closed in every case, and a failure to close is only logged.
   */
  private String readStream(final InputStream inputStream) throws IOException {
    BufferedReader bufferedReader =
        new BufferedReader(new InputStreamReader(inputStream, Charset.forName("UTF-8")));
    StringBuilder answer = new StringBuilder();
    String line;
    try {
      while ((line = bufferedReader.readLine()) != null) {
        // Every line, including the last, is followed by '\n', so a non-empty body always ends
        // with a newline. A read error is logged and rethrown.
        answer.append(line).append('\n');
      }
    } catch (IOException e) {
      UtilHelper.logMessage("WebClient", e.getMessage());
      throw e;
    } finally {
      try {
        inputStream.close();
      } catch (IOException e) {
        UtilHelper.logMessage("WebClient", e.getMessage());
      }
    }
    return answer.toString();
  }

  @Override
  public String encode(String body) throws IOException {
    HttpURLConnection conn = null;
    try {
      conn = (HttpURLConnection) new URL(apiUrl).openConnection();
      conn.setRequestMethod("POST");
      conn.setDoOutput(true);
      // Allows 130 seconds each for connecting and reading, against 20 seconds in get.
      conn.setConnectTimeout(130000);
      conn.setReadTimeout(130000);
      try {
        byte[] bodyBuffer = body.getBytes("UTF-8");
        OutputStream outputStream = conn.getOutputStream();
        try {
          outputStream.write(bodyBuffer);
        } finally {
          outputStream.close();
        }
      } catch (Exception ex) {
        UtilHelper.logMessage("WebClient", ex.getMessage());
        conn.disconnect();
        throw ex;
      }
      try {
        // getInputStream throws an IOException for error status codes (400 and above), so those
        // errors are rethrown to the caller rather than read.
        BufferedInputStream is = new BufferedInputStream(conn.getInputStream());
        return readStream(is);
      } catch (Exception ex) {
        UtilHelper.logMessage("WebClient", ex.getMessage());
        throw ex;
      } finally {
        // Disconnects after the read whether it succeeded or failed.
        conn.disconnect();
      }
    } catch (Exception ex) {
      UtilHelper.logMessage("WebClient", ex.getMessage());
      throw ex;
    }
  }

  @Override
  public String get(String url) {
    HttpURLConnection conn = null;
    try {
      conn = (HttpURLConnection) new URL(url).openConnection();
      conn.setRequestMethod("GET");
      conn.setConnectTimeout(20000);
      conn.setReadTimeout(20000);
      try {
        BufferedInputStream is = new BufferedInputStream(conn.getInputStream());
        return readStream(is);
      } catch (Exception ex) {
        // Any failure, including a bad URL or an error status, is only logged. The returned empty
        // string then stands for both an empty body and an error.
        UtilHelper.logMessage("WebClient", ex.getMessage());
      } finally {
        conn.disconnect();
      }
    } catch (Exception ex) {
      UtilHelper.logMessage("WebClient", ex.getMessage());
    }
    return "";
  }
}
