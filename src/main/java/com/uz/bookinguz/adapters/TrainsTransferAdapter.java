/*
 * Shows train connections with one change as cards in a RecyclerView, one card per
 * TransferRouteModel. onBindViewHolder hands each item, the two station codes and its position to
 * the holder's bindTrain. bindTrain first fills the texts and spoken description through
 * fillTexts. It then either wires click handlers for a bookable route or greys the card and turns
 * a tap into a no-free-places message. The first leg is read from the model's getDeparture and the
 * second leg from getArrival. Because holders are recycled, fillTexts blanks every text, and the
 * valid branch restores the background, colours and drawables that the invalid branch changes.
 */
package com.uz.bookinguz.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.uz.bookinguz.Models.TransferRouteModel;
import com.uz.bookinguz.resources.R;
import com.uz.bookinguz.utils.UtilHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class TrainsTransferAdapter extends RecyclerView.Adapter<TrainsTransferAdapter.TransferViewHolder> {

    /**
     * Receives a tap on a bookable card with the adapter's station codes and the position the card
     * was bound at.
     */
    public interface OnTrainClickListener {
        void onTrainClick(TransferRouteModel train, String fromCode, String toCode, int index);
    }

    /**
     * Receives a tap on the route button of a bookable card; unlike the card listener, it gets no
     * position.
     */
    public interface OnRouteClickListener {
        void onRouteClick(TransferRouteModel train, String fromCode, String toCode);
    }

    /**
     * Looks up every child view once per inflated card, so binding only sets values.
     */
    public static class TransferViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout contentLayout;
        private TextView departureTimeText;
        private TextView arrivalTimeText;
        private TextView firstDateText;
        private TextView secondDateText;
        private TextView fromStationText;
        private TextView firstTrainNumberText;
        private TextView transferStationText;
        private TextView secondTrainNumberText;
        private TextView toStationText;
        private TextView departureDateText;
        private TextView travelTimeText;
        private TextView transferTimeText;
        private TextView routeButton;
        private ImageView fromPointIcon;
        private ImageView firstDottedLineIcon;
        private ImageView transferIcon;
        private ImageView secondDottedLineIcon;
        private ImageView toPointIcon;
        private LinearLayout bottomLayout;

        TransferViewHolder(View itemView) {
            super(itemView);
            contentLayout = (RelativeLayout)itemView.findViewById(R.id.allContent);
            departureTimeText = (TextView)itemView.findViewById(R.id.displayDepartureTime);
            arrivalTimeText = (TextView)itemView.findViewById(R.id.displayArrivalTime);
            firstDateText = (TextView)itemView.findViewById(R.id.displayTransferFirstDate);
            secondDateText = (TextView)itemView.findViewById(R.id.displayTransferSecondDate);
            fromStationText = (TextView)itemView.findViewById(R.id.displayTrainFromStation);
            firstTrainNumberText = (TextView)itemView.findViewById(R.id.displayFirstTrainNumber);
            transferStationText = (TextView)itemView.findViewById(R.id.displayTransferNameStation);
            secondTrainNumberText = (TextView)itemView.findViewById(R.id.displaySecondTrainNumber);
            toStationText = (TextView)itemView.findViewById(R.id.displayTrainToStation);
            departureDateText = (TextView)itemView.findViewById(R.id.displayDepartureDate);
            travelTimeText = (TextView)itemView.findViewById(R.id.displayTravelTime);
            transferTimeText = (TextView)itemView.findViewById(R.id.displayTransferTime);
            routeButton = (TextView)itemView.findViewById(R.id.toTrainRouteButton);
            fromPointIcon = (ImageView)itemView.findViewById(R.id.fromStationPoint);
            firstDottedLineIcon = (ImageView)itemView.findViewById(R.id.firstDotterLineImage);
            transferIcon = (ImageView)itemView.findViewById(R.id.transferMarkerIcon);
            secondDottedLineIcon = (ImageView)itemView.findViewById(R.id.secondDotterLineImage);
            toPointIcon = (ImageView)itemView.findViewById(R.id.toStationPoint);
            bottomLayout = (LinearLayout)itemView.findViewById(R.id.bottomLayout);
        }

        private void fillTexts(final TransferRouteModel train) {
            // Blanks every text first, so a model that fails the checks below leaves an empty card
            // rather than the previous route's values.
            for (TextView text : new TextView[]{departureTimeText, firstDateText, secondDateText, arrivalTimeText,
                    fromStationText, firstTrainNumberText, transferStationText, secondTrainNumberText, toStationText,
                    travelTimeText, transferTimeText, departureDateText})
                text.setText("");
            // Cleared for the same reason; it is set again only when every check passes.
            itemView.setContentDescription(null);
            Context context = UtilHelper.getContext();
            // Without a context the hour and minute words can't be read, so the card stays blank.
            if (context == null)
                return;
            String travelTime = train.getTravelTime();

            // An empty or null travel time leaves the card blank.
            if (!TextUtils.isEmpty(travelTime)) {
                // Expects exactly two parts: "05:40" gives {"05","40"}, later shown as 05, hour
                // word, 40, minute word. "12:30:00" gives three parts, is logged and leaves the
                // card blank.
                String[] split = travelTime.split(":");

                if (split.length != 2) {
                    UtilHelper.logMessage("TrainsTransferAdapter", String.format("Wrong travel time: %s", travelTime));
                } else {
                    String interChangeDuration = train.getInterchangeDuration();
                    // The waiting time at the transfer station must also split into exactly two
                    // parts.
                    String splitDuration[] = interChangeDuration.split(":");
                    if (splitDuration.length != 2)
                        UtilHelper.logMessage("TrainsTransferAdapter", String.format("Wrong travel time: %s", travelTime));
                    else {
                        // Four timestamps in travel order: first departure, arrival at the
                        // transfer station, departure from it, final arrival.
                        Date departureFirst = train.getDeparture().getDepartureDateTime();
                        Date arrivalFirst = train.getDeparture().getArrivalDateTime();
                        Date departureSecond = train.getArrival().getDepartureDateTime();
                        Date arrivalSecond = train.getArrival().getArrivalDateTime();

                        String departureTimeFirst = UtilHelper.getDateFormat().format(departureFirst);
                        String arrivalTimeFirst = UtilHelper.getDateFormat().format(arrivalFirst);
                        String departureTimeSecond = UtilHelper.getDateFormat().format(departureSecond);
                        String arrivalTimeSecond = UtilHelper.getDateFormat().format(arrivalSecond);
                        // Only the first departure's date is shown, as day, month and two-digit
                        // year in the default locale; the four times use UtilHelper's shared
                        // format.
                        String departureDate = new SimpleDateFormat("dd.MM.yy", Locale.getDefault()).format(departureFirst);
                        departureTimeText.setText(departureTimeFirst);
                        firstDateText.setText(arrivalTimeFirst);
                        secondDateText.setText(departureTimeSecond);
                        arrivalTimeText.setText(arrivalTimeSecond);
                        fromStationText.setText(train.getDeparture().getDepartureStation());
                        firstTrainNumberText.setText(train.getDeparture().getTrainNumber());
                        // The transfer station is the first leg's arrival station; the second
                        // leg's departure station is not read.
                        transferStationText.setText(train.getDeparture().getArrivalStation());

                        secondTrainNumberText.setText(train.getArrival().getTrainNumber());
                        toStationText.setText(train.getArrival().getArrivalStation());
                        // Example: split {"05","40"} becomes "05 <hour word> 40 <minute word>".
                        travelTimeText.setText(String.format("%s %s %s %s", split[0],
                                context.getString(R.string.hourSmallString), split[1], context.getString(R.string.minuteSmallString)));
                        transferTimeText.setText(String.format("%s %s %s %s", splitDuration[0], context.getString(R.string.hourSmallString),
                                splitDuration[1], context.getString(R.string.minuteSmallString)));
                        departureDateText.setText(departureDate);
                        // Repeats the visible values for accessibility; the transfer and travel
                        // times are read back from the just-filled views, so the spoken text
                        // matches the screen.
                        itemView.setContentDescription(String.format(
                                itemView.getContext().getString(R.string.trainTransferWayContentDescriptionFormat),
                                train.getDeparture().getDepartureStation(), train.getArrival().getArrivalStation(),
                                train.getDeparture().getArrivalStation(), train.getDeparture().getTrainNumber(),
                                train.getArrival().getTrainNumber(), departureTimeFirst, arrivalTimeFirst, departureTimeSecond,
                                arrivalTimeSecond, departureDate, transferTimeText.getText().toString(), travelTimeText.getText().toString()));
                    }
                }
            }
        }

        /**
         * index is the adapter position at bind time and is passed unchanged to the card listener;
         * the station codes are the same for every card.
         */
        private void bindTrain(final TransferRouteModel train, final OnTrainClickListener trainClickListener, final OnRouteClickListener routeClickListener, final String fromCode, final String toCode, final int index) {
            fillTexts(train);

            // isValid alone decides between a bookable card and a greyed, non-bookable one.
            if (train.isValid()) {
                // a holder that showed an unavailable route gets the layout's own look back
                contentLayout.setBackgroundResource(0);
                // Train numbers take the colour list of the station text, undoing the grey set by
                // applyUnavailableStyle.
                firstTrainNumberText.setTextColor(fromStationText.getTextColors());
                secondTrainNumberText.setTextColor(fromStationText.getTextColors());
                // Zero resource ids remove the grey compound drawables that the unavailable style
                // adds.
                departureDateText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                travelTimeText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                transferTimeText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                // Shown again because the invalid branch hides it.
                bottomLayout.setVisibility(View.VISIBLE);
                // The handler is replaced on every bind, so a recycled holder never keeps the
                // previous item's captured train or the toast handler.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        trainClickListener.onTrainClick(train, fromCode, toCode, index);
                    }
                });

                routeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        routeClickListener.onRouteClick(train, fromCode, toCode);
                    }
                });
            } else {
                applyUnavailableStyle();
                // A non-bookable card hides its bottom layout, and a tap only shows the
                // no-free-places message instead of calling either listener.
                bottomLayout.setVisibility(View.GONE);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UtilHelper.showToastRes(R.string.noFreePlacesError);
                    }
                });
            }
        }

        /**
         * Swaps the icons, train number colours and compound drawables to their grey forms. Only
         * the invalid branch of bindTrain calls this; the valid branch undoes all but the icons,
         * whose layout forms are these grey ones.
         */
        private void applyUnavailableStyle() {
            contentLayout.setBackgroundResource(R.color.wagonColorLight);
            fromPointIcon.setImageResource(R.drawable.ic_map_marker_grey);
            firstDottedLineIcon.setImageResource(R.drawable.ic_dotted_line_grey);
            transferIcon.setImageResource(R.drawable.ic_transfer_grey);
            secondDottedLineIcon.setImageResource(R.drawable.ic_dotted_line_grey);
            toPointIcon.setImageResource(R.drawable.ic_map_marker_grey);
            firstTrainNumberText.setTextColor(itemView.getContext().getResources().getColor(R.color.colorGray));
            secondTrainNumberText.setTextColor(itemView.getContext().getResources().getColor(R.color.colorGray));

            departureDateText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_calendar_with_a_clock_grey, 0, 0, 0);
            travelTimeText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_clock_grey, 0, 0, 0);
            transferTimeText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_transfer_small_grey, 0, 0, 0);
        }
    }

    /**
     * Held by reference and read directly by getItemCount and binding, so the owner must notify
     * the adapter after changing it.
     */
    private List<TransferRouteModel> trains;
    /**
     * Station codes are not shown on the cards; they are only passed through to both listeners.
     */
    private String fromCode;
    private String toCode;
    private OnTrainClickListener trainClickListener;
    private OnRouteClickListener routeClickListener;

    public TrainsTransferAdapter(List<TransferRouteModel> trains, OnTrainClickListener trainClickListener, OnRouteClickListener routeClickListener, String fromCode, String toCode) {
        this.trains = trains;
        this.trainClickListener = trainClickListener;
        this.routeClickListener = routeClickListener;
        this.fromCode = fromCode;
        this.toCode = toCode;
    }

    @Override
    public int getItemCount() {
        return trains.size();
    }

    @Override
    public TransferViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false because the RecyclerView attaches the card itself.
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.train_with_transfer_card_layout, viewGroup, false);
        return new TransferViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(TransferViewHolder holder, int position) {
        // The position doubles as the index given to the card listener.
        holder.bindTrain(trains.get(position), trainClickListener, routeClickListener, fromCode, toCode, position);
    }
}
