/*
 * Checks the rules the booking requests rest on, each test on its own objects. It covers the
 * envelope JsonRequestBuilder builds, ExceptionManager's mapping of result codes to exceptions,
 * RequestExecutor's retry and error paths, TimeDeltaHelper's stored delta and WagonGrouper's
 * grouping. RequestExecutor runs over a scripted Transport that records every body and answers
 * from a queue. Tests that need network state first call host(), which installs an activity as
 * UtilHelper's static host.
 */
package com.uz.bookinguz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.accounts.NetworkErrorException;
import android.support.v7.app.AppCompatActivity;

import com.uz.bookinguz.Implementations.ExceptionManager;
import com.uz.bookinguz.Implementations.JsonRequestBuilder;
import com.uz.bookinguz.Implementations.JsonSerializer;
import com.uz.bookinguz.Implementations.RequestExecutor;
import com.uz.bookinguz.Models.Json.CommonParams;
import com.uz.bookinguz.Models.Json.GenericResponseModel;
import com.uz.bookinguz.Models.WagonInfo;
import com.uz.bookinguz.Models.WagonModel;
import com.uz.bookinguz.Models.Json.WagonJsonModel;
import com.uz.bookinguz.booking.model.Action;
import com.uz.bookinguz.exceptions.AuthorizationException;
import com.uz.bookinguz.exceptions.ErrorCode4286Exception;
import com.uz.bookinguz.exceptions.NoFreePlacesException;
import com.uz.bookinguz.exceptions.ServerUnavailableException;
import com.uz.bookinguz.exceptions.SiteStoppedException;
import com.uz.bookinguz.services.AppPreferences;
import com.uz.bookinguz.services.StringCodec;
import com.uz.bookinguz.utils.ActivityHelper;
import com.uz.bookinguz.utils.TimeDeltaHelper;
import com.uz.bookinguz.utils.UtilHelper;
import com.uz.bookinguz.utils.WagonGrouper;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The rules the jobs rest on: the request envelope, result codes to exceptions, the request
 * executor's retry and error paths, the server time delta and the grouping of wagons.
 */
public class CoreRulesTest extends AppTest {
    /**
     * One serializer serves every test: it writes requests, parses them back and builds wagons
     * from JSON, so assertions read the same field names the app sends.
     */
    private final JsonSerializer json = new JsonSerializer();

    /** The app's host (network state, context) over a plain activity. */
    private static AppCompatActivity host() {
        // Robolectric builds and sets up a real activity, and UtilHelper.setHost gives the
        // executor the network state it checks. The first expect in noNetworkAndTimeoutsFailAtOnce
        // runs before this call and expects a NetworkErrorException.
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        UtilHelper.setHost(new ActivityHelper(activity));
        return activity;
    }

    /** A transport whose answers are given in turn: an exception is thrown, a string returned. */
    private static class Transport implements StringCodec {
        /**
         * Consumed front first by remove(0), so answers come back in the order they were added. An
         * empty queue makes remove throw IndexOutOfBoundsException, which shows up as an
         * unexpected extra attempt.
         */
        final List<Object> answers = new ArrayList<Object>();
        final List<String> sent = new ArrayList<String>();

        public String encode(String body) throws IOException {
            // The body is recorded before the answer is taken, so an attempt that throws still
            // counts in sent.
            sent.add(body);
            Object answer = answers.remove(0);
            if (answer instanceof IOException) {
                throw (IOException) answer;
            }
            return (String) answer;
        }

        public String get(String url) {
            return "";
        }
    }

