/*
 * Provides one shared user manager for the whole process. All account, ticket and session work is
 * inherited from UserManagerImpl, and every override except the PDF download asserts that it is on
 * a background thread first. The PDF download is moved onto the executor instead. Callers get the
 * object through getInstance, which builds it once. The inherited session state (username,
 * loggedIn) therefore lives in one place and every caller sees the same login.
 */
package com.uz.bookinguz.Implementations;

import android.content.Context;

import com.uz.bookinguz.Models.DocumentTicketModel;
import com.uz.bookinguz.Models.FlaggedModel;
import com.uz.bookinguz.Models.OrderModel;
import com.uz.bookinguz.Models.RouteSegment;
import com.uz.bookinguz.Models.ScheduleModel;
import com.uz.bookinguz.Models.StationInfo;
import com.uz.bookinguz.Models.StringPair;
import com.uz.bookinguz.Models.TrainInfo;
import com.uz.bookinguz.Models.UserAccountModel;
import com.uz.bookinguz.exceptions.ModelException;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Every override except downloadTicketPdf calls BackgroundExecutor.checkBgThread() and then runs the inherited
 * logic on the calling thread. downloadTicketPdf is queued and returns at once.
 */
public final class BackgroundUserManager extends UserManagerImpl {
  /**
   * Created on the first getInstance call and never replaced afterwards.
   */
  private static BackgroundUserManager instance;
  private Context context;

  private BackgroundUserManager(final Context context) {
    this.context = context;
  }

  /**
   * During construction the view-change notifier is swapped for null and the previous one is put
   * back afterwards, so building this object runs with no notifier installed.
   */
  public static BackgroundUserManager getInstance(final Context context) {
    if (instance == null) {
      OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier((OnViewChangedNotifier) null);
      // Stores the application context rather than the one passed in, so the cached singleton does
      // not keep a short-lived context such as an Activity reachable.
      instance = new BackgroundUserManager(context.getApplicationContext());
      instance.afterInit();
      OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }
    return instance;
  }

  /**
   * Empty hook, called once from getInstance right after construction.
   */
  private void afterInit() {}

  @Override
  public boolean isValidCard(
          final FlaggedModel info)
          throws ModelException {
    BackgroundExecutor.checkBgThread();
    return super.isValidCard(info);
  }

  @Override
  public boolean canBook(final StringPair pair) {
    BackgroundExecutor.checkBgThread();
    return super.canBook(pair);
  }

  @Override
  public boolean canRefund(final StationInfo info) {
    BackgroundExecutor.checkBgThread();
    return super.canRefund(info);
  }

  @Override
  public boolean confirmReturn(final TrainInfo info) {
    BackgroundExecutor.checkBgThread();
    return super.confirmReturn(info);
  }

  @Override
  public boolean resetPassword(final String email) {
    BackgroundExecutor.checkBgThread();
    return super.resetPassword(email);
  }

  @Override
  public boolean changePassword(final String oldPass, final String newPass) {
    BackgroundExecutor.checkBgThread();
    return super.changePassword(oldPass, newPass);
  }

  @Override
  public UserAccountModel getSettings() {
    BackgroundExecutor.checkBgThread();
    return super.getSettings();
  }

  @Override
  public OrderModel getPreferences() {
    BackgroundExecutor.checkBgThread();
    return super.getPreferences();
  }

  @Override
  public TrainInfo resolveRoute(final RouteSegment segment) {
    BackgroundExecutor.checkBgThread();
    return super.resolveRoute(segment);
  }

  @Override
  public List<DocumentTicketModel> getTickets(final ScheduleModel schedule) {
    BackgroundExecutor.checkBgThread();
    return super.getTickets(schedule);
  }

  @Override
  public List<DocumentTicketModel> getRefundableTickets(final ScheduleModel schedule) {
    BackgroundExecutor.checkBgThread();
    return super.getRefundableTickets(schedule);
  }

  @Override
  public void downloadTicketPdf(final String ticketId, final String uiOrder,
                                final String firstName, final boolean isReturnDocument) {
    // The inherited download is queued on BackgroundExecutor with no delay, and this method
    // returns before it runs. Callers therefore get neither a result nor an exception from the
    // download.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
      @Override
      public void execute() {
        try {
          BackgroundUserManager.super.downloadTicketPdf(ticketId, uiOrder, firstName, isReturnDocument);
        } catch (Throwable throwable) {
          // By the time a failure happens the caller has already returned. The throwable is handed
          // to the default uncaught-exception handler rather than dropped.
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
        }
      }
    });
  }
}
