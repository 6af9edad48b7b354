/*
 * Shows the seat scheme of one wagon on one or two floor layouts and keeps every seat image in
 * step with a shared WagonPlaceStore of selected places. initialize() supplies the wagon, store
 * and selection handler, and setupViews() then subscribes to the store. A places event reaches
 * onWagonPlacesReceived, which flattens the places into allPlaces, looks up the WagonLayout and
 * calls updateScheme. Each floor drawn sends a local "DrawSchemeReceiveFilter" broadcast, and its
 * handling in onDrawSchemeReceived clears schemeRequested and reveals floor one. allPlacesSelected
 * and drawnFloorCount decide whether drawFloor builds the views anew or updates them.
 */
package com.uz.bookinguz.Fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.uz.bookinguz.Models.Json.Dimensions;
import com.uz.bookinguz.Models.Json.SeatJsonModel;
import com.uz.bookinguz.Models.WagonLayout;
import com.uz.bookinguz.Models.WagonModel;
import com.uz.bookinguz.Models.WagonPlaceModel;
import com.uz.bookinguz.Models.WagonPlaceStore;
import com.uz.bookinguz.Models.WagonPlacesGroup;
import com.uz.bookinguz.Models.WagonPlacesModel;
import com.uz.bookinguz.resources.R;
import com.uz.bookinguz.utils.AppComponent;
import com.uz.bookinguz.utils.UtilHelper;
import com.uz.bookinguz.booking.wagonview.SchemeDrawConfig;
import com.uz.bookinguz.booking.wagonview.SchemeFloorDrawer;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as a SelectPlacesFragment.WagonLoadingListener through setLoading, which feeds the
 * build-or-update decision made in drawFloor.
 */
public class WagonSchemeFragment extends ActionBarFragment implements SelectPlacesFragment.WagonLoadingListener
{
    /**
     * The wagon this fragment draws, set by initialize(); onWagonPlacesReceived compares incoming
     * models with it by reference.
     */
    private WagonModel wagonModel;
    /**
     * Passed unchanged into each SchemeDrawConfig built by updateScheme.
     */
    private SelectPlacesFragment.PlaceSelectionHandler wagonSelectionListener;
    /**
     * Place groups from the last handled places event; buildWagonPlaces reads them.
     */
    private ArrayList<WagonPlacesModel> wagonPlacesList;
    /**
     * One model per place string across all groups; null until the first places event, and while
     * null refreshPlaceImages does nothing.
     */
    private ArrayList<WagonPlaceModel> allPlaces;
    /**
     * True means the next drawFloor builds views anew and calls setLoading(false); false means it
     * only updates them. setupViews sets it to true, and setLoading recomputes it.
     */
    private boolean allPlacesSelected;
    /**
     * Format pattern until initialize() fills in the wagon number, e.g. 7 gives "Wagon no: 7";
     * afterwards it serves as the log tag.
     */
    private String wagonTitle = "Wagon no: %d";
    /**
     * -1 until the first draw; each drawFloor stores the current time in milliseconds, and
     * onDestroyView() sets it to 60000.
     */
    private long lastDrawTime = -1;
    /**
     * Counts the floors drawn in the current pass. allPlacesSelected is true only while this
     * equals the number of floors, and onDestroyView() resets it to 1.
     */
    private int drawnFloorCount = 1;
    /**
     * Both drawers are created on the first draw of their floor and reused on later passes, which
     * lets update() work on views that build() made earlier.
     */
    private SchemeFloorDrawer floorOneDrawer;
    private SchemeFloorDrawer floorTwoDrawer;
    /**
     * Layout found by group title in onWagonPlacesReceived; while it is null, setLoading has no
     * effect and updateScheme draws nothing.
     */
    private WagonLayout scheme;
    private boolean schemeRequested;
    /**
     * Shared selection store; isPlaceSelected reads it without a null check, so buildWagonPlaces
     * needs initialize() to have run.
     */
    private WagonPlaceStore placesStore;

    /**
     * View fields are assigned by a subclass after the view is created; setupViews dereferences
     * the buttons and progressLayout directly.
     */
    protected RelativeLayout floorOneLayout;
    protected RelativeLayout floorTwoLayout;
    protected Button floorOneButton;

    protected Button floorTwoButton;
    protected RelativeLayout progressLayout;

    protected RelativeLayout titleLayout;

    protected LinearLayout twoWagonLayout;
    /**
     * Kept once created, so calls to subscribeToPlaces for later view creations do not register a
     * second listener.
     */
    private WagonPlaceStore.PlaceListener placesListener;

