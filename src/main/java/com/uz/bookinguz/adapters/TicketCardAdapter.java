/*
 * Shows stored ticket records from a database cursor as expandable cards in a RecyclerView. For
 * each row, the "Data" column is parsed as JSON into an OrderTicket, the "Pdf" column is attached
 * to it, and the result is converted to a DocumentTicketModel. The view holder then sets labels,
 * amounts, dates, service icons, a Base64 barcode image and section visibility from the ticket's
 * returned, paid and refundable flags and its kind. A confirmed return request goes to the
 * ReturnListener given to the constructor, and a PDF download goes to BackgroundUserManager while
 * the button label tracks its state.
 */
package com.uz.bookinguz.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.uz.bookinguz.Implementations.BackgroundUserManager;
import com.uz.bookinguz.Implementations.JsonSerializer;
import com.uz.bookinguz.Models.DocumentTicketModel;
import com.uz.bookinguz.Models.Json.OrderTicket;
import com.uz.bookinguz.utils.AppComponent;
import com.uz.bookinguz.utils.UtilHelper;
import com.uz.bookinguz.booking.model.DialogOptions;
import com.uz.bookinguz.booking.model.ServiceType;
import com.uz.bookinguz.booking.model.TicketType;
import com.uz.bookinguz.services.ApplicationController;
import com.uz.bookinguz.services.JsonConverter;
import com.uz.bookinguz.resources.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Joins the cursor-based base adapter to TicketViewHolder. onCreateViewHolder always builds a
 * TicketViewHolder from ticket_card_layout, and both bindViewHolder overloads end in
 * TicketViewHolder.bind, which reads whatever row the cursor is on when it is called.
 */
public class TicketCardAdapter extends CursorRecyclerAdapter {

    /**
     * Receives the ticket the user confirmed for return, together with that ticket's
     * isRefundable() value, which is passed as isInternational.
     */
    public interface ReturnListener {
        void onReturnRequested(DocumentTicketModel documentTicketModel, boolean isInternational);
    }

    /**
     * Looks up every view of one card once, in its constructor, so that bind can run again for a
     * different row when RecyclerView recycles the holder. Because of that reuse, bind sets on
     * every path each visibility and text it may have changed before, which is why many views are
     * reset to GONE or cleared before some are shown again.
     */
    class TicketViewHolder extends RecyclerView.ViewHolder {

        private final TextView ticketTypeView;
        private final TextView orderNumberView;
        private final TextView uidNumberView;
        private final LinearLayout nonElectronicLayout;
        private final ImageView barcodeImage;
        private final RelativeLayout hideDetailButton;
        private final RelativeLayout openLayout;
        private final LinearLayout detailsLayout;
        private final TextView departureView;
        private final TextView arrivalView;
        private final TextView costView;
        private final TextView trainNumberView;
        private final TextView passengerNameView;
        private final TextView coachNumberView;
        private final TextView placeInfoView;
        private final TextView stationFromView;
        private final TextView stationToView;
        private final TextView placeNumberView;
        private final TextView departureLabel;
        private final TextView arrivalLabel;
        private final TextView costLabel;
        private final TextView dateTitleView;
        private final TextView transportationTypeView;
        private final TextView trainLabel;
        private final TextView returnedLabel;
        private final TextView feeLabel;
        private final TextView returnedCostLabel;
        private final ImageView electronicImage;
        private final ImageView ticketTypeImage;
        private final LinearLayout bookingLayout;
        private final LinearLayout transportationLayout;
        private final TextView cartBuyBackView;
        private final View divider;
        private final RelativeLayout servicesLayout;
        private final ImageView linenImage;
        private final ImageView teaImage;
        private final ImageView foodSetImage;
        private final LinearLayout twoTeaLayout;
        private final ImageView coffeeImage;
        private final ImageView mineralWaterImage;
        private final Button downloadPdfButton;
        private final Button returnTicketButton;
        private final LinearLayout returnedLayout;
        private final TextView returnedView;
        private final TextView cost2View;
        private final TextView feeView;
        private final RelativeLayout priceLayout;
        /**
         * Each holder creates its own JsonSerializer and uses it only to parse the "Data" column
         * in bind.
         */
        private final JsonConverter jsonParser;

