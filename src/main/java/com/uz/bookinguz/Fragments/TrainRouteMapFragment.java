/*
 * Shows one or more train routes on a Google map, with a sliding panel listing every station and a
 * card for the tapped station. setRouteParameters supplies the trains and end stations; initialize
 * then asks the booking repository for the route, keeps it in routeResponse and sends it out as a
 * local broadcast. Drawing happens in showRoutes, called from onRoutesLoaded when a map already
 * exists or from onMapReady once routeLoaded is set. markersByTrain links each station to its
 * marker and is shared by the drawing code, the list click and the marker click. onResume drops
 * the map and markers, so every new map callback redraws from routeResponse.
 */
package com.uz.bookinguz.Fragments;

import android.accounts.NetworkErrorException;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.uz.bookinguz.Models.Json.TrainRouteJsonModel;
import com.uz.bookinguz.Models.Json.TrainRouteTrainJsonModel;
import com.uz.bookinguz.Models.TrainCommonModel;
import com.uz.bookinguz.Models.TrainRoutesModel;
import com.uz.bookinguz.adapters.TrainRouteAdapter;
import com.uz.bookinguz.resources.R;
import com.uz.bookinguz.services.ErrorHandler;
import com.uz.bookinguz.utils.AppComponent;
import com.uz.bookinguz.utils.CartState;
import com.uz.bookinguz.utils.GeoUtils;
import com.uz.bookinguz.utils.UtilHelper;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.uz.bookinguz.Implementations.ExceptionManagerInstance;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * T is the train model type given to setRouteParameters and passed unchanged to the booking
 * repository in buildAndBroadcastRoute.
 */
public class TrainRouteMapFragment<T extends TrainCommonModel> extends ActionBarFragment implements com.google.android.gms.maps.OnMapReadyCallback {
    protected SlidingUpPanelLayout slidingPanel;
    protected RecyclerView routeList;
    protected TextView routeTitle;
    protected TextView durationText;
    protected TextView distanceText;
    protected TextView arrivalText;
    protected TextView departureText;
    protected ImageView expandIcon;
    protected RelativeLayout routeInfoLayout;
    protected CardView detailsCard;
    protected TextView coordinatesText;
    protected SupportMapFragment mapFragment;
    protected ImageView closeButton;
    private com.google.android.gms.maps.GoogleMap googleMap;
    private String fromStation, toStation;
    private List<T> trainModels;
    private TrainRoutesModel routeResponse;
    /**
     * Set in onRoutesLoaded. While false, initialize requests the route again and onMapReady does
     * not draw.
     */
    private boolean routeLoaded = false;
    /**
     * Filled by addStationMarkers, cleared by clearMap; insertion order is kept. Stations are the
     * keys, so lookups depend on how TrainRouteJsonModel compares its objects.
     */
    private Map<TrainRouteJsonModel, com.google.android.gms.maps.model.Marker> markersByTrain;
    /**
     * Last marker tapped that belongs to a station; the close button uses it to hide its info
     * window.
     */
    private com.google.android.gms.maps.model.Marker selectedMarker;
    private ErrorHandler routeRequester;

    /**
     * Returns 0 when either string is empty; otherwise both are parsed as int, e.g. "300" and
     * "150" give 450. A non-numeric string throws NumberFormatException.
     */
    private int addNumericStrings(String firstStr, String secondStr) {
        int sum = 0;
        if(!TextUtils.isEmpty(firstStr) && !TextUtils.isEmpty(secondStr)) {
            sum = Integer.parseInt(firstStr) + Integer.parseInt(secondStr);
        }
        return sum;
    }

    /**
     * The list may contain null entries, which showRoutes inserts between trains. Row taps go to
     * RouteItemClickListener.
     */
    private void setupRouteList(RecyclerView routeList, List<TrainRouteJsonModel> stations) {
        TrainRouteAdapter trAdapter = new TrainRouteAdapter(new RouteItemClickListener(), stations);
        LinearLayoutManager layoutManager = new LinearLayoutManager(UtilHelper.getContext());
        routeList.setLayoutManager(layoutManager);
        routeList.setHasFixedSize(true);
        routeList.setNestedScrollingEnabled(false);
        routeList.setAdapter(trAdapter);
    }

