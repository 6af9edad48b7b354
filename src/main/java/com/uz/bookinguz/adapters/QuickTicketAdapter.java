/*
 * Renders saved tickets from a Cursor as RecyclerView rows. bindViewHolder casts the holder and
 * hands the cursor to bindTicket. bindTicket parses the row's "Data" JSON into an OrderTicket,
 * converts it to a DocumentTicketModel, and fills the labels, service icons, tariff and fare text,
 * and a decoded image. isRefundable() picks the International string resources and the English
 * locale, and otherwise the regular strings and the device locale. Each optional view is first
 * reset to hidden or empty before the ticket decides what to show, because holders are reused
 * across rows.
 */
package com.uz.bookinguz.adapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.uz.bookinguz.Implementations.JsonSerializer;
import com.uz.bookinguz.Models.DocumentTicketModel;
import com.uz.bookinguz.Models.Json.OrderTicket;
import com.uz.bookinguz.res.R;
import com.uz.bookinguz.services.JsonConverter;
import com.uz.bookinguz.utils.UtilHelper;
import com.uz.bookinguz.booking.model.ServiceType;
import com.uz.bookinguz.booking.model.TicketType;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class QuickTicketAdapter extends CursorRecyclerAdapter {

    public QuickTicketAdapter(Context context, Cursor cursor) {
        super(context, cursor);
    }

    /**
     * Every row uses quick_ticket_item_layout, so viewType is ignored.
     */
    public QuickTicketViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.quick_ticket_item_layout, parent, false);
        return new QuickTicketViewHolder(view);
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder viewHolder, Cursor cursor) {
        // The cast holds because onCreateViewHolder only returns QuickTicketViewHolder instances.
        bindViewHolder((QuickTicketViewHolder) viewHolder, cursor);
    }

    public void bindViewHolder(QuickTicketViewHolder holder, Cursor cursor) {
        holder.bindTicket(cursor);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public class QuickTicketViewHolder extends RecyclerView.ViewHolder {
        /**
         * One JsonSerializer per holder, reused on every bind of that holder.
         */
        private final JsonConverter parser = new JsonSerializer();
        private final TextView orderNumberText;
        private final TextView uidText;
        private final TextView departureText;
        private final TextView coachNumberText;
        private final TextView orderNumberTitleText;
        private final TextView ticketTypeTitleText;
        private final TextView trainNumberText;
        private final TextView stationFromText;
        private final TextView stationToText;
        private final TextView departureDateText;
        private final TextView placeNumberText;
        private final TextView passengerNameText;
        private final LinearLayout ticketTypeLayout;
        private final TextView ticketTypeText;
        private final TextView ticketTypeInfoText;
        private final LinearLayout servicesLayout;
        private final ImageView linenImage;
        private final ImageView teaImage;
        private final ImageView foodSetImage;
        private final LinearLayout twoTeaLayout;
        private final ImageView coffeeImage;
        private final ImageView mineralWaterImage;
        private final ImageView barcodeImage;
        private final ImageView qrImage;

        /**
         * Every view is looked up once here, so bindTicket only sets values and visibility.
         */
        public QuickTicketViewHolder(View view) {
            super(view);

            orderNumberText = (TextView) view.findViewById(R.id.orderNumberTextView);
            uidText = (TextView) view.findViewById(R.id.uidNumberTextView);
            departureText = (TextView) view.findViewById(R.id.tvDeparture);
            coachNumberText = (TextView) view.findViewById(R.id.coachNumberTextView);

            orderNumberTitleText = (TextView) view.findViewById(R.id.orderNumberTitleTextView);
            ticketTypeTitleText = (TextView) view.findViewById(R.id.tvType);
            trainNumberText = (TextView) view.findViewById(R.id.trainNumberTextView);
            stationFromText = (TextView) view.findViewById(R.id.stationFromTitle);
            stationToText = (TextView) view.findViewById(R.id.stationToTitle);
            departureDateText = (TextView) view.findViewById(R.id.departureDateTitle);
            placeNumberText = (TextView) view.findViewById(R.id.placeNumberTextView);
            passengerNameText = (TextView) view.findViewById(R.id.firstLastNameTextView);

            ticketTypeLayout = (LinearLayout) view.findViewById(R.id.ticketTypeLayout);
            ticketTypeText = (TextView) view.findViewById(R.id.ticketTypeTextView);
            ticketTypeInfoText = (TextView) view.findViewById(R.id.ticketTypeInfoTextView);

            servicesLayout = (LinearLayout) view.findViewById(R.id.servicesLayout);
            linenImage = (ImageView) view.findViewById(R.id.linearImageView);
            teaImage = (ImageView) view.findViewById(R.id.teaImageView);
            foodSetImage = (ImageView) view.findViewById(R.id.foodSetImageView);
            twoTeaLayout = (LinearLayout) view.findViewById(R.id.twoTeaLayout);
            coffeeImage = (ImageView) view.findViewById(R.id.coffeeImageView);
            mineralWaterImage = (ImageView) view.findViewById(R.id.mineralWaterImageView);

            barcodeImage = (ImageView) view.findViewById(R.id.barcodeImageView);
            qrImage = (ImageView) view.findViewById(R.id.qrImageView);
        }

        void bindTicket(Cursor cursor) {
            // Reads only the cursor's current row. A "Data" value that is not OrderTicket JSON
            // fails in the parser before any view is touched.
            String data = cursor.getString(cursor.getColumnIndex("Data"));
            DocumentTicketModel ticket = DocumentTicketModel.fromJson(parser.fromJson(data, OrderTicket.class));

            // Hidden up front; the tariff and fare blocks below show them again only when they
            // apply.
            ticketTypeLayout.setVisibility(View.GONE);
            ticketTypeInfoText.setVisibility(View.GONE);

            orderNumberText.setText(ticket.getDocumentNumber());
            // The same paid-and-not-Reserve test later chooses the QR image over the barcode.
            // INVISIBLE keeps the UID's space in the layout, while GONE would collapse it.
            if (ticket.isPaid() && ticket.getKind() != TicketType.Reserve) {
                uidText.setVisibility(View.VISIBLE);
                uidText.setText(String.format(itemView.getContext().getString(R.string.uidFormatString), ticket.getTicketCode()));
            } else {
                uidText.setVisibility(View.INVISIBLE);
            }

            // In the refundable branch, the coach number gets its own view filled from
            // getDuration() and the place text uses getTrainNumber(). In the other branch,
            // coachNumberText is hidden and wagonPlaceNumberFormatString receives getDuration()
            // and then getTrainNumber().
            if (ticket.isRefundable()) {
                departureText.setText(itemView.getContext().getString(R.string.departureInternationalString));
                placeNumberText.setText(String.format(itemView.getContext().getString(R.string.placeNumberFormatInternationalString), ticket.getTrainNumber()));
                coachNumberText.setVisibility(View.VISIBLE);
                coachNumberText.setText(String.format(itemView.getContext().getString(R.string.wagonNumberFormatInternationalString), ticket.getDuration()));
                orderNumberTitleText.setText(itemView.getContext().getString(R.string.orderNumberInternationalString));
                ticketTypeTitleText.setText(itemView.getContext().getString(R.string.quickTicketTypeInternationalString));
            } else {
                departureText.setText(itemView.getContext().getString(R.string.departureString));
                placeNumberText.setText(String.format(itemView.getContext().getString(R.string.wagonPlaceNumberFormatString), ticket.getDuration(), ticket.getTrainNumber()));
                coachNumberText.setVisibility(View.GONE);
                orderNumberTitleText.setText(itemView.getContext().getString(R.string.orderNumberString));
                ticketTypeTitleText.setText(itemView.getContext().getString(R.string.quickTicketTypeString));
            }

            trainNumberText.setText(ticket.getFullName());

            // Joins train name and train type, putting a space only after a non-empty name. Name
            // "A" with empty type gives "A ", empty name with type "B" gives "B", and both empty
            // give "".
            String trainDetails = TextUtils.isEmpty(ticket.getTrainName()) ? "" : ticket.getTrainName() + " ";
            trainDetails += TextUtils.isEmpty(ticket.getTrainType()) ? "" : ticket.getTrainType();

            // The train name and type text is placed in passengerNameText.
            passengerNameText.setText(trainDetails);

            // UtilHelper receives the cursor, the refundable flag and the ticket's own name, and
            // its result is shown as the station.
            stationFromText.setText(UtilHelper.getDepartureName(cursor, ticket.isRefundable(), ticket.getDepartureName()));
            stationToText.setText(UtilHelper.getArrivalName(cursor, ticket.isRefundable(), ticket.getArrivalName()));

            Date departureTime = ticket.getDepartureTime();
            // The locale only affects the two SimpleDateFormat patterns here. The middle part
            // comes from UtilHelper.getDateFormat() unchanged.
            Locale locale = ticket.isRefundable() ? Locale.ENGLISH : Locale.getDefault();
            SimpleDateFormat humanDateFormat = new SimpleDateFormat("dd MMMM", locale);
            SimpleDateFormat weekdayFormat = new SimpleDateFormat("E", locale);
            // The pattern gives the day and full month name, then the UtilHelper date, then a
            // comma and the short weekday name.
            String departureDate = String.format("%s %s, %s",
                    humanDateFormat.format(departureTime), UtilHelper.getDateFormat().format(departureTime), weekdayFormat.format(departureTime));

            departureDateText.setText(departureDate);

            // Every service icon and both tariff texts are cleared before the checks below.
            // Otherwise a reused row could keep icons or text from another ticket.
            servicesLayout.setVisibility(View.GONE);
            linenImage.setVisibility(View.GONE);
            teaImage.setVisibility(View.GONE);
            twoTeaLayout.setVisibility(View.GONE);
            foodSetImage.setVisibility(View.GONE);
            coffeeImage.setVisibility(View.GONE);
            mineralWaterImage.setVisibility(View.GONE);
            ticketTypeText.setText("");
            ticketTypeInfoText.setText("");
            // Service icons appear only for TicketType.Normal with a non-empty status list. Each
            // listed ServiceType shows its one icon, a repeated status has no further effect, and
            // a value without a case shows nothing.
            if (ticket.getKind() == TicketType.Normal) {
                List<ServiceType> statuses = ticket.getStatuses();

                if (statuses != null && statuses.size() > 0) {
                    servicesLayout.setVisibility(View.VISIBLE);
                    for (ServiceType status : statuses) {
                        switch (status) {
                            case Linens:
                                linenImage.setVisibility(View.VISIBLE);
                                break;
                            case OneTea:
                                teaImage.setVisibility(View.VISIBLE);
                                break;
                            case TwoTea:
                                twoTeaLayout.setVisibility(View.VISIBLE);
                                break;
                            case FoodSet:
                                foodSetImage.setVisibility(View.VISIBLE);
                                break;
                            case Coffee:
                                coffeeImage.setVisibility(View.VISIBLE);
                                break;
                            case MineralWater:
                                mineralWaterImage.setVisibility(View.VISIBLE);
                                break;
                        }
                    }
                }
            }

            // For Full, Child and Stud, the layout shows and a label is set. Stud also shows
            // getDepartureLabel() as the info text. Preferential hides the layout again, and a
            // value without a case leaves the layout visible with the text cleared above.
            if (ticket.getTariffType() != null) {
                ticketTypeLayout.setVisibility(View.VISIBLE);
                switch (ticket.getTariffType()) {
                    case Full:
                        ticketTypeText.setText(itemView.getContext()
                                .getString(ticket.isRefundable() ? R.string.ticketTypeFullInternationalString : R.string.ticketTypeFullString));
                        break;
                    case Child:
                        ticketTypeText.setText(itemView.getContext()
                                .getString(ticket.isRefundable() ? R.string.ticketTypeChildInternationalString : R.string.ticketTypeChildString));
                        break;
                    case Stud:
                        ticketTypeText.setText(itemView.getContext()
                                .getString(ticket.isRefundable() ? R.string.ticketTypeStudInternationalString : R.string.ticketTypeStudString));
                        ticketTypeInfoText.setText(ticket.getDepartureLabel());
                        ticketTypeInfoText.setVisibility(View.VISIBLE);
                        break;
                    case Preferential:
                        ticketTypeLayout.setVisibility(View.GONE);
                        break;
                }
            }

            // This block runs after the tariff block. When both are set, the fare rule replaces
            // ticketTypeText and shows the layout again, even if Preferential had hidden it. The
            // info text is made visible before the switch, so a rule without a case leaves it
            // visible but empty.
            if (ticket.getFareRule() != null) {
                ticketTypeLayout.setVisibility(View.VISIBLE);
                ticketTypeText.setText(itemView.getContext()
                        .getString(ticket.isRefundable() ? R.string.transportationDocumentInternationalString : R.string.transportationDocumentString));

                ticketTypeInfoText.setVisibility(View.VISIBLE);
                switch (ticket.getFareRule()) {
                    case Animal:
                        ticketTypeInfoText.setText(itemView.getContext()
                                .getString(ticket.isRefundable() ? R.string.animalsBirdsInternationalString : R.string.animalsBirdsString));
                        break;
                    case Equipment:
                        ticketTypeInfoText.setText(itemView.getContext()
                                .getString(ticket.isRefundable() ? R.string.equipmentsInternationalString : R.string.equipmentsString));
                        break;
                    case Baggage:
                        ticketTypeInfoText.setText(itemView.getContext()
                                .getString(ticket.isRefundable() ? R.string.baggageInternationalString : R.string.baggageString));
                        break;
                }
            }

            // Both images are hidden first, so a ticket with no image data shows neither one.
            barcodeImage.setVisibility(View.GONE);
            qrImage.setVisibility(View.GONE);

            // getDocumentIssuer() is read as Base64 image bytes. Base64.decode throws
            // IllegalArgumentException on malformed input. BitmapFactory.decodeByteArray returns
            // null when the bytes are not a decodable image, and that null then clears the chosen
            // ImageView.
            if (!TextUtils.isEmpty(ticket.getDocumentIssuer())) {
                byte[] decodedString = Base64.decode(ticket.getDocumentIssuer(), Base64.DEFAULT);
                Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);

                // The same bitmap goes to the QR view for paid tickets that are not Reserve, and
                // to the barcode view in every other case.
                if (ticket.isPaid() && ticket.getKind() != TicketType.Reserve) {
                    qrImage.setVisibility(View.VISIBLE);
                    qrImage.setImageBitmap(decodedByte);
                } else {
                    barcodeImage.setVisibility(View.VISIBLE);
                    barcodeImage.setImageBitmap(decodedByte);
                }
            }
        }
    }
}