    @Test
    public void theEnvelopeCarriesActionLangUtcTimeAndTheTokenOnlyAfterLogin() throws Exception {
        JsonRequestBuilder builder = new JsonRequestBuilder();
        // Cut to whole seconds because datetimeUtc has only second precision. For example, at
        // 12:00:00.700 before becomes 12:00:00.000, so a stamp parsed as 12:00:00 is not wrongly
        // earlier than before.
        Date before = new Date((System.currentTimeMillis() / 1000) * 1000);
        // GregorianCalendar months start at 0, so both dates fall on 2 January 2030. The assertion
        // at the end expects the date from the first Date ("2030-01-02") and the time from the
        // second ("08:05:09").
        String sent = json.toJson(builder.buildRequest(Action.Trains, builder.buildSeatRequest("2210001", "2210005",
                new GregorianCalendar(2030, 0, 2, 23, 30).getTime(), new GregorianCalendar(2030, 0, 2, 8, 5, 9).getTime())));
        GenericResponseModel<?> envelope = json.fromJson(sent, GenericResponseModel.class);
        assertEquals("trains", envelope.tranId);
        assertEquals(Locale.getDefault().getLanguage(), envelope.lang);
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        long stamp = utc.parse(envelope.datetimeUtc).getTime();
        assertTrue(envelope.datetimeUtc, stamp >= before.getTime() && stamp <= System.currentTimeMillis());
        // Each request id is 32 lowercase hex digits, and a new one is made per buildRequest, as
        // afterLogin's differing id shows.
        assertTrue(envelope.requestId.matches("[0-9a-f]{32}"));
        assertNull(envelope.accessToken);
        assertTrue(sent, sent.contains("\"date\":\"2030-01-02\"") && sent.contains("\"08:05:09\""));

        // After buildCancelRequest stores a token, every later envelope carries it. Passing an
        // empty string makes the token null again.
        builder.buildCancelRequest("token-1");
        CommonParams afterLogin = builder.buildRequest(Action.Trains, null);
        assertEquals("token-1", afterLogin.accessToken);
        assertNotEquals(envelope.requestId, afterLogin.requestId);
        builder.buildCancelRequest("");
        assertNull(builder.buildRequest(Action.Trains, null).accessToken);
    }

    @Test
    public void resultCodesBecomeTheExceptionsTheScreensCatch() {
        ExceptionManager errors = new ExceptionManager();
        assertTrue(errors.createError(30033) instanceof AuthorizationException);
        assertTrue(errors.createError(30011) instanceof SiteStoppedException);
        // The exception keeps the exact code it was made from (4287 here), not a fixed value.
        assertEquals(4287, ((ErrorCode4286Exception) errors.createError(4287)).getCode());
        assertEquals(526, ((NoFreePlacesException) errors.createError(526)).getCode());
        assertEquals(400, ((ServerUnavailableException) errors.createError(400)).getCode());
        // A code with no mapping still becomes an exception, whose message is "Result code is "
        // followed by the code.
        assertEquals("Result code is 9999", errors.createError(9999).getMessage());
    }

    @Test
    public void aFailedAttemptIsRetriedWithANewRequestIdAndTheReplyReadsTimeAndStop() throws Exception {
        host();
        Transport transport = new Transport();
        // A plain IOException makes the executor retry. The second queued answer is the reply the
        // retry receives.
        transport.answers.add(new IOException("connection reset"));
        transport.answers.add("{\"tran_id\":\"trains\",\"datetime_utc\":\"2030-01-02 03:04:05\","
                + "\"time_stop\":\"2030-01-03 00:00:00\",\"data\":{\"result_code\":0}}");
        RequestExecutor executor = new RequestExecutor(transport, json);
        final String[] stop = new String[1];
        // The listener receives the reply's time_stop value.
        executor.setProgressListener(message -> stop[0] = message);
        CommonParams request = new JsonRequestBuilder().buildRequest(Action.Trains, null);
        CommonParams reply = executor.sendRequest(request, CommonParams.class);
        assertEquals("trains", reply.tranId);
        assertEquals(2, transport.sent.size());
        // The retry re-serializes the request with a fresh request id rather than resending the
        // same body.
        assertNotEquals(json.fromJson(transport.sent.get(0), CommonParams.class).requestId,
                json.fromJson(transport.sent.get(1), CommonParams.class).requestId);
        assertEquals("2030-01-03 00:00:00", stop[0]);
        // The executor keeps the reply's datetime_utc, which getBaseUrl returns.
        assertEquals("2030-01-02 03:04:05", executor.getBaseUrl());
    }

    @Test
    public void noNetworkAndTimeoutsFailAtOnce() throws Exception {
        Transport transport = new Transport();
        RequestExecutor executor = new RequestExecutor(transport, json);
        CommonParams request = new JsonRequestBuilder().buildRequest(Action.Trains, null);
        // Without a host the call fails before encode runs, which the zero sent count confirms.
        expect(NetworkErrorException.class, executor, request);
        assertEquals(0, transport.sent.size());
        host();
        transport.answers.add(new UnknownHostException("booking"));
        // Only one answer is queued. A retry after UnknownHostException would hit the empty queue
        // and throw IndexOutOfBoundsException, failing the exact class check, so this also proves
        // there is no retry.
        expect(NetworkErrorException.class, executor, request);
        transport.answers.add(new SocketTimeoutException("read timed out"));
        expect(ServerUnavailableException.class, executor, request);
        // One body per queued answer: neither failure was retried.
        assertEquals(2, transport.sent.size());
    }

