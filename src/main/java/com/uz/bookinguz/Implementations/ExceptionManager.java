/*
 * Turns numeric result codes from the booking server into typed exceptions and keeps the latest
 * exception for each request type. createError picks the exception class by code. reportError logs
 * the exception, stores it in the shared map, broadcasts it locally under the action
 * "clientManagerException" and sends it to analytics; onFailure only broadcasts. createErrorFor
 * returns whatever was stored for a request until clearError removes it. The map is static, so
 * every instance, including the ExceptionManagerInstance singleton, reads and writes the same
 * entries.
 */
package com.uz.bookinguz.Implementations;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.uz.bookinguz.exceptions.AuthorizationException;
import com.uz.bookinguz.exceptions.NoFreePlacesException;
import com.uz.bookinguz.exceptions.ServerErrorException;
import com.uz.bookinguz.exceptions.NoTrainsException;
import com.uz.bookinguz.exceptions.StudentTicketException;
import com.uz.bookinguz.exceptions.ErrorCode30008Exception;
import com.uz.bookinguz.exceptions.LoginErrorException;
import com.uz.bookinguz.exceptions.ErrorCode30039Exception;
import com.uz.bookinguz.exceptions.SeatException;
import com.uz.bookinguz.exceptions.ErrorCode4286Exception;
import com.uz.bookinguz.exceptions.ReturnBannedException;
import com.uz.bookinguz.exceptions.BonusCardException;
import com.uz.bookinguz.exceptions.ServerUnavailableException;
import com.uz.bookinguz.exceptions.ChildTicketException;
import com.uz.bookinguz.exceptions.IncorrectDateTimeException;
import com.uz.bookinguz.exceptions.InvalidDateException;
import com.uz.bookinguz.exceptions.OrderException;
import com.uz.bookinguz.exceptions.ServerOverloadedException;
import com.uz.bookinguz.exceptions.SiteStoppedException;
import com.uz.bookinguz.exceptions.TechnicalWorkException;
import com.uz.bookinguz.services.ErrorHandler;
import com.uz.bookinguz.utils.UtilHelper;

import java.util.HashMap;

public class ExceptionManager implements ErrorHandler {
    /**
     * Holds at most one exception per request type, and a later reportError for the same type
     * replaces the earlier entry; 10 is only the initial capacity, not a limit.
     */
    private static final HashMap<RequestType, Exception> errors = new HashMap<>(10);

    // Maps a server result code to the matching exception type
    @Override
    public Exception createError(int code) {
        // Several codes share one class, and classes whose constructors take the code are given
        // it: 30027 yields LoginErrorException(30027), and 4287 yields
        // ErrorCode4286Exception(4287).
        Exception e;
        switch (code) {
            case 4041:
                e = new InvalidDateException();
                break;

            case 4214:
                e = new ServerOverloadedException();
                break;

            case 4286:
            case 4287:
            case 30042:
            case 30043:
                e = new ErrorCode4286Exception(code);
                break;
            case 4300:
                e = new TechnicalWorkException();
                break;
            case 30005:
                e = new IncorrectDateTimeException();
                break;
            case 30008:
            case 30009:
            case 30015:
            case 30020:
            case 30024:
                e = new ErrorCode30008Exception(code);
                break;
            case 30011:
                e = new SiteStoppedException();
                break;
            case 30017:
            case 30026:
            case 30027:
            case 30030:
            case 30031:
            case 30032:
            case 30036:
            case 30037:
            case 30058:
            case 30059:
                e = new LoginErrorException(code);
                break;
            case 30033:
                e = new AuthorizationException();
                break;
            case 30034:
                e = new OrderException();
                break;
            case 30040:
            case 30041:
            case 30046:
            case 30047:
                // These four codes go to the same ServerErrorException class as the larger group
                // further down.
                e = new ServerErrorException(code);
                break;
            case 30039:
                e = new ErrorCode30039Exception(code);
                break;
            case 35:
            case 55:
            case 60:
            case 33:
            case 25:
            case 30053:
            case 27:
            case 513:
            case 34:
            case 62:
            case 48:
            case 163:
            case 524:
                e = new NoTrainsException(code);
                break;
            case 13:
            case 526:
                e = new NoFreePlacesException(code);
                break;
            case 487:
            case 4288:
            case 4289:
            case 4290:
            case 4232:
            case 532:
            case 530:
            case 494:
            case 30160:
                e = new BonusCardException(code);
                break;
            case 4231:
            case 4233:
            case 30044:
            case 497:
            case 282:
            case 283:
            case 280:
            case 281:
                e = new StudentTicketException(code);
                break;
            case 38:
            case 431:
            case 104:
                e = new SeatException(code);
                break;
            case 399:
            case 3309:
            case 3308:
            case 3307:
            case 3312:
            case 3419:
            case 3323:
            case 3324:
            case 3330:
            case 3411:
            case 3412:
            case 3413:
            case 364:
            case 3321:
            case 3320:
            case 3350:
            case 351:
            case 354:
            case 224:
            case 374:
            case 4078:
            case 4057:
            case 4074:
            case 350:
            case 391:
                e = new ServerErrorException(code);
                break;
            case 4261:
            case 700:
            case 4260:
            case 452:
            case 449:
            case 455:
            case 3316:
            case 451:
            case 450:
                e = new ReturnBannedException(code);
                break;
            case 3100:
            case 3006:
            case 400:
            case 40004:
            case 52:
            case 2205:
            case 4047:
                e = new ServerUnavailableException(code);
                break;
            case 527:
            case 99:
                e = new ChildTicketException(code);
                break;
            // Any unlisted code, such as 12345, falls back to a plain Exception with the message
            // "Result code is 12345", so this method never returns null.
            default:
                e = new Exception("Result code is " + code);
                break;
        }
        return e;
    }

    @Override
    public Exception createErrorFor(RequestType name) {
        // Returns null when nothing was reported for this type or it has since been cleared,
        // because HashMap.get yields null for a missing key.
        return errors.get(name);
    }

    @Override
    public void reportError(RequestType request, Exception e) {
        // The message is appended after a colon only when it is non-empty, so a null or blank
        // message logs just the request name.
        UtilHelper.logMessage("ExceptionManager", request.toString() + (TextUtils.isEmpty(e.getMessage()) ? "" : ": " + e.getMessage()));
        // Stored before the broadcast goes out, so a receiver that calls createErrorFor in
        // response finds this exception.
        errors.put(request, e);
        // Receivers registered for "clientManagerException" get the request type under "method"
        // and the exception under "exception".
        LocalBroadcastManager.getInstance(UtilHelper.getContext()).sendBroadcast(new Intent("clientManagerException")
                .putExtra("method", request)
                .putExtra("exception", e));
        logException(request, e);
    }

    @Override
    public void clearError(RequestType name) {
        if (errors != null)
            errors.remove(name);
    }

    @Override
    public void onFailure(RequestType name, Exception exception) {
        // Sends the same broadcast as reportError but neither stores nor logs the exception, so
        // createErrorFor is unaffected.
        LocalBroadcastManager.getInstance(UtilHelper.getContext()).sendBroadcast(new Intent("clientManagerException")
                .putExtra("method", name)
                .putExtra("exception", exception));
    }

    public void logException(RequestType request, Exception e) {
        // The request type's string form is the analytics label and the exception message is its
        // detail.
        UtilHelper.sendAnalyticsError(request.toString(), e.getMessage());
    }
}
