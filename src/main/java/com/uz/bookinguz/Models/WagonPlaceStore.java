/*
 * Keeps a list of places and a list of listeners. Adding or removing a place can call every
 * listener's onChanged, if the caller asks for it. Each change to places is made while holding the
 * lock on that list.
 */
package com.uz.bookinguz.Models;

import java.util.ArrayList;

public class WagonPlaceStore {

    private ArrayList<WagonPlaceModel> places;
    private ArrayList<PlaceListener> listeners;

    public WagonPlaceStore() {
        places = new ArrayList<>();
        listeners = new ArrayList<>();
    }

    private void notifyListeners() {
        for (PlaceListener listener : listeners) {
            // Listeners run on the caller's thread, in the order they were added, while the places
            // lock is held.
            listener.onChanged();
        }
    }

    public void addListener(PlaceListener listener) {
        listeners.add(listener);
    }

    public ArrayList<WagonPlaceModel> getPlaces() {
        // The live list is returned, so changes made through it skip both the lock and the
        // listeners.
        return places;
    }

    public void addPlace(WagonPlaceModel obj,
                         boolean notifyListener) {

        synchronized (places) {
            // Duplicates are allowed, so the same place can be added twice.
            places.add(obj);

            if (notifyListener) {
                notifyListeners();
            }
        }
    }

    public void removePlace(WagonPlaceModel obj,
                            boolean notifyListener) {

        synchronized (places) {
            // remove drops only the first entry that is equal to obj. WagonPlaceModel does not
            // override equals, so this means the same instance. Listeners are still notified when
            // nothing was removed.
            places.remove(obj);
            if (notifyListener) {
                notifyListeners();
            }
        }
    }

    public interface PlaceListener {
        void onChanged();
    }
}
