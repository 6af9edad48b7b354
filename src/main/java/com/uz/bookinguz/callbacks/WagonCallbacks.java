/*
 * Serves as the WagonGrouper's filler: each apply call hands the train model, both stations, the
 * wagon list and the WagonInfo unchanged to the BookingView's showWagons.
 */
package com.uz.bookinguz.callbacks;

import com.uz.bookinguz.Models.TrainCommonModel;
import com.uz.bookinguz.Models.WagonInfo;
import com.uz.bookinguz.Models.WagonModel;
import com.uz.bookinguz.services.BookingView;
import com.uz.bookinguz.utils.WagonGrouper;

import java.util.List;

public class WagonCallbacks implements WagonGrouper.WagonFiller {
    private final BookingView presenter;

    public WagonCallbacks(BookingView presenter) {
        this.presenter = presenter;
    }

    @Override
    public <T extends TrainCommonModel> void apply(T model, String departureStation, String arrivalStation, List<WagonModel> items, WagonInfo info) {
        presenter.showWagons(model, departureStation, arrivalStation, items, info);
    }
}
