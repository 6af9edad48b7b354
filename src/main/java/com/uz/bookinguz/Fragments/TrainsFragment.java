/*
 * Shows the direct trains found for a route, date and time as cards in one RecyclerView, with an
 * optional list of transfer routes in a second RecyclerView; both sit in one NestedScrollView.
 * initialize must run before the view is built, because onCreateView formats the title from both
 * stations, the date and the time. Searches go through the booking repository, and results are
 * parked in the session values "trains" and "trainsTransferItems" before a local broadcast is
 * sent. onResume reads and clears those values, then fills the lists with showTrains or
 * loadTransferRoute. Expanding a card calls loadWagonTypes, and onWagonsReceived groups the wagons
 * that come back and hands a WagonTypeAdapter to the expanded card. Result and selection fields
 * are saved in onSaveInstanceState and restored, only while still null, in onCreate and
 * onActivityCreated.
 */
package com.uz.bookinguz.Fragments;

import android.accounts.NetworkErrorException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.uz.bookinguz.Implementations.ExceptionManagerInstance;
import com.uz.bookinguz.Models.BookingDetailsModel;
import com.uz.bookinguz.Models.TrainCommonModel;
import com.uz.bookinguz.Models.TrainModel;
import com.uz.bookinguz.Models.TransferRouteModel;
import com.uz.bookinguz.Models.TransferRoutesModel;
import com.uz.bookinguz.Models.WagonInfo;
import com.uz.bookinguz.Models.WagonModel;
import com.uz.bookinguz.adapters.TrainCardsAdapter;
import com.uz.bookinguz.adapters.TrainsTransferAdapter;
import com.uz.bookinguz.adapters.WagonTypeAdapter;
import com.uz.bookinguz.exceptions.InvalidDateException;
import com.uz.bookinguz.exceptions.NoFreePlacesException;
import com.uz.bookinguz.exceptions.NoTrainsException;
import com.uz.bookinguz.exceptions.ServerOverloadedException;
import com.uz.bookinguz.exceptions.ServerUnavailableException;
import com.uz.bookinguz.exceptions.SiteStoppedException;
import com.uz.bookinguz.callbacks.BackPressHandler;
import com.uz.bookinguz.resources.R;
import com.uz.bookinguz.services.ErrorHandler;
import com.uz.bookinguz.utils.AppComponent;
import com.uz.bookinguz.utils.CartState;
import com.uz.bookinguz.utils.UtilHelper;
import com.uz.bookinguz.utils.WagonGrouper;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * isBackHandled returns true in every case, after dropping the transfer results and cancelling the
 * background transfer tasks.
 */
public class TrainsFragment extends ActionBarFragment implements BackPressHandler {

    /**
     * The direct trains currently shown. It is null until a search result is consumed or restored,
     * and showTrains does nothing while it is null.
     */
    private ArrayList<TrainModel> trains;
    /**
     * This map and receivedWagonsC are filled together by wagonMatcher.groupWagons. Both are
     * replaced with new maps on each non-empty wagon result and are passed as a pair to
     * TrainWagonsCallback.
     */
    private HashMap<String, ArrayList<WagonModel>> receivedWagons;
    private HashMap<String, ArrayList<WagonModel>> receivedWagonsC;

    /**
     * Comes from initialize and is only forwarded to each TrainWagonsCallback built here.
     */
    private WagonGrouper.WagonFiller wagonFilter;

    /**
     * Transfer routes collected so far, one appended for each consumed "trainsTransferItems"
     * value. Null means no transfer result has arrived yet, and a back press sets it to null
     * again.
     */
    private ArrayList<TransferRouteModel> transferRoute;

    /**
     * Both adapters are built lazily and then reused on later onResume calls. loadTransferRoute
     * sets transferAdapter to null when it starts a new list, so the next showTransfer binds a new
     * adapter to that list.
     */
    private TrainsTransferAdapter transferAdapter;
    private TrainCardsAdapter trainsAdapter;

    private BookingDetailsModel fromStation;
    private BookingDetailsModel toStation;

    private TrainsListener trainsListener;
    private TransferItemsListener transferListener;

    /**
     * date is formatted as dd.MM for the title, and both values are passed to every search. They
     * are saved as epoch milliseconds.
     */
    private Date date;
    private Date time;

    private Button showCompositeRouteButton;

    private RecyclerView trainsRecyclerView;
    private RecyclerView transferRecyclerView;

    /**
     * Keeps one pending error per request type. Each request clears its own type first, and
     * onResume replays any error still stored through onFailure.
     */
    private com.uz.bookinguz.services.ErrorHandler requestTracker;

    private com.uz.bookinguz.services.BookingRepository trainsDataSource;

