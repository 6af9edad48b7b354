/*
 * Extends TrainsFragment so that its train, wagon-type and transfer loads run on
 * BackgroundExecutor worker threads, and connects local broadcasts to its handlers. init fills six
 * intent filters in onCreate(Bundle). The transfer-failure receiver then stays registered for the
 * whole fragment life, and the other five are registered only between onStart() and onStop(). Each
 * receiver forwards its broadcast to one inherited handler: onNoFreePlaces, loadTransferRoute,
 * onWagonsReceived, checkEmptyTrains, handleError or onTrainsReceived. Superclass work is wrapped
 * by overriding its methods and calling super inside a background task.
 */
package com.uz.bookinguz.Fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.uz.bookinguz.Models.TrainCommonModel;
import com.uz.bookinguz.Models.TransferRoutesModel;
import com.uz.bookinguz.services.ErrorHandler;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

import java.util.ArrayList;

/**
 *
 * TrainsFragment intended for transfer trains search
 *
 */
public final class TrainsTransferFragment extends TrainsFragment implements HasViews {
    /**
     * Set from onCreateView(inflater, group, bundle) and cleared in onDestroyView(); internalFindViewById
     * returns null whenever it is null.
     */
    private View contentView;
    private final OnViewChangedNotifier onViewChangedNotifier = new OnViewChangedNotifier();
    private final IntentFilter failTransferFilter = new IntentFilter();
    /**
     * LocalBroadcastManager delivers to this receiver and the others on the main thread, even when
     * sendBroadcast is called from a worker thread, so each handler runs there.
     */
    private final BroadcastReceiver failTransferReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Runs for any intent with this action; no extras are read.
            TrainsTransferFragment.this.onNoFreePlaces();
        }
    };
    private final IntentFilter transferItemsFilter = new IntentFilter();
    private final BroadcastReceiver transferItemsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The intent's extras are ignored, so loadTransferRoute receives nothing from the
            // broadcast itself.
            TrainsTransferFragment.this.loadTransferRoute();
        }
    };
    private final IntentFilter wagonTypesFilter = new IntentFilter();
    private final BroadcastReceiver wagonTypesReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // An intent without extras falls back to an empty Bundle, so the lookup yields null
            // and onWagonsReceived is called with null rather than the receiver throwing. The list
            // is taken as a raw ArrayList, so its element type is not checked here.
            ArrayList wagonTypes = (intent.getExtras() != null ? intent.getExtras() : new Bundle())
                    .getParcelableArrayList("WagonTypesMainKey");
            TrainsTransferFragment.this.onWagonsReceived(wagonTypes);
        }
    };
    private final IntentFilter transferItemsEndedFilter = new IntentFilter();
    private final BroadcastReceiver transferItemsEndedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            TrainsTransferFragment.this.checkEmptyTrains();
        }
    };
    private final IntentFilter clientManagerExceptionFilter = new IntentFilter();
    private final BroadcastReceiver clientManagerExceptionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Same fallback as the wagon-types receiver: with no extras, handleError is called
            // with a null method and a null exception.
            Bundle extras;
            if (intent.getExtras() != null) {
                extras = intent.getExtras();
            } else {
                extras = new Bundle();
            }
            ErrorHandler.RequestType method = (ErrorHandler.RequestType) extras.getSerializable("method");
            Exception exception = (Exception) extras.getSerializable("exception");
            TrainsTransferFragment.this.handleError(method, exception);
        }
    };
    private final IntentFilter stationFilter = new IntentFilter();
    private final BroadcastReceiver stationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            TrainsTransferFragment.this.onTrainsReceived();
        }
    };

    /**
     * The args collected by the builder are set as the fragment arguments in build().
     */
    public static TrainsTransferFragmentBuilder builder() {
        return new TrainsTransferFragmentBuilder();
    }

    /**
     * These action strings must match the ones the senders broadcast exactly, or the receivers are
     * never called. onCreate(Bundle) runs this before its first registerReceiver call.
     */
    private void init(Bundle savedInstanceState) {
        failTransferFilter.addAction("OnFailTrainsTransfer");
        transferItemsFilter.addAction("GetTrainsTransferItemsReceiveFilter");
        wagonTypesFilter.addAction("GetWagonTypesMainFilter");
        transferItemsEndedFilter.addAction("OnTrainsTransferItemsEndedReceiveFilter");
        clientManagerExceptionFilter.addAction("clientManagerException");
        stationFilter.addAction("GetStationReceiveFilter");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
        // There is no fallback inflation here. If the superclass returns null, contentView stays
        // null and every internalFindViewById call returns null.
        contentView = super.onCreateView(inflater, group, bundle);
        return contentView;
    }

    @Override
    protected void loadTrains() {
        // Runs the superclass load on a worker thread with zero delay, and this method returns at
        // once. A throwable is forwarded to the default uncaught exception handler, since nothing
        // else would see it on the executor thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    TrainsTransferFragment.super.loadTrains();
                } catch (Throwable throwable) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle bundle) {
        // While this notifier is current, listeners registered during init and super.onCreate attach to
        // it. The previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier);
        init(bundle);
        super.onCreate(bundle);
        // The failure receiver stays registered until the fragment is destroyed
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(failTransferReceiver, failTransferFilter);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // Runs after super.onViewCreated, so listeners can look up views through internalFindViewById once
        // contentView is set.
        onViewChangedNotifier.notifyViewChanged(this);
    }

    @Override
    public <T extends TrainCommonModel> void loadWagonTypes(T model, String stationFrom, String stationTo) {
        // The anonymous task captures model, stationFrom and stationTo and makes the superclass
        // call later on a worker thread, so this method returns before any wagon types are loaded.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    TrainsTransferFragment.super.loadWagonTypes(model, stationFrom, stationTo);
                } catch (Throwable throwable) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }
        });
    }

    /**
     * Post Load Data response action for Transfer
     * */
    @Override
    protected void loadTrainsTransferItems(TransferRoutesModel routes) {
        // It runs inside the loadTrainsTransfer background task, so the check is for a background
        // thread.
        BackgroundExecutor.checkBgThread();
        // Reached only if checkBgThread did not throw, so the superclass body never runs on the
        // main thread.
        super.loadTrainsTransferItems(routes);
    }

    @Override
    protected void loadTrainsTransfer() {
        // Unlike the other tasks, this one carries an id, and BackgroundExecutor.cancelAll can use
        // that id to cancel it while it is queued or running.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("trainsTransferExecution", 0L, "") {
            @Override
            public void execute() {
                try {
                    TrainsTransferFragment.super.loadTrainsTransfer();
                } catch (Throwable throwable) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }
        });
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return contentView == null ? null : contentView.findViewById(id);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The five receivers are registered after super.onStart() and unregistered in onStop() before
        // super.onStop(). Both lists must stay in step, or one is left registered or is registered
        // twice.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(transferItemsReceiver, transferItemsFilter);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(wagonTypesReceiver, wagonTypesFilter);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(transferItemsEndedReceiver, transferItemsEndedFilter);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(clientManagerExceptionReceiver, clientManagerExceptionFilter);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(stationReceiver, stationFilter);
    }

    @Override
    public void onStop() {
        // A broadcast sent while the fragment is stopped is dropped for these five receivers and
        // is not replayed after the next onStart().
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(transferItemsReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(wagonTypesReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(transferItemsEndedReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(clientManagerExceptionReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(stationReceiver);
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropped after super.onDestroyView(), so later view lookups return null instead of reaching the
        // released view.
        contentView = null;
    }

    @Override
    public void onDestroy() {
        // Counterpart of the registration in onCreate(Bundle); the failure receiver is removed before
        // super.onDestroy().
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(failTransferReceiver);
        super.onDestroy();
    }

    public static class TrainsTransferFragmentBuilder extends FragmentBuilder<TrainsTransferFragmentBuilder, TrainsFragment> {
        /**
         * Returns the fragment as a TrainsFragment, with the builder's args set as its arguments.
         */
        public TrainsFragment build() {
            TrainsTransferFragment fragment = new TrainsTransferFragment();
            fragment.setArguments(args);
            return fragment;
        }
    }
}
