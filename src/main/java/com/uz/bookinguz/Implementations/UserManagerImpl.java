/*
 * Carries out the app's account and ticket operations against a remote service. Most methods build
 * a request with the JsonRequestFactory, send it through RemoteService and map the reply into app
 * models, reporting failures to the ErrorHandler and returning false, null or a partial list.
 * initialize must run first to supply every collaborator. Login state is set by canBook and
 * canRefund, cleared by isReady and failed logins, and read by getSettings. Several fetches
 * recover from an AuthorizationException by logging in again with the stored account and calling
 * themselves again, and ticket lists merge the local ticket store with server lookups.
 */
package com.uz.bookinguz.Implementations;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.uz.bookinguz.Models.DocumentTicketModel;
import com.uz.bookinguz.Models.FlaggedModel;
import com.uz.bookinguz.Models.BaseTicketModel2;
import com.uz.bookinguz.Models.ScheduleModel;
import com.uz.bookinguz.Models.OrderModel;
import com.uz.bookinguz.Models.StationInfo;
import com.uz.bookinguz.Models.StringPair;
import com.uz.bookinguz.Models.TicketDetails;
import com.uz.bookinguz.Models.TrainInfo;
import com.uz.bookinguz.Models.TrainOption;
import com.uz.bookinguz.Models.RouteSegment;
import com.uz.bookinguz.Models.UserAccountModel;
import com.uz.bookinguz.Models.Json.BonusAccountJsonModel;
import com.uz.bookinguz.Models.Json.OrderTicket;
import com.uz.bookinguz.Models.Json.OrderWithDocs;
import com.uz.bookinguz.Models.Json.ReturnTicketJsonModel;
import com.uz.bookinguz.Models.Json.ReturnedTicketJsonModel;
import com.uz.bookinguz.Models.Json.TicketShortJsonModel;
import com.uz.bookinguz.Models.Json.UserJsonModel;
import com.uz.bookinguz.PermissionHelper;
import com.uz.bookinguz.Sqlite.UzContract.TicketColumns;
import com.uz.bookinguz.exceptions.AuthorizationException;
import com.uz.bookinguz.exceptions.LoginErrorException;
import com.uz.bookinguz.exceptions.MessageException;
import com.uz.bookinguz.exceptions.ModelException;
import com.uz.bookinguz.exceptions.TextException;
import com.uz.bookinguz.resources.R;
import com.uz.bookinguz.services.ApplicationController;
import com.uz.bookinguz.services.RemoteService;
import com.uz.bookinguz.services.BookingRepository;
import com.uz.bookinguz.services.ErrorHandler;
import com.uz.bookinguz.services.SimpleCallback;
import com.uz.bookinguz.services.JsonRequestFactory;
import com.uz.bookinguz.services.LocalDatabase;
import com.uz.bookinguz.services.ResultCallback;
import com.uz.bookinguz.utils.ActivityHelper;
import com.uz.bookinguz.utils.UtilHelper;
import com.uz.bookinguz.booking.model.CargoType;
import com.uz.bookinguz.booking.model.TicketState;
import com.uz.bookinguz.booking.model.TicketType;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

class UserManagerImpl implements ApplicationController {
  /**
   * Shared by all instances. SimpleDateFormat is not thread-safe, so resolveRoute parses inside a
   * block synchronized on this object.
   */
  public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
  private LocalDatabase ticketStorage;
  private ErrorHandler errorReporter;
  private ResultCallback ticketUpdater;
  private RemoteService api;
  private BookingRepository errorMapper;
  private JsonRequestFactory requestBuilder;
  /**
   * Set by a successful login, registration or card validation, and reset to empty by isReady or a
   * failed login.
   */
  private String username;
  /**
   * Checked by getSettings. It becomes true only when canBook or canRefund receives a non-empty
   * token.
   */
  private boolean loggedIn;

