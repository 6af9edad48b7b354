/*
 * Lists the wagon classes on offer as cards, each with a localized class name, a free seat count
 * and a starting price. The constructor sorts the caller's list in place with
 * WagonInfo.OrderComparator. onBindViewHolder then hands each item and the current listener to the
 * holder's bind, which sets the texts and spoken descriptions and installs a click handler. One
 * static timestamp shared by all holders drops any tap that comes less than a second after the
 * last accepted one, whichever card it was on.
 */
package com.uz.bookinguz.adapters;

import android.content.Context;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.uz.bookinguz.Models.WagonInfo;
import com.uz.bookinguz.resources.R;
import com.uz.bookinguz.booking.model.WagonClass;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class WagonTypeAdapter extends RecyclerView.Adapter<WagonTypeAdapter.WagonTypeViewHolder> {

    public interface OnWagonTypeClickListener {
        void onWagonTypeClick(WagonInfo wagonInfo);
    }

    static class WagonTypeViewHolder extends RecyclerView.ViewHolder {
        private final TextView wagonTitleText;
        private final TextView availableSeatsText;
        private final TextView costText;
        /**
         * Static, so the one-second guard covers every card of every adapter instance in the
         * process, not each row separately.
         */
        private static long lastClickTime = 0;

        WagonTypeViewHolder(View itemView) {
            super(itemView);
            wagonTitleText = (TextView) itemView.findViewById(R.id.wagonTypeTitleTextView);
            availableSeatsText = (TextView) itemView.findViewById(R.id.availablePacesTextView);
            costText = (TextView) itemView.findViewById(R.id.costTextView);
        }

        void bind(final WagonInfo wagonInfo, final OnWagonTypeClickListener listener) {
            Context context = itemView.getContext();
            // Upper-cased before lookup, so WagonClass.fromSymbol receives the name in upper case
            // whatever case it arrived in.
            String className = wagonInfo.getName().toUpperCase();
            // Default spoken text, kept when no case below matches; the title text is then not set
            // by this bind.
            String contentDescription = itemView.getContext().getString(android.R.string.unknownName);
            switch (WagonClass.fromSymbol(className)) {
                case Sedentary:
                    // Only the seat class builds its title from the wagon code, as type word,
                    // code, class word; the title and description get the same string.
                    wagonTitleText.setText(String.format(Locale.getDefault(), "%s %s %s",
                            context.getString(R.string.sedentaryWagonTypeString), wagonInfo.getCode(),
                            context.getString(R.string.classString)));
                    contentDescription = String.format(Locale.getDefault(), "%s %s %s",
                            context.getString(R.string.sedentaryWagonTypeString), wagonInfo.getCode(),
                            context.getString(R.string.classString));
                    break;
                case Luxury:
                    wagonTitleText.setText(context.getString(R.string.luxuryWagonTypeString));
                    contentDescription = context.getString(R.string.luxuryWagonTypeString);
                    break;
                case Compartment:
                    wagonTitleText.setText(context.getString(R.string.compartmentWagonTypeString));
                    contentDescription = context.getString(R.string.compartmentWagonTypeString);
                    break;
                case Economy:
                    wagonTitleText.setText(context.getString(R.string.economyWagonTypeString));
                    contentDescription = context.getString(R.string.economyWagonTypeString);
                    break;
                case Common:
                    wagonTitleText.setText(context.getString(R.string.commonWagonTypeString));
                    contentDescription = context.getString(R.string.commonWagonTypeString);
                    break;
                case Soft:
                    wagonTitleText.setText(context.getString(R.string.softWagonTypeString));
                    contentDescription = context.getString(R.string.softWagonTypeString);
                    break;
            }

            wagonTitleText.setContentDescription(contentDescription);
            // For example, a seat count of 12 shows as "12" followed by the localized places word.
            availableSeatsText.setText(String.format(Locale.getDefault(), "%d %s",
                    wagonInfo.getSeatCount(), context.getString(R.string.placesString)));
            // getOrder is read as hundredths: 45050 passes 450.5 to the from-cost format. The
            // description gets the same string, so it is read out as shown.
            costText.setText(String.format(Locale.getDefault(), context.getString
                            (R.string.fromCostFormatString),
                    (float) wagonInfo.getOrder() / 100f));
            costText.setContentDescription(String.format(Locale.getDefault(), context.getString
                            (R.string.fromCostFormatString),
                    (float) wagonInfo.getOrder() / 100f));

            // Replaced on every bind, so a recycled row calls back with its current item.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ignore clicks that come within a second of the previous one
                    if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
                        return;
                    }
                    // Recorded before the null check, so an accepted tap with no listener still
                    // starts a new one-second window.
                    lastClickTime = SystemClock.elapsedRealtime();
                    // This is the listener captured at bind time; setClickListener changes only
                    // rows bound after it.
                    if (listener != null)
                        listener.onWagonTypeClick(wagonInfo);
                }
            });
        }
    }

    /**
     * The caller's own list object, reordered in place by the constructor.
     */
    private final List<WagonInfo> wagonTypes;
    private OnWagonTypeClickListener clickListener;

    public WagonTypeAdapter(List<WagonInfo> wagonInfos, OnWagonTypeClickListener listener) {
        wagonTypes = wagonInfos;
        clickListener = listener;
        // Sorts in place, so the list passed in must be modifiable, and the caller sees the new
        // order too.
        Collections.sort(wagonTypes, new WagonInfo.OrderComparator());
    }

    @Override
    public int getItemCount() {
        return wagonTypes.size();
    }

    @Override
    public WagonTypeViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.wagon_type_layout, viewGroup, false);
        return new WagonTypeViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final WagonTypeViewHolder viewHolder, int i) {
        viewHolder.bind(wagonTypes.get(i), clickListener);
    }

    /**
     * Rows already on screen keep the listener they captured until they are bound again.
     */
    void setClickListener(OnWagonTypeClickListener listener) {
        clickListener = listener;
    }
}
