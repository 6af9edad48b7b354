/*
 * Shows the cart's TicketModel entries as cards in a RecyclerView and reports cancel taps back to
 * a CartActionListener. onBindViewHolder passes each ticket, with the shared listener, to
 * CartViewHolder.bind. bind first resets the parts a recycled card may still show and fills the
 * header fields. It then branches on the ticket kind (Normal, Reserve or Bag) for tariff, service
 * and transportation details, sets the bonus row and draws a 15-minute countdown. The countdown
 * reads loadedAtMillis, which bind copies from the ticket, so updateTimeRemain only gives a
 * meaningful result after bind has run on that holder.
 */
package com.uz.bookinguz.adapters;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.uz.bookinguz.Models.TicketModel;
import com.uz.bookinguz.res.R;
import com.uz.bookinguz.utils.UtilHelper;
import com.uz.bookinguz.booking.model.ServiceType;
import com.uz.bookinguz.booking.model.TicketType;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CartAdapter extends RecyclerView.Adapter<CartAdapter.CartViewHolder> {
    /**
     * Held by reference, and getItemCount and onBindViewHolder read it directly. Edits must be
     * followed by a notify call on the adapter.
     */
    private final List<TicketModel> tickets;

    /**
     * May be null; the cancel click handler checks it before calling.
     */
    private CartActionListener listener;

    public CartAdapter(List<TicketModel> tickets, CartActionListener listener) {
        this.tickets = tickets;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return tickets.size();
    }

    @Override
    public CartViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View convertView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cart_card_layout, parent, false);

        final CartViewHolder holder = new CartViewHolder(convertView);

        return holder;
    }

    @Override
    public void onBindViewHolder(CartViewHolder holder, int position) {
        // Every holder gets the same listener, and bind attaches a new click handler on each call.
        holder.bind(tickets.get(position), listener);
    }

    class CartViewHolder extends RecyclerView.ViewHolder {
        private TextView trainNumberView;
        private TextView ticketCostView;
        private TextView nameView;
        private TextView placeInfoView;
        private TextView stationFromView;
        private TextView stationToView;
        private TextView placeNumberView;
        private TextView departureDateView;
        private TextView transportationTypeView;
        private ImageView electronicIcon;
        private ImageView ticketTypeIcon;
        private ImageView cancelButton;

        private LinearLayout bookingLayout;
        private LinearLayout transportationLayout;

        private TextView cartBuyBackView;

        private TextView linensPriceView;
        private TextView oneTeaPriceView;
        private TextView twoTeaPriceView;
        private TextView foodSetPriceView;
        private TextView coffeePriceView;
        private TextView mineralWaterPriceView;

        private LinearLayout linensLayout;
        private LinearLayout oneTeaLayout;
        private LinearLayout twoTeaLayout;
        private LinearLayout foodSetLayout;
        private LinearLayout coffeeLayout;
        private LinearLayout mineralWaterLayout;

        private TextView timeRemainView;
        private LinearLayout bonusLayout;
        private TextView bonusTextView;
        private TextView bonusPointView;

        /**
         * The load time of the ticket bound last. It is compared against System.currentTimeMillis,
         * so it is in epoch milliseconds. It changes only when the holder is rebound.
         */
        private long loadedAtMillis;

        private TextView relationTicketView;

        CartViewHolder(View itemView) {
            super(itemView);

            trainNumberView = (TextView) itemView.findViewById(R.id.trainNumberTextView);
            ticketCostView = (TextView) itemView.findViewById(R.id.ticketCostTextView);
            nameView = (TextView) itemView.findViewById(R.id.firstLastNameTextView);
            placeInfoView = (TextView) itemView.findViewById(R.id.placeInfoTextView);
            stationFromView = (TextView) itemView.findViewById(R.id.stationFromTitle);
            stationToView = (TextView) itemView.findViewById(R.id.stationToTitle);
            placeNumberView = (TextView) itemView.findViewById(R.id.placeNumberTextView);
            departureDateView = (TextView) itemView.findViewById(R.id.departureDateTitle);
            transportationTypeView = (TextView) itemView.findViewById(R.id.transportationTypeTextView);
            electronicIcon = (ImageView) itemView.findViewById(R.id.isElectronicImageView);
            ticketTypeIcon = (ImageView) itemView.findViewById(R.id.ticketTypeImageView);
            cancelButton = (ImageView) itemView.findViewById(R.id.cancelButton);

            bookingLayout = (LinearLayout) itemView.findViewById(R.id.bookingLayout);
            transportationLayout = (LinearLayout) itemView.findViewById(R.id.transportationLayout);

            cartBuyBackView = (TextView) itemView.findViewById(R.id.cartBuyBackTextView);

            linensPriceView = (TextView) itemView.findViewById(R.id.linensPriceTextView);
            oneTeaPriceView = (TextView) itemView.findViewById(R.id.oneTeaPriceTextView);
            twoTeaPriceView = (TextView) itemView.findViewById(R.id.twoTeaPriceTextView);
            foodSetPriceView = (TextView) itemView.findViewById(R.id.foodSetPriceTextView);
            coffeePriceView = (TextView) itemView.findViewById(R.id.coffeePriceTextView);
            mineralWaterPriceView = (TextView) itemView.findViewById(R.id.mineralWaterPriceTextView);

            linensLayout = (LinearLayout) itemView.findViewById(R.id.linensLayout);
            oneTeaLayout = (LinearLayout) itemView.findViewById(R.id.oneTeaLayout);
            twoTeaLayout = (LinearLayout) itemView.findViewById(R.id.twoTeaLayout);
            foodSetLayout = (LinearLayout) itemView.findViewById(R.id.foodSetLayout);
            coffeeLayout = (LinearLayout) itemView.findViewById(R.id.coffeeLayout);
            mineralWaterLayout = (LinearLayout) itemView.findViewById(R.id.mineralWaterLayout);

            timeRemainView = (TextView) itemView.findViewById(R.id.timeRemainTextView);

            bonusLayout = (LinearLayout) itemView.findViewById(R.id.bonusLayout);
            bonusTextView = (TextView) itemView.findViewById(R.id.bonusTextView);
            bonusPointView = (TextView) itemView.findViewById(R.id.bonusPointTextView);

            relationTicketView = (TextView) itemView.findViewById(R.id.isRelationTicketLayout);
        }

        void bind(final TicketModel ticket, final CartActionListener listener) {
            // getFullName fills the train-number view and also serves as its content description.
            trainNumberView.setText(ticket.getFullName());
            trainNumberView.setContentDescription(ticket.getFullName());

            // getCost is divided by 100 as a float before formatting, so 12550 becomes
            // 125.5. The description is built the same way so it matches the visible text.
            ticketCostView.setText(String.format(itemView.getContext().getString(R.string.registrationTicketCostString), (float) ticket.getCost() / 100f));
            ticketCostView.setContentDescription(String.format(itemView.getContext().getString(R.string.registrationTicketCostString), (float) ticket.getCost() / 100f));

            // A space is added after the train name only when the name is non-empty. Name "X" with
            // an empty type passes "X " and "", and both empty pass two empty strings.
            nameView.setText(
                    String.format(itemView.getContext().getString(R.string.firstLastNamePattern),
                            TextUtils.isEmpty(ticket.getTrainName()) ? "" : ticket.getTrainName() + " ",
                            TextUtils.isEmpty(ticket.getTrainType()) ? "" : ticket.getTrainType())
            );
            // Read back from the view, so the description matches the formatted text exactly.
            nameView.setContentDescription(nameView.getText().toString());

            stationFromView.setText(ticket.getDepartureName());
            stationFromView.setContentDescription(ticket.getDepartureName());
            stationToView.setText(ticket.getArrivalName());
            stationToView.setContentDescription(ticket.getArrivalName());
            // getDuration and getTrainNumber fill the wagon/place format string in that order.
            placeNumberView.setText(String.format(itemView.getContext().getString(R.string.wagonPlaceNumberFormatString), ticket.getDuration(), ticket.getTrainNumber()));
            placeNumberView.setContentDescription(placeNumberView.getText().toString());

            Date date = ticket.getDepartureTime();

            SimpleDateFormat sdfDay = new SimpleDateFormat("dd MMMM", Locale.getDefault());
            SimpleDateFormat sdfWeek = new SimpleDateFormat("E", Locale.getDefault());
            // Day and month name, then the text from UtilHelper.getDateFormat, a comma and the
            // short weekday, all in the default locale. sdfDay, sdfWeek and date are used again in
            // the Reserve branch below.
            String line = String.format("%s %s, %s", sdfDay.format(date), UtilHelper.getDateFormat().format(date), sdfWeek.format(date));
            departureDateView.setText(line);
            departureDateView.setContentDescription(line);

            // isPaid alone picks the electronic or non-electronic icon and its spoken label.
            if (ticket.isPaid()) {
                electronicIcon.setImageResource(R.drawable.electronic);
                electronicIcon.setContentDescription(itemView.getContext().getString(R.string.electronicTicketString));
            } else {
                electronicIcon.setImageResource(R.drawable.ic_non_electronic);
                electronicIcon.setContentDescription(itemView.getContext().getString(R.string.nonElectronicTicketString));
            }

            // Holders are reused across tickets, so the name row is shown, the buy-back line is
            // cleared, and the transportation block and every service row are hidden first. Only
            // the rows for this ticket's services are shown again below.
            nameView.setVisibility(View.VISIBLE);
            cartBuyBackView.setText("");
            transportationLayout.setVisibility(View.GONE);

            linensLayout.setVisibility(View.GONE);
            oneTeaLayout.setVisibility(View.GONE);
            twoTeaLayout.setVisibility(View.GONE);
            foodSetLayout.setVisibility(View.GONE);
            coffeeLayout.setVisibility(View.GONE);
            mineralWaterLayout.setVisibility(View.GONE);

            // Only these three kinds are handled, and each branch writes its own subset of views.
            if (ticket.getKind() == TicketType.Normal) {

                // Checked for null first because a switch on a null enum throws
                // NullPointerException. With a null tariff, placeInfoView and the type icon keep
                // whatever they showed before.
                if (ticket.getTariffType() != null)
                    switch (ticket.getTariffType()) {
                        // A Full tariff hides the extra info row and clears its text.
                        case Full:
                            placeInfoView.setVisibility(View.GONE);
                            placeInfoView.setText("");
                            ticketTypeIcon.setImageResource(R.drawable.ticket_full);
                            break;

                        // Student tickets show getDepartureLabel in the info row.
                        case Stud:
                            placeInfoView.setVisibility(View.VISIBLE);
                            placeInfoView.setText(ticket.getDepartureLabel());
                            ticketTypeIcon.setImageResource(R.drawable.ic_student);
                            break;

                        case Child:
                            placeInfoView.setVisibility(View.VISIBLE);
                            // Child tickets show the birthday label, a space and getNotes.
                            placeInfoView.setText(String.format("%s %s", itemView.getContext().getString(R.string.birthdayString), ticket.getNotes()));
                            ticketTypeIcon.setImageResource(R.drawable.ic_child);
                            break;
                    }

                // Each listed service unhides its row and shows the service-map entry stored under
                // service.getFlag(), divided by 100. The map needs an entry for every listed flag,
                // because the value is unboxed before the float cast. A service listed twice just
                // writes the same row twice.
                if (ticket.getStatuses() != null)
                    for (ServiceType service : ticket.getStatuses()) {

                        switch (service) {
                            case Linens:
                                linensLayout.setVisibility(View.VISIBLE);
                                linensPriceView.setText(String.format(UtilHelper.getContext().getString(R.string.registrationTicketCostString), (float) ticket.getServiceMap().get(service.getFlag()) / 100f));
                                linensPriceView.setContentDescription(linensPriceView.getText().toString());
                                break;

                            case OneTea:
                                oneTeaLayout.setVisibility(View.VISIBLE);
                                oneTeaPriceView.setText(String.format(UtilHelper.getContext().getString(R.string.registrationTicketCostString), (float) ticket.getServiceMap().get(service.getFlag()) / 100f));
                                oneTeaPriceView.setContentDescription(oneTeaPriceView.getText().toString());
                                break;

                            case TwoTea:
                                twoTeaLayout.setVisibility(View.VISIBLE);
                                twoTeaPriceView.setText(String.format(UtilHelper.getContext().getString(R.string.registrationTicketCostString), (float) ticket.getServiceMap().get(service.getFlag()) / 100f));
                                twoTeaPriceView.setContentDescription(twoTeaPriceView.getText().toString());
                                break;

                            case FoodSet:
                                foodSetLayout.setVisibility(View.VISIBLE);
                                foodSetPriceView.setText(String.format(UtilHelper.getContext().getString(R.string.registrationTicketCostString), (float) ticket.getServiceMap().get(service.getFlag()) / 100f));
                                foodSetPriceView.setContentDescription(foodSetPriceView.getText().toString());
                                break;

                            case Coffee:
                                coffeeLayout.setVisibility(View.VISIBLE);
                                coffeePriceView.setText(String.format(UtilHelper.getContext().getString(R.string.registrationTicketCostString), (float) ticket.getServiceMap().get(service.getFlag()) / 100f));
                                coffeePriceView.setContentDescription(coffeePriceView.getText().toString());
                                break;

                            case MineralWater:
                                mineralWaterLayout.setVisibility(View.VISIBLE);
                                mineralWaterPriceView.setText(String.format(UtilHelper.getContext().getString(R.string.registrationTicketCostString), (float) ticket.getServiceMap().get(service.getFlag()) / 100f));
                                mineralWaterPriceView.setContentDescription(mineralWaterPriceView.getText().toString());
                                break;
                        }
                    }

            } else if (ticket.getKind() == TicketType.Reserve) {
                // Reserve tickets drop the type icon and show the booking block. line is rebuilt
                // as day and month, weekday in parentheses, then the date-format text. It goes
                // only to cartBuyBackView, because departureDateView has already been set.
                ticketTypeIcon.setImageDrawable(null);
                bookingLayout.setVisibility(View.VISIBLE);
                line = String.format("%s (%s), %s", sdfDay.format(date), sdfWeek.format(date), UtilHelper.getDateFormat().format(date));
                cartBuyBackView.setText(line);

            } else if (ticket.getKind() == TicketType.Bag) {
                // Bag tickets hide the passenger-name row and show the transportation block
                // instead.
                nameView.setVisibility(View.GONE);
                transportationLayout.setVisibility(View.VISIBLE);
                ticketTypeIcon.setImageResource(R.drawable.ic_transportation_ticket);

                // A null fare rule leaves transportationTypeView empty.
                transportationTypeView.setText("");
                transportationTypeView.setContentDescription(null);
                // Guards the switch against a null enum. Each fare rule writes the same localized
                // string as both text and description.
                if (ticket.getFareRule() != null)
                    switch (ticket.getFareRule()) {
                        case Animal:
                            transportationTypeView.setText(itemView.getContext().getString(R.string.animalsBirdsString));
                            transportationTypeView.setContentDescription(itemView.getContext().getString(R.string.animalsBirdsString));
                            break;
                        case Equipment:
                            transportationTypeView.setText(itemView.getContext().getString(R.string.equipmentsString));
                            transportationTypeView.setContentDescription(itemView.getContext().getString(R.string.equipmentsString));
                            break;
                        case Baggage:
                            transportationTypeView.setText(itemView.getContext().getString(R.string.baggageString));
                            transportationTypeView.setContentDescription(itemView.getContext().getString(R.string.baggageString));
                            break;
                    }
            }

            // A new handler on each bind captures this ticket. A recycled card therefore reports
            // the ticket it shows now, not the one bound to it before.
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null)
                        listener.onTicketCancel(ticket);
                }
            });

            // getFirstSeat wins over getLastSeat. A non-null first value is shown as added points,
            // otherwise a non-null last value is shown as used points, otherwise the row is
            // hidden. The description joins the label and the number with no separator.
            if (ticket.getFirstSeat() != null) {
                bonusLayout.setVisibility(View.VISIBLE);
                bonusTextView.setText(itemView.getContext().getString(R.string.bonusAddedString));
                bonusPointView.setText(String.format(Locale.getDefault(), "%d", ticket.getFirstSeat()));

                bonusLayout.setContentDescription(itemView.getContext().getString(R.string.bonusAddedString) +
                        String.format(Locale.getDefault(), "%d", ticket.getFirstSeat()));

            } else if (ticket.getLastSeat() != null) {
                bonusLayout.setVisibility(View.VISIBLE);
                bonusTextView.setText(itemView.getContext().getString(R.string.bonusUsedString));
                bonusPointView.setText(String.format(Locale.getDefault(), "%d", ticket.getLastSeat()));
                bonusLayout.setContentDescription(itemView.getContext().getString(R.string.bonusUsedString) +
                        String.format(Locale.getDefault(), "%d", ticket.getLastSeat()));
            } else {
                bonusLayout.setVisibility(View.GONE);
            }

            bonusLayout = (LinearLayout) itemView.findViewById(R.id.bonusLayout);
            bonusTextView = (TextView) itemView.findViewById(R.id.bonusTextView);
            bonusPointView = (TextView) itemView.findViewById(R.id.bonusPointTextView);
            // Must be set before updateTimeRemain below, which reads it.
            loadedAtMillis = ticket.getLoadedAt();

            // A non-empty main code shows the relation marker; a null or empty one hides it.
            if (!TextUtils.isEmpty(ticket.getMainCode()))
                relationTicketView.setVisibility(View.VISIBLE);
            else
                relationTicketView.setVisibility(View.GONE);

            // Draws the countdown once; bind does not schedule any later refresh.
            updateTimeRemain();
        }

        // Shows how much of a 15-minute window is left since the ticket was loaded, as mm:ss.
        void updateTimeRemain() {
            // Only minutes and seconds are shown, so the hour of the computed time is dropped.
            SimpleDateFormat jdf = new SimpleDateFormat("mm:ss", Locale.getDefault());
            Date pdate = new Date();
            // Builds today at 00:15:00.000 in the default time zone, which formats as "15:00", the
            // full window.
            Calendar currentTimeCalendar = Calendar.getInstance();
            currentTimeCalendar.set(Calendar.SECOND, 0);
            currentTimeCalendar.set(Calendar.MILLISECOND, 0);
            currentTimeCalendar.set(Calendar.HOUR_OF_DAY, 0);
            currentTimeCalendar.set(Calendar.MINUTE, 15);
            // Subtracts the time elapsed since load from the anchor. Loaded 3 min 20 s ago gives
            // 00:11:40, shown as "11:40". Past 15 minutes the time stays at midnight, shown as
            // "00:00".
            long anchorMillis = currentTimeCalendar.getTimeInMillis();
            // A load time in the future makes the elapsed value negative and pushes the result
            // past the anchor. Loaded 60 s ahead of now shows "16:00".
            pdate.setTime(Math.max(anchorMillis - (System.currentTimeMillis() - loadedAtMillis), anchorMillis - 15 * 60 * 1000L));

            timeRemainView.setText(jdf.format(pdate));
        }
    }

    /**
     * Receives the ticket whose cancel button was tapped. It is called only when a listener was
     * given.
     */
    public interface CartActionListener {
        void onTicketCancel(TicketModel ticket);
    }
}
