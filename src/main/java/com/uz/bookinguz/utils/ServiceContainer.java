/*
 * Builds the app's service graph once in the constructor and exposes it through getters. The
 * constructor requires UtilHelper.getContext() to be non-null and reads the current activity's
 * content resolver, so it can only run while an activity is available. One request builder,
 * serializer, request executor, exception manager and data provider are shared by every service it
 * creates. The six fields are the only instances; the many getters are aliases that return the
 * same objects.
 */
package com.uz.bookinguz.utils;

import android.content.Context;

import com.a.api.PaymentService;
import com.a.http.PaymentManager;
import com.uz.api.client.PaymentApi;
import com.uz.bookinguz.Implementations.BackgroundUserManager;
import com.uz.bookinguz.Implementations.DataProvider;
import com.uz.bookinguz.Implementations.ExceptionManagerInstance;
import com.uz.bookinguz.Implementations.JsonRequestBuilder;
import com.uz.bookinguz.Implementations.JsonSerializer;
import com.uz.bookinguz.Implementations.NotificationScheduler;
import com.uz.bookinguz.Implementations.RequestExecutor;
import com.uz.bookinguz.Implementations.ServerClient;
import com.uz.bookinguz.Implementations.ServerManager;
import com.uz.bookinguz.Implementations.TrainClient;
import com.uz.bookinguz.Implementations.TrainManager;
import com.uz.bookinguz.Implementations.UserService;
import com.uz.bookinguz.Implementations.WebClient;
import com.uz.bookinguz.services.ApplicationController;
import com.uz.bookinguz.services.BookingRepository;
import com.uz.bookinguz.services.DateRangeSelector;
import com.uz.bookinguz.services.LocalDatabase;

public class ServiceContainer {
    /**
     * Returned by getUserService, getBookingRepository, getClientManager and
     * getStationsRepository.
     */
    private final BookingRepository userService;
    private final LocalDatabase repository;
    private final PaymentApi geoCache;
    private final ApplicationController sessionService;
    private final PaymentService networkService;
    private final DateRangeSelector cartService;

    ServiceContainer() {
        final Context context = UtilHelper.getContext();
        // Fails fast because every service below needs a context.
        if (context == null) {
            throw new IllegalStateException("Context is null");
        }
        final JsonRequestBuilder requestBuilder = new JsonRequestBuilder();
        final JsonSerializer serializer = new JsonSerializer();
        final RequestExecutor webClient = new RequestExecutor(
                new WebClient(), serializer);
        final ExceptionManagerInstance exceptionManager = ExceptionManagerInstance.getInstance(context);
        // Created before the managers and scheduler that take it as a dependency.
        repository = new DataProvider(UtilHelper.getCurrentActivity().getContentResolver(), serializer);
        NotificationScheduler adjustmentService = new NotificationScheduler(context, repository);
        // Also returned by getConfig and getServerStateManager.
        cartService = new ServerManager(new ServerClient(webClient, requestBuilder, exceptionManager), repository, requestBuilder, serializer);
        userService = new TrainManager(new TrainClient(webClient, requestBuilder, exceptionManager), requestBuilder, repository, exceptionManager, adjustmentService);
        geoCache = new PaymentApi();
        // A shared instance from getInstance; initialize receives userService, so that field must
        // be built first.
        sessionService = BackgroundUserManager.getInstance(context);
        sessionService.initialize(new UserService(webClient, requestBuilder, exceptionManager), userService, requestBuilder, repository, exceptionManager, adjustmentService);

        // Built from UtilHelper.getHost() with the flag set to false.
        networkService = new PaymentManager(UtilHelper.getHost(), false);
    }

    public PaymentApi getGeoCache() {
        return geoCache;
    }

    public BookingRepository getUserService() {
        return userService;
    }

    public LocalDatabase getRepository() {
        return repository;
    }

    public ApplicationController getSessionService() {
        return sessionService;
    }

    public PaymentService getNetworkService() {
        return networkService;
    }

    public DateRangeSelector getCartService() {
        return cartService;
    }

    public BookingRepository getBookingRepository() {
        return userService;
    }

    public BookingRepository getClientManager() {
        return userService;
    }

    public BookingRepository getStationsRepository() {
        return userService;
    }

    public ApplicationController getApplicationController() {
        return sessionService;
    }

    public ApplicationController getTicketManager() {
        return sessionService;
    }

    public LocalDatabase getLocalDatabase() {
        return repository;
    }

    public DateRangeSelector getConfig() {
        return cartService;
    }

    public DateRangeSelector getServerStateManager() {
        return cartService;
    }

    /**
     * Returns this same container, not a copy.
     */
    public ServiceContainer getServiceContainer() {
        return this;
    }

    public PaymentApi getPaymentApi() {
        return geoCache;
    }

    public PaymentApi getClient() {
        return geoCache;
    }
}
