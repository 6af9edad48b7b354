/*
 * Lists ticket documents as RecyclerView rows, one per TicketDetails, all belonging to the single
 * wagon given at construction. Each row shows the wagon and place numbers, an icon and an optional
 * transportation box chosen by the document's category, and the amount. onCreateViewHolder
 * inflates a ReturnDocumentViewHolder, and the RecyclerView.ViewHolder overload of
 * onBindViewHolder casts to the typed overload, which calls bind with the document at that
 * position.
 */
package com.uz.bookinguz.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.uz.bookinguz.Models.TicketDetails;
import com.uz.bookinguz.Models.TrainInfo;
import com.uz.bookinguz.res.R;

import java.util.List;

public class ReturnDocumentAdapter extends RecyclerView.Adapter {
    /**
     * Shared by all rows; its getWagonNumber() opens each row's place text.
     */
    private final TrainInfo wagon;
    private List<TicketDetails> returnDocuments;

    /**
     * The list is kept by reference; getItemCount() reads its current size.
     */
    public ReturnDocumentAdapter(List<TicketDetails> documents, TrainInfo w) {
        wagon = w;
        returnDocuments = documents;
    }

    @Override
    public int getItemCount() {
        return returnDocuments.size();
    }

    /**
     * Every row uses confirm_return_doc_item_layout, so viewType is ignored.
     */
    public ReturnDocumentViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.confirm_return_doc_item_layout, parent, false);
        return new ReturnDocumentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only returns ReturnDocumentViewHolder
        // instances.
        onBindViewHolder((ReturnDocumentViewHolder) holder, position);
    }

    public void onBindViewHolder(ReturnDocumentViewHolder holder, int position) {
        holder.bind(returnDocuments.get(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    class ReturnDocumentViewHolder extends RecyclerView.ViewHolder {
        final TextView placeNumberText;
        final LinearLayout transportationLayout;
        final TextView transportationTypeText;
        final TextView returnSumText;
        final ImageView ticketTypeImage;

        ReturnDocumentViewHolder(View view) {
            super(view);

            placeNumberText = (TextView) view.findViewById(R.id.placeNumberTextView);
            transportationLayout = (LinearLayout) view.findViewById(R.id.transportationLayout);
            transportationTypeText = (TextView) view.findViewById(R.id.transportationTypeTextView);
            returnSumText = (TextView) view.findViewById(R.id.returnSumTextView);
            ticketTypeImage = (ImageView) view.findViewById(R.id.ticketTypeImageView);
        }

        void bind(TicketDetails document) {
            // wagonPlaceNumberFormatString receives the wagon number first and the document's
            // getCode() second.
            placeNumberText.setText(String.format(itemView.getContext()
                .getString(R.string.wagonPlaceNumberFormatString), wagon.getWagonNumber(), document.getCode()));

            // With a null category this block is skipped, so the icon and transportation box are
            // not set during this bind.
            if (document.getCategory() != null) {
                switch (document.getCategory()) {
                    // Bag is the only category that shows the transportation box, with the
                    // transportation icon.
                    case Bag:
                        ticketTypeImage.setImageResource(R.drawable.ic_transportation_ticket);
                        transportationLayout.setVisibility(View.VISIBLE);

                        // A null or unmatched kind leaves the transportation text empty.
                        transportationTypeText.setText("");
                        if (document.getKind() != null) {
                            switch (document.getKind()) {
                                case Animal:
                                    transportationTypeText.setText(itemView.getContext().getString(R.string.animalsBirdsString));
                                    break;
                                case Equipment:
                                    transportationTypeText.setText(itemView.getContext().getString(R.string.equipmentsString));
                                    break;
                                case Baggage:
                                    transportationTypeText.setText(itemView.getContext().getString(R.string.baggageString));
                                    break;
                            }
                        }
                        break;
                    // Reserve hides the box and clears the image.
                    case Reserve:
                        ticketTypeImage.setImageDrawable(null);
                        transportationLayout.setVisibility(View.GONE);
                        break;
                    // Normal shows the full-ticket icon and hides the transportation box.
                    case Normal:
                        ticketTypeImage.setImageResource(R.drawable.ticket_full);
                        transportationLayout.setVisibility(View.GONE);
                        break;
                }
            }

            // getAmount() is in hundredths and is divided as a float, so 12550 becomes 125.5 before
            // the format string is applied.
            returnSumText.setText(String.format(itemView.getContext()
                .getString(R.string.registrationTicketCostString), document.getAmount() / 100f));
        }
    }
}