        /**
         * Each cast assumes the view with that id in ticket_card_layout has the declared widget
         * type; a different type throws ClassCastException here, when the holder is created.
         */
        TicketViewHolder(View view) {
            super(view);

            ticketTypeView = (TextView) view.findViewById(R.id.ticketTypeTextView);
            orderNumberView = (TextView) view.findViewById(R.id.orderNumberTextView);
            uidNumberView = (TextView) view.findViewById(R.id.uidNumberTextView);
            nonElectronicLayout = (LinearLayout) view.findViewById(R.id.nonElectronicLayoutStyle);
            barcodeImage = (ImageView) view.findViewById(R.id.barcodeImageView);
            hideDetailButton = (RelativeLayout) view.findViewById(R.id.hideDetailButton);
            openLayout = (RelativeLayout) view.findViewById(R.id.openLayout);
            detailsLayout = (LinearLayout) view.findViewById(R.id.detailsLayout);
            departureView = (TextView) view.findViewById(R.id.departureTextView);
            arrivalView = (TextView) view.findViewById(R.id.arrivalTextView);
            costView = (TextView) view.findViewById(R.id.costTextView);
            trainNumberView = (TextView) view.findViewById(R.id.trainNumberTextView);
            passengerNameView = (TextView) view.findViewById(R.id.firstLastNameTextView);
            coachNumberView = (TextView) view.findViewById(R.id.coachNumberTextView);
            placeInfoView = (TextView) view.findViewById(R.id.placeInfoTextView);
            stationFromView = (TextView) view.findViewById(R.id.stationFromTitle);
            stationToView = (TextView) view.findViewById(R.id.stationToTitle);
            placeNumberView = (TextView) view.findViewById(R.id.placeNumberTextView);
            departureLabel = (TextView) view.findViewById(R.id.tvDeparture);
            arrivalLabel = (TextView) view.findViewById(R.id.tvArrival);
            costLabel = (TextView) view.findViewById(R.id.tvCost);
            dateTitleView = (TextView) view.findViewById(R.id.departureDateTitle);
            transportationTypeView = (TextView) view.findViewById(R.id.transportationTypeTextView);
            trainLabel = (TextView) view.findViewById(R.id.tvTrain);
            returnedLabel = (TextView) view.findViewById(R.id.tvReturned);
            feeLabel = (TextView) view.findViewById(R.id.tvFee);
            returnedCostLabel = (TextView) view.findViewById(R.id.costOfReturnedTicket);
            electronicImage = (ImageView) view.findViewById(R.id.isElectronicImageView);
            ticketTypeImage = (ImageView) view.findViewById(R.id.ticketTypeImageView);
            bookingLayout = (LinearLayout) view.findViewById(R.id.bookingLayout);
            transportationLayout = (LinearLayout) view.findViewById(R.id.transportationLayout);
            cartBuyBackView = (TextView) view.findViewById(R.id.cartBuyBackTextView);
            divider = view.findViewById(R.id.divider);
            servicesLayout = (RelativeLayout) view.findViewById(R.id.servicesLayout);
            linenImage = (ImageView) view.findViewById(R.id.linearImageView);
            teaImage = (ImageView) view.findViewById(R.id.teaImageView);
            foodSetImage = (ImageView) view.findViewById(R.id.foodSetImageView);
            twoTeaLayout = (LinearLayout) view.findViewById(R.id.twoTeaLayout);
            coffeeImage = (ImageView) view.findViewById(R.id.coffeeImageView);
            mineralWaterImage = (ImageView) view.findViewById(R.id.mineralWaterImageView);
            downloadPdfButton = (Button) view.findViewById(R.id.downloadPDFButton);
            returnTicketButton = (Button) view.findViewById(R.id.returnTicketButton);
            returnedLayout = (LinearLayout) view.findViewById(R.id.returnedLayout);
            returnedView = (TextView) view.findViewById(R.id.returnedTextView);
            cost2View = (TextView) view.findViewById(R.id.cost2TextView);
            feeView = (TextView) view.findViewById(R.id.feeTextView);
            priceLayout = (RelativeLayout) view.findViewById(R.id.priceLayout);

            jsonParser = new JsonSerializer();
        }

