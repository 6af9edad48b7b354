/*
 * Shows one card per train, each with its times, stations, free places, an icon and a list of the
 * train's available carriages, and loads wagons for a train when its card is tapped.
 * onBindViewHolder passes each holder to bindTrainViewHolder, which calls bindCard. bindCard
 * clears and refills the card, then sets two clicks: a card click that shows a progress bar and
 * calls TrainCardListener.loadWagons with a WagonsLoadListener for the loader to report back to,
 * and a route button click that calls TrainRouteRequestListener. One train can be marked selected
 * through setSelectedTrain; when a card for an equal train is bound, its wagon list is shown and
 * the stored wagon class callback is attached to its adapter. TrainWagonsCallback forwards a
 * tapped wagon class, with wagons taken from one of two maps, to a WagonFiller.
 */
package com.uz.bookinguz.adapters;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.uz.bookinguz.Models.TrainCommonModel;
import com.uz.bookinguz.Models.TrainModel;
import com.uz.bookinguz.Models.WagonInfo;
import com.uz.bookinguz.Models.WagonModel;
import com.uz.bookinguz.resources.R;
import com.uz.bookinguz.utils.UtilHelper;
import com.uz.bookinguz.utils.WagonGrouper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Extends the raw RecyclerView.Adapter, so holders are cast to TrainCardViewHolder.
 */
public class TrainCardsAdapter extends RecyclerView.Adapter {

    private final List<TrainModel> trains;
    /**
     * Called on every card tap to load wagons, and again by the card to refresh its position once
     * a non-empty wagon list arrives.
     */
    private final TrainCardListener wagonLoader;
    /**
     * fromDate and toDate are handed to bindCard as its fromCode and toCode, so these are the two
     * strings the route listener receives.
     */
    private final String fromDate;
    private final String toDate;
    /**
     * Null until setClickListener is called. bindCard hands each card the value held at bind time,
     * and the route button calls it directly.
     */
    private TrainRouteRequestListener clickListener;
    /**
     * Compared with equals against each bound train, so TrainModel's equality decides which card
     * counts as selected.
     */
    private TrainModel selectedTrain;

    /**
     * Null until setSelectedTrain is called, and attached only to the selected card's wagon
     * adapter.
     */
    protected WagonTypeAdapter.OnWagonTypeClickListener callback;

    /**
     * Loads wagons for a train card.
     */
    public interface TrainCardListener {
        /**
         * The implementer reports back through one of the two WagonsLoadListener methods, and the
         * card's progress bar stays visible until then. position is the card's position at bind
         * time.
         */
        void loadWagons(TrainModel trainModel, TrainCardViewHolder.WagonsLoadListener wagonsLoadListener, int position);
        /**
         * Called only after a load that returned at least one row.
         */
        void notifyItemChanged(int position);
    }

    /**
     * The wagon class callback is not set here, so the selected card gets a null listener until
     * setSelectedTrain provides one.
     */
    public TrainCardsAdapter(List<TrainModel> trains, TrainCardListener wagonLoader,
                             String fromDate, String toDate, TrainModel selectedTrain) {
        this.trains = trains;
        this.wagonLoader = wagonLoader;
        this.fromDate = fromDate;
        this.toDate = toDate;
        this.selectedTrain = selectedTrain;
    }

    @Override
    public int getItemCount() {
        return trains.size();
    }