    /**
     * fail() throws AssertionError, which is an Error and so is not caught by catch (Exception).
     * The class is compared exactly, so a subclass would not pass.
     */
    private static void expect(Class<?> type, RequestExecutor executor, CommonParams request) throws Exception {
        try {
            executor.sendRequest(request, CommonParams.class);
            fail("no " + type.getSimpleName());
        } catch (Exception e) {
            assertEquals(type, e.getClass());
        }
    }

    @Test
    public void theServerTimeDeltaIsSavedOnlyWhenItChangesByMoreThanAMinute() {
        AppPreferences preferences = new AppPreferences(host());
        // TimeDeltaHelper keeps its store statically, so it must be set before updateDelta.
        TimeDeltaHelper.setStore(preferences);
        // The delta is the second argument minus the first: 121000 - 1000 = 120000, saved, and
        // 5000 is adjusted to 125000.
        TimeDeltaHelper.updateDelta(1000, 121000);
        assertEquals(120000L, (long) preferences.serverDeviceTimeDelta().get());
        assertEquals(125000, TimeDeltaHelper.getAdjustedTime(5000));
        // The new delta of 150000 differs from 120000 by only 30000, under a minute, so it is not
        // saved and the adjusted time stays 125000.
        TimeDeltaHelper.updateDelta(1000, 151000);
        assertEquals(125000, TimeDeltaHelper.getAdjustedTime(5000));
        // A delta of 0 differs from 120000 by two minutes, so it is saved and times pass through
        // unchanged.
        TimeDeltaHelper.updateDelta(1000, 1000);
        assertEquals(5000, TimeDeltaHelper.getAdjustedTime(5000));
        assertEquals(0L, (long) preferences.serverDeviceTimeDelta().get());
    }

    private WagonModel wagon(int number, String type, String wagonClass, int seats, String price) {
        // Each wagon has a single price, under key "1" of the cost map, and WagonModel.fromJson
        // converts the parsed JSON model.
        return WagonModel.fromJson(json.fromJson("{\"num\":" + number + ",\"type\":\"" + type + "\",\"class\":\""
                + wagonClass + "\",\"places_cnt\":" + seats + ",\"cost\":{\"1\":\"" + price + "\"}}", WagonJsonModel.class));
    }

    @Test
    public void wagonsGroupByTypeAndSeatingWagonsByClass() {
        ArrayList<WagonModel> wagons = new ArrayList<WagonModel>();
        wagons.add(wagon(7, "К", "К", 10, "50000"));
        wagons.add(wagon(3, "К", "К", 4, "45000"));
        wagons.add(wagon(9, "С", "1", 30, "30000"));
        wagons.add(wagon(8, "С", "2", 60, "20000"));
        HashMap<String, ArrayList<WagonModel>> byType = new HashMap<String, ArrayList<WagonModel>>();
        HashMap<String, ArrayList<WagonModel>> seatingByClass = new HashMap<String, ArrayList<WagonModel>>();
        WagonGrouper grouper = new WagonGrouper();
        // Only "К" wagons land in byType; the "С" wagons go to seatingByClass under their classes
        // "1" and "2". Within a type, wagons are ordered by number, so 3 comes before 7 although 7
        // was added first.
        grouper.groupWagons(byType, seatingByClass, wagons);
        assertEquals(1, byType.size());
        assertEquals(3, byType.get("К").get(0).getNumber());
        assertEquals(7, byType.get("К").get(1).getNumber());
        assertEquals(2, seatingByClass.size());

        List<WagonInfo> summaries = grouper.buildSummaries(byType, seatingByClass);
        // One summary per type plus one per seating class: 1 + 2 = 3.
        assertEquals(3, summaries.size());
        for (WagonInfo info : summaries) {
            if (info.getName().equals("К")) {
                // The seats of the group are summed (10 + 4 = 14), and the order is the lowest
                // price (45000 beats 50000).
                assertEquals(14, info.getSeatCount());
                assertEquals(45000, info.getOrder());
            } else {
                assertEquals("С", info.getName());
                assertEquals(info.getCode().equals("1") ? 30 : 60, info.getSeatCount());
            }
            assertTrue(info.isVisible());
        }
    }
}