  @Override
  public boolean isValidCard(FlaggedModel info) throws ModelException {
    try {
      // On success the email becomes the stored username; loggedIn is left as it was.
      boolean result = this.api.validateRefund(this.requestBuilder.buildProfileRequest(info));
      if (result) {
        this.username = info.getEmail();
      }
      return result;
    } catch (TextException textErr) {
      TrainOption message = this.errorMapper.getTrainInfo(textErr.getMessageText());
      if (message != null) {
        message.setSelected(true);
        throw new ModelException(message);
      }
      // Text and message errors with no mapping return false without being reported.
      return false;
    } catch (MessageException errCode) {
      TrainOption messageInfo = this.errorMapper.getTrainInfo(errCode.getMessageText());
      if (messageInfo != null) {
        throw new ModelException(messageInfo);
      }
      return false;
    } catch (Exception err) {
      this.errorReporter.reportError(ErrorHandler.RequestType.updateUserProfile, err);
      return false;
    }
  }

  @Override
  public boolean canBook(StringPair pair) {
    try {
      // An empty token is treated like a failed login and falls through to the reset below.
      String token = this.api.serializeBody(this.requestBuilder.buildAuthRequest(pair.getKey(), pair.getValue()));
      if (!TextUtils.isEmpty(token)) {
        // The token is passed to the request builder. The reset paths pass an empty string
        // instead.
        this.requestBuilder.buildCancelRequest(token);
        this.username = pair.getKey();
        this.loggedIn = true;
        return true;
      }
    } catch (Exception err) {
      this.errorReporter.reportError(ErrorHandler.RequestType.userLogin, err);
      if ((err instanceof LoginErrorException)) {
        int code = ((LoginErrorException) err).getCode();
        // For these three login error codes the stored accounts are also removed, on top of the
        // report above.
        if (code == 30026 || code == 30027 || code == 30017) {
          UtilHelper.removeAccounts();
        }
      }
    }
    // Reached on any exception or empty token, so a failed login always leaves the manager logged
    // out with no username.
    this.requestBuilder.buildCancelRequest("");
    this.loggedIn = false;
    this.username = "";
    return false;
  }

  @Override
  public boolean canRefund(StationInfo info) {
    try {
      String token = this.api.serializeRequest(this.requestBuilder.buildSearchRequest(info));
      // Returns true whenever the request completes, even when the token is empty. Only a
      // non-empty token logs the user in, with the info code as the username.
      if (!TextUtils.isEmpty(token)) {
        this.requestBuilder.buildCancelRequest(token);
        this.username = info.getCode();
        this.loggedIn = true;
      }
      return true;
    } catch (Exception err) {
      this.errorReporter.reportError(ErrorHandler.RequestType.userRegistration, err);
      this.requestBuilder.buildCancelRequest("");
      this.loggedIn = false;
      this.username = "";
      return false;
    }
  }

  @Override
  public boolean confirmReturn(TrainInfo info) {
    try {
      // Only returned tickets that carry a paid-ticket uid are stored. A ticket without
      // payedTicket, or with an empty uid, is skipped.
      List<OrderTicket> tickets = this.api.parseTrainResults(this.requestBuilder.buildLoginRequest(info));
      for (OrderTicket ticket : tickets) {
        String orderId = "";
        if (ticket.payedTicket != null) {
          orderId = ticket.payedTicket.uid;
        }
        if (!TextUtils.isEmpty(orderId)) {
          OrderTicket profile = this.ticketStorage.getProfile(orderId);
          // A stored copy still in the Buy state is deleted before the returned ticket is saved
          // with both flags true, so the saved copy takes its place.
          if (profile != null && profile.ticketState == TicketState.Buy.getCode()) {
            this.ticketStorage.deleteTicket(orderId);
          }
          this.ticketStorage.saveTrain(ticket, true, true);
          this.ticketUpdater.showTitle(ticket.fromStation.date);
          this.ticketUpdater.setEnabled(false);
        }
      }
      // True whenever the server returned any tickets, even if none had a uid and nothing was
      // saved.
      return tickets.size() > 0;
    } catch (Exception err) {
      this.errorReporter.reportError(ErrorHandler.RequestType.confirmReturnDocument, err);
      return false;
    }
  }