    /**
     * Needs googleMap to be set, i.e. onMapReady must have run and clearMap not since.
     */
    private void moveCameraTo(LatLng latLng, float zoom) {
        googleMap.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(latLng, zoom));
    }

    /**
     * Builds labels such as "<distanceToStation>: 150 <distanceMeasure>". Distance is the relative
     * value written by normalizeDistances. Times are cut to their first five characters, so
     * "08:45:00" shows as "08:45"; a time shorter than five characters throws.
     */
    private void showStationInfo(TrainRouteJsonModel trItem, com.google.android.gms.maps.model.Marker marker) {
        String distance = UtilHelper.
                getContext().
                getString(R.string.distanceToStation).
                concat(":").
                concat(" ").
                concat(trItem.distance).
                concat(" ").
                concat(UtilHelper.getContext().
                        getString(R.string.distanceMeasure));
        distanceText.setText(distance);

        String arrivalTime = UtilHelper.getContext().
                getString(R.string.arrivalString).
                concat(" ").
                concat(trItem.arrivalTime.substring(0, 5)). //seconds are not needed
                        concat(" ");
        arrivalText.setText(arrivalTime);

        String departureTime = UtilHelper.getContext().
                getString(R.string.departureString).
                concat(" ").
                concat(trItem.departureTime.substring(0, 5)).
                concat(" ");
        departureText.setText(departureTime);
        // The coordinates come from the marker, i.e. the parsed values, not the station's raw
        // strings.
        String coordinates = GeoUtils.formatCoordinates(marker.getPosition().latitude, marker.getPosition().longitude);
        coordinatesText.setText(coordinates);
        detailsCard.setVisibility(View.VISIBLE);
        // The panel is hidden while the card is shown; the close button in initialize collapses it
        // again.
        slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);

    }

    /**
     * Does nothing when the trip duration is empty. The duration is split on ":", so "5:30"
     * becomes "5 <hour> 30 <minute>"; a duration without ":" would fail on tripDurationParts[1].
     */
    private void showRouteSummary(TrainRouteJsonModel firstTr, TrainRouteJsonModel lastTr, String tripDuration, String totalDistance) {

        if(!TextUtils.isEmpty(tripDuration)){
            String[] tripDurationParts = tripDuration.split(":");

            String routeInfo = firstTr.title.
                    concat(" - ").
                    concat(lastTr.title).
                    concat(":").
                    concat(" ").
                    concat(totalDistance).
                    concat(" ").
                    concat(UtilHelper.
                            getContext().
                            getString(R.string.distanceMeasure));
            routeTitle.setText(routeInfo);
            String duration = String.format("%s %s %s %s",
                    tripDurationParts[0],
                    UtilHelper.getContext().getString(R.string.hourSmallString),
                    tripDurationParts[1],
                    UtilHelper.getContext().getString(R.string.minuteSmallString));
            durationText.setText(duration);
        }
    }

    /**
     * Adds one polyline of width 10 per call. A NullPointerException, e.g. when googleMap is null
     * after clearMap, is caught and the fragment is refreshed instead.
     */
    private void drawRoute(List<TrainRouteJsonModel> stations, int lineColor) {
        try {
            PolylineOptions options = new PolylineOptions();
            for(TrainRouteJsonModel station : stations) {
                if(station.latitude != null && station.longitude != null) {
                    // Line points come from the stored markers, not from the station strings, so
                    // addStationMarkers must run first. A station whose coordinate parses to 0 has
                    // no marker and is left out of the line.
                    com.google.android.gms.maps.model.Marker stationMarker = markersByTrain.get(station);
                    if(stationMarker != null) {
                        LatLng mark = stationMarker.getPosition();
                        options.add(mark);
                    }
                }
            }
            options.width(10.0F).color(lineColor);
            googleMap.addPolyline(options);
        } catch(NullPointerException ex) {
            UtilHelper.refreshFragment(this);
        }

    }

    /**
     * A station is skipped when either coordinate parses to 0, so it gets no marker, no line point
     * and no info card. A station already present as a key has its entry replaced by the new
     * marker.
     */
    private void addStationMarkers(List<TrainRouteJsonModel> stations,
                                   Map<TrainRouteJsonModel, com.google.android.gms.maps.model.Marker> markerStore) {
        for(TrainRouteJsonModel station : stations) {
            double latitude = GeoUtils.parseCoordinate(station.latitude);
            double longitude = GeoUtils.parseCoordinate(station.longitude);
            if(latitude == 0 || longitude == 0) {
                continue;
            }
            LatLng latLng = new LatLng(latitude, longitude);

            com.google.android.gms.maps.model.Marker marker = googleMap.addMarker(
                    new MarkerOptions()
                            .position(latLng)
                            .title(station.title)
                            .snippet(station.countryName)
            );
            markerStore.put(station, marker);
        }

    }

    /**
     * Views, and the values from setRouteParameters, must be set before this runs. markersByTrain
     * is created here, before any drawing can use it. The panel starts hidden and anchors at 40%
     * of its height.
     */
    void initialize() {
        routeRequester = ExceptionManagerInstance.getInstance(getContext());
        slidingPanel.setAnchorPoint(0.4f);
        slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
        markersByTrain = new LinkedHashMap<>();
        detailsCard.setVisibility(View.GONE);
        // Reverses showStationInfo: hides the card, brings the panel back collapsed and closes the
        // tapped marker's info window.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                detailsCard.setVisibility(View.GONE);
                slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                if(selectedMarker != null && selectedMarker.isInfoWindowShown()) {
                    selectedMarker.hideInfoWindow();
                }
            }
        });
        // Requests the route only once; after onRoutesLoaded, later calls reuse routeResponse.
        if(!routeLoaded) {
            buildAndBroadcastRoute(trainModels);
        }
        slidingPanel.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
            }

            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
                // Reads the panel's current state, not newState. Collapsed shows the expand-less
                // arrow, anchored and expanded show expand-more; other states leave the icon
                // unchanged.
                if(slidingPanel.getPanelState().equals(SlidingUpPanelLayout.PanelState.COLLAPSED)) {
                    expandIcon.setImageResource(R.drawable.ic_expand_less);
                } else if(slidingPanel.getPanelState().equals(SlidingUpPanelLayout.PanelState.ANCHORED)) {
                    expandIcon.setImageResource(R.drawable.ic_expand_more);
                } else if(slidingPanel.getPanelState().equals(SlidingUpPanelLayout.PanelState.EXPANDED)) {
                    expandIcon.setImageResource(R.drawable.ic_expand_more);
                }
            }
        });
    }

    @Override
    public void onMapReady(com.google.android.gms.maps.GoogleMap googleMap) {
        this.googleMap = googleMap;
        // Draws only when the route has arrived but no markers exist yet, i.e. on first arrival
        // after onRoutesLoaded ran with no map, or after clearMap in onResume.
        if(this.googleMap != null && markersByTrain.isEmpty() && routeResponse != null && routeLoaded) {
            showRoutes(routeResponse.getTrains());
        }
        // Set on every new map, because each onResume gets a new map instance.
        this.googleMap.setOnMarkerClickListener(new MarkerClickListener());
    }

    /**
     * Host state and the stored getTrainRoute error are cleared for every request type. Only a
     * route error refreshes the fragment; a network error also shows a toast first.
     */
    protected void onRequestError(ErrorHandler.RequestType requestType, Exception e) {
        UtilHelper.clearHostState();
        routeRequester.clearError(ErrorHandler.RequestType.getTrainRoute);
        if(requestType == ErrorHandler.RequestType.getTrainRoute) {
            if(e instanceof NetworkErrorException) {
                UtilHelper.showToastRes(R.string.networkErrorTryAgain);
            }
            UtilHelper.refreshFragment(this);
        }
    }

    /**
     * A null or empty result leaves the screen by popping the back stack. Otherwise routes are
     * drawn now only if the map is ready.
     */
    protected void onRoutesLoaded(ArrayList<TrainRouteTrainJsonModel> trainRoutes) {
        if(trainRoutes == null || trainRoutes.isEmpty()) {
            getFragmentManager().popBackStack();
        } else {
            if(googleMap != null) {
                showRoutes(trainRoutes);
            }
        }
        // Set even when no map exists yet, so that onMapReady(...) can draw routeResponse later when the
        // map arrives.
        routeLoaded = true;
        // Runs in both branches, including after popBackStack.
        slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
    }

    /**
     * Only a model with at least one train is stored and broadcast, with the trains under
     * "KeyStations". Any exception, including a null model, pops the back stack.
     */
    protected void buildAndBroadcastRoute(List<T> trainModels) {
        try {
            TrainRoutesModel model = AppComponent.getInstance(getContext()).getBookingRepository().
                    getTotalPrice(trainModels, fromStation, toStation);
            if(!model.getTrains().isEmpty()) {
                Intent intent = new Intent("GetTrainRouteModel");
                routeResponse = model;
                intent.putParcelableArrayListExtra("KeyStations", new ArrayList<>(model.getTrains()));
                android.support.v4.content.LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
            }
        } catch(Exception ex) {
            getFragmentManager().popBackStack();
        }
    }

    /**
     * googleMap is nulled along with the markers, so nothing draws until onMapReady supplies a new
     * map.
     */
    private void clearMap() {
        googleMap = null;
        markersByTrain.clear();
    }

    /**
     * For each train, in order: distances made relative, markers added, line drawn, camera
     * centred. Markers come before the line because drawRoute reads their positions. The first
     * train uses the button colour, later ones green. Because the camera moves on each pass, the
     * last train's centre is the one shown.
     */
    private void showRoutes(List<TrainRouteTrainJsonModel> trainRoutes) {
        if(slidingPanel != null && !trainRoutes.isEmpty()) {
            List<TrainRouteJsonModel> allStations = new ArrayList<>();
            int lineColor = getResources().getColor(R.color.buttonBackgroundColor);
            int trainIncrement = 0;
            for(TrainRouteTrainJsonModel trainRoute : trainRoutes) {
                slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                normalizeDistances(trainRoute.stations);
                addStationMarkers(trainRoute.stations, markersByTrain);
                drawRoute(trainRoute.stations, lineColor);
                fitBoundsToRoute(trainRoute.stations);
                if(trainIncrement == 0) {
                    allStations.addAll(trainRoute.stations);
                } else {
                    // A null entry separates one train's stations from the next in the list.
                    allStations.add(null);
                    allStations.addAll(trainRoute.stations);
                }
                trainIncrement++;
                lineColor = Color.GREEN;
            }
            setupRouteList(routeList, allStations);
            // The summary runs from the first station of the first train to the last station of
            // the last train.
            TrainRouteJsonModel first = trainRoutes.get(0).stations.get(0);
            TrainRouteJsonModel last = trainRoutes.get(0).stations.get(trainRoutes.get(0).stations.size() - 1);

            TrainRouteJsonModel forLastDistance = trainRoutes.get(trainRoutes.size() - 1).stations.
                    get(trainRoutes.get(trainRoutes.size() - 1).
                            stations.size() -
                            1);

            // With two trains, the total is the first train's last relative distance plus the last
            // train's: 300 and 150 give "450". With one train, the last station's relative
            // distance is used directly; an empty value there throws.
            if(trainRoutes.size() > 1) {
                showRouteSummary(first, forLastDistance, CartState.getTravelTime(),
                        String.valueOf(addNumericStrings(last.distance, forLastDistance.distance)));
                } else {
                showRouteSummary(first, forLastDistance, CartState.getTravelTime(),
                        String.valueOf(Integer.parseInt(forLastDistance.distance)));

            }
        }
    }

    /**
     * Makes each distance relative to the first station, so "250", "400", "530" become "0", "150",
     * "280". The models change in place. Because the first value is then 0, a later redraw from
     * routeResponse returns early instead of subtracting again. Nothing changes when the first
     * distance is empty.
     */
    private void normalizeDistances(List<TrainRouteJsonModel> stations) {
        if(!stations.isEmpty()) {
            int minDistance;
            String firstDistance = stations.get(0).distance;
            if(!TextUtils.isEmpty(firstDistance)) {
                minDistance = Integer.parseInt(firstDistance);
            } else {
                return;
            }
            if(minDistance == 0) {
                return;
            }
            for(TrainRouteJsonModel trr : stations) {
                String distance = trr.distance;
                if(!TextUtils.isEmpty(distance)) {
                    trr.distance = String.valueOf(Integer.parseInt(distance) - minDistance);
                }
            }
        }
    }

    /**
     * Finds the first station from the start, and the first from the end, with both coordinates
     * non-zero. It then centres the camera between them at zoom 6. An empty list leaves both ends
     * at 0,0.
     */
    private void fitBoundsToRoute(List<TrainRouteJsonModel> stations) {
        int stepIndex = 0;
        double lat = 0;
        double longit = 0;
        while(stepIndex < stations.size()) {
            lat = GeoUtils.parseCoordinate(stations.get(stepIndex).latitude);
            longit = GeoUtils.parseCoordinate(stations.get(stepIndex).longitude);
            if(lat != 0 && longit != 0) {
                break;
            }
            stepIndex++;
        }
        double lat1 = 0, longit1 = 0;
        int stepIndex1 = stations.size() - 1;
        while(stepIndex1 >= 0) {
            lat1 = GeoUtils.parseCoordinate(stations.get(stepIndex1).latitude);
            longit1 = GeoUtils.parseCoordinate(stations.get(stepIndex1).longitude);
            if(lat1 != 0 && longit1 != 0) {
                break;
            }
            stepIndex1--;
        }
        LatLng latLng = new LatLng(lat, longit);
        LatLng latLng1 = new LatLng(lat1, longit1);
        LatLngBounds constraint;
        // LatLngBounds needs the southern point first, so the two points are ordered by latitude.
        if(lat > lat1) {
            constraint = new LatLngBounds(latLng1, latLng);
        } else {
            constraint = new LatLngBounds(latLng, latLng1);
        }
        googleMap.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(GeoUtils.getCenter(constraint), 6.0F));
    }

    /**
     * Must be called before initialize, which passes trainModels to buildAndBroadcastRoute.
     */
    public void setRouteParameters(List<T> stationModels, String fromStation, String toStation) {
        this.trainModels = stationModels;
        this.fromStation = fromStation;
        this.toStation = toStation;
    }

    @Override
    public void onResume() {
        super.onResume();
        setTitleRes(R.string.routeButton);
        // The map fragment is added here and removed in onPause, so each resume waits for a fresh
        // getMapAsync callback.
        getChildFragmentManager().beginTransaction().add(R.id.map, mapFragment).commit();
        // Dropping the old map and markers makes onMapReady(...) redraw everything from routeResponse once
        // the map callback runs again.
        if(routeResponse != null) {
            clearMap();
        }
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        getChildFragmentManager().beginTransaction().remove(mapFragment).commit();
    }

    /**
     * Unlike the marker code, this parses the station's raw strings with Double.parseDouble. It
     * zooms to 10 and opens the info window only when the station has a marker. The panel
     * collapses even when the coordinates are empty.
     */
    private class RouteItemClickListener implements TrainRouteAdapter.RouteClickListener {
        @Override
        public void onRouteSelected(TrainRouteJsonModel trainRouteTrain) {
            String lat = trainRouteTrain.latitude;
            String lon = trainRouteTrain.longitude;
            if(!TextUtils.isEmpty(lat) && !TextUtils.isEmpty(lon)) {
                moveCameraTo(new LatLng(Double.parseDouble(lat), Double.parseDouble(lon)), 10);
                com.google.android.gms.maps.model.Marker stationMarker = markersByTrain.get(trainRouteTrain);
                if(stationMarker != null) {
                    stationMarker.showInfoWindow();
                }
            }
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        }
    }

    /**
     * Finds the station by reverse lookup on markersByTrain; taps on markers not in the map change
     * nothing. Returning false lets the map also do its own handling of the tap.
     */
    private class MarkerClickListener implements com.google.android.gms.maps.GoogleMap.OnMarkerClickListener {
        @Override
        public boolean onMarkerClick(com.google.android.gms.maps.model.Marker marker) {
            TrainRouteJsonModel associated = GeoUtils.getKeyByValue(markersByTrain, marker);
            if(associated != null) {
                showStationInfo(associated, marker);
                selectedMarker = marker; //kept so the close button can hide its info window
            }
            return false; // the real listener returns boolean: false keeps the default (info window, camera)
        }
    }

}
