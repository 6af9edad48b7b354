/*
 * Shows one card per train from a list, filling each card with the train's times, stations, free
 * places and an icon, plus a nested list of wagon classes. onCreateViewHolder inflates the card
 * through createTrainViewHolder. onBindViewHolder hands the holder and position to
 * bindTrainViewHolder, which calls the holder's bindTrainCard with the shared wagon class list and
 * click callback. Every card gets a new WagonTypeAdapter over that same list, so all cards show
 * the same classes. GenericWagonsCallback is a separate click listener: for a tapped class it
 * picks that class's wagons from one of two maps and hands them to a WagonFiller.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.uz.bookinguz.Models.TrainCommonModel;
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
 * Extends the raw RecyclerView.Adapter, so each holder arrives as RecyclerView.ViewHolder and is
 * cast to GenericTrainCardViewHolder before use.
 */
public class GenericTrainCardsAdapter<T extends TrainCommonModel> extends RecyclerView.Adapter {

    /**
     * Read by reference: getItemCount returns its size and bindTrainViewHolder indexes it by
     * position, so both follow whatever the list holds at each call.
     */
    private final List<T> trains;
    /**
     * The same list goes to every card, and each bind wraps it in a fresh WagonTypeAdapter.
     */
    private final List<WagonInfo> wagonClasses;

    /**
     * Protected, not final and read at every bind, so a new value reaches cards bound after it is
     * set.
     */
    protected WagonTypeAdapter.OnWagonTypeClickListener callback;

    public GenericTrainCardsAdapter(List<T> trains, WagonTypeAdapter.OnWagonTypeClickListener callback, List<WagonInfo> wagonClasses) {
        this.trains = trains;
        this.wagonClasses = wagonClasses;
        this.callback = callback;
    }

    @Override
    public int getItemCount() {
        return trains.size();
    }

