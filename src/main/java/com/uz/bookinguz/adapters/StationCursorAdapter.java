/*
 * Lists station rows from a Cursor in an AdapterView, with one icon and two text lines per row.
 * newView inflates the row and stores a StationViewHolder as its tag. bindView reads that tag,
 * builds a BookingDetailsModel from the current cursor row and displays it. The model stays on the
 * holder, so code that has the row view can read the bound station through getStation.
 */
package com.uz.bookinguz.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.uz.bookinguz.Models.BookingDetailsModel;
import com.uz.bookinguz.res.R;
import com.uz.bookinguz.utils.UtilHelper;

public class StationCursorAdapter extends CursorAdapter {
    private final LayoutInflater inflater;

    public StationCursorAdapter(Context context, Cursor cursor, int flags) {
        super(context, cursor, flags);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // The tag is set in newView; a view without a holder is left unbound.
        StationViewHolder holder = (StationViewHolder) view.getTag();

        if (holder != null) {
            // A new model is built on every bind, so a reused row never keeps the previous
            // station. Names and regions in all three languages pass through
            // UtilHelper.capitalize.
            BookingDetailsModel station = new BookingDetailsModel();

            station.setCode(cursor.getString(cursor.getColumnIndex("Code")));
            station.setUkrainianName(UtilHelper.capitalize(cursor.getString(cursor.getColumnIndex("UkrainianName"))));
            station.setRussianName(UtilHelper.capitalize(cursor.getString(cursor.getColumnIndex("RussianName"))));
            station.setEnglishName(UtilHelper.capitalize(cursor.getString(cursor.getColumnIndex("EnglishName"))));

            station.setUkrainianRegion(UtilHelper.capitalize(cursor.getString(cursor.getColumnIndex("RegionUkrainianName"))));
            station.setRussianRegion(UtilHelper.capitalize(cursor.getString(cursor.getColumnIndex("RegionRussianName"))));
            station.setEnglishRegion(UtilHelper.capitalize(cursor.getString(cursor.getColumnIndex("RegionEnglishName"))));

            station.setRate(cursor.getInt(cursor.getColumnIndex("Rate")));

            holder.station = station;

            // A rate above zero picks the history icon; zero or below picks the search icon.
            if (station.getRate() > 0) {
                holder.iconView.setImageResource(R.drawable.history);
            } else {
                holder.iconView.setImageResource(R.drawable.ic_search);
            }

            // The name and the second line come from UtilHelper.getLocalizedName and
            // getLocalizedNameAlt for the same station.
            holder.nameView.setText(UtilHelper.getLocalizedName(holder.station));
            holder.regionView.setText(UtilHelper.getLocalizedNameAlt(holder.station));
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
        View view = inflater.inflate(R.layout.station_item_layout, viewGroup, false);

        final StationViewHolder holder = new StationViewHolder();

        holder.nameView = (TextView) view.findViewById(R.id.stationNameTextView);
        holder.iconView = (ImageView) view.findViewById(R.id.stationIcon);
        holder.regionView = (TextView) view.findViewById(R.id.regionNameTextView);

        view.setTag(holder);

        return view;
    }

    /**
     * The view fields are filled by newView, and station by bindView, so station is null until the
     * first bind.
     */
    public static class StationViewHolder {
        private BookingDetailsModel station;
        private TextView regionView;
        private TextView nameView;
        private ImageView iconView;

        public BookingDetailsModel getStation() {
            return station;
        }
    }
}
