/*
 * Shows a list of selected wagon places in a RecyclerView, one card per place, and reports taps on
 * each card's close icon to a listener supplied by the caller. onCreateViewHolder inflates the
 * card through inflateViewHolder, and onBindViewHolder passes the place at that position, along
 * with the listener, to the holder's bind. The constructor keeps the given list itself, not a
 * copy, so the count and the bound items follow whatever that list holds when they are read.
 */
package com.uz.bookinguz.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.uz.bookinguz.Models.WagonPlaceModel;
import com.uz.bookinguz.res.R;

import java.util.List;

public class WagonPlaceAdapter extends RecyclerView.Adapter {
    private final List<WagonPlaceModel> places;
    private final PlaceClickListener listener;

    public WagonPlaceAdapter(List<WagonPlaceModel> places, PlaceClickListener listener) {
        this.places = places;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return places.size();
    }

    public PlaceViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.selected_place_card_layout, parent, false);
        return new PlaceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates PlaceViewHolder instances.
        bindPlace((PlaceViewHolder) holder, position);
    }

    public void bindPlace(PlaceViewHolder holder, int position) {
        holder.bind(places.get(position), listener);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public interface PlaceClickListener {
        void onPlaceClick(WagonPlaceModel place);
    }

    class PlaceViewHolder extends RecyclerView.ViewHolder {
        private final TextView placeNumberView;
        private final TextView placeCostView;
        private final ImageView closeImageView;

        PlaceViewHolder(View view) {
            super(view);
            placeNumberView = (TextView) view.findViewById(R.id.wagonPlaceNumberTextView);
            placeCostView = (TextView) view.findViewById(R.id.placeCostTextView);
            closeImageView = (ImageView) view.findViewById(R.id.closeImageView);
        }

        void bind(final WagonPlaceModel place, final PlaceClickListener listener) {
            // Wagon number is formatted first and place number second, and the content description
            // repeats the same string for accessibility.
            placeNumberView.setText(String.format(itemView.getContext().getString(R.string.wagonPlaceNumberFormatString), place.getWagon().getNumber(), place.getPlaceNumber()));
            placeNumberView.setContentDescription(String.format(itemView.getContext().getString(R.string.wagonPlaceNumberFormatString), place.getWagon().getNumber(), place.getPlaceNumber()));
            // Cost is stored in hundredths
            placeCostView.setText(String.format(itemView.getContext().getString(R.string.fromCostFormatString), place.getCount() / 100f));
            // For example, a count of 12550 is passed to the format as 125.5.
            placeCostView.setContentDescription(String.format(itemView.getContext().getString(R.string.fromCostFormatString), place.getCount() / 100f));

            // A new click listener is set on every bind because holders are recycled, so a tap
            // always reports the place bound most recently.
            closeImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener may be null, and taps then do nothing.
                    if (listener != null) {
                        listener.onPlaceClick(place);
                    }
                }
            });
        }
    }
}