    /**
     * These record the card index last expanded and the transfer group last clicked.
     * transferScrolled decides which of the two showTrains or showTransfer scrolls back to.
     */
    private int trainsScrollPosition, transferScrollPosition;
    private boolean transferScrolled;

    private NestedScrollView scrollContainer;

    /**
     * Set once the user asks for transfer routes, so onResume starts the transfer search again if
     * transferRoute was lost while the screen was away.
     */
    private boolean transferRequested = false;

    private ProgressBar loadingBar;

    private static final String LOG_TAG = "TrainsFragment";

    /**
     * The train whose wagons were requested last. showTrains passes it to the adapter as the
     * selected card, and onWagonsReceived updates its summaries.
     */
    private TrainModel currentTrain;

    private ArrayList<WagonModel> wagonModels;
    private ArrayList<WagonInfo> currentWagonTypes;
    /**
     * The card waiting for wagons. It is assigned in loadWagons after loadWagonTypes returns;
     * LocalBroadcastManager.sendBroadcast only queues delivery, so the assignment comes before any
     * receiver runs.
     */
    private TrainCardsAdapter.TrainCardViewHolder.WagonsLoadListener expandedHolder;

    private WagonGrouper wagonMatcher;

    /**
     * Scrolls the outer container to the item's top edge. Nothing happens when the item's view is
     * not laid out, because findViewByPosition then returns null. A top above 300 is moved up by
     * 350 so the card is not pinned at the edge: a top of 800 scrolls to 450, while a top of 250
     * is used as is.
     */
    private void scrollToPosition(int position, RecyclerView recycler) {

        LinearLayoutManager manager = (LinearLayoutManager) recycler.getLayoutManager();

        View child = manager.findViewByPosition(position);

        if(child != null) {

            int height = child.getTop();

            if (height > 300) {
                height -= 350;
            }

            scrollContainer.scrollTo(0, height);
        }
    }

    /**
     * The first call builds the adapter with currentTrain as the selected card. Later calls only
     * reselect it and give it a wagons callback built from the current wagon maps. The adapter is
     * set on every call so a recreated view gets it again.
     */
    private void showTrains(){

        if(trains != null) {

            UtilHelper.logMessage(LOG_TAG, String.format(Locale.getDefault(), "Trains Count: %d.", trains.size()));

            if(trainsAdapter == null) {

                trainsAdapter = new TrainCardsAdapter(trains, new TrainsAdapterListenerImpl(),
                        fromStation.getCode(), toStation.getCode(), currentTrain);

            }
            else {

                trainsAdapter.setSelectedTrain(currentTrain, new TrainCardsAdapter.TrainWagonsCallback<>(currentTrain, wagonFilter, toStation.getCode(), fromStation.getCode(), receivedWagons, receivedWagonsC));
            }

            trainsAdapter.setClickListener(new TrainClickListenerImpl());

            trainsRecyclerView.setHasFixedSize(true);
            trainsRecyclerView.setNestedScrollingEnabled(false);

            trainsRecyclerView.setAdapter(trainsAdapter);

            // An empty result shows a toast and leaves this screen by popping the back stack.
            if(trainsAdapter.getItemCount() <= 0){

                UtilHelper.showToast(getString(R.string.noTrains));
                getFragmentManager().popBackStack();
            }

            showCompositeRouteButton.setVisibility(View.VISIBLE);

            // Restores the card scroll only when the last click was not on a transfer route, so a
            // transfer position is not overridden.
            if(!transferScrolled){
                scrollToPosition(trainsScrollPosition, trainsRecyclerView);
            }

            // Dismisses the progress dialog that onResume shows before loadTrains.
            UtilHelper.clearHostState();
        }
    }


    /**
     * Does nothing for a null or empty route list, so the button to request transfers stays as it
     * was.
     */
    private void showTransfer(){

        if(transferRoute != null && !transferRoute.isEmpty()) {

            transferRecyclerView.setVisibility(View.VISIBLE);
            showCompositeRouteButton.setVisibility(View.GONE);

            if (transferAdapter == null) {

                transferAdapter = new TrainsTransferAdapter(transferRoute, new TransferSelectListenerImpl(), new TransferClickListenerImpl(), fromStation.getCode(), toStation.getCode());
            }

            transferRecyclerView.setHasFixedSize(true);
            transferRecyclerView.setNestedScrollingEnabled(false);
            transferRecyclerView.setAdapter(transferAdapter);
            // loadTransferRoute appends to the same list the adapter was built on, so this refresh
            // shows the added routes without building a new adapter.
            transferRecyclerView.getAdapter().notifyDataSetChanged();

            if (transferAdapter != null) {

                // With no items, the list and loading bar are hidden and the button comes back so
                // the user can search again.
                if (transferAdapter.getItemCount() <= 0) {

                    UtilHelper.showToast(getString(R.string.noTrains));

                    transferRecyclerView.setVisibility(View.GONE);
                    loadingBar.setVisibility(View.GONE);
                    showCompositeRouteButton.setVisibility(View.VISIBLE);
                }
                else {

                    if (transferScrolled) {
                        scrollToPosition(transferScrollPosition, transferRecyclerView);
                    }
                }
            }
        }
    }