    /**
     * Inflates without attaching, since the RecyclerView adds the view itself; viewType is unused.
     */
    public TrainCardViewHolder createTrainViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.train_card_layout, parent, false);
        return new TrainCardViewHolder(v);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // The cast holds because createTrainViewHolder is the only source of holders.
        attachTrainViewHolder((TrainCardViewHolder) holder);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindTrainViewHolder((TrainCardViewHolder) holder, position);
    }

    /**
     * Only stores the values. Cards already on screen change only when they are rebound, so the
     * caller must notify the adapter.
     */
    public void setSelectedTrain(TrainModel selectedTrain, WagonTypeAdapter.OnWagonTypeClickListener callback) {
        this.selectedTrain = selectedTrain;
        this.callback = callback;
    }

    public static class TrainCardViewHolder extends RecyclerView.ViewHolder {

        private final TextView trainNumberView;
        private final TextView fromStationView;
        private final TextView toStationView;
        private final TextView departureDateView;
        private final TextView arrivalTimeView;
        private final TextView departureTimeView;
        private final TextView travelTimeView;
        private final TextView placesView;
        private final TextView routeButtonView;
        private final ImageView iconView;
        private RecyclerView wagonsList;
        private RelativeLayout progressBar;

        /**
         * Caches the child views once per holder and hides the progress bar. It also gives the
         * nested list a LinearLayoutManager, which the list needs to lay out rows.
         */
        TrainCardViewHolder(View v) {
            super(v);
            trainNumberView = (TextView) v.findViewById(R.id.displayTrainNumber);
            fromStationView = (TextView) v.findViewById(R.id.displayTrainFromStation);
            toStationView = (TextView) v.findViewById(R.id.displayTrainToStation);
            departureDateView = (TextView) v.findViewById(R.id.displayDepartureDate);
            arrivalTimeView = (TextView) v.findViewById(R.id.displayArrivalTime);
            departureTimeView = (TextView) v.findViewById(R.id.displayDepartureTime);
            travelTimeView = (TextView) v.findViewById(R.id.displayTravelTime);
            placesView = (TextView) v.findViewById(R.id.displayTotalAvailablePlaces);
            routeButtonView = (TextView) v.findViewById(R.id.toTrainRouteButton);
            iconView = (ImageView) v.findViewById(R.id.icImage);
            wagonsList = (RecyclerView) v.findViewById(R.id.wagonTypes);
            progressBar = (RelativeLayout) v.findViewById(R.id.cardProgressBar);
            progressBar.setVisibility(View.GONE);
            wagonsList.setLayoutManager(new LinearLayoutManager(v.getContext()));
        }

        /**
         * Clears the texts, icon, description and wagon adapter first, then returns before filling
         * them when travel time is empty, is not two parts, or there is no context.
         * "05:40" shows as 05 and 40 with localized hour and minute units.
         */
        private void bindTrainInfo(TrainModel model) {
            // Clearing first keeps a recycled holder from showing the previous train's values when
            // this method returns early.
            for (TextView text : new TextView[]{trainNumberView, fromStationView, toStationView, departureDateView,
                    arrivalTimeView, departureTimeView, travelTimeView, placesView})
                text.setText("");
            iconView.setVisibility(View.GONE);
            // Drops the previous train's wagon adapter. It stays null when binding stops early,
            // which bindTrainViewHolder checks for.
            wagonsList.setAdapter(null);
            itemView.setContentDescription(null);
            String travelTime = model.getTravelTime();

            if (TextUtils.isEmpty(travelTime)) {
                return;
            }

            // Travel time comes as hours:minutes
            String[] time = travelTime.split(":");

            if (time.length != 2) {
                UtilHelper.logMessage("TrainsAdapter",
                        String.format("Wrong travel time: %s", travelTime));
                return;
            }

            // With no context the card stays blank, as cleared above.
            Context context = UtilHelper.getContext();
            if (context != null) {
                Date departure = model.getDepartureDateTime();
                Date arrival = model.getArrivalDateTime();
                SimpleDateFormat format = new SimpleDateFormat("dd.MM.yy", Locale.getDefault());
                String departTime = UtilHelper.getDateFormat().format(departure);
                String arrivalTime = UtilHelper.getDateFormat().format(arrival);

                String departureDate = format.format(departure);
                trainNumberView.setText(model.getTrainNumber());
                fromStationView.setText(model.getDepartureStation());
                toStationView.setText(model.getArrivalStation());
                departureDateView.setText(departureDate);
                arrivalTimeView.setText(arrivalTime);
                departureTimeView.setText(departTime);
                travelTimeView.setText(String.format("%s %s %s %s",
                        time[0], context.getString(R.string.hourSmallString),
                        time[1], context.getString(R.string.minuteSmallString)));

                if (model.getIndex() == 1) {
                    iconView.setImageResource(R.drawable.ic_ic_plus);
                    iconView.setVisibility(View.VISIBLE);
                } else if (model.getIndex() == 2) {
                    iconView.setImageResource(R.drawable.ic_ic);
                    iconView.setVisibility(View.VISIBLE);
                } else {
                    iconView.setVisibility(View.GONE);
                }
                placesView.setText(String.format(Locale.getDefault(), "%d", model.getFreePlaces()));
                // Built with no click listener; bindTrainViewHolder attaches one only to the
                // selected train's adapter.
                WagonTypeAdapter adapter = new WagonTypeAdapter(model.getAvailableCarriages(), null);
                wagonsList.setAdapter(adapter);
                // Must run after travelTimeView and placesView are filled, since their text is
                // read back into the description. The format string takes eight values in this
                // order.
                itemView.setContentDescription(String.format(
                        itemView.getContext().getString(R.string.trainStraightWayContentDescriptionFormat),
                        model.getDepartureStation(), model.getArrivalStation(),
                        model.getTrainNumber(), departTime, arrivalTime,
                        departureDate, travelTimeView.getText().toString(),
                        placesView.getText().toString()));
            }
        }

        /**
         * Sets both click listeners again on every bind, so they capture the current train,
         * listeners and position rather than those of a train the holder showed before.
         */
        private void bindCard(final TrainModel train, final TrainCardListener wagonLoader, final TrainRouteRequestListener routeListener,
                              final String fromCode, final String toCode, final int position) {
            bindTrainInfo(train);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Shown before the request. Both outcomes later set it INVISIBLE rather than
                    // GONE, so it keeps its layout space.
                    progressBar.setVisibility(View.VISIBLE);
                    wagonLoader.loadWagons(train, new WagonsLoadListener() {
                        @Override
                        public void onWagonsLoadFailed() {
                            progressBar.setVisibility(View.INVISIBLE);
                            // A failed load hides the list, including the carriages bindTrainInfo
                            // put there.
                            wagonsList.setVisibility(View.GONE);
                        }

                        @Override
                        public void onWagonsLoaded(WagonTypeAdapter adapter) {
                            progressBar.setVisibility(View.INVISIBLE);
                            // The loaded adapter replaces the one from bindTrainInfo even when it
                            // is empty. Only a non-empty adapter makes the list visible and asks
                            // the loader to refresh this position.
                            wagonsList.setAdapter(adapter);
                            if (adapter.getItemCount() > 0) {
                                wagonsList.setVisibility(View.VISIBLE);
                                wagonLoader.notifyItemChanged(position);
                            }
                        }
                    }, position);
                }
            });

            routeButtonView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the train and the two strings that were given to bindCard at bind
                    // time.
                    routeListener.onRouteRequested(train, fromCode, toCode);
                }
            });
        }

        /**
         * Private, yet reachable from the outer adapter, which calls it for the selected train.
         */
        private void showWagons() {
            wagonsList.setVisibility(View.VISIBLE);
        }

        /**
         * Sets GONE, so the hidden list takes no space in the card.
         */
        public void hideWagons() {
            wagonsList.setVisibility(View.GONE);
        }

        /**
         * Carries the result of TrainCardListener.loadWagons back to the card that asked for it.
         */
        public interface WagonsLoadListener {
            void onWagonsLoaded(WagonTypeAdapter adapter);
            void onWagonsLoadFailed();
        }
    }

    /**
     * Passes a tapped wagon class, with the wagons stored for it, to the loader together with this
     * train and the stored station codes.
     */
    public static class TrainWagonsCallback<T extends TrainCommonModel> implements WagonTypeAdapter.OnWagonTypeClickListener {

        private final T train;
        private final WagonGrouper.WagonFiller loader;
        private final String fromCode;
        private final String toCode;
        private final Map<String, ArrayList<WagonModel>> wagonsByNumber;
        private final Map<String, ArrayList<WagonModel>> wagonsByClass;

        /**
         * The argument order is toCode before fromCode, and the class map before the number map,
         * unlike the field order.
         */
        public TrainWagonsCallback(T train, WagonGrouper.WagonFiller loader, String toCode, String fromCode,
                                   Map<String, ArrayList<WagonModel>> wagonsByClass,
                                   Map<String, ArrayList<WagonModel>> wagonsByNumber) {

            this.train = train;
            this.loader = loader;
            this.fromCode = fromCode;
            this.toCode = toCode;
            this.wagonsByNumber = wagonsByNumber;
            this.wagonsByClass = wagonsByClass;
        }


        // Wagon class "\u0421" is looked up by code, every other class by name
        @Override
        public void onWagonTypeClick(WagonInfo wagonClass) {
            // The name match ignores case. An absent key yields null from Map.get, and that null
            // goes to the loader unchanged.
            if (wagonClass.getName().equalsIgnoreCase("\u0421")) {
                loader.apply(train, fromCode, toCode, wagonsByNumber.get(wagonClass.getCode()), wagonClass);
            } else {
                loader.apply(train, fromCode, toCode, wagonsByClass.get(wagonClass.getName()), wagonClass);
            }
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored, as there is one card layout.
        return createTrainViewHolder(parent, viewType);
    }

    /**
     * Takes effect for cards bound after this call, since bindCard captures the listener on each
     * bind.
     */
    public void setClickListener(TrainRouteRequestListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface TrainRouteRequestListener {
        /**
         * Receives the train and the two strings the adapter was built with as fromDate and
         * toDate.
         */
        void onRouteRequested(TrainModel train, String fromCode, String toCode);
    }

    public void attachTrainViewHolder(TrainCardViewHolder holder) {
        // Only forwards to the base method; bindTrainInfo clears the holder on its next bind.
        super.onViewRecycled(holder);
    }

    /**
     * For the selected train, the list is shown and given the stored callback. Other cards keep
     * the list visibility set by the layout or by earlier loads. For example, if the selected
     * train equals the entry at position 3, only that card's list is forced visible.
     */
    public void bindTrainViewHolder(TrainCardViewHolder holder, int position) {
        TrainModel model = trains.get(position);
        holder.bindCard(model, wagonLoader, clickListener, fromDate, toDate, position);
        if (model.equals(selectedTrain)) {
            holder.showWagons();
            WagonTypeAdapter adapter = (WagonTypeAdapter) holder.wagonsList.getAdapter();
            // Null when bindTrainInfo stopped early, as on an empty or malformed travel time or a
            // missing context.
            if (adapter != null) {
                adapter.setClickListener(callback);
            }
        }
    }
}