  @Override
  public boolean resetPassword(String email) {
    try {
      // Errors are reported and turned into false, so callers cannot tell a rejected request from
      // a failed one; changePassword behaves the same way.
      return this.api.validateTicket(this.requestBuilder.buildDeleteRequest(email));
    } catch (Exception err) {
      this.errorReporter.reportError(ErrorHandler.RequestType.resetPassword, err);
      return false;
    }
  }

  @Override
  public boolean changePassword(String oldPass, String newPass) {
    try {
      return this.api.validatePayment(this.requestBuilder.buildPasswordRequest(oldPass, newPass));
    } catch (Exception err) {
      this.errorReporter.reportError(ErrorHandler.RequestType.changePassword, err);
      return false;
    }
  }

  @Override
  public UserAccountModel getSettings() {
    // Without a login no request is made and null is returned.
    if (this.loggedIn) {
      try {
        UserAccountModel result = new UserAccountModel();
        UserJsonModel details = this.api.fetchSession();
        result.setFirstName(details.firstName);
        result.setLastName(details.lastName);
        result.setEmail(details.email);
        result.setPhone(details.phone);
        result.setBonus(details.bonus);
        result.setStudentNumber(details.studNumber);
        // The fetched profile is written to the stored account before it is returned.
        UtilHelper.saveUserToAccount(result);
        return result;
      } catch (AuthorizationException e) {
        // session expired: log in again with the stored credentials and retry
        UtilHelper.logMessage("UserManager", e.getMessage());
        StringPair credentials = UtilHelper.getAccountProfile();
        // canBook clears the login state on failure, so a failed re-login leaves the user logged
        // out and null is returned. A successful one retries through a recursive call.
        if (credentials != null && canBook(credentials)) {
          return getSettings();
        }
        return null;
      } catch (Exception err) {
        this.errorReporter.reportError(ErrorHandler.RequestType.getUserProfile, err);
        return null;
      }
    }
    return null;
  }

  @Override
  public OrderModel getPreferences() {
    // Unlike getSettings, this does not check loggedIn. An expired session is handled only by the
    // AuthorizationException branch.
    try {
      OrderModel profile = new OrderModel();
      BonusAccountJsonModel details = this.api.fetchProfile();
      // A null profile yields null. A null count leaves the request info untouched, and a null
      // station list leaves the items unset.
      if (details != null) {
        profile.setTitle(details.firstName);
        profile.setStatus(details.lastName);
        profile.setCode(details.account);
        profile.setAmount(details.email);
        profile.setCurrency(details.phone);
        if (details.count != null) {
          profile.getRequestInfo().setFirst(details.count.total);
          profile.getRequestInfo().setSecond(details.count.pay);
          profile.getRequestInfo().setThird(details.count.used);
        }
        List<TicketShortJsonModel> tickets = this.api.fetchStations();
        if (tickets != null) {
          List<BaseTicketModel2> models = new ArrayList<>();
          for (TicketShortJsonModel ticket : tickets) {
            models.add(BaseTicketModel2.fromJson(ticket));
          }
          profile.setItems(models);
        }
        return profile;
      }
      return null;
    } catch (AuthorizationException e) {
      UtilHelper.logMessage("UserManager", e.getMessage());
      StringPair credentials = UtilHelper.getAccountProfile();
      if (credentials != null && canBook(credentials)) {
        return getPreferences();
      }
      return null;
    } catch (Exception err) {
      this.errorReporter.reportError(ErrorHandler.RequestType.getUserBonusInfo, err);
      return null;
    }
  }