    /**
     * Inflates with attachToRoot false because the RecyclerView adds the view itself. viewType is
     * not used, as there is a single card layout.
     */
    public GenericTrainCardViewHolder createTrainViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.train_card_layout, parent, false);
        return new GenericTrainCardViewHolder(v);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // The cast holds because createTrainViewHolder is the only source of holders here.
        attachTrainViewHolder((GenericTrainCardViewHolder) holder);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindTrainViewHolder((GenericTrainCardViewHolder) holder, position);
    }

    public static class GenericTrainCardViewHolder extends RecyclerView.ViewHolder {

        private final TextView trainNumberView;
        private final TextView fromStationView;
        private final TextView toStationView;
        private final TextView departureDateView;
        private final TextView arrivalTimeView;
        private final TextView departureTimeView;
        private final TextView travelTimeView;
        private final TextView placesView;
        private LinearLayout routeButtonLayout;
        private final ImageView iconView;
        private RecyclerView wagonsList;
        private RelativeLayout progressBar;

        /**
         * Caches the card's child views once per holder. The progress bar and route button are
         * hidden here, and nothing in this class shows them again. The nested list gets a
         * LinearLayoutManager, which it needs before its adapter can lay out rows.
         */
        GenericTrainCardViewHolder(View v) {
            super(v);
            trainNumberView = (TextView) v.findViewById(R.id.displayTrainNumber);
            fromStationView = (TextView) v.findViewById(R.id.displayTrainFromStation);
            toStationView = (TextView) v.findViewById(R.id.displayTrainToStation);
            departureDateView = (TextView) v.findViewById(R.id.displayDepartureDate);
            arrivalTimeView = (TextView) v.findViewById(R.id.displayArrivalTime);
            departureTimeView = (TextView) v.findViewById(R.id.displayDepartureTime);
            travelTimeView = (TextView) v.findViewById(R.id.displayTravelTime);
            placesView = (TextView) v.findViewById(R.id.displayTotalAvailablePlaces);
            routeButtonLayout = (LinearLayout) v.findViewById(R.id.routeButtonLayout);
            iconView = (ImageView) v.findViewById(R.id.icImage);
            wagonsList = (RecyclerView) v.findViewById(R.id.wagonTypes);
            progressBar = (RelativeLayout) v.findViewById(R.id.cardProgressBar);
            progressBar.setVisibility(View.GONE);
            routeButtonLayout.setVisibility(View.GONE);
            wagonsList.setLayoutManager(new LinearLayoutManager(v.getContext()));
        }

        /**
         * Does nothing when UtilHelper.getContext() is null. An empty travel time hides its view
         * and binding goes on. A value that does not split into exactly two parts is logged, and
         * the method returns before dates, stations, icon and places are set. For "02:15" the view
         * shows "02", the hour unit, "15" and the minute unit. "05:" splits into one part, since
         * split drops trailing empty strings, and is rejected.
         */
        private <T extends TrainCommonModel> void bindTrainInfo(T train) {
            Context context = UtilHelper.getContext();
            if (context != null) {
                String travelTime = train.getTravelTime();
                if (TextUtils.isEmpty(travelTime)) {
                    travelTimeView.setVisibility(View.GONE);
                } else {
                    // Travel time comes as hours:minutes
                    String[] time = travelTime.split(":");

                    if (time.length != 2) {
                        UtilHelper.logMessage("TrainsAdapter",
                                String.format("Wrong travel time: %s", travelTime));
                        return;
                    }
                    // Made visible again because a recycled holder may have had it hidden by an
                    // earlier empty travel time.
                    travelTimeView.setVisibility(View.VISIBLE);
                    travelTimeView.setText(String.format("%s %s %s %s",
                            time[0], context.getString(R.string.hourSmallString),
                            time[1], context.getString(R.string.minuteSmallString)));
                }
                Date departure = train.getDepartureDateTime();
                Date arrival = train.getArrivalDateTime();
                // The date uses the fixed dd.MM.yy pattern, while the two times use whatever
                // format UtilHelper.getDateFormat returns.
                SimpleDateFormat format = new SimpleDateFormat("dd.MM.yy", Locale.getDefault());
                String departTime = UtilHelper.getDateFormat().format(departure);
                String arrivalTime = UtilHelper.getDateFormat().format(arrival);

                String departureDate = format.format(departure);
                trainNumberView.setText(train.getTrainNumber());
                fromStationView.setText(train.getDepartureStation());
                toStationView.setText(train.getArrivalStation());
                departureDateView.setText(departureDate);
                arrivalTimeView.setText(arrivalTime);
                departureTimeView.setText(departTime);

                // Index 1 and index 2 pick different icons, and any other value hides the icon.
                // This is set explicitly each time because a recycled holder may still show the
                // last train's icon.
                if (train.getIndex() == 1) {
                    iconView.setImageResource(R.drawable.ic_ic_plus);
                    iconView.setVisibility(View.VISIBLE);
                } else if (train.getIndex() == 2) {
                    iconView.setImageResource(R.drawable.ic_ic);
                    iconView.setVisibility(View.VISIBLE);
                } else {
                    iconView.setVisibility(View.GONE);
                }
                // Formatted with the default locale, so the digits follow the device's locale.
                placesView.setText(String.format(Locale.getDefault(), "%d", train.getFreePlaces()));
            }
        }

        /**
         * A new WagonTypeAdapter is set on every bind. The list is only switched to visible when
         * the adapter has rows; with none, its visibility stays as the layout or an earlier bind
         * left it.
         */
        private <T extends TrainCommonModel> void bindTrainCard(T train, List<WagonInfo> wagonClasses, WagonTypeAdapter.OnWagonTypeClickListener callback) {
            bindTrainInfo(train);
            wagonsList.setAdapter(new WagonTypeAdapter(wagonClasses, callback));
            if (wagonsList.getAdapter().getItemCount() > 0) {
                wagonsList.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Passes a tapped wagon class, with the wagons stored for it, to the loader together with this
     * train and the stored station codes.
     */
    public static class GenericWagonsCallback<T extends TrainCommonModel> implements WagonTypeAdapter.OnWagonTypeClickListener {

        private final T train;
        private final WagonGrouper.WagonFiller loader;
        private final String fromCode;
        private final String toCode;
        private final Map<String, ArrayList<WagonModel>> wagonsByNumber;
        /**
         * Keyed by wagon class name and read for every other class.
         */
        private final Map<String, ArrayList<WagonModel>> wagonsByClass;

        /**
         * The argument order is toCode before fromCode, and the class map before the number map,
         * unlike the field order; callers must match it.
         */
        public GenericWagonsCallback(T train, WagonGrouper.WagonFiller loader, String toCode, String fromCode,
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
            // The name match ignores case. Map.get returns null for an absent key, and that null
            // is passed to the loader as is.
            if (wagonClass.getName().equalsIgnoreCase("\u0421")) {
                loader.apply(train, fromCode, toCode, wagonsByNumber.get(wagonClass.getCode()), wagonClass);
            } else {
                loader.apply(train, fromCode, toCode, wagonsByClass.get(wagonClass.getName()), wagonClass);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored, as every row is a train card.
        return createTrainViewHolder(parent, viewType);
    }

    /**
     * Only forwards to the base onViewRecycled. No view of the holder is reset here, so the next
     * bind must overwrite what it shows.
     */
    public void attachTrainViewHolder(GenericTrainCardViewHolder holder) {
        super.onViewRecycled(holder);
    }

    public void bindTrainViewHolder(GenericTrainCardViewHolder holder, int position) {
        // Reads callback at bind time, so each card uses the listener that was set when it was
        // last bound.
        holder.bindTrainCard(trains.get(position), wagonClasses, callback);
    }
}
