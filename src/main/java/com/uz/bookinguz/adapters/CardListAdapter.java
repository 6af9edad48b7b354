/*
 * Shows saved cards as RecyclerView rows, one per Card, with one highlighted row and an optional
 * delete button on every row. onCreateViewHolder inflates a CardViewHolder, and the
 * RecyclerView.ViewHolder overload of onBindViewHolder casts to the typed overload, which binds
 * the card and picks the background from selectedPosition. Tapping a row reports to the
 * CardActionListener, stores that row as selectedPosition and rebinds all rows so the highlight
 * moves; tapping delete only reports. selectedPosition starts at 0, so the first row is
 * highlighted before any tap.
 */
package com.uz.bookinguz.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.uz.api.response.card.Card;
import com.uz.bookinguz.res.R;

import java.util.List;

public class CardListAdapter extends RecyclerView.Adapter {
    private final List<Card> cards;
    /**
     * Stays null until setListener is called. Each bind captures the value it has at that moment.
     */
    private CardActionListener listener;
    /**
     * Fixed at construction and applied to every row in bind.
     */
    private boolean showDelete;
    /**
     * Index of the highlighted row. It changes only in the row click handler, and onBindViewHolder
     * treats -1 as no highlight.
     */
    private int selectedPosition = 0;

    /**
     * Splits the first 16 characters into four groups of four, joined by two spaces. For example
     * "1111222233334444" becomes "1111  2222  3333  4444". Characters after the 16th are dropped,
     * and input shorter than 16 makes substring throw StringIndexOutOfBoundsException.
     */
    private String formatCardNumber(String cardNumber) {
        StringBuilder sb = new StringBuilder();
        sb.append(cardNumber.substring(0, 4)).append("  ");
        sb.append(cardNumber.substring(4, 8)).append("  ");
        sb.append(cardNumber.substring(8, 12)).append("  ");
        sb.append(cardNumber.substring(12, 16));

        return sb.toString();
    }

    public CardListAdapter(List<Card> cards, boolean showDelete) {
        // The list is kept by reference, not copied, so later changes by the caller show in the
        // count from getItemCount().
        this.cards = cards;
        this.showDelete = showDelete;
    }

    @Override
    public int getItemCount() {
        return cards.size();
    }

    /**
     * attachToRoot is false because the RecyclerView adds the row itself. viewType is ignored
     * because every row uses the same layout.
     */
    public CardViewHolder createCardViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_for_masterpass, parent, false);
        return new CardViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever returns CardViewHolder instances.
        onBindViewHolder((CardViewHolder) holder, position);
    }

    public void onBindViewHolder(CardViewHolder holder, int position) {
        holder.bind(cards.get(position), listener, position);

        // Both branches set a colour because holders are recycled; without the else branch, a
        // reused row would keep an old highlight. With selectedPosition 2, only row 2 gets
        // lightBlueBackgroundColor and every other row gets wagonColorLight.
        if (selectedPosition != -1 && selectedPosition == position)
            holder.itemView.setBackgroundColor(holder.itemView.getContext().getResources().getColor(R.color.lightBlueBackgroundColor));
        else
            holder.itemView.setBackgroundColor(holder.itemView.getContext().getResources().getColor(R.color.wagonColorLight));
    }

    /**
     * Rows that are already bound keep the listener they captured until they are rebound.
     */
    public void setListener(CardActionListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCardViewHolder(parent, viewType);
    }

    /**
     * Kept as an inner class so that bind and its handlers can reach showDelete, selectedPosition
     * and formatCardNumber of the enclosing adapter.
     */
    class CardViewHolder extends RecyclerView.ViewHolder {
        private TextView cardNameText;
        private TextView cardNumberText;
        private ImageView cardLogoImage;
        private ImageView deleteButton;
        private RelativeLayout cardLayout;

        CardViewHolder(View view) {
            super(view);

            cardNameText = (TextView) view.findViewById(R.id.cardNameText);
            cardNumberText = (TextView) view.findViewById(R.id.cardNumberText);
            cardLogoImage = (ImageView) view.findViewById(R.id.masterCardImageLogo);
            deleteButton = (ImageView) view.findViewById(R.id.deleteCard);
            cardLayout = (RelativeLayout) view.findViewById(R.id.masterpassCardItem);
        }

        /**
         * The handlers capture card, listener and position as they are at this bind. A tap
         * therefore reports the row's index from its last bind.
         */
        void bind(final Card card, final CardActionListener listener, final int position) {
            cardNameText.setText(card.getName());
            cardNameText.setContentDescription(card.getName());
            cardNumberText.setText(formatCardNumber(card.getValue1()));
            // Only the first digit decides the logo: a leading "4" gives the Visa icon, and any
            // other value gives the Mastercard icon.
            if (card.getValue1().startsWith("4")) {
                cardLogoImage.setBackgroundResource(R.drawable.ic_visa);
            } else {
                cardLogoImage.setBackgroundResource(R.drawable.ic_mastercard);
            }
            // Visibility is set in both branches because a recycled holder may come from an
            // earlier bind.
            if (showDelete) {
                deleteButton.setVisibility(View.VISIBLE);
            } else {
                deleteButton.setVisibility(View.GONE);
            }

            // The listener is told first. selectedPosition changes before notifyDataSetChanged(), so
            // anything rebound afterwards sees the new row. Both handlers call listener without a null
            // check, so setListener must run before the first tap.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onCardSelected(card, position);
                    selectedPosition = position;
                    CardListAdapter.this.notifyDataSetChanged();
                }
            });

            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onCardDeleted(card, position);
                }
            });
        }
    }

    public interface CardActionListener {
        void onCardSelected(Card card, int position);

        void onCardDeleted(Card card, int position);
    }
}
