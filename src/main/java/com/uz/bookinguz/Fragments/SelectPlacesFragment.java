/*
 * Seat-selection screen for one train. It takes the train's wagons either from setArguments or
 * from the client manager, shows one scheme page per wagon in a tabbed pager, and keeps the picked
 * places in one WagonPlaceStore that is listed in a bottom sheet. setArguments has to run before
 * setupViews, because setupViews reads the train, the stations and the wagons. Wagon lists and
 * place groups travel as local broadcasts, and onWagonsReceived builds the pager once a list
 * arrives. Every change to the selection goes through PlaceSelectionHandler, PlaceRemovalListener
 * or deselectPlace and ends in updateBottomSheetState, and confirmSelection hands the stored
 * places to the SubmitListener.
 */
package com.uz.bookinguz.Fragments;

import android.accounts.NetworkErrorException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.TabLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.uz.bookinguz.Models.CartModel;
import com.uz.bookinguz.Models.TrainCommonModel;
import com.uz.bookinguz.Models.TrainModel;
import com.uz.bookinguz.Models.WagonInfo;
import com.uz.bookinguz.Models.WagonModel;
import com.uz.bookinguz.Models.WagonPlaceModel;
import com.uz.bookinguz.Models.WagonPlaceStore;
import com.uz.bookinguz.Models.WagonPlacesGroup;
import com.uz.bookinguz.adapters.WagonPagerAdapter;
import com.uz.bookinguz.adapters.WagonPlaceAdapter;
import com.uz.bookinguz.exceptions.NoTrainsException;
import com.uz.bookinguz.exceptions.ServerOverloadedException;
import com.uz.bookinguz.exceptions.ServerUnavailableException;
import com.uz.bookinguz.resources.R;
import com.uz.bookinguz.services.ErrorHandler;
import com.uz.bookinguz.utils.AppComponent;
import com.uz.bookinguz.utils.CartState;
import com.uz.bookinguz.utils.UtilHelper;
import com.uz.bookinguz.booking.model.WagonClass;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SelectPlacesFragment extends ActionBarFragment {
    protected TabLayout tabLayout;
    protected ViewPager viewPager;

    protected View bottomSheetView;
    protected TextView selectedCountTextView;
    protected RecyclerView selectedPlacesRecycler;
    protected ImageView bottomSheetArrowView;

    private TrainModel train;
    private String fromStationCode;
    private String toStationCode;

    private SubmitListener submitListener;
    /**
     * Stays null until setArguments or onWagonsReceived fills it; setupViews fetches wagons only
     * while it is null.
     */
    private ArrayList<WagonModel> wagons;
    /**
     * One store is shared by every scheme page and by the bottom-sheet adapter, so a place picked
     * on a page shows up in the list at once.
     */
    private WagonPlaceStore selectedPlaces;
    private WagonPagerAdapter wagonPagerAdapter;
    private WagonPlaceAdapter placesAdapter;
    private WagonPageChangeListener pageChangeListener;
    /**
     * Set only in showFirstWagon, to the first wagon when it is still null; turning pages does not
     * change it.
     */
    private WagonModel selectedWagon;
    /**
     * Supplies the class symbol and the code that confirmSelection passes on submit.
     */
    private WagonInfo orderParams;

    /**
     * Gets one scheme page per wagon from setupViewPager; setArguments resets it to an empty list.
     */
    private List<WagonLoadingListener> wagonLoaders;

    private BottomSheetBehavior bottomSheetBehavior;

    /**
     * Runs once the view fields are bound, so every view used here must already be set.
     */
    protected void setupViews() {
        if (CartState.flagged) {
            UtilHelper.refreshFragment(this);
        }
        UtilHelper.setOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheetView);
        // A peek height of 0 hides the sheet until a place is picked; updateBottomSheetState
        // raises it later.
        bottomSheetBehavior.setPeekHeight(0);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        bottomSheetBehavior.setBottomSheetCallback(new BottomSheetStateCallback());

        tabLayout.setupWithViewPager(viewPager);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        selectedPlacesRecycler.setLayoutManager(layoutManager);

        UtilHelper.showToast(getString(R.string.pleaseWaitString));

        // The store is created only when missing, so a re-created view keeps the earlier
        // selection.
        if (selectedPlaces == null) {
            selectedPlaces = new WagonPlaceStore();
        }

        placesAdapter = new WagonPlaceAdapter(selectedPlaces.getPlaces(), new PlaceRemovalListener());
        selectedPlacesRecycler.setAdapter(placesAdapter);

        // Puts the existing pages into their loading state before the wagons are fetched again or
        // the pager is reattached.
        releaseWagonLoaders();
        if (wagons == null) {
            loadWagons(train, fromStationCode, toStationCode);
        } else {
            setupViewPager(viewPager);
        }

        // With an empty store this collapses the sheet at peek height 0.
        updateBottomSheetState(true);

        setTitleResAndSize(R.string.selectPlacesString, 0);
    }

    /**
     * Does nothing when the list is null or empty, and skips null entries.
     */
    private void releaseWagonLoaders() {
        if (wagonLoaders != null && !wagonLoaders.isEmpty()) {
            for (WagonLoadingListener loader : wagonLoaders) {
                if (loader != null) {
                    loader.setLoading(true);
                }
            }
        }
    }

    /**
     * Called from the runnable posted by setupViewPager and also directly from onWagonsReceived; a
     * wagon chosen earlier is kept rather than reset to the first.
     */
    private void showFirstWagon() {
        if (wagons != null) {
            UtilHelper.logMessage("SelectPlacesFragment", String.format(Locale.getDefault(), "Wagons Count: %d.", wagons.size()));
            if (selectedWagon == null && wagons.size() > 0) {
                selectedWagon = wagons.get(0);
            }
            loadPlaces(selectedWagon);
            UtilHelper.clearHostState();
        }
    }

    /**
     * Removing the listener before adding it keeps repeated calls from registering it twice.
     */
    public void setupViewPager(ViewPager viewPager) {
        UtilHelper.logMessage("SelectPlacesFragment", "setupViewPager start.");

        if (wagonLoaders == null) {
            wagonLoaders = new ArrayList<>();
        }

        if (pageChangeListener == null) {
            pageChangeListener = new WagonPageChangeListener();
        }

        viewPager.removeOnPageChangeListener(pageChangeListener);
        viewPager.addOnPageChangeListener(pageChangeListener);

        // The adapter is built only once, with one scheme page per wagon, each holding the shared
        // store and its own PlaceSelectionHandler.
        if (wagonPagerAdapter == null) {
            wagonPagerAdapter = new WagonPagerAdapter(getChildFragmentManager());
            WagonSchemeFragment schemeFragment;
            for (WagonModel wagon : wagons) {
                schemeFragment = WagonSchemeFragmentBinder.newBuilder().build();
                schemeFragment.initialize(wagon, selectedPlaces, new PlaceSelectionHandler());
                wagonPagerAdapter.addPage(schemeFragment, wagon);
                wagonLoaders.add(schemeFragment);
            }
            // Keeps every other page alive off screen: 5 wagons give a limit of 4, and 1 wagon
            // keeps the minimum of 1.
            int pageLimit = 1;
            if (wagonPagerAdapter.getCount() > 1)
                pageLimit = wagonPagerAdapter.getCount() - 1;
            this.viewPager.setOffscreenPageLimit(pageLimit);
            viewPager.setAdapter(wagonPagerAdapter);
            UtilHelper.equalizeTabWidths(tabLayout);
        } else {
            int pageLimit = 1;
            if (wagonPagerAdapter.getCount() > 1)
                pageLimit = wagonPagerAdapter.getCount() - 1;
            this.viewPager.setOffscreenPageLimit(pageLimit);
            viewPager.setAdapter(wagonPagerAdapter);
            UtilHelper.equalizeTabWidths(tabLayout);
        }

        // The pager makes its scheme pages on its next layout; the first wagon's places are asked
        // for after that, or an answer arriving first would find no page to draw it.
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                showFirstWagon();
            }
        });
        UtilHelper.clearHostState();

        UtilHelper.logMessage("SelectPlacesFragment", "setupViewPager finish.");
    }

    /**
     * Runs on a background thread in SelectPlacesFragmentInjected. A non-empty list is broadcast to
     * wagonsReceiver, an empty list calls getFragmentManager().popBackStack(), and a null list sends nothing.
     */
    protected void loadWagons(TrainModel train, String stationFrom, String stationTo) {
        UtilHelper.logMessage("SelectPlacesFragment", "onUpdateWagons start.");
        ArrayList<WagonModel> wagonList = AppComponent.getInstance(getContext()).getClientManager()
                .findWagons(train, stationFrom, stationTo);
        if (wagonList != null && wagonList.size() > 0) {
            Intent intent = new Intent("GetWagonsReceiveFilter");
            intent.putParcelableArrayListExtra("WagonsKey", wagonList);
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
        } else if (wagonList != null && wagonList.size() == 0) {
            getFragmentManager().popBackStack();
            UtilHelper.clearHostState();
        }
        UtilHelper.logMessage("SelectPlacesFragment", "onUpdateWagons finish.");
    }

    /**
     * Uses the place action "GetWagonPlacesReceiveFilter"; the subclass runs this on a background
     * thread.
     */
    public void loadPlaces(WagonModel wagon) {
        Intent intent = new Intent("GetWagonPlacesReceiveFilter");
        sendWagonPlaces(wagon, intent);
    }

    /**
     * The parameter shadows the selectedWagon field, so it is the wagon passed in, not the field,
     * that is reserved and sent.
     */
    private void sendWagonPlaces(WagonModel selectedWagon, Intent intent) {
        UtilHelper.logMessage("SelectPlacesFragment", "updateFromServer start.");

        WagonPlacesGroup wagon = AppComponent.getInstance(getContext()).getClientManager()
                .reserveSeats(train, fromStationCode, toStationCode, selectedWagon);

        // A group with no places sends no broadcast, so the page simply gets no data.
        int number_of_seats = wagon.getPlacesList().size();

        if (number_of_seats > 0) {
            intent.putExtra("Wagon", wagon);
            intent.putExtra("WagonKey", (Serializable) selectedWagon);

            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
        }
        UtilHelper.logMessage("SelectPlacesFragment", "updateFromServer finish.");

    }

    /**
     * Empty hooks that the subclass attaches to the two floor buttons; they do nothing here.
     */
    protected void onFloorOneClick() {
    }

    protected void onFloorTwoClick() {
    }

    /**
     * isUserAction is false only when called from the sheet callback, which skips the settling
     * case so the sheet is not forced shut in the middle of a slide. For example, the first pick
     * while the sheet is collapsed at peek 0 raises the peek to scaleDimension(64) and shows the
     * up arrow.
     */
    private void updateBottomSheetState(boolean isUserAction) {
        UtilHelper.logMessage("SelectPlacesFragment", "updateBottomSheetState");
        UtilHelper.logMessage("SelectPlacesFragment", "selectedPlaces.size(): " + selectedPlaces.getPlaces().size());
        UtilHelper.logMessage("SelectPlacesFragment", "bottomSheetBehavior.getState(): " + bottomSheetBehavior.getState());
        if (selectedPlaces.getPlaces().size() == 0) {
            bottomSheetBehavior.setPeekHeight(0);
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        } else if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
            UtilHelper.setScale(1.0f);
            bottomSheetBehavior.setPeekHeight((int) UtilHelper.scaleDimension(64));
            bottomSheetArrowView.setImageResource(R.drawable.ic_expand_less);
        } else if (isUserAction && (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_SETTLING)) {
            UtilHelper.setScale(1.0f);
            bottomSheetBehavior.setPeekHeight((int) UtilHelper.scaleDimension(64));
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        } else if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            bottomSheetArrowView.setImageResource(R.drawable.ic_expand_more);
        }
        // Runs in every branch, so the list and the count text always match the store.
        placesAdapter.notifyDataSetChanged();
        if (selectedCountTextView != null) {
            selectedCountTextView.setText(String.format(Locale.getDefault(),
                    getString(R.string.selectedPlaceCountTitleString), selectedPlaces.getPlaces().size()));
        }
    }

    /**
     * Dragging and settling states are ignored, so a tap in the middle of a slide does nothing.
     */
    protected void toggleBottomSheet() {
        if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        } else if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
    }

    /**
     * Does nothing without a listener or without places. On a composite route past its first step,
     * the number of places must pass CartState.isLastStep, or the user gets an error instead of a
     * submit.
     */
    protected void confirmSelection() {
        if (submitListener != null && selectedPlaces.getPlaces().size() > 0) {
            if (CartState.isLoaded && CartState.stepIndex > 0 && !CartState.isLastStep(selectedPlaces.getPlaces().size())) {
                UtilHelper.showToastRes(R.string.compositeWayNumberOfSeatsInTrainsError);
            } else {
                WagonClass wagonClass;
                wagonClass = WagonClass.fromSymbol(orderParams.getName());
                // The order code goes into the listener's name parameter.
                submitListener.onSubmit(train, fromStationCode, toStationCode, wagonClass, orderParams.getCode(),
                        selectedPlaces.getPlaces());
            }
        }
    }

    /**
     * Reached from placeCancelReceiver. getFragmentManager().popBackStackImmediate() runs only when
     * this removal empties the selection.
     */
    protected void deselectPlace(WagonPlaceModel place) {
        selectedPlaces.removePlace(place, true);
        if (selectedPlaces.getPlaces().size() == 0) {
            getFragmentManager().popBackStackImmediate();
        } else {
            updateBottomSheetState(true);
        }
    }

    /**
     * A train that is not a TrainModel has its travel date set to its departure time, then it is
     * wrapped in a new TrainModel, so the object passed in is changed. The wagons list is cast, so
     * it must be an ArrayList or null.
     */
    public <T extends TrainCommonModel> void setArguments(T train, WagonInfo wagonInfo,
                                                          String stationFrom,
                                                          String stationTo,
                                                          List<WagonModel> wagons,
                                                          SelectPlacesFragment.SubmitListener submitListener) {
        if (!(train instanceof TrainModel)) {
            train.setTravelDate(train.getDepartureDateTime());
            this.train = new TrainModel(train);
        } else {
            this.train = (TrainModel) train;
        }
        this.orderParams = wagonInfo;
        this.fromStationCode = stationFrom;
        this.toStationCode = stationTo;
        this.wagons = (ArrayList<WagonModel>) wagons;
        this.submitListener = submitListener;
        this.wagonLoaders = new ArrayList<>();
    }

    /**
     * Only the wagon and place requests are handled here; other exception types show no toast, but
     * the fragment is still refreshed.
     */
    protected void handleError(ErrorHandler.RequestType requestType, Exception e) {
        if (requestType == ErrorHandler.RequestType.getWagons ||
                requestType == ErrorHandler.RequestType.getPlaces) {
            if (e instanceof NetworkErrorException) {
                UtilHelper.showToastRes(R.string.networkErrorTryAgain);
                UtilHelper.clearHostState();
            } else if (e instanceof ServerOverloadedException) {
                UtilHelper.showToastRes(R.string.overloadServerExceptionString);
            } else if (e instanceof NoTrainsException) {
                UtilHelper.showToastRes(R.string.noTrains);
            } else if (e instanceof ServerUnavailableException) {
                UtilHelper.showToastRes(R.string.serverUnavalaible);
            }
            UtilHelper.refreshFragment(this);
        }
    }

    /**
     * The list is kept even when the view is gone; the pager is built only while viewPager is set,
     * and a later setupViews reuses the kept list.
     */
    protected void onWagonsReceived(ArrayList<WagonModel> wagons) {
        UtilHelper.logMessage("SelectPlacesFragment", "getWagonsReceiver start.");
        UtilHelper.logMessage("SelectPlacesFragment", "Wagons Received.");
        this.wagons = wagons;
        if (viewPager != null) {
            setupViewPager(viewPager);
            showFirstWagon();
        }
        UtilHelper.logMessage("SelectPlacesFragment", "getWagonsReceiver finish.");
    }

    public interface SubmitListener {
        /**
         * name receives orderParams.getCode() from confirmSelection.
         */
        void onSubmit(TrainModel train,
                      String stationFrom,
                      String stationTo,
                      WagonClass wagonClass,
                      String name, ArrayList<WagonPlaceModel> selectedPlaces);
    }

    /**
     * Scheme pages are stored as this type in wagonLoaders, so WagonSchemeFragment implements it.
     */
    public interface WagonLoadingListener {
        void setLoading(boolean isLoading);
    }

    /**
     * Handles taps in the bottom-sheet list: the place is freed with setOccupied(false) and
     * removed with the true flag, and only when it is in the store.
     */
    private class PlaceRemovalListener implements WagonPlaceAdapter.PlaceClickListener {
        @Override
        public void onPlaceClick(WagonPlaceModel place) {
            if (selectedPlaces.getPlaces().contains(place)) {
                place.setOccupied(false);
                selectedPlaces.removePlace(place, true);
                updateBottomSheetState(true);
            }
        }
    }

    private class BottomSheetStateCallback extends BottomSheetBehavior.BottomSheetCallback {

        @Override
        public void onStateChanged(View bottomSheet, int newState) {
            // Updates only while isAdded() holds, and passes false so the change is not treated as a
            // user action.
            if (isAdded()) {
                UtilHelper.logMessage("SelectPlacesFragment", "newState: " + newState);
                updateBottomSheetState(false);
            }
        }

        @Override
        public void onSlide(View bottomSheet, float slideOffset) {
        }
    }

    private class WagonPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int state) {
            UtilHelper.logMessage("SelectPlacesFragment", "onPageScrollStateChanged: ");
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            UtilHelper.logMessage("SelectPlacesFragment", "onPageScrolled: " + position);
        }

        @Override
        public void onPageSelected(int position) {
            UtilHelper.logMessage("SelectPlacesFragment", "Page selected: " + position);
            WagonPagerAdapter adapter = (WagonPagerAdapter) viewPager.getAdapter();
            WagonModel wagon = adapter.getWagon(position);
            if (wagon != null) {
                UtilHelper.logMessage("SelectPlacesFragment", "onPageSelected onLoading");
                WagonSchemeFragment wagonSchemeFragment = (WagonSchemeFragment) adapter.getItem(position);
                // Reload the places when the scheme was drawn more than a minute ago
                if (System.currentTimeMillis() - wagonSchemeFragment.getLastDrawTime() > 60000) {
                    wagonSchemeFragment.showPlacesProgress();
                    loadPlaces(wagon);
                }
            }
        }
    }

    /**
     * Handed to each scheme page; the boolean from trySelectPlace tells the page whether its tap
     * was accepted.
     */
    public class PlaceSelectionHandler {
        public boolean trySelectPlace(WagonPlaceModel place) {
            boolean placeSelected = false;

            // Compposite way places selection condition
            if (!CartState.isLoaded || selectedPlaces.getPlaces().size() + 1 <= CartState.centerOffset()) {
                int cartCapacity;
                cartCapacity = AppComponent.getInstance(getContext()).getClientManager().getCart().countUnassigned();
                // A place is added only while picked places plus unassigned cart places stay below
                // CartModel.defaultCapacity: 1 picked plus 3 unassigned against a capacity of 4 is
                // refused.
                if (!(selectedPlaces.getPlaces().size() + cartCapacity >= CartModel.defaultCapacity)) {
                    selectedPlaces.addPlace(place, false);
                    placeSelected = true;
                    updateBottomSheetState(true);
                } else {
                    UtilHelper.showToastRes(R.string.selectedMaxAvailablePlacesString);
                }

            } else {
                UtilHelper.showToastRes(R.string.compositeRouteMaxSelectionMessage);
            }

            return placeSelected;
        }

        /**
         * Unlike PlaceRemovalListener, this removes with the false flag and leaves the place's
         * occupied state alone.
         */
        public void tryDeselectPlace(WagonPlaceModel place) {
            if (selectedPlaces.getPlaces().contains(place)) {
                selectedPlaces.removePlace(place, false);
                updateBottomSheetState(true);
            }
        }
    }
}