  @Override
  public TrainInfo resolveRoute(RouteSegment segment) {
    try {
      TrainInfo result = new TrainInfo();
      // Only from, to and wagon are null-checked. A null docs list, ticketType or returnAmount
      // throws into the generic catch, so the whole result becomes null.
      ReturnTicketJsonModel ticket = this.api.registerUser(this.requestBuilder.buildBookingRequest(segment));
      result.setUio(ticket.uio);
      if (ticket.from != null) {
        result.setFromStation(ticket.from.stationTitle);
        // Expects the yyyy-MM-dd HH:mm:ss pattern. A ParseException is reported and the method
        // returns null.
        synchronized (DATE_FORMAT) {
          result.setDeparture(DATE_FORMAT.parse(ticket.from.date));
        }
      }
      if (ticket.to != null) {
        result.setToStation(ticket.to.stationTitle);
      }
      result.setTrainNumber(ticket.train);
      if (ticket.wagon != null) {
        result.setWagonNumber(ticket.wagon.num);
      }
      List<TicketDetails> segments = new ArrayList<>();
      for (ReturnedTicketJsonModel returnedTicket : ticket.docs) {
        TicketDetails details = new TicketDetails();
        details.setName(returnedTicket.uid);
        details.setCategory(TicketType.fromCode(returnedTicket.ticketType.intValue()));
        details.setCode(returnedTicket.place);
        details.setAmount(returnedTicket.returnAmount.intValue());
        details.setKind(CargoType.fromCode(returnedTicket.transpType));
        segments.add(details);
      }
      result.setSegments(segments);
      return result;
    } catch (AuthorizationException e) {
      UtilHelper.logMessage("UserManager", e.getMessage());
      StringPair credentials = UtilHelper.getAccountProfile();
      if (credentials != null && canBook(credentials)) {
        return resolveRoute(segment);
      }
      return null;
    } catch (Exception err) {
      this.errorReporter.reportError(ErrorHandler.RequestType.getReturnDocument, err);
      return null;
    }
  }

  @Override
  public List<DocumentTicketModel> getTickets(ScheduleModel schedule) {
    // Set when any ticket had to be fetched from the server rather than read from local storage.
    boolean needReload = false;
    List<DocumentTicketModel> result = new ArrayList<>();
    try {
      // Each document is read from local storage by uid when present. Otherwise it is fetched from
      // the server in its order, added to the result, saved with both flags false and passed to
      // showRoute.
      for (OrderWithDocs order : this.api.parseTicketHistory(this.requestBuilder.buildCartRequest(schedule))) {
        if (order.docs != null) {
          for (ReturnedTicketJsonModel doc : order.docs) {
            OrderTicket webDoc = this.ticketStorage.getProfile(doc.uid);
            if (webDoc != null) {
              result.add(DocumentTicketModel.fromJson(webDoc));
            } else {
              OrderTicket webDoc2 = this.api.fetchTrain(this.requestBuilder.buildProfileLookup(doc.uid), order.orderId);
              if (webDoc2 != null) {
                result.add(DocumentTicketModel.fromJson(webDoc2));
                this.ticketStorage.saveTrain(webDoc2, false, false);
                this.ticketUpdater.showRoute(webDoc2, false);
                needReload = true;
              }
            }
          }
        }
      }
    } catch (Exception err) {
      // An error stops the loop but keeps the tickets collected so far, and the reload step below
      // still runs.
      this.errorReporter.reportError(ErrorHandler.RequestType.getTicketsActual, err);
    }
    if (needReload) {
      // Runs once after the loop, not once per ticket.
      this.ticketStorage.deleteByUri(TicketColumns.CONTENT_URI);
    }
    return result;
  }

  @Override
  public void initialize(RemoteService api, BookingRepository errorMapper, JsonRequestFactory requestBuilder,
                              LocalDatabase ticketStorage, ErrorHandler errorReporter, ResultCallback ticketUpdater) {
    // Must be called before any other method, since every operation dereferences these
    // collaborators.
    this.api = api;
    this.errorMapper = errorMapper;
    this.requestBuilder = requestBuilder;
    this.ticketStorage = ticketStorage;
    this.errorReporter = errorReporter;
    this.ticketUpdater = ticketUpdater;
    // Starts with an empty username, so getUsername returns "" rather than null once
    // dependencies are set.
    this.username = "";
  }

