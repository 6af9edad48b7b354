/*
 * Holds what seat-scheme drawing needs for one wagon: the list of places that can be chosen, a
 * place store, and a selection handler. The drawer asks findPlace whether a seat number is
 * bookable. On a tap it calls togglePlace, which switches the seat view between the selected and
 * available drawables and reports the change to the handler.
 */
package com.uz.bookinguz.booking.wagonview;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.uz.bookinguz.Fragments.SelectPlacesFragment;
import com.uz.bookinguz.Models.WagonModel;
import com.uz.bookinguz.Models.WagonPlaceModel;
import com.uz.bookinguz.Models.WagonPlaceStore;
import com.uz.bookinguz.resources.R;

import java.util.ConcurrentModificationException;
import java.util.List;

public class SchemeDrawConfig {
    private final WagonModel wagon;
    private final WagonPlaceStore placeSource;
    private final SelectPlacesFragment.PlaceSelectionHandler listener;
    private final List<WagonPlaceModel> places;
    private final Context context;

    public SchemeDrawConfig(Context context, WagonPlaceStore store, WagonModel wagon, SelectPlacesFragment.PlaceSelectionHandler wagonSelectionListener, List<WagonPlaceModel> places) {
	this.context = context;
	this.placeSource = store;
	this.wagon = wagon;
	this.listener = wagonSelectionListener;
	this.places = places;
    }

    /**
     * Linear search by place number. A null list, no match, or a ConcurrentModificationException
     * during iteration all give null, which the drawer shows as an unavailable seat.
     */
    WagonPlaceModel findPlace(String placeNumber) {
	if (this.places != null) {
	    try {
		for (WagonPlaceModel placeModel : places) {
		    if (placeModel.getPlaceNumber().equals(placeNumber)) {
			return placeModel;
		    }
		}
	    }
	    catch (ConcurrentModificationException ignore) {
	    }
	}

	return null;
    }

    /**
     * The view's tag is the WagonPlaceModel set by bindPlace; views without a tag are ignored. An
     * occupied place that matches a store entry is deselected, and the handler receives the
     * store's instance. Otherwise the place is marked selected only if trySelectPlace returns
     * true.
     */
    public void togglePlace(View view) {
	WagonPlaceModel data = (WagonPlaceModel) view.getTag();
	view.setVisibility(View.VISIBLE);

	if (data != null) {
	    for (WagonPlaceModel placeModel : placeSource.getPlaces()) {
		if (data.isOccupied() && placeModel.getPlaceNumber().equals(data.getPlaceNumber())) {
		    if (listener != null) {
			data.setOccupied(false);
			((ImageView) view)
					.setImageDrawable(context.getResources().getDrawable(R.drawable.available_rounded_place));
			listener.tryDeselectPlace(placeModel);
		    }
		    // Returns after a match even when there is no listener, so an already selected seat is
		    // never selected a second time.
		    return;
		}
	    }
	    if (listener != null && listener.trySelectPlace(data)) {
		data.setOccupied(true);
		((ImageView) view)
				.setImageDrawable(context.getResources().getDrawable(R.drawable.selected_rounded_place_background));
	    }
	}
    }
}