    //region Fragment Creation Callbacks

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        UtilHelper.logMessage(LOG_TAG, "onCreateView");

        // Locks the screen to portrait while this screen is showing.
        UtilHelper.setOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        final View v = inflater.inflate(R.layout.fragment_trains, container, false);

        trainsRecyclerView = (RecyclerView) v.findViewById(R.id.trainsRecyclerView);
        transferRecyclerView = (RecyclerView) v.findViewById(R.id.compositeTrains);
        showCompositeRouteButton = (Button)v.findViewById(R.id.showCompositeRoute);
        scrollContainer = (NestedScrollView)v.findViewById(R.id.recyclerViewsContainer);
        loadingBar = (ProgressBar)v.findViewById(R.id.dynamicLoadingBar);

        TextView stationNames = (TextView)v.findViewById(R.id.stationNamesTextView);

        // Only day and month are shown for the date; the time uses the app-wide format from
        // UtilHelper.
        final DateFormat shortDate = new SimpleDateFormat("dd.MM", Locale.getDefault());

        stationNames.setText(String.format(getString(R.string.stationNamesTitleFormatString),
                UtilHelper.getLocalizedName(fromStation),
                UtilHelper.getLocalizedName(toStation),
                shortDate.format(date),
                UtilHelper.getDateFormat().format(time)));

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());

        LinearLayoutManager layoutManagerTransfer = new LinearLayoutManager(getContext());

        trainsRecyclerView.setLayoutManager(layoutManager);
        transferRecyclerView.setLayoutManager(layoutManagerTransfer);

        showCompositeRouteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showCompositeRouteButton.setVisibility(View.GONE);

                loadingBar.setVisibility(View.VISIBLE);

                loadTrainsTransfer();
                transferRequested = true;
            }
        });

        // The trains are restored here only when initialize or an earlier restore has not already
        // set them.
        if(savedInstanceState != null) {

            if (trains == null) {
                trains = savedInstanceState.getParcelableArrayList("TrainsKey");
            }
        }

            return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        if(savedInstanceState != null) {

            if (fromStation == null) {
                fromStation = (BookingDetailsModel) savedInstanceState.getSerializable("FromStationKey");
            }

            if (toStation == null) {
                toStation = (BookingDetailsModel) savedInstanceState.getSerializable("ToStationKey");
            }

            // Unlike the other fields, date and time are overwritten even when set. A bundle
            // without these keys gives 0 from getLong, which is the epoch.
            date = new Date(savedInstanceState.getLong("DateKey"));
            time = new Date(savedInstanceState.getLong("TimeKey"));

            if (trains == null) {
                trains = savedInstanceState.getParcelableArrayList("TrainsKey");
            }

            if (transferRoute == null) {
                transferRoute = (ArrayList<TransferRouteModel>) savedInstanceState.getSerializable("TrainsTransferRouteKey");
            }

            if(currentTrain == null){
                currentTrain = (TrainModel)savedInstanceState.getSerializable("CurrentTrainKey");
            }

            if(currentWagonTypes == null){
                currentWagonTypes = (ArrayList<WagonInfo>)savedInstanceState.getSerializable("CurrentWagonTypeListKey");
            }

            if(wagonModels == null){
                wagonModels = savedInstanceState.getParcelableArrayList("WagonModelsKey");
            }

            if(receivedWagonsC == null){
                receivedWagonsC = (HashMap<String, ArrayList<WagonModel>>)savedInstanceState.getSerializable("TrainsReceivedWagonsKeyC");
            }

            if(receivedWagons == null){
                receivedWagons = (HashMap<String, ArrayList<WagonModel>>)savedInstanceState.getSerializable("TrainsReceivedWagonsKey");
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        UtilHelper.logMessage(LOG_TAG, "onCreate");

        super.onCreate(savedInstanceState);

        requestTracker = ExceptionManagerInstance.getInstance(getContext());

        getActivity().invalidateOptionsMenu();

        AppComponent surfaceComponent = AppComponent.getInstance(getContext());
        trainsDataSource = surfaceComponent.getBookingRepository();

        // This is the same null-guarded restore as in onActivityCreated(Bundle). Either method may run
        // first and the result is the same.
        if (savedInstanceState != null) {

            if (fromStation == null) {
                fromStation = (BookingDetailsModel) savedInstanceState.getSerializable("FromStationKey");
            }

            if (toStation == null) {
                toStation = (BookingDetailsModel) savedInstanceState.getSerializable("ToStationKey");
            }

            // Same rule as in onActivityCreated: a bundle without these keys yields dates at the
            // epoch.
            date = new Date(savedInstanceState.getLong("DateKey"));
            time = new Date(savedInstanceState.getLong("TimeKey"));

            if (trains == null) {
                trains = savedInstanceState.getParcelableArrayList("TrainsKey");
            }

            if (transferRoute == null) {
                transferRoute = (ArrayList<TransferRouteModel>) savedInstanceState.getSerializable("TrainsTransferRouteKey");
            }

            if(currentTrain == null){
                currentTrain = (TrainModel)savedInstanceState.getSerializable("CurrentTrainKey");
            }

            if(currentWagonTypes == null){
                currentWagonTypes = (ArrayList<WagonInfo>)savedInstanceState.getSerializable("CurrentWagonTypeListKey");
            }

            if(wagonModels == null){
                wagonModels = savedInstanceState.getParcelableArrayList("WagonModelsKey");
            }

            if(receivedWagonsC == null){
                receivedWagonsC = (HashMap<String, ArrayList<WagonModel>>)savedInstanceState.getSerializable("TrainsReceivedWagonsKeyC");
            }

            if(receivedWagons == null){
                receivedWagons = (HashMap<String, ArrayList<WagonModel>>)savedInstanceState.getSerializable("TrainsReceivedWagonsKey");
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle toSave) {

        // Each value is written only when it is non-null, so on restore a missing key reads back
        // as null and the null-guarded restore leaves the field unset.
        if(date != null) {
            toSave.putLong("DateKey", date.getTime());
        }

        if(time != null) {
            toSave.putLong("TimeKey", time.getTime());
        }

            if(toStation != null) {
                toSave.putSerializable("ToStationKey", toStation);
            }

            if(fromStation != null) {
                toSave.putSerializable("FromStationKey", fromStation);
            }

            if(trains != null){
                toSave.putParcelableArrayList("TrainsKey", trains);
            }

            if(transferRoute != null){
                UtilHelper.logMessage(LOG_TAG, "saving transfer route");
                toSave.putSerializable("TrainsTransferRouteKey", transferRoute);
            }

            if(currentTrain != null){
                toSave.putSerializable("CurrentTrainKey", currentTrain);
            }

            if(currentWagonTypes != null){
                toSave.putSerializable("CurrentWagonTypeListKey", currentWagonTypes);
            }

            if(wagonModels != null){
                toSave.putParcelableArrayList("WagonModelsKey", wagonModels);
            }

            if(receivedWagonsC != null){
                toSave.putSerializable("TrainsReceivedWagonsKeyC", receivedWagonsC);
            }

            if(receivedWagons != null){
                toSave.putSerializable("TrainsReceivedWagonsKey", receivedWagons);
            }

        // The superclass adds its state only when the bundle holds at least one key, whether
        // written above or already present.
        if(toSave.keySet().size() > 0) {
            super.onSaveInstanceState(toSave);
        }
    }

    //endregion

    public interface TrainsListener{
         <T extends TrainCommonModel> void onTrainsSelected(List<T> trains, String searchID, String wholePath);
    }

    /**
     * Receives the departure and arrival trains of a transfer route when one of its trains is
     * tapped, in that order.
     */
    public interface TransferItemsListener{
         <T extends TrainCommonModel> void onRouteSelected(List<T> routes, String searchID, String wholePath);
    }

    /**
     * Wraps the chosen card's train in a one-item list for trainsListener and stores its travel
     * time in CartState.
     */
    private class TrainClickListenerImpl implements TrainCardsAdapter.TrainRouteRequestListener{

        @Override
        public void onRouteRequested(TrainModel train, String searchID, String wholePath) {

            ArrayList<TrainModel> trains = new ArrayList<>();

            trains.add(train);

            trainsListener.onTrainsSelected(trains, searchID, wholePath);

            CartState.setTravelTime(train.getTravelTime());
        }
    }

    /**
     * Sends the whole transfer route as departure then arrival through trainsListener, the same
     * path a single train takes, and stores interchange and travel times in CartState.
     */
    private class TransferClickListenerImpl implements TrainsTransferAdapter.OnRouteClickListener{

        @Override
        public void onRouteClick(TransferRouteModel route, String searchID, String wholePath) {

            List<TrainCommonModel> trains = new ArrayList<>();

            trains.add(route.getDeparture());
            trains.add(route.getArrival());

            trainsListener.onTrainsSelected(trains, searchID, wholePath);

            CartState.setInterchangeDuration(route.getInterchangeDuration());
            CartState.setTravelTime(route.getTravelTime());
        }
    }

    /**
     * Records which transfer group was tapped before notifying transferListener. On return,
     * showTransfer then scrolls to that group and showTrains skips its own scroll.
     */
    private class TransferSelectListenerImpl implements TrainsTransferAdapter.OnTrainClickListener{

        @Override
        public void onTrainClick(TransferRouteModel route, String searchID, String wholePath, int groupPosition) {

            final List<TrainCommonModel> trains = new ArrayList<>(2);
            trains.add(route.getDeparture());
            trains.add(route.getArrival());

            transferScrollPosition = groupPosition;
            transferScrolled = true;

            transferListener.onRouteSelected(trains, searchID, wholePath);
        }
    }

    /**
     * Bridges card events from TrainCardsAdapter to this fragment's scroll state and wagon
     * loading.
     */
    private class TrainsAdapterListenerImpl implements TrainCardsAdapter.TrainCardListener{

        @Override
        public void notifyItemChanged(int modifiedItemIndex) {

            // Only cards that are laid out have a holder, so off-screen cards are skipped. trains
            // must be non-null here, because the loop reads its size.
            for(int i = 0; i < trains.size(); ++i){

                RecyclerView.ViewHolder holder = trainsRecyclerView.findViewHolderForAdapterPosition(i);

                if(holder != null) {

                    if (i != modifiedItemIndex) {
                        ((TrainCardsAdapter.TrainCardViewHolder)holder).hideWagons(); //hide only expanded items
                    }
                }
            }

            // Remembering the index and clearing transferScrolled makes the next showTrains return
            // to this card.
            scrollToPosition(modifiedItemIndex, trainsRecyclerView);
            trainsScrollPosition = modifiedItemIndex;

            transferScrolled = false;
        }

        @Override
        public void loadWagons(TrainModel modifiedItemIndex, TrainCardsAdapter.TrainCardViewHolder.WagonsLoadListener listener, int position) {

            // The from-station code is passed as orderCode and the to-station code as
            // sessionToken.
            loadWagonTypes(modifiedItemIndex, fromStation.getCode(), toStation.getCode());
            expandedHolder = listener;
        }
    }

    @Override
    public boolean isBackHandled(){

        UtilHelper.logMessage(LOG_TAG, "OnBackPressed");

        markTransferExecution();

        // The adapter is told the old item count before the list it reads from is emptied.
        if(transferAdapter != null && transferRoute != null) {
            transferAdapter.notifyItemRangeRemoved(0, transferRoute.size());
        }

        if(transferRoute != null){
            transferRoute.clear();
        }

        transferRoute = null;

        // Clearing the pending item stops the next onResume from rebuilding a route list from it.
        UtilHelper.putSessionValue("trainsTransferItems", null);

        return true;
    }

    protected void markTransferExecution(){

        // Cancels every BackgroundExecutor task with this id and interrupts running ones. A thread
        // running loadTrainsTransferItems that is interrupted stops its loop at the next check.
        org.androidannotations.api.BackgroundExecutor.cancelAll("trainsTransferExecution", true);
    }

    /**
     * Does nothing once the fragment is detached. When neither direct trains nor transfer routes
     * exist, it shows a toast and refreshes the fragment.
     */
    protected void checkEmptyTrains(){

        if(getActivity() != null && isAdded()){

            loadingBar.setVisibility(View.GONE);

            if ((trains == null || trains.isEmpty()) && (transferRoute == null || transferRoute.isEmpty())) {

                UtilHelper.showToastRes(R.string.noTrains);

                if(isAdded()) {
                    UtilHelper.refreshFragment(this);
                }
            }
        }
    }

    protected void loadTrains(){

        UtilHelper.logMessage(LOG_TAG, "onUpdateTrains");

        // Built from the current clock, so the upper bound is 23:59:59 of the day the call runs,
        // not of date.
        Calendar startOfEnd = new GregorianCalendar();

        startOfEnd.set(Calendar.HOUR_OF_DAY, 23);
        startOfEnd.set(Calendar.MINUTE, 59);
        startOfEnd.set(Calendar.SECOND, 59);

        // The old result is cleared before the request, and an empty list is never stored. So onResume()
        // sees a result only when at least one train was found.
        UtilHelper.putSessionValue("trains", null);

        requestTracker.clearError(ErrorHandler.RequestType.getTrains);

        // The request is made with the stations, date and time from initialize or the restored
        // state.
        ArrayList<TrainModel> trainsList = trainsDataSource.findTrains(
                fromStation, toStation, date, time, startOfEnd.getTime());

        if(trainsList != null && !trainsList.isEmpty()) {

            UtilHelper.putSessionValue("trains", trainsList);
        }

        // The broadcast carries no extras; the result travels only through the "trains" session
        // value.
        Intent cartListIntent = new Intent("GetStationReceiveFilter");
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(cartListIntent);
    }

    protected void loadTrainsTransfer(){

        UtilHelper.logMessage(LOG_TAG, "onUpdateTrainsTransfer");

        requestTracker.clearError(ErrorHandler.RequestType.getTrainsTransfer);

        // A null result broadcasts "OnFailTrainsTransfer"; otherwise wagons are fetched route by
        // route.
        TransferRoutesModel transferItems = trainsDataSource.searchTrains(fromStation.getCode(),
                toStation.getCode(), date, time);

        if(transferItems != null) {

            try {

                if (false) {
                    throw (InterruptedException) null; //keeps the interruption handler below
                }

                loadTrainsTransferItems(transferItems);
            } catch (InterruptedException e) { //does not occur

                UtilHelper.logMessage(LOG_TAG, "interrupted request");

                // Dropping the list makes transferRoute null again, so onResume repeats the
                // transfer search when transferRequested is set.
                if(transferRoute != null)
                    transferRoute.clear();

                transferRoute = null;
            }
        }
        else{

            Intent cartListIntent = new Intent("OnFailTrainsTransfer");
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(cartListIntent);
        }
    }

    /**
     * For each route, fetches its wagon data and publishes it as the single "trainsTransferItems"
     * session value, then sends a broadcast. The end broadcast is sent in every case: after all
     * routes, after a break, and when there are no routes.
     */
    protected void loadTrainsTransferItems(TransferRoutesModel result){

        UtilHelper.logMessage(LOG_TAG, "onUpdateTrainsTransferItems");

        requestTracker.clearError(ErrorHandler.RequestType.getTrainsTransferItem);

        List<TransferRouteModel> trains = result.getRoutes();

        if (trains != null && !trains.isEmpty()) {

            for (int i = 0; i < trains.size(); ++i) {

                // Interruption is checked before the network call and again before publishing, so
                // a cancelled run does not publish the item it was fetching.
                if(Thread.currentThread().isInterrupted()){
                    break;
                }

                TransferRouteModel train = trains.get(i);

                TransferRouteModel trainsTransferItem = trainsDataSource.searchWagons(result.getTitle(), train.getIndex(), date);

                if(trainsTransferItem == null){
                    trainsTransferItem = null;
                }

                // The slot holds one item at a time. It is emptied and then refilled just before
                // each broadcast, and loadTransferRoute empties it again when it takes the item.
                UtilHelper.putSessionValue("trainsTransferItems", null);

                if(Thread.currentThread().isInterrupted()){
                    break;
                }

                Intent cartListIntent = new Intent("GetTrainsTransferItemsReceiveFilter");
                UtilHelper.putSessionValue("trainsTransferItems", trainsTransferItem);
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(cartListIntent);
            }

            Intent cartListIntent = new Intent("OnTrainsTransferItemsEndedReceiveFilter");
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(cartListIntent);
        }
        else{

            Intent cartListIntent = new Intent("OnTrainsTransferItemsEndedReceiveFilter");
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(cartListIntent);
        }
    }

    //region Receive

    public void initialize(BookingDetailsModel start, BookingDetailsModel end, Date date, Date time,
                           TrainsListener trainsListener, TransferItemsListener transferItemsListener,
                           WagonGrouper.WagonFiller filler){

        // The title built in onCreateView(LayoutInflater, ViewGroup, Bundle) reads both stations, date and
        // time, so these must be set before that method runs.
        fromStation = start;
        toStation = end;

        this.date = date;
        this.time = time;

        this.trainsListener = trainsListener;
        this.transferListener = transferItemsListener;

        wagonFilter = filler;

        // Empty maps are created here so showTrains can build a wagons callback before any wagons
        // have arrived.
        wagonMatcher = new WagonGrouper();

        receivedWagons = new HashMap<>();
        receivedWagonsC = new HashMap<>();
    }

    public <T extends TrainCommonModel> void loadWagonTypes(T train, String orderCode, String sessionToken){

        // currentTrain is set before the request so onWagonsReceived updates the same train the
        // request was made for.
        currentTrain = (TrainModel)train;

        if(train instanceof TrainModel){

            ArrayList<WagonModel> wagons = trainsDataSource.findWagons(train, orderCode, sessionToken);

            // The wagon list is sent as an extra under "WagonTypesMainKey" with the action
            // "GetWagonTypesMainFilter".
            Intent wagonsIntent = new Intent();
            wagonsIntent.setAction("GetWagonTypesMainFilter");
            wagonsIntent.putExtra("WagonTypesMainKey", wagons);

            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(wagonsIntent);
        }
        else{

            Intent wagonsIntent = new Intent();
            wagonsIntent.setAction("GetWagonTypesMainFilter");
            // A null list under the same key and action is the case onWagonsReceived treats as a
            // failed load.
            wagonsIntent.putExtra("WagonTypesMainKey", (ArrayList<WagonModel>)null);
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(wagonsIntent);
        }
    }

    protected void handleError(ErrorHandler.RequestType type, Exception networkException){

        UtilHelper.logMessage(LOG_TAG, "onException");

        // A lack of free places is left to onNoFreePlaces, so the progress dialog and loading bar
        // stay as they are for that case.
        if(!(networkException instanceof NoFreePlacesException)) { //ignore no free place

            UtilHelper.clearHostState();
            loadingBar.setVisibility(View.GONE);
        }

        // Each branch clears only the error of its own type, so a stored error of any other type
        // is still replayed by onResume.
        if(type == ErrorHandler.RequestType.getTrains){

            requestTracker.clearError(ErrorHandler.RequestType.getTrains); //no need to expect the error more
        }
        else if(type == ErrorHandler.RequestType.getWagons){

            requestTracker.clearError(ErrorHandler.RequestType.getWagons);
        }
        else if(type == ErrorHandler.RequestType.getTrainsTransfer){

            requestTracker.clearError(ErrorHandler.RequestType.getTrainsTransfer);
        }
        else if(type == ErrorHandler.RequestType.getTrainsTransferItem){

            requestTracker.clearError(ErrorHandler.RequestType.getTrainsTransferItem);
        }

        // The three search types map exceptions to toasts. For example, NoTrainsException on the
        // direct search hides the transfer button instead of showing a toast.
        if(type == ErrorHandler.RequestType.getTrains || type == ErrorHandler.RequestType.getTrainsTransfer
                || type == ErrorHandler.RequestType.getTrainsTransferItem){

            if(networkException instanceof NetworkErrorException){

                UtilHelper.showToastRes(R.string.networkErrorTryAgain);
            }
            else if(networkException instanceof NoTrainsException){ //suppose no trains

                if(type == ErrorHandler.RequestType.getTrains){

                    showCompositeRouteButton.setVisibility(View.GONE);
                }
                else {

                    // For transfer requests, the no-trains toast appears only when no transfer
                    // route is shown yet.
                    if (transferAdapter == null || transferAdapter.getItemCount() <= 0) { //trains or transfer error

                        UtilHelper.showToastRes(R.string.noTrains);
                    }
                }
            }
            else if(networkException instanceof SiteStoppedException){

            }
            else if(networkException instanceof ServerOverloadedException){

                UtilHelper.showToastRes(R.string.overloadServerExceptionString);
            }
            else if(networkException instanceof ServerUnavailableException){

                UtilHelper.showToastRes(R.string.serverUnavalaible);
            }
            else if(networkException instanceof InvalidDateException){

                UtilHelper.showToastRes(R.string.wrongDateSelectedString);
            }
            else if(networkException instanceof NoFreePlacesException){

                UtilHelper.logMessage(LOG_TAG, "No free places");
            }
            else{

                // An unknown exception shows a generic toast unless transfer results are already
                // on screen.
                if(transferAdapter != null && transferAdapter.getItemCount() > 0){

                    //transfer results are shown, nothing to report
                }
                else{

                    UtilHelper.showToastRes(R.string.someError);
                }
            }

            // A failed transfer search refreshes the fragment unless both adapters exist and one
            // has items. For example, a train adapter with three items and no transfer adapter
            // still leads to a refresh.
            if(type == ErrorHandler.RequestType.getTrainsTransfer) {

                if (trainsAdapter == null || transferAdapter == null || !(trainsAdapter.getItemCount() > 0 || transferAdapter.getItemCount() > 0)) {

                    UtilHelper.refreshFragment(this);
                }
            }
        }

        // Wagon errors are reported only for network failures; other wagon errors show nothing.
        if(type == ErrorHandler.RequestType.getWagons){

            if(networkException instanceof NetworkErrorException){

                UtilHelper.showToastRes(R.string.networkErrorTryAgain);
            }
        }
    }

    //endregion

    @Override
    public void onDestroyView() {

        super.onDestroyView();
    }

    @Override
    public void onResume() {

        UtilHelper.logMessage(LOG_TAG, "onResume");

        super.onResume();

        // Cart values are reset on each return, so a tap must set them again before they are read.
        CartState.reset();

        setTitleRes(R.string.selectTrainString);

        getActivity().invalidateOptionsMenu();

        // A pending search result is used first. Otherwise a search starts only when nothing was
        // loaded or restored, and showTrains redraws any restored list.
        if(UtilHelper.getSessionValue("trains") != null){

            UtilHelper.logMessage(LOG_TAG, "[onResume]STORE_OBJECTS_KEY != null");
            onTrainsReceived();
        }
        else{

            UtilHelper.logMessage(LOG_TAG, "[onResume]STORE_OBJECTS_KEY == null");

            if(trains == null && transferRoute == null){

                UtilHelper.showProgress(getString(R.string.pleaseWaitString)); // the progress dialog that clearHostState dismisses
                loadTrains();
            }

            showTrains();
        }

        // An error stored while the screen was away is replayed now through onFailure.
        Exception trainsException = requestTracker.createErrorFor(ErrorHandler.RequestType.getTrains);

        if(trainsException != null){

            UtilHelper.logMessage(LOG_TAG, "[onResume]ex != null");
            requestTracker.onFailure(ErrorHandler.RequestType.getTrains, trainsException);
        }

        // A pending transfer item is added to the list. Otherwise the transfer search runs again
        // only if it was requested and its result is gone.
        if(UtilHelper.getSessionValue("trainsTransferItems") != null){

            loadTransferRoute();
        }
        else{

            if(transferRoute == null && transferRequested){

                loadingBar.setVisibility(View.VISIBLE);
                loadTrainsTransfer();
            }

            showTransfer();
        }

        // Each transfer error type is replayed separately, so both can be handled in one resume.
        if(requestTracker.createErrorFor(ErrorHandler.RequestType.getTrainsTransfer) != null){

            UtilHelper.logMessage(LOG_TAG, "[onResume]ex != null");
            requestTracker.onFailure(ErrorHandler.RequestType.getTrainsTransfer, requestTracker.createErrorFor(ErrorHandler.RequestType.getTrainsTransfer));
        }

        if(requestTracker.createErrorFor(ErrorHandler.RequestType.getTrainsTransferItem) != null){

            UtilHelper.logMessage(LOG_TAG, "[onResume]ex != null");
            requestTracker.onFailure(ErrorHandler.RequestType.getTrainsTransferItem, requestTracker.createErrorFor(ErrorHandler.RequestType.getTrainsTransferItem));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismisses the progress dialog so it does not stay up while another screen is showing.
        UtilHelper.clearHostState();
    }

    /**
     * A non-empty list rebuilds both wagon maps, updates currentTrain's summaries and carriage
     * types, and gives the expanded card an adapter. A null or empty list reports a failure to
     * that card. It needs currentTrain and expandedHolder, so loadWagons must have run first.
     */
    protected void onWagonsReceived(ArrayList<WagonModel> list){

        if(list != null && !list.isEmpty()) {

            receivedWagons = new HashMap<>();
            receivedWagonsC = new HashMap<>();

            wagonModels = list;

            wagonMatcher.groupWagons(receivedWagons, receivedWagonsC, list);

            wagonMatcher.updateSummaries(currentTrain, receivedWagons, receivedWagonsC);

            currentWagonTypes = currentTrain.getAvailableCarriages();

            expandedHolder.onWagonsLoaded(new WagonTypeAdapter(currentTrain.getAvailableCarriages(), new TrainCardsAdapter.TrainWagonsCallback<>(currentTrain,
                    wagonFilter, toStation.getCode(), fromStation.getCode(), receivedWagons, receivedWagonsC)));
        }
        else{

            expandedHolder.onWagonsLoadFailed();
        }
    }

    /**
     * Takes the pending result once and clears the session value so the next resume does not reuse
     * it. With no direct trains and no transfer routes, it starts the transfer search on its own.
     */
    protected void onTrainsReceived() {

        UtilHelper.logMessage(LOG_TAG, "Trains Received.");
        trains = (ArrayList<TrainModel>)UtilHelper.getSessionValue("trains");

        UtilHelper.putSessionValue("trains", null);

        if(trains != null && !trains.isEmpty()){

            showTrains();
        }
        else{

            if(transferRoute == null || transferRoute.isEmpty()){

                UtilHelper.clearHostState();

                loadingBar.setVisibility(View.VISIBLE);

                loadTrainsTransfer();
            }
        }
    }

    /**
     * Shows the reason, brings back the transfer button and hides the loading bar. The fragment is
     * refreshed only when no train result is pending in the session.
     */
    protected void onNoFreePlaces() {

        UtilHelper.showToastRes(R.string.noFreePlacesError);
        showCompositeRouteButton.setVisibility(View.VISIBLE);
        loadingBar.setVisibility(View.GONE);

        if(UtilHelper.getSessionValue("trains") == null) {

            if (isAdded()) {
                UtilHelper.refreshFragment(this);
            }
        }
    }

    /**
     * Takes one pending transfer item and clears the slot. The item is appended unless the list
     * already contains an equal route, so a repeated item appears only once.
     */
    protected void loadTransferRoute(){

        UtilHelper.logMessage(LOG_TAG, "getTrainsTransferRoutes");

        TransferRouteModel item = (TransferRouteModel)UtilHelper.getSessionValue("trainsTransferItems");
        UtilHelper.putSessionValue("trainsTransferItems", null);

        if(item != null) {

            if(transferRoute == null) {
                transferRoute = new ArrayList<>();
                transferAdapter = null;
            }

            if(!transferRoute.contains(item)) {

                transferRoute.add(item);
            }

            showTransfer();
        }
    }
}