  @Override
  public synchronized List<DocumentTicketModel> getRefundableTickets(ScheduleModel schedule) {
    UtilHelper.logMessage("UserManager", "getTicketsHistory");
    List<DocumentTicketModel> result = new ArrayList<>();
    boolean needReload = false;
    try {
      List<OrderWithDocs> orders = this.api.parseTicketReturns(this.requestBuilder.buildCartRequest(schedule));
      for (OrderWithDocs order : orders) {
        if (order.docs != null) {
          for (ReturnedTicketJsonModel doc : order.docs) {
            String ticketId;
            String orderId;

            // a bought ticket that has been returned is looked up by its return document
            if (order.ticketState != TicketState.Return.getCode() && !TextUtils.isEmpty(doc.returnUid)) {
              // Example: in an order not in the Return state, a doc with uid A and returnUid R is
              // looked up as R in order returnOrder. Once R is fetched, the stored record for A is
              // deleted below.
              ticketId = doc.returnUid;
              orderId = doc.returnOrder;
            } else {
              ticketId = doc.uid;
              orderId = order.orderId;
            }
            OrderTicket webDoc = this.ticketStorage.getProfile(ticketId);
            if (webDoc != null) {
              result.add(DocumentTicketModel.fromJson(webDoc));
            } else {
              OrderTicket webDoc2 = null;
              // A failed server lookup for one document is only logged, so the remaining documents
              // are still processed.
              try {
                webDoc2 = this.api.fetchTrain(this.requestBuilder.buildProfileLookup(ticketId), orderId);
              } catch (Exception ex) {
                UtilHelper.logMessage("UserManager", "Old ticket: " + ticketId);
              }
              if (webDoc2 != null) {
                if (webDoc2.ticketType == TicketType.Bag.getCode()) {
                  // baggage documents take the passenger data of the travel ticket they belong to
                  for (OrderWithDocs ord : orders) {
                    if (ord.docs != null) {
                      for (ReturnedTicketJsonModel returnedTicket : ord.docs) {
                        // The break leaves only the inner loop. Later orders are still scanned,
                        // and a later match would overwrite these fields.
                        if (!TextUtils.isEmpty(returnedTicket.uid) && returnedTicket.uid.equals(webDoc2.travelUid)) {
                          webDoc2.firstName = returnedTicket.firstName;
                          webDoc2.lastName = returnedTicket.lastName;
                          webDoc2.place = returnedTicket.place;
                          break;
                        }
                      }
                    }
                  }
                }
                result.add(DocumentTicketModel.fromJson(webDoc2));
                // Saved only if it has a uid that is not already stored. The last flag is true for
                // documents in the Return state.
                if (!TextUtils.isEmpty(webDoc2.uid) && this.ticketStorage.getProfile(webDoc2.uid) == null) {
                  this.ticketStorage.saveTrain(webDoc2, false, webDoc2.ticketState == TicketState.Return.getCode());
                }
                // When the lookup used the return document, the original ticket under doc.uid is
                // deleted, as in the example above.
                if (ticketId.equals(doc.returnUid) && !TextUtils.isEmpty(doc.uid)) {
                  this.ticketStorage.deleteTicket(doc.uid);
                }
                needReload = true;
              }
            }
          }
        }
      }
      // This step is inside the try, so unlike in getTickets an exception skips it.
      if (needReload) {
        this.ticketStorage.deleteByUri(TicketColumns.CONTENT_URI);
      }
    } catch (AuthorizationException e) {
      UtilHelper.logMessage("UserManager", e.getMessage());
      StringPair credentials = UtilHelper.getAccountProfile();
      if (credentials != null && canBook(credentials)) {
        // If the retry runs, its list replaces the partial result. If re-login fails, the tickets
        // gathered before the error are returned.
        result = getRefundableTickets(schedule);
      }
    } catch (Exception err) {
      this.errorReporter.reportError(ErrorHandler.RequestType.getTicketsHistory, err);
    }
    return result;
  }