    /**
     * Does nothing until initialize() has set the store. The immediate refresh paints the current
     * selection onto any seat views that already exist.
     */
    private void subscribeToPlaces()
    {
        if (placesStore != null)
        {
            if (placesListener == null)
            {
                placesListener = new PlacesChangeListener();
                placesStore.addListener(placesListener);
            }
            refreshPlaceImages();
        }
    }

    /**
     * Every store change repaints all seat images, so selections made elsewhere show up here.
     */
    private class PlacesChangeListener implements WagonPlaceStore.PlaceListener
    {
        @Override
        public void onChanged()
        {
            refreshPlaceImages();
        }
    }

    /**
     * Builds a fresh allPlaces list: groups with places {"1","2"} and {"3"} give three models, all
     * pointing at clickedWagonModel. Each model's occupied flag records whether the store held
     * that place at this moment, and refreshPlaceImages relies on that flag. A null
     * wagonPlacesList leaves the previous allPlaces in place.
     */
    private void buildWagonPlaces(WagonModel clickedWagonModel)
    {
        if (wagonPlacesList != null)
        {
            UtilHelper.logMessage(wagonTitle, "updateWagonPlacesAdapter start.");
            allPlaces = new ArrayList<>();
            for (WagonPlacesModel wagonPlaces : wagonPlacesList)
            {
                for (String place : wagonPlaces.getPlaces())
                {
                    WagonPlaceModel model = new WagonPlaceModel();
                    model.setWagon(clickedWagonModel);
                    model.setPlaceNumber(place);
                    model.setSeatType(wagonPlaces.getWagonNumber());
                    model.setOccupied(isPlaceSelected(model));
                    allPlaces.add(model);
                }
            }
            UtilHelper.logMessage(wagonTitle, "updateWagonPlacesAdapter finish.");
        }
    }

