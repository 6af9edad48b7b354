/*
 * Holds process-wide static state for stepping through cart items: filters are grouped by step,
 * read back by step and index, and measured against the cart's unassigned count.
 */
package com.uz.bookinguz.utils;

import android.content.Context;

import com.uz.bookinguz.Models.CartModel;
import com.uz.bookinguz.Models.SearchFilter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CartState {
    public static boolean flagged;
    public static boolean isLoaded;
    public static int stepIndex;
    public static int currentIndex;
    public static int cartSize;
    private static Map<Integer, List<SearchFilter>> itemsByStep = new HashMap<>();
    /**
     * Plain stored value; no method here derives it.
     */
    private static String interchangeDuration;
    private static String travelTime;

    public static int centerOffset() {
        // Centers the cart within CartModel.defaultCapacity; with a capacity of 10, a size of 3
        // gives (10 - 4) / 2 = 3 and a size of 4 gives (10 - 4) / 2 = 3.
        return cartSize % 2 == 1 ? (CartModel.defaultCapacity - (cartSize + 1)) / 2 : (CartModel.defaultCapacity - cartSize) / 2;
    }

    /**
     * Leaves cartSize, flagged, the interchange duration and the travel time untouched.
     */
    public static void reset() {
        itemsByStep.clear();
        isLoaded = false;
        currentIndex = 0;
        stepIndex = 0;
    }

    /**
     * The parameter shadows the static field. Returns true at step 0 or when no list exists for
     * the previous step; otherwise true when the items left after currentIndex equal cartSize,
     * e.g. 5 items, index 2, cartSize 3.
     */
    public static boolean isLastStep(int cartSize) {
        boolean isLast = true;
        if (stepIndex > 0) {
            List<SearchFilter> stepItems = itemsByStep.get(stepIndex - 1);
            if (stepItems != null) {
                isLast = (stepItems.size() - currentIndex) == cartSize;
            }
        }
        return isLast;
    }

    public static void addItem(SearchFilter ride) {
        // Items are added under the current stepIndex, while getCurrentItem reads under stepIndex
        // - 1.
        if (!itemsByStep.keySet().contains(stepIndex)) {
            List<SearchFilter> rides = new ArrayList<>();
            rides.add(ride);
            itemsByStep.put(stepIndex, rides);
        } else {
            itemsByStep.get(stepIndex).add(ride);
        }
    }

    public static int getCartSize(Context context) {
        CartModel cart = AppComponent.getInstance(context).getUserService().getCart();
        if (cart != null) {
            // The static field is updated only when a cart exists; with no cart 0 is returned and
            // the field keeps its old value.
            cartSize = cart.countUnassigned();
            return cartSize;
        } else {
            return 0;
        }
    }

    public static SearchFilter getCurrentItem() {
        // Requires a list under stepIndex - 1 and currentIndex inside it; otherwise this throws.
        return itemsByStep.get(stepIndex - 1).get(currentIndex);
    }

    public static String getInterchangeDuration() {
        return interchangeDuration;
    }

    public static void setInterchangeDuration(String duration) {
        interchangeDuration = duration;
    }

    public static String getTravelTime() {
        return travelTime;
    }

    public static void setTravelTime(String time) {
        travelTime = time;
    }

    public static void advanceIndex() {
        currentIndex++;
    }
}