        /**
         * Fills the card from the cursor's current row. The "Pdf" column is written into
         * ticket.pdf before DocumentTicketModel.fromJson runs, so the model is built with that
         * value. getColumnIndex returns -1 when a column is absent, so the query behind the cursor
         * must include both "Data" and "Pdf".
         */
        void bind(Cursor cursor) {
            String jsonData = cursor.getString(cursor.getColumnIndex("Data"));
            OrderTicket ticket = jsonParser.fromJson(jsonData, OrderTicket.class);
            ticket.pdf = cursor.getString(cursor.getColumnIndex("Pdf"));
            final DocumentTicketModel documentTicket = DocumentTicketModel.fromJson(ticket);

            // The controller is used only for its isLoggedIn() check, which decides below whether
            // the return button can appear.
            ApplicationController controller = AppComponent.getInstance(UtilHelper.getContext()).getApplicationController();

            // Returned tickets show three amounts, all stored in hundredths and divided as floats.
            // The returned amount is getWagonClass(), the cost is the sum with
            // getCost(), and the fee is getCost() alone. For example, 12345
            // and 1500 show 123.45, 138.45 and 15.0.
            if (documentTicket.isReturned()) {
                // A returned ticket cannot be returned again, so its button is hidden, and
                // priceLayout is replaced by returnedLayout with the three amounts.
                returnTicketButton.setVisibility(View.GONE);
                ticketTypeView.setText(itemView.getContext().getString(R.string.returningDocument));

                priceLayout.setVisibility(View.GONE);
                returnedLayout.setVisibility(View.VISIBLE);
                returnedView.setText(String.format(itemView.getContext().getString(documentTicket.isRefundable() ? R.string.registrationTicketCostInternationalString :
                        R.string.registrationTicketCostString), (float)documentTicket.getWagonClass() / 100));
                cost2View.setText(String.format(itemView.getContext().getString(documentTicket.isRefundable() ? R.string.registrationTicketCostInternationalString :
                        R.string.registrationTicketCostString), (float)(documentTicket.getWagonClass() + documentTicket.getCost()) / 100));
                feeView.setText(String.format(itemView.getContext().getString(documentTicket.isRefundable() ? R.string.registrationTicketCostInternationalString :
                        R.string.registrationTicketCostString), (float)documentTicket.getCost() / 100));
            } else {
                // The return button is hidden in History mode, when no user is logged in, and for
                // Reserve tickets. Otherwise it is shown, except for an unpaid Bag. For example, a
                // paid Bag in a non-History list with a logged-in user gets the button, and so
                // does an unpaid Normal ticket.
                if (listMode == DialogOptions.History || !controller.isLoggedIn() || documentTicket.getKind() == TicketType.Reserve) {
                    returnTicketButton.setVisibility(View.GONE);
                } else {
                    if (!(documentTicket.getKind() == TicketType.Bag && !documentTicket.isPaid()))
                        returnTicketButton.setVisibility(View.VISIBLE);
                    else
                        returnTicketButton.setVisibility(View.GONE);
                }

                // Kinds other than the three listed leave ticketTypeView unchanged.
                switch (documentTicket.getKind()) {
                    case Bag:
                        ticketTypeView.setText(itemView.getContext().getString(R.string.transportationDocumentString));
                        break;
                    case Normal:
                        ticketTypeView.setText(itemView.getContext().getString(R.string.travelDocumentString));
                        break;
                    case Reserve:
                        ticketTypeView.setText(itemView.getContext().getString(R.string.reserveString));
                        break;
                }

                // The flag is copied into a final local so the anonymous click listener below can
                // capture it; it reaches the listener as isInternational.
                final boolean refundable = documentTicket.isRefundable();

                // The click listener is replaced on each bind so that the captured documentTicket
                // always matches the row now shown. A click opens a yes/no dialog built with
                // context2. Only the positive button calls returnListener; the negative button has
                // no listener and only dismisses the dialog.
                returnTicketButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final AlertDialog.Builder builder = new AlertDialog.Builder(context2);
                        builder.setMessage(R.string.confirmReturningTicketDialogMessage).setPositiveButton(R.string.yesString, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                returnListener.onReturnRequested(documentTicket, refundable);
                            }
                        }).setNegativeButton(R.string.noString, null).show();
                    }
                });

                // The price layout is restored here because a recycled holder may still show the
                // returned layout from an earlier row.
                returnedLayout.setVisibility(View.GONE);
                priceLayout.setVisibility(View.VISIBLE);
                // A ticket that is not returned shows only getCost() in hundredths, so
                // 1500 shows 15.0.
                costView.setText(String.format(itemView.getContext().getString(documentTicket.isRefundable() ? R.string.registrationTicketCostInternationalString :
                        R.string.registrationTicketCostString), (float)documentTicket.getCost() / 100));
            }

            // The booking section is hidden for every ticket here and shown again further down
            // only in the Reserve branch.
            bookingLayout.setVisibility(View.GONE);

            // The order number string is taken from the international or the local format, chosen
            // by isRefundable(), and filled with getDocumentNumber().
            orderNumberView.setText(String.format(itemView.getContext().getString(documentTicket.isRefundable() ?
                    R.string.orderNumberInternationalFormatString : R.string.orderNumberFormatString), documentTicket.getDocumentNumber()));

            // The UID line appears only when the ticket code is non-empty. Otherwise its text is
            // also cleared, so a recycled card does not keep the code of another row.
            if (!TextUtils.isEmpty(documentTicket.getTicketCode())) {
                uidNumberView.setVisibility(View.VISIBLE);
                uidNumberView.setText(String.format(itemView.getContext().getString(R.string.uidFormatString), documentTicket.getTicketCode()));
            } else {
                uidNumberView.setVisibility(View.GONE);
                uidNumberView.setText("");
            }

            // The non-electronic section is shown for an unpaid ticket or a Reserve. The returned
            // check that follows overrides this: an unpaid returned ticket is first set to VISIBLE
            // and then to GONE.
            if (!documentTicket.isPaid() || documentTicket.getKind() == TicketType.Reserve) {
                nonElectronicLayout.setVisibility(View.VISIBLE);
            } else {
                nonElectronicLayout.setVisibility(View.GONE);
            }

            if (documentTicket.isReturned()) {
                nonElectronicLayout.setVisibility(View.GONE);
            }

            trainNumberView.setText(documentTicket.getRouteName());
            passengerNameView.setText(documentTicket.getTrainName() + " " + documentTicket.getTrainType());

            // Refundable tickets use the international label strings and show getDuration() in a
            // separate coach-number view. Other tickets hide that view and put getDuration() and
            // getTrainNumber() together into placeNumberView through wagonPlaceNumberFormatString.
            // Every label is set in both branches, so a recycled card never mixes the two sets of
            // strings.
            if (documentTicket.isRefundable()) {
                departureLabel.setText(itemView.getContext().getString(R.string.departureInternationalString));
                arrivalLabel.setText(itemView.getContext().getString(R.string.arrivalInternationalString));
                costLabel.setText(itemView.getContext().getString(R.string.costInternationalString));
                placeNumberView.setText(String.format(itemView.getContext().getString(R.string.placeNumberFormatInternationalString), documentTicket.getTrainNumber()));
                coachNumberView.setVisibility(View.VISIBLE);
                coachNumberView.setText(String.format(itemView.getContext().getString(R.string.wagonNumberFormatInternationalString), documentTicket.getDuration()));
                trainLabel.setText(itemView.getContext().getString(R.string.trainInternationalString));
                returnedLabel.setText(itemView.getContext().getString(R.string.returnedTxtInternationalView));
                feeLabel.setText(itemView.getContext().getString(R.string.feeInternationalString));
                returnedCostLabel.setText(itemView.getContext().getString(R.string.costInternationalString));
            } else {
                departureLabel.setText(itemView.getContext().getString(R.string.departureString));
                arrivalLabel.setText(itemView.getContext().getString(R.string.arrivalString));
                costLabel.setText(itemView.getContext().getString(R.string.costString));
                placeNumberView.setText(String.format(itemView.getContext().getString(R.string.wagonPlaceNumberFormatString), documentTicket.getDuration(), documentTicket.getTrainNumber()));
                coachNumberView.setVisibility(View.GONE);
                trainLabel.setText(itemView.getContext().getString(R.string.trainString));
                returnedLabel.setText(itemView.getContext().getString(R.string.returnedTxtView));
                feeLabel.setText(itemView.getContext().getString(R.string.feeString));
                returnedCostLabel.setText(itemView.getContext().getString(R.string.costString));
            }

            // Station titles come from UtilHelper, which gets the cursor, the refundable flag and
            // the model's own station name.
            stationFromView.setText(UtilHelper.getDepartureName(cursor, documentTicket.isRefundable(), documentTicket.getDepartureName()));
            stationToView.setText(UtilHelper.getArrivalName(cursor, documentTicket.isRefundable(), documentTicket.getArrivalName()));

            final Date departureTime = documentTicket.getDepartureTime();
            final Date arrivalTime = documentTicket.getArrivalTime();

            // Refundable tickets format the day, month name and weekday in English; others use the
            // device's default locale. "dd MMMM" gives a two-digit day and the full month name,
            // "E" the short weekday, and the middle part of each string comes from
            // UtilHelper.getDateFormat().
            final SimpleDateFormat fullDateFormat = new SimpleDateFormat("dd MMMM", (documentTicket.isRefundable() ? Locale.ENGLISH : Locale.getDefault()));
            final SimpleDateFormat shortDayFormat = new SimpleDateFormat("E", (documentTicket.isRefundable() ? Locale.ENGLISH : Locale.getDefault()));

            // The same departure string fills both the card header and the departure field.
            final String departureLocal = String.format("%s %s, %s", fullDateFormat.format(departureTime), UtilHelper.getDateFormat().format(departureTime), shortDayFormat.format(departureTime));
            final String arrivalLocal = String.format("%s %s, %s", fullDateFormat.format(arrivalTime), UtilHelper.getDateFormat().format(arrivalTime), shortDayFormat.format(arrivalTime));

            dateTitleView.setText(departureLocal);
            departureView.setText(departureLocal);
            arrivalView.setText(arrivalLocal);

            // Проверка на электронную или не электронную картку
            if (documentTicket.isPaid()) {
                electronicImage.setImageResource(R.drawable.electronic);
            } else {
                electronicImage.setImageResource(R.drawable.ic_non_electronic);
            }

            // These five sections are hidden first so that only the kind-specific branch below can
            // turn some of them back on. Without this reset, a recycled card would keep the
            // sections of the previous row.
            divider.setVisibility(View.GONE); // разделительный бар
            servicesLayout.setVisibility(View.GONE); // иконки разных услуг
            passengerNameView.setVisibility(View.GONE);
            transportationLayout.setVisibility(View.GONE);
            placeInfoView.setVisibility(View.GONE);

            // For a Normal ticket, the tariff type picks the type icon and an optional info line.
            // Child shows the birthday label followed by getNotes(), and Stud shows
            // getDepartureLabel(). When that value is null, placeInfoView stays GONE from the
            // reset above.
            if (documentTicket.getKind() == TicketType.Normal) {
                passengerNameView.setVisibility(View.VISIBLE);

                // The null check matters because a switch on a null enum throws
                // NullPointerException; with no tariff type, both the icon and the info line are
                // left untouched.
                if (documentTicket.getTariffType() != null) {
                    switch (documentTicket.getTariffType()) {
                        case Full:
                            placeInfoView.setVisibility(View.GONE);
                            placeInfoView.setText("");
                            ticketTypeImage.setImageResource(R.drawable.ticket_full);
                            break;
                        case Child:
                            if (documentTicket.getNotes() != null) {
                                placeInfoView.setVisibility(View.VISIBLE);
                                placeInfoView.setText(String.format("%s %s", itemView.getContext().getString(R.string.birthdayString), documentTicket.getNotes()));
                            }
                            ticketTypeImage.setImageResource(R.drawable.ic_child);
                            break;
                        case Stud:
                            if (documentTicket.getDepartureLabel() != null) {
                                placeInfoView.setVisibility(View.VISIBLE);
                                placeInfoView.setText(documentTicket.getDepartureLabel());
                            }
                            ticketTypeImage.setImageResource(R.drawable.ic_student);
                            break;
                    }
                }

                // Every service icon is hidden first and then shown once for each matching entry,
                // so duplicate entries only set VISIBLE again. The divider and services row appear
                // only for a non-empty list. For example, [OneTea, Coffee] shows just teaImage and
                // coffeeImage.
                List<ServiceType> statuses = documentTicket.getStatuses();
                linenImage.setVisibility(View.GONE);
                teaImage.setVisibility(View.GONE);
                foodSetImage.setVisibility(View.GONE);
                twoTeaLayout.setVisibility(View.GONE);
                coffeeImage.setVisibility(View.GONE);
                mineralWaterImage.setVisibility(View.GONE);
                if (statuses != null && statuses.size() > 0) {
                    divider.setVisibility(View.VISIBLE);
                    servicesLayout.setVisibility(View.VISIBLE);

                    for (ServiceType statusType : statuses) {
                        switch (statusType) {
                            case Linens:
                                linenImage.setVisibility(View.VISIBLE);
                                break;
                            case OneTea:
                                teaImage.setVisibility(View.VISIBLE);
                                break;
                            case FoodSet:
                                foodSetImage.setVisibility(View.VISIBLE);
                                break;
                            case TwoTea:
                                twoTeaLayout.setVisibility(View.VISIBLE);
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
            } else if (documentTicket.getKind() == TicketType.Reserve) {
                ticketTypeImage.setImageDrawable(null);
                bookingLayout.setVisibility(View.VISIBLE);
                passengerNameView.setVisibility(View.VISIBLE);
                final String buyLabelText = String.format("%s %s, %s", fullDateFormat.format(departureTime), UtilHelper.getDateFormat().format(departureTime), shortDayFormat.format(departureTime));
                cartBuyBackView.setText(buyLabelText);
            } else {
                // A Bag card gets the transportation icon, and its fare rule picks the description
                // text. With a null fare rule, transportationLayout stays hidden from the reset
                // above.
                if (documentTicket.getKind() == TicketType.Bag) {
                    ticketTypeImage.setImageResource(R.drawable.ic_transportation_ticket);
                    if (documentTicket.getFareRule() != null) {
                        transportationLayout.setVisibility(View.VISIBLE);
                        switch (documentTicket.getFareRule()) {
                            case Animal:
                                transportationTypeView.setText(itemView.getContext().getString(R.string.animalsBirdsString));
                                break;
                            case Baggage:
                                transportationTypeView.setText(itemView.getContext().getString(R.string.baggageString));
                                break;
                            case Equipment:
                                transportationTypeView.setText(itemView.getContext().getString(R.string.equipmentsString));
                                break;
                        }
                    }
                }
            }

            // Для получения картинки
            if (!TextUtils.isEmpty(documentTicket.getDocumentIssuer())) {
                // The string is decoded with Base64.DEFAULT flags, and the bytes go to
                // BitmapFactory. decodeByteArray returns null when the bytes are not an image it
                // can read, and that null clears the ImageView.
                byte[] decodedString = Base64.decode(documentTicket.getDocumentIssuer(), Base64.DEFAULT);
                Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                barcodeImage.setImageBitmap(decodedByte);

                // An unpaid or Reserve ticket gets a short strip with a height of 44 and margins
                // of 8 and 24. Any other ticket gets a large image with a height of 176 and
                // margins of 84, 60, 84 and 68. All these values pass through
                // UtilHelper.resolveValue, and a width of -1 is MATCH_PARENT.
                if (!documentTicket.isPaid() || documentTicket.getKind() == TicketType.Reserve) {
                    LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(-1, UtilHelper.resolveValue(44));
                    p.setMargins(UtilHelper.resolveValue(8), UtilHelper.resolveValue(24), UtilHelper.resolveValue(8), UtilHelper.resolveValue(24));
                    barcodeImage.setLayoutParams(p);
                } else {
                    LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(-1, UtilHelper.resolveValue(176));
                    p.setMargins(UtilHelper.resolveValue(84), UtilHelper.resolveValue(60), UtilHelper.resolveValue(84), UtilHelper.resolveValue(68));
                    barcodeImage.setLayoutParams(p);
                }
            } else {
                // Clearing the bitmap keeps a recycled card from showing the previous row's
                // barcode; the layout params set for that earlier row are left in place.
                barcodeImage.setImageBitmap(null);
            }

            // Every bind starts the card collapsed, so a card that was expanded for an earlier row
            // does not stay expanded after recycling.
            openLayout.setVisibility(View.VISIBLE); // Развернуть
            detailsLayout.setVisibility(View.GONE);  // Свернуть

            // Expanding swaps openLayout for detailsLayout and calls UtilHelper.resetState() only
            // for paid tickets. Collapsing reverses the swap and always calls
            // UtilHelper.refreshHost().
            openLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openLayout.setVisibility(View.GONE); // Развернуть скрыть
                    detailsLayout.setVisibility(View.VISIBLE); // Свернуть отразить View.VISIBLE

                    if (documentTicket.isPaid()) UtilHelper.resetState();
                }
            });
            hideDetailButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openLayout.setVisibility(View.VISIBLE); // Развернуть отразить
                    detailsLayout.setVisibility(View.GONE); // Свернуть отразить View.GONE
                    UtilHelper.refreshHost();
                }
            });

            // The key is the ticket code, or the route name when the code is empty. The same key
            // is used both for the pending-download lookup and for the download request, so the
            // two must agree.
            final String key = TextUtils.isEmpty(documentTicket.getTicketCode()) ? documentTicket.getRouteName() : documentTicket.getTicketCode();
            // A non-empty getDocumentSeries() is treated as a file path: an existing file labels
            // the button to open it, and a missing file offers a download. Without a path, the
            // button reads downloading while UtilHelper.hasPendingKey reports the key as pending.
            if (!TextUtils.isEmpty(documentTicket.getDocumentSeries())) {
                final File file = new File(documentTicket.getDocumentSeries());
                downloadPdfButton.setText(file.exists() ? R.string.openPDF : R.string.downloadPdfString);
            } else {
                downloadPdfButton.setText(!TextUtils.isEmpty(key) && UtilHelper.hasPendingKey(key) ? R.string.downloadingPDF : R.string.downloadPdfString);
            }

            // The button is disabled when there is no context or when its label is the downloading
            // text, so a second download cannot start from this card.
            final Context currentContext = UtilHelper.getContext();
            downloadPdfButton.setEnabled(!(currentContext == null || currentContext.getString(R.string.downloadingPDF).
                    equals(downloadPdfButton.getText())));
            downloadPdfButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A click opens the stored path when the label is openPDF. Otherwise a
                    // download needs both a key and an order id. The file name joins the departure
                    // month and day (pattern "MM.dd" in the US locale), the departure name, the
                    // arrival name and the train name with "-", skipping empty parts. For example,
                    // a null departure time with stations "A" and "B" and no train name gives
                    // "A-B.pdf".
                    if (currentContext != null && downloadPdfButton.getText().equals(currentContext.getString(R.string.openPDF))) {
                        UtilHelper.openPdf(documentTicket.getDocumentSeries());
                    } else if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(documentTicket.getOrderId())) {
                        String fileName = null;
                        if (documentTicket.getDepartureTime() != null) {
                            fileName = new SimpleDateFormat("MM.dd", Locale.US).format(documentTicket.getDepartureTime());
                        }
                        if (!TextUtils.isEmpty(documentTicket.getDepartureName())) {
                            fileName = (TextUtils.isEmpty(fileName) ? "" : (fileName + "-")) + documentTicket.getDepartureName();
                        }
                        if (!TextUtils.isEmpty(documentTicket.getArrivalName())) {
                            fileName = (TextUtils.isEmpty(fileName) ? "" : (fileName + "-")) + documentTicket.getArrivalName();
                        }
                        if (!TextUtils.isEmpty(documentTicket.getTrainName())) {
                            fileName = (TextUtils.isEmpty(fileName) ? "" : (fileName + "-")) + documentTicket.getTrainName();
                        }

                        // When every part above is empty, the name falls back to the train type
                        // and then to the ticket code.
                        if (TextUtils.isEmpty(fileName)) {
                            fileName = documentTicket.getTrainType();
                        }
                        if (TextUtils.isEmpty(fileName)) {
                            fileName = documentTicket.getTicketCode();
                        }

                        // The label and enabled state change before BackgroundUserManager is
                        // called, so the card shows that a download is running. The returned flag
                        // is passed along with the key, the order id and the name.
                        if (!TextUtils.isEmpty(fileName)) {
                            downloadPdfButton.setText(R.string.downloadingPDF);
                            downloadPdfButton.setEnabled(false);
                            BackgroundUserManager.getInstance(null).downloadTicketPdf(key, documentTicket.getOrderId(),
                                    fileName + ".pdf", documentTicket.isReturned());
                        } else {
                            // When no file name can be built, the user sees a toast and the button
                            // is disabled until the next bind works out its state again.
                            Toast.makeText(UtilHelper.getContext(), R.string.cantDownloadPDF, Toast.LENGTH_LONG).show();
                            downloadPdfButton.setEnabled(false);
                        }
                    } else {
                        // A missing key or order id ends the same way: a toast, and a button left
                        // disabled until the next bind.
                        Toast.makeText(UtilHelper.getContext(), R.string.cantDownloadPDF, Toast.LENGTH_LONG).show();
                        downloadPdfButton.setEnabled(false);
                    }
                }
            });
        }
    }

    /**
     * Fixed at construction for every card; the History value hides the return button in bind.
     */
    private final DialogOptions listMode;

    private TicketCardAdapter.ReturnListener returnListener;
    /**
     * Keeps the constructor's context; bind uses it only to build the return confirmation dialog.
     */
    private final Context context2;

    /**
     * The context and cursor go to the base adapter, and the mode and listener are stored for all
     * holders. A listener passed here is what receives confirmed returns.
     */
    public TicketCardAdapter(Context context, Cursor cursor, DialogOptions mode, TicketCardAdapter.ReturnListener listener) {
        super(context, cursor);
        context2 = context;
        this.listMode = mode;
        this.returnListener = listener;
    }

    public TicketCardAdapter.TicketViewHolder createHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the card to its parent itself; the
        // parent is still passed so the card's layout params are resolved against it.
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ticket_card_layout, parent, false);
        return new TicketCardAdapter.TicketViewHolder(view);
    }

    /**
     * The cast holds because onCreateViewHolder creates only TicketViewHolder instances; a holder
     * of any other type would throw ClassCastException.
     */
    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, Cursor cursor) {
        bindViewHolder((TicketCardAdapter.TicketViewHolder) holder, cursor);
    }

    public void bindViewHolder(TicketCardAdapter.TicketViewHolder holder, Cursor cursor) {
        holder.bind(cursor);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup p1, int p2) {
        return createHolder(p1, p2);
    }
}
