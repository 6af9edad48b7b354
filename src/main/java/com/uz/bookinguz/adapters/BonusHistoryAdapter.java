/*
 * Shows a list of BaseTicketModel2 entries as bonus-history cards in a RecyclerView. The adapter
 * keeps the list it was given and uses its size as the item count. onCreateViewHolder inflates a
 * card and caches its eight text views in a BonusHistoryViewHolder. onBindViewHolder then hands
 * the entry at that position to bind, which fills the views from it. Holders are recycled, so bind
 * writes all eight views on every call, including blanking the bonus views when there is nothing
 * to show.
 */
package com.uz.bookinguz.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.uz.bookinguz.Models.BaseTicketModel2;
import com.uz.bookinguz.res.R;
import com.uz.bookinguz.utils.UtilHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class BonusHistoryAdapter extends RecyclerView.Adapter<BonusHistoryAdapter.BonusHistoryViewHolder> {
    /**
     * The list is held by reference, and getItemCount and onBindViewHolder read it directly. After
     * the caller changes it, the RecyclerView must be notified before the change shows.
     */
    private final List<BaseTicketModel2> bonuses;

    public BonusHistoryAdapter(List<BaseTicketModel2> bonuses) {
        this.bonuses = bonuses;
    }

    @Override
    public int getItemCount() {
        return bonuses.size();
    }

    @Override
    public BonusHistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View convertView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.bonus_history_card_layout, parent, false);

        final BonusHistoryViewHolder holder = new BonusHistoryViewHolder(convertView);

        return holder;
    }

    @Override
    public void onBindViewHolder(BonusHistoryViewHolder holder, int position) {
        holder.bind(bonuses.get(position));
    }

    class BonusHistoryViewHolder extends RecyclerView.ViewHolder {
        private TextView trainNumberView;
        private TextView stationFromView;
        private TextView stationToView;
        private TextView departureDateView;
        private TextView placeNumberView;
        private TextView uidView;
        private TextView bonusTypeView;
        private TextView bonusPointView;

        BonusHistoryViewHolder(View itemView) {
            super(itemView);

            trainNumberView = (TextView) itemView.findViewById(R.id.trainNumberTextView);
            stationFromView = (TextView) itemView.findViewById(R.id.stationFromTitle);
            stationToView = (TextView) itemView.findViewById(R.id.stationToTitle);
            departureDateView = (TextView) itemView.findViewById(R.id.departureDateTitle);
            placeNumberView = (TextView) itemView.findViewById(R.id.placeNumberTextView);
            uidView = (TextView) itemView.findViewById(R.id.uidTextView);
            bonusTypeView = (TextView) itemView.findViewById(R.id.bonusTypeTextView);
            bonusPointView = (TextView) itemView.findViewById(R.id.bonusPointTextView);
        }

        /**
         * Fills the train view from getType, the from-station view from getArrivalText and the
         * to-station view from getNote. Each content description is a localized label joined
         * straight to the value, with no space added.
         */
        void bind(BaseTicketModel2 bonusTicket) {
            trainNumberView.setText(bonusTicket.getType());
            stationFromView.setText(bonusTicket.getArrivalText());
            stationToView.setText(bonusTicket.getNote());
            trainNumberView.setContentDescription(trainNumberView.getContext().getString(R.string.trainString) + bonusTicket.getType());
            stationFromView.setContentDescription(itemView.getContext().getString(R.string.fromString) + bonusTicket.getArrivalText());
            stationToView.setContentDescription(itemView.getContext().getString(R.string.toString) + bonusTicket.getNote());

            Date date = bonusTicket.getArrivalDate();

            // Both formatters use the device's default locale at bind time, so month and weekday
            // names follow the system language. The line reads: the day and month name, then the
            // text from UtilHelper.getDateFormat, then a comma and the short weekday name.
            SimpleDateFormat sdfDay = new SimpleDateFormat("dd MMMM", Locale.getDefault());
            SimpleDateFormat sdfWeek = new SimpleDateFormat("E", Locale.getDefault());
            String line = String.format("%s %s, %s", sdfDay.format(date), UtilHelper.getDateFormat().format(date), sdfWeek.format(date));
            departureDateView.setText(line);
            departureDateView.setContentDescription(line);

            // getSeatTotal and getStatus fill the two placeholders of the wagon/place format
            // string, in that order. The same formatted text is used again as the content
            // description.
            placeNumberView.setText(String.format(itemView.getContext().getString(R.string.wagonPlaceNumberFormatString), bonusTicket.getSeatTotal(), bonusTicket.getStatus()));
            placeNumberView.setContentDescription(String.format(itemView.getContext().getString(R.string.wagonPlaceNumberFormatString), bonusTicket.getSeatTotal(), bonusTicket.getStatus()));

            // uidView shows getTicketId and, unlike the views above, gets no separate content
            // description.
            uidView.setText(bonusTicket.getTicketId());

            // A nonzero getSeats takes precedence and is shown as points used. Otherwise the sign
            // of getCarCount chooses between added and revoked. When both are zero, both bonus
            // views are cleared.
            if (bonusTicket.getSeats() != 0) {
                bonusTypeView.setText(UtilHelper.getContext().getString(R.string.bonusUsedString));
                // The %d value is formatted with the default locale, so its digits follow the
                // device's locale.
                bonusPointView.setText(String.format(Locale.getDefault(), "%d", bonusTicket.getSeats()));
            } else if (bonusTicket.getCarCount() != 0) {
                int point = bonusTicket.getCarCount();
                if (bonusTicket.getCarCount() > 0)
                    bonusTypeView.setText(UtilHelper.getContext().getString(R.string.bonusAddedString));
                else {
                    bonusTypeView.setText(UtilHelper.getContext().getString(R.string.bonusRevokeString));
                    // Revoked points are shown without a sign. A car count of -30 shows the
                    // revoked label and "30".
                    point = -point;
                }

                bonusPointView.setText(String.format(Locale.getDefault(), "%d", point));
            } else {
                bonusTypeView.setText("");
                bonusPointView.setText("");
            }

        }
    }
}
