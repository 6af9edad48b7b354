/*
 * Lists the stops of a train route as rows, where a null entry in the list becomes a gap row
 * between two trains. getItemViewType returns 1 for a null entry and 2 otherwise, and
 * onCreateViewHolder inflates the gap or station layout from that. onBindViewHolder binds a
 * station row with a click that passes its entry to RouteClickListener, or fills a gap row with
 * the interchange duration read from CartState.
 */
package com.uz.bookinguz.adapters;

import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.uz.bookinguz.Models.Json.TrainRouteJsonModel;
import com.uz.bookinguz.resources.R;
import com.uz.bookinguz.utils.CartState;
import com.uz.bookinguz.utils.UtilHelper;

import java.util.List;

public class TrainRouteAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Called with the tapped station entry; gap rows get no click listener here.
     */
    private final RouteClickListener listener;
    /**
     * May hold null entries for gaps. The inner station holder also reads this list to tell the
     * first and last stops apart.
     */
    private final List<TrainRouteJsonModel> routes;


    public interface RouteClickListener {
        void onRouteSelected(TrainRouteJsonModel route);
    }

    public TrainRouteAdapter(RouteClickListener listener, List<TrainRouteJsonModel> routes) {
        this.listener = listener;
        this.routes = routes;
    }

    class RouteStationViewHolder extends RecyclerView.ViewHolder {

        private TextView stationNameView;
        private TextView countryView;
        private TextView departureView;
        private TextView arrivalView;
        private TextView distanceView;

        public RouteStationViewHolder(View view) {
            super(view);
            stationNameView = (TextView) view.findViewById(R.id.stationRouteName);
            countryView = (TextView) view.findViewById(R.id.countryName);
            arrivalView = (TextView) view.findViewById(R.id.arrivalTimeRouteStation);
            departureView = (TextView) view.findViewById(R.id.departureTimeRouteStation);
            distanceView = (TextView) view.findViewById(R.id.distanceRouteStation);
        }

        /**
         * Times are cut to their first five characters, so "14:35:00" shows as "14:35". Each shown
         * time needs at least five characters, or substring throws. A list with one entry matches
         * the first branch, so that stop shows only its departure.
         */
        void bindRouteStation(final TrainRouteJsonModel route, RouteClickListener listener, final int position) {

            stationNameView.setText(route.title);
            countryView.setText(route.countryName);

            Resources resources = itemView.getContext().getResources();

            // Both views are made visible first, because a recycled holder may have one hidden
            // from a first or last stop.
            departureView.setVisibility(View.VISIBLE);
            arrivalView.setVisibility(View.VISIBLE);
            // The first station only has a departure time, the last one only an arrival time
            if (route.equals(routes.get(0))) {
                departureView.setText(resources.getString(R.string.departureString) + " " + route.departureTime.substring(0, 5));
                arrivalView.setVisibility(View.GONE);
            } else if (route.equals(routes.get(routes.size() - 1))) {
                arrivalView.setText(resources.getString(R.string.arrivalString) + " " + route.arrivalTime.substring(0, 5));
                departureView.setVisibility(View.GONE);
            } else {
                arrivalView.setText(resources.getString(R.string.arrivalString) + " " + route.arrivalTime.substring(0, 5));
                departureView.setText(resources.getString(R.string.departureString) + " " + route.departureTime.substring(0, 5));
            }
            // The distance value is shown as is, followed by the unit string.
            distanceView.setText(route.distance + " " + resources.getString(R.string.distanceMeasure));
        }
    }

    @Override
    public int getItemCount() {
        return routes.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Null for a gap row.
        final TrainRouteJsonModel route = routes.get(position);

        // Type 2 rows are stations. The click listener is set on each bind so it captures this
        // row's entry.
        if (holder.getItemViewType() == 2) {
            RouteStationViewHolder routeHolder = (RouteStationViewHolder) holder;
            routeHolder.bindRouteStation(route, listener, position);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onRouteSelected(route);
                }
            });
        } else if(holder.getItemViewType() == 1) {
            GapViewHolder gapViewHolder = (GapViewHolder) holder;
            gapViewHolder.bindInterchangeText();
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    // A null entry marks a gap between two trains
    @Override
    public int getItemViewType(int position) {
        // For a list [A, null, B] this returns 2, 1, 2.
        return routes.get(position) == null ? 1 : 2;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // Any type other than 2 gets the gap layout.
        if (viewType == 2) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.route_station_layout, parent, false);
            holder = new RouteStationViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.train_route_gap_item, parent, false);
            holder = new GapViewHolder(v);
        }
        return holder;
    }

    class GapViewHolder extends RecyclerView.ViewHolder {
        private TextView transferMapView;
        private TextView interchangeView;


        public GapViewHolder(View view) {
            super(view);
            transferMapView = (TextView) view.findViewById(R.id.transferMapText);
            interchangeView = (TextView) view.findViewById(R.id.interchangeText);
        }

        /**
         * Every gap row shows the same duration from CartState. "1:02:30" has three parts and adds
         * a day unit, and "02:30" has two. Any other count leaves the text as the row last showed
         * it. The two-part branch reads its unit strings through UtilHelper.getContext() instead
         * of the row's resources.
         */
        void bindInterchangeText() {
            Resources resources = itemView.getContext().getResources();
            // Either days:hours:minutes or hours:minutes
            String[] gap = CartState.getInterchangeDuration().split(":");
            if (gap.length == 3) {
                interchangeView.setText(String.format("%s %s %s %s %s %s", gap[0], resources.getString(R.string.daySmallString),
                        gap[1], resources.getString(R.string.hourSmallString), gap[2], resources.getString(R.string.minuteSmallString)));
            } else if (gap.length == 2) {
                interchangeView.setText(String.format("%s %s %s %s", gap[0], UtilHelper.getContext().getString(R.string.hourSmallString),
                        gap[1], UtilHelper.getContext().getString(R.string.minuteSmallString)));
            }
        }
    }
}
