/*
 * Lists the wagon types of one train in a multi-train trip, the train chosen by
 * CartState.stepIndex. setupTrains supplies the trains, the wagon callback, the end stations and
 * empty wagon maps. onResume sets the title, then either loads wagons for the current train or
 * redraws the cached summaries. Loaded wagons are sent as a local broadcast whose action depends
 * on the train index. They come back through onWagonsLoaded for the first train or
 * onWagonsReloaded for the others. Both go through filterWagons, which groups wagons into the two
 * maps with WagonGrouper and shows the summaries. The fields survive recreation through
 * onSaveInstanceState and onCreate.
 */
package com.uz.bookinguz.Fragments;

import android.accounts.NetworkErrorException;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.uz.bookinguz.Models.TrainCommonModel;
import com.uz.bookinguz.Models.TrainModel;
import com.uz.bookinguz.Models.WagonInfo;
import com.uz.bookinguz.Models.WagonModel;
import com.uz.bookinguz.adapters.GenericTrainCardsAdapter;
import com.uz.bookinguz.resources.R;
import com.uz.bookinguz.services.BookingRepository;
import com.uz.bookinguz.services.ErrorHandler;
import com.uz.bookinguz.utils.AppComponent;
import com.uz.bookinguz.utils.CartState;
import com.uz.bookinguz.utils.UtilHelper;
import com.uz.bookinguz.utils.WagonGrouper;
import com.uz.bookinguz.Implementations.ExceptionManagerInstance;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TrainWagonTypesFragment extends ActionBarFragment {
    private ArrayList<TrainCommonModel> trains;
    /**
     * Filled by WagonGrouper.groupWagons together with receivedWagonsAlt; both maps also go to the
     * adapter callback. Empty or null means onResume will load wagons.
     */
    private HashMap<String, ArrayList<WagonModel>> receivedWagons;
    private HashMap<String, ArrayList<WagonModel>> receivedWagonsAlt;
    private ArrayList<WagonInfo> wagonTypes;
    private ArrayList<WagonModel> wagons;
    protected RecyclerView wagonList;
    /**
     * Copied from CartState.stepIndex on each resume. It selects the train, the broadcast action
     * and which of the two load handlers acts.
     */
    private int currentTrainIndex;
    private BookingRepository wagonService;
    private String fromStation, toStation;
    private ErrorHandler requestManager;
    private WagonGrouper.WagonFiller wagonCallback;
    private WagonGrouper wagonFilter;

    /**
     * Does nothing for an empty summary list, so the host state is not cleared then. The adapter
     * gets a one-element train list plus a callback holding that train's codes and both wagon
     * maps.
     */
    private <T extends TrainCommonModel> void showWagonList(T train, List<WagonInfo> wagonsInfo) {
        if(!wagonsInfo.isEmpty()) {
            List<T> trains = new ArrayList<>(1);
            trains.add(train);
            GenericTrainCardsAdapter<T> removeAdapter =
                    new GenericTrainCardsAdapter<>(trains,
                            new GenericTrainCardsAdapter.GenericWagonsCallback<>(
                                    train,
                                    wagonCallback,
                                    train.getArrivalCode(),
                                    train.getDepartureCode(),
                                    receivedWagons,
                                    receivedWagonsAlt
                            ),
                            wagonsInfo);
            wagonList.setAdapter(removeAdapter);
            UtilHelper.clearHostState();
        }
    }

    /**
     * New wagons are added to whatever the maps already hold. The summaries are rebuilt from both
     * maps and kept in wagonTypes, which onResume reuses.
     */
    private void filterWagons(ArrayList<WagonModel> newWagons) {
        wagonFilter.groupWagons(receivedWagons, receivedWagonsAlt, newWagons);
        wagonTypes = (ArrayList<WagonInfo>) wagonFilter.buildSummaries(receivedWagons, receivedWagonsAlt);
        showWagonList(trains.get(currentTrainIndex), wagonTypes);
    }

    /**
     * Must run before onResume, which uses wagonService through loadWagons and requestManager for
     * error replay.
     */
    protected void initialize() {
        wagonService = AppComponent.getInstance(getContext()).getBookingRepository();
        requestManager = ExceptionManagerInstance.getInstance(getContext());
        LinearLayoutManager lm = new LinearLayoutManager(getContext());
        wagonList.setLayoutManager(lm);
    }

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        getActivity().invalidateOptionsMenu();
        // Only fields still null are restored, so values given through setupTrains take
        // precedence. The keys must match those written in onSaveInstanceState(Bundle).
        if(savedState != null) {
            if(fromStation == null) {
                fromStation = savedState.getString("FromStationKey");
            }
            if(toStation == null) {
                toStation = savedState.getString("ToStationKey");
            }
            if(trains == null) {
                trains = (ArrayList<TrainCommonModel>) savedState.getSerializable("TrainModel");
            }
            if(receivedWagons == null) {
                receivedWagons = (HashMap<String, ArrayList<WagonModel>>) savedState.getSerializable("ReceivedWagonsKey");
            }
            if(receivedWagonsAlt == null) {
                receivedWagonsAlt = (HashMap<String, ArrayList<WagonModel>>) savedState.getSerializable("ReceivedWagonsKeyC");
            }
            if(wagonTypes == null) {
                wagonTypes = (ArrayList<WagonInfo>) savedState.getSerializable("WagonTypesModels");
            }
            if(wagons == null) {
                wagons = savedState.getParcelableArrayList("Wagons");
            }
        }
    }

    /**
     * A TrainModel is searched between the fragment's end stations, any other train type between
     * its own departure and arrival codes. The wagons go under the same extra key either way; only
     * the action differs between the first train and later ones.
     */
    protected <T extends TrainCommonModel> void loadWagons(T train) {
        ArrayList<WagonModel> wagons;
        if(train instanceof TrainModel) {
            wagons = wagonService.findWagons(train, fromStation, toStation);
        } else {
            wagons = wagonService.findWagons(train, train.getDepartureCode(), train.getArrivalCode());
        }
        Intent i = new Intent();
        if(currentTrainIndex == 0) {
            i.setAction("GetWagonForWagonTypesReceiveFilterSingle");
            i.putExtra("KeyForTrainModel1", wagons);
        } else {
            i.setAction("GetWagonForWagonTypesReceiveFilterDouble");
            i.putExtra("KeyForTrainModel1", wagons);
        }
        android.support.v4.content.LocalBroadcastManager.getInstance(getContext()).sendBroadcast(i);
    }

    /**
     * The stored getWagons error is cleared for any request type. Only a network error on the
     * wagon request shows a toast and refreshes.
     */
    protected void onRequestError(ErrorHandler.RequestType requestType, Exception e) {
        UtilHelper.clearHostState();
        requestManager.clearError(ErrorHandler.RequestType.getWagons);
        if(requestType == ErrorHandler.RequestType.getWagons && e instanceof NetworkErrorException) {
            UtilHelper.showToastRes(R.string.networkErrorTryAgain);
            UtilHelper.refreshFragment(this);
        }
    }

    /**
     * Acts only for the first train, and unlike onWagonsReloaded it does not clear the maps first.
     */
    protected void onWagonsLoaded(ArrayList<WagonModel> wagons) {
        if(currentTrainIndex == 0 && wagons != null) {
            filterWagons(wagons);
        }
    }

    /**
     * trainsDetailed must really be an ArrayList, or the cast fails. New empty maps make the next
     * onResume load wagons.
     */
    public <T extends TrainCommonModel> void setupTrains(List<T> trainsDetailed,
                                                         WagonGrouper.WagonFiller callback,
                                                         String fromStation, String toStation) {
        this.fromStation = fromStation;
        this.toStation = toStation;
        this.trains = (ArrayList<TrainCommonModel>) trainsDetailed;
        this.wagonCallback = callback;
        receivedWagons = new HashMap<>();
        receivedWagonsAlt = new HashMap<>();
        wagonFilter = new WagonGrouper();
        CartState.isLoaded = true;
        CartState.getCartSize(getContext());
    }

    /**
     * For trains after the first, the maps are emptied so only this train's wagons are grouped.
     */
    protected void onWagonsReloaded(ArrayList<WagonModel> wagons) {
        if(currentTrainIndex != 0 && wagons != null) {
            receivedWagons.clear();
            receivedWagonsAlt.clear();
            filterWagons(wagons);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if(toStation != null) {
            outState.putSerializable("ToStationKey", toStation);
        }
        if(fromStation != null) {
            outState.putSerializable("FromStationKey", fromStation);
        }

        if(trains != null) {
            outState.putSerializable("TrainModel", trains);
        }
        if(receivedWagons != null) {
            outState.putSerializable("ReceivedWagonsKey", receivedWagons);
        }
        if(receivedWagonsAlt != null) {
            outState.putSerializable("ReceivedWagonsKeyC", receivedWagonsAlt);
        }
        if(wagonTypes != null) {
            outState.putSerializable("WagonTypesModels", wagonTypes);
        }
        if(wagons != null) {
            outState.putParcelableArrayList("Wagons", wagons);
        }
        // super.onSaveInstanceState is called only when at least one value was written.
        if(outState.keySet().size() > 0) {
            super.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onResume() {
        UtilHelper.logMessage("TrainWagonTypesFragment", "onResume");
        super.onResume();
        CartState.isLoaded = true;
        int previousIndex = currentTrainIndex;
        currentTrainIndex = CartState.stepIndex;
        // With stepIndex 1 of two trains the title reads "<text> 2/2".
        String titleString = String.format("%s %s%s%s",
                getResources().getString(R.string.compositeRouteClearanceActionBar),
                currentTrainIndex + 1,
                "/",
                trains.size()
        );
        // Always ends with CartState.flagged false.
        if(CartState.flagged) {
            CartState.flagged = !CartState.flagged;
        }
        setTitleText(titleString);
        // Reloads when nothing is cached or the train index changed since the last resume;
        // otherwise the cached summaries are redrawn without a request.
        if(receivedWagons == null || receivedWagons.isEmpty() || previousIndex != currentTrainIndex) {
            UtilHelper.showProgress(getResources().getString(R.string.pleaseWaitString));
            loadWagons(trains.get(currentTrainIndex));
        } else {
            if(wagonTypes != null) {
                showWagonList(trains.get(currentTrainIndex), wagonTypes);
            }
        }
        // An error stored for the wagon request is replayed through onFailure after the screen is
        // set up.
        Exception e = requestManager.createErrorFor(ErrorHandler.RequestType.getWagons);
        if(e != null) {
            requestManager.onFailure(ErrorHandler.RequestType.getWagons, e);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        UtilHelper.clearHostState();
    }

}