  public void downloadTicketPdf(final String ticketId, String uiOrder, final String firstName, final boolean isReturnDocument) {
    try {
      // The ticket id is marked pending while this call runs and is cleared in finally, whatever
      // the outcome.
      UtilHelper.addPendingKey(ticketId);
      final String result = this.api.signRequest(ticketId, uiOrder, firstName);
      final Context context = UtilHelper.getContext();
      // An empty signed result does nothing further: no file, no notification, no refresh.
      if (!TextUtils.isEmpty(result)) {
        // Read permission is requested first, and storage permission only inside its start
        // callback. Either refusal shows a toast and notifies ticket observers.
        PermissionHelper.getInstance(context).withReadStoragePermission(new SimpleCallback() {
          @Override
          public void start() {
            PermissionHelper.getInstance(context).withStoragePermission(new SimpleCallback() {
              @Override
              public void start() {
                String filePath = ActivityHelper.saveDocument(firstName, result);
                if (context != null) {
                  ContentValues contentValues = new ContentValues(1);
                  contentValues.put("Pdf", filePath);
                  // The Pdf column of this ticket's row is updated even when saving failed and
                  // filePath is null.
                  context.getContentResolver().update(TicketColumns.CONTENT_URI, contentValues, "Uid=?", new String[]{ticketId});
                  if (filePath != null) {
                    Intent intent = UtilHelper.createPdfIntent(filePath).addFlags(872415232);
                    intent.putExtra("pathToPdf", filePath);
                    PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_ONE_SHOT);
                    // The PendingIntent uses request code 0 and FLAG_ONE_SHOT. The notification id
                    // comes from the current time cast to int, so downloads at different moments
                    // get different ids.
                    NotificationCompat.Builder builder = new NotificationCompat.Builder(context).setContentTitle(isReturnDocument ? context.getString(R.string.returnDocumentWasDownloaded) : context.getString(R.string.pdfWasDownloaded)).setContentText(context.getString(R.string.tapToOpenPDF)).setAutoCancel(true).setLights(Color.BLUE, 1000, 500).setContentIntent(pIntent);
                    // Lollipop and later use the app logo for both icons, with public lock-screen
                    // visibility. Older versions use the PNG logo.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                      builder.setSmallIcon(R.drawable.ic_app_logo).setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_app_logo)).setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
                    } else {
                      builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.uz_logo_png)).setSmallIcon(R.drawable.uz_logo_png);
                    }
                    ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify((int) System.currentTimeMillis(), builder.build());
                  } else {
                    // A failed save is reported by toast, and ticket observers are notified.
                    UtilHelper.showToast(context.getString(R.string.cantDownloadPDFError));
                    context.getContentResolver().notifyChange(TicketColumns.CONTENT_URI, null);
                  }
                }
              }

              @Override
              public void stop() {
                if (context != null) {
                  UtilHelper.showToast(context.getString(R.string.absentWritePermission));
                  context.getContentResolver().notifyChange(TicketColumns.CONTENT_URI, null);
                }
              }
            });
          }

          @Override
          public void stop() {
            if (context != null) {
              UtilHelper.showToast(context.getString(R.string.absentReadPermission));
              context.getContentResolver().notifyChange(TicketColumns.CONTENT_URI, null);
            }
          }
        });
      }
    } catch (Exception err) {
      // Errors raised before the callbacks run are reported and ticket observers are notified. The
      // pending key is still cleared in finally.
      this.errorReporter.reportError(ErrorHandler.RequestType.getTicketPdf, err);
      Context context2 = UtilHelper.getContext();
      if (context2 != null) {
        context2.getContentResolver().notifyChange(TicketColumns.CONTENT_URI, null);
      }
    } finally {
      UtilHelper.removePendingKey(ticketId);
    }
  }

  @Override
  public boolean isReady() {
    // Acts as a logout: clears the token and the login fields, and always returns false.
    this.requestBuilder.buildCancelRequest("");
    this.username = "";
    this.loggedIn = false;
    return false;
  }

  @Override
  public boolean isLoggedIn() {
    return this.loggedIn;
  }

  @Override
  public String getUsername() {
    return this.username;
  }

}