    /**
     * Matches on wagon number plus place number string rather than object identity, so a store
     * entry made from another WagonModel instance of the same wagon still counts.
     */
    private boolean isPlaceSelected(WagonPlaceModel model)
    {
        ArrayList<WagonPlaceModel> selectedPlaces = placesStore.getPlaces();
        for (WagonPlaceModel selectedModel : selectedPlaces)
        {
            if (selectedModel.getWagon().getNumber() == model.getWagon().getNumber() && selectedModel.getPlaceNumber().equals(model.getPlaceNumber()))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * setup views.
     */
    protected void setupViews()
    {
        floorOneButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                showFloorOne();
            }
        });
        floorTwoButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                showFloorTwo();
            }
        });
        // Button styles match showFloorOne(), so the screen starts on floor one.
        floorOneButton.setBackgroundResource(R.drawable.blue_button_selector);
        floorOneButton.setTextColor(getResources().getColor(R.color.colorPrimaryWhite));

        floorTwoButton.setBackgroundResource(R.drawable.transparent_button_selector);
        floorTwoButton.setTextColor(getResources().getColor(R.color.buttonBackgroundColor));
        // The progress stays visible until onDrawSchemeReceived hides it. Setting
        // allPlacesSelected makes the first drawFloor after a new view build the seats instead of
        // updating them.
        progressLayout.setVisibility(View.VISIBLE);
        allPlacesSelected = true;
        subscribeToPlaces();
    }

    /**
     * set last draw time.
     *
     * @param lastDrawTime - {@link Long}.
     */
    public void setLastDrawTime(long lastDrawTime)
    {
        this.lastDrawTime = lastDrawTime;
    }

    /**
     * update scheme for chosen wagon.
     */
    private void updateScheme()
    {
        // schemeRequested blocks further redraws until onDrawSchemeReceived or onDestroyView() clears it. It
        // is set before drawing, so if drawing throws, the flag stays set and later place updates
        // draw nothing.
        if( !schemeRequested)
        {
            schemeRequested = true;
            if (scheme != null)
            {
                UtilHelper.logMessage(wagonTitle, "updateScheme start.");
                // Both floors are emptied and hidden first; floor one becomes visible again only
                // in onDrawSchemeReceived.
                floorOneLayout.removeAllViews();
                floorTwoLayout.removeAllViews();
                floorOneLayout.setVisibility(View.GONE);
                floorTwoLayout.setVisibility(View.GONE);

                // One config is shared by every floor drawn in this pass.
                SchemeDrawConfig config = new SchemeDrawConfig(UtilHelper.getContext(), placesStore, wagonModel,
                        wagonSelectionListener, allPlaces);
                // Two categories mean two floors, keyed "2" and "1" in both the place map and the
                // status map. Floor two is drawn first and stays hidden until its button is
                // pressed. With any other count, only key "1" is drawn.
                if( scheme.getPlaceMap().getCategories().size() == 2) {
                    Dimensions dimOne = scheme.getPlaceMap().getCategories().get("2");
                    List<SeatJsonModel> statuses = scheme.getStatusMap().getPlaceStatuses().get("2");
                    if (floorTwoDrawer == null)
                        floorTwoDrawer = this.createFloorDrawer(floorTwoLayout, dimOne);

                    drawFloor(floorTwoLayout, config, floorTwoDrawer, statuses);
                    floorTwoLayout.setVisibility(View.GONE);
                }
                Dimensions dimTwo = scheme.getPlaceMap().getCategories().get("1");
                List<SeatJsonModel> statuses = scheme.getStatusMap().getPlaceStatuses().get("1");

                if (floorOneDrawer == null)
                    floorOneDrawer = this.createFloorDrawer(floorOneLayout, dimTwo);

                drawFloor(floorOneLayout, config, floorOneDrawer, statuses);
                UtilHelper.logMessage(wagonTitle, "updateScheme finish.");
            }
            schemeRequested = true;
        }
    }

    /**
     * The drawer is sized from the category's width and height.
     */
    private SchemeFloorDrawer createFloorDrawer(RelativeLayout layout, Dimensions dimensions) {
        return new SchemeFloorDrawer(layout, dimensions.width, dimensions.height, UtilHelper.getContext());
    }

    /**
     * With two floors after setupViews, floor two builds and setLoading(false) raises
     * drawnFloorCount from 1 to 2, which keeps allPlacesSelected true (2 == 2). Floor one then
     * builds as well, the count becomes 3, and allPlacesSelected turns false, so later passes call
     * update. With one floor, the first build moves the count to 2, which is not 1, so the next
     * pass updates.
     */
    protected void drawFloor(RelativeLayout layout, SchemeDrawConfig config, SchemeFloorDrawer drawer, List<SeatJsonModel> statuses) {
        if (isAllPlacesSelected()) {
            drawer.build(layout, statuses, config);
            drawer.refresh();
            setLoading(false);
        }
        else {
            drawer.update(layout, statuses, config);
            drawer.refresh();
        }
        setLastDrawTime(System.currentTimeMillis());
        // Each floor sends its own broadcast, so a two-floor pass leads to two
        // onDrawSchemeReceived calls. LocalBroadcastManager.sendBroadcast queues delivery on the
        // main looper, so those calls run after this pass returns.
        Intent intent = new Intent("DrawSchemeReceiveFilter");
        android.support.v4.content.LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
        intent.putExtra("WagonNumberKey", wagonModel.getNumber());
        UtilHelper.logMessage(wagonTitle, "onDrawWagon finish.");
    }

    /**
     * initialize fragment config.
     * @param wagonModel - {@link WagonModel}.
     * @param placesStore - {@link WagonPlaceStore}.
     * @param wagonSelectionListener - {@link com.uz.bookinguz.Fragments.SelectPlacesFragment.PlaceSelectionHandler}.
     */
    public void initialize(WagonModel wagonModel, WagonPlaceStore placesStore, SelectPlacesFragment.PlaceSelectionHandler wagonSelectionListener)
    {
        // String.format fills in the number, e.g. 12 gives "Wagon no: 12". Call this before
        // setupViews and before any places event, since both use placesStore and wagonModel.
        this.wagonTitle = String.format(this.wagonTitle, wagonModel.getNumber());
        UtilHelper.logMessage(wagonTitle, "initialize start.");
        this.placesStore = placesStore;
        this.wagonModel = wagonModel;
        this.wagonSelectionListener = wagonSelectionListener;
        UtilHelper.logMessage(wagonTitle, "initialize finish.");
    }

    /**
     * on wagon places received.
     * @param wagonPlacesGroup.
     * @param wagonModel - {@link WagonModel}.
     */
    protected void onWagonPlacesReceived(WagonPlacesGroup wagonPlacesGroup, WagonModel wagonModel)
    {
        // Reference comparison: an event is handled only when it carries the same WagonModel
        // instance given to initialize(). If both are null the test passes, and the null check
        // below stops the work.
        if (wagonModel == this.wagonModel)
        {
            UtilHelper.logMessage(wagonTitle, "getWagonPlacesReceiver start.");
            wagonPlacesList = wagonPlacesGroup.getPlacesList();
            if (wagonModel != null)
            {
                buildWagonPlaces(wagonModel);
                // The layout is looked up by the group title. When none is found, the fragment is
                // refreshed only if isAdded() is true, and nothing is drawn.
                scheme = AppComponent.getInstance(UtilHelper.getContext()).getBookingRepository().getStation(wagonPlacesGroup.getTitle());
                if( scheme == null ) {
                    if( isAdded() )
                        UtilHelper.refreshFragment(this);
                    return;
                }
                // Two categories show the two-floor selector and hide the single title; any other
                // count does the reverse.
                if( scheme.getPlaceMap().getCategories().size() == 2 ) {
                    twoWagonLayout.setVisibility(View.VISIBLE);
                    titleLayout.setVisibility(View.GONE);
                } else {
                    if( twoWagonLayout != null && titleLayout != null) {
                        twoWagonLayout.setVisibility(View.GONE);
                        titleLayout.setVisibility(View.VISIBLE);
                    }
                }
                // A NullPointerException thrown while drawing is logged here and not rethrown, so
                // the event handler returns normally.
                try
                {
                    this.updateScheme();
                } catch (NullPointerException e)
                {
                    UtilHelper.logMessage(wagonTitle, "NPE");
                }
            }
            UtilHelper.logMessage(wagonTitle, "getWagonPlacesReceiver finish.");
        }
    }

    /**
     * on draw scheme received.
     * @param wagonNumber - {@link Integer}.
     */
    protected void onDrawSchemeReceived(Integer wagonNumber)
    {
        // Clearing the flag lets the next places event draw again.
        schemeRequested = false;
        if (isAdded())
        {
            // The Handler uses the calling thread's looper. After 300 ms it repaints the seat
            // images and hides the progress, and the progressLayout check skips that work if the
            // view was destroyed in the meantime.
            new Handler().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    if (progressLayout != null)
                    {
                        refreshPlaceImages();
                        progressLayout.setVisibility(View.GONE);
                        UtilHelper.logMessage(wagonTitle, "placesLayoutProgressBar hide");
                    }
                }
            }, 300);
            // A null wagonNumber, or one for another wagon, skips revealing floor one here, while
            // the delayed task above still runs.
            if (wagonNumber != null && wagonNumber.intValue() == wagonModel.getNumber())
            {
                progressLayout.setVisibility(View.GONE);
                UtilHelper.logMessage(wagonTitle, "drawSchemeReceiver start.");
                floorOneLayout.setVisibility(View.VISIBLE);
                UtilHelper.logMessage(wagonTitle, "drawSchemeReceiver finish.");
            }
        }
    }

    /**
     * set loading state.
     * @param isLoaded
     */
    @Override
    public void setLoading(boolean isLoaded)
    {
        // Has no effect until a scheme is known. true sets the count to the number of floors, so
        // allPlacesSelected becomes true and the next draw builds. false adds one per call, e.g.
        // on a one-floor wagon 1 becomes 2 and allPlacesSelected turns false.
        if (scheme != null)
        {
            if (isLoaded)
            {
                drawnFloorCount = scheme.getPlaceMap().getCategories().size();
            } else
            {
                drawnFloorCount++;
            }
            allPlacesSelected = drawnFloorCount == scheme.getPlaceMap().getCategories().size();
        }
    }

    /**
     * show floor one.
     */
    public void showFloorOne()
    {
        // The two floors are exclusive: the chosen floor gets the blue style and a visible layout,
        // and the other is restyled and hidden.
        floorOneButton.setBackgroundResource(R.drawable.blue_button_selector);
        floorOneButton.setTextColor(getResources().getColor(R.color.colorPrimaryWhite));
        floorTwoButton.setBackgroundResource(R.drawable.transparent_button_selector);
        floorTwoButton.setTextColor(getResources().getColor(R.color.buttonBackgroundColor));
        floorOneLayout.setVisibility(View.VISIBLE);
        floorTwoLayout.setVisibility(View.GONE);
    }

    /**
     * show floor two.
     */
    public void showFloorTwo()
    {
        floorOneButton.setBackgroundResource(R.drawable.transparent_button_selector);
        floorOneButton.setTextColor(getResources().getColor(R.color.buttonBackgroundColor));
        floorTwoButton.setBackgroundResource(R.drawable.blue_button_selector);
        floorTwoButton.setTextColor(getResources().getColor(R.color.colorPrimaryWhite));

        floorOneLayout.setVisibility(View.GONE);
        floorTwoLayout.setVisibility(View.VISIBLE);
    }

    /**
     * get last draw time.
     * @return {@link Long}.
     */
    public long getLastDrawTime()
    {
        return lastDrawTime;
    }

    /**
     * get places loading done.
     * @return {@link Boolean}.
     */
    public boolean isAllPlacesSelected()
    {
        return allPlacesSelected;
    }

    public void showPlacesProgress() {

        // Progress is shown only when the next draw will build the views anew; the repaint runs
        // either way.
        if (progressLayout != null && isAllPlacesSelected()) {
            UtilHelper.logMessage(wagonTitle, "placesLayoutProgressBar show");
            progressLayout.setVisibility(View.VISIBLE);
        }
        refreshPlaceImages();
    }

    private View findPlaceView(WagonPlaceModel place, ViewGroup layout)
    {
        // Scans every child without stopping, so the last child whose tag equals place wins; the
        // hashCode test filters before equals. Each child's tag must be null or a WagonPlaceModel,
        // or the cast throws. Returns null when nothing matches.
        View result = null;
        for (int i = 0; i < layout.getChildCount(); i++)
            {
            View child = layout.getChildAt(i);
            WagonPlaceModel tag = (WagonPlaceModel) child.getTag();
            if (tag != null && tag.hashCode() == place.hashCode() && tag.equals(place))
            {
                result = child;
            }
        }
        return result;
    }

    private void refreshPlaceImages()
    {
        // Only places of this fragment's wagon are repainted. Floor one is searched first, and
        // floor two only when floor one has no view for the place. A seat shows the selected image
        // only if it was marked occupied in buildWagonPlaces and the store still holds it by wagon
        // and place number; every other case shows the available image. Found views must be
        // ImageViews.
        Context context = UtilHelper.getContext();
        if (floorOneLayout != null && context != null && allPlaces != null)
        {
            for (WagonPlaceModel model : allPlaces)
            {
                if (wagonModel.getNumber() == model.getWagon().getNumber())
                {
                    ImageView view = (ImageView) findPlaceView(model, floorOneLayout);
                    if( view != null ) {
                        //update schema for floor one
                        if (model.isOccupied())
                        {
                            boolean conditionHappen = false;
                            ArrayList<WagonPlaceModel> selectedModels = placesStore.getPlaces();
                            for (WagonPlaceModel selected : selectedModels)
                            {
                                if (selected.getWagon().getNumber() == model.getWagon().getNumber() && selected.getPlaceNumber().equals(model.getPlaceNumber()))
                                {
                                    view.setImageDrawable(context.getResources().getDrawable(R.drawable.selected_rounded_place_background));
                                    conditionHappen = true;
                                    break;
                                }
                            }
                            if (!conditionHappen)
                            {
                                view.setImageDrawable(context.getResources().getDrawable(R.drawable.available_rounded_place));
                            }
                        } else
                        {
                            view.setImageDrawable(context.getResources().getDrawable(R.drawable.available_rounded_place));
                        }
                    }
                    // update schema for floor two
                    else {
                        if( floorTwoLayout != null ) {
                            ImageView viewFloorTwo = (ImageView) findPlaceView(model, floorTwoLayout);
                            if( viewFloorTwo != null ) {
                                if (model.isOccupied())
                                {
                                    boolean conditionHappen = false;
                                    ArrayList<WagonPlaceModel> selectedModels = placesStore.getPlaces();
                                    for (WagonPlaceModel selected : selectedModels)
                                    {
                                        if (selected.getWagon().getNumber() == model.getWagon().getNumber() && selected.getPlaceNumber().equals(model.getPlaceNumber()))
                                        {
                                            viewFloorTwo.setImageDrawable(context.getResources().getDrawable(R.drawable.selected_rounded_place_background));
                                            conditionHappen = true;
                                            break;
                                        }
                                    }
                                    if (!conditionHappen)
                                    {
                                        viewFloorTwo.setImageDrawable(context.getResources().getDrawable(R.drawable.available_rounded_place));
                                    }
                                } else
                                {
                                    viewFloorTwo.setImageDrawable(context.getResources().getDrawable(R.drawable.available_rounded_place));
                                }
                            }
                        }
                    }

                }
            }
        }
    }

    /**
     * reset scheme drawing state.
     */
    @Override
    public void onDestroyView()
    {
        // Clears the redraw block and resets the counter, so after setupViews runs on a new view,
        // the first pass builds seats again.
        super.onDestroyView();
        schemeRequested = false;
        lastDrawTime = 60000L;
        drawnFloorCount = 1;
    }
}
