/*
 * Estimates how far a ScrollView, ListView or RecyclerView is scrolled, either from the top when
 * descending is true or the distance left to the bottom when it is false. The list branches assume
 * every item is as tall as the visible child they measure, so rows of varying height give an
 * estimate. A null view, any other view type, a list with no attached children or a list without
 * an adapter yields 0.
 */
package com.uz.bookinguz.view.sliding;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.ScrollView;

public class ScrollOffsetHelper {

    public int computeScrollOffset(View scrollableView, boolean descending) {

        int scrollOffset = 0;

        if (scrollableView == null) {
            return scrollOffset;
        }

        if (scrollableView instanceof ScrollView) {
            if (descending) {

                scrollOffset = scrollableView.getScrollY();

            } else {

                // Remaining distance is the content bottom minus the bottom of the visible window;
                // a 2000 px child in a 600 px view scrolled by 300 gives 2000 - 900 = 1100.
                scrollOffset = ((ScrollView) scrollableView).getChildAt(0).getBottom()
                        - (scrollableView.getHeight() + scrollableView.getScrollY());

            }
        } else if (scrollableView instanceof ListView) {

            // Without attached children there is no row to take a height from, so 0 is returned.
            if (((ListView) scrollableView).getChildCount() <= 0) {
                return scrollOffset;
            }

            final ListView listView = (ListView) scrollableView;

            if (listView.getAdapter() == null) {
                return scrollOffset;
            }

            if (descending) {

                final View topChild = listView.getChildAt(0);

                // Rows above the first visible one are counted at the top child's height, plus the
                // part of the top child already scrolled off; position 4 with 100 px rows and a
                // top of -30 gives 430.
                scrollOffset = (listView.getFirstVisiblePosition() * topChild.getHeight()) - topChild.getTop();

            } else {

                final View lastChild = listView.getChildAt(listView.getChildCount() - 1);

                // Items after the last visible one are counted at the last child's height; with 20
                // items, last visible position 12 and 100 px rows that is 7 * 100 = 700.
                final int hiddenItemsBelow = (listView.getAdapter().getCount() - listView.getLastVisiblePosition() - 1) * lastChild.getHeight();

                scrollOffset = hiddenItemsBelow + lastChild.getBottom() - listView.getBottom();

            }
        } else if (scrollableView instanceof RecyclerView) {

            if (((RecyclerView) scrollableView).getChildCount() <= 0) {
                return scrollOffset;
            }

            final RecyclerView recyclerView = (RecyclerView) scrollableView;

            final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();

            if (recyclerView.getAdapter() == null) {
                return scrollOffset;
            }

            if (descending) {

                final View topChild = recyclerView.getChildAt(0);

                // Same estimate as the ListView branch, using layout positions and decorated sizes
                // so item decorations count toward each row's height.
                scrollOffset = (recyclerView.getChildLayoutPosition(topChild) * layoutManager.getDecoratedMeasuredHeight(topChild))
                        - layoutManager.getDecoratedTop(topChild);

            } else {

                final View lastChild = recyclerView.getChildAt(recyclerView.getChildCount() - 1);

                final int hiddenItemsBelow = ((recyclerView.getAdapter().getItemCount() - 1 - recyclerView.getChildLayoutPosition(lastChild)) * layoutManager.getDecoratedMeasuredHeight(lastChild));
                scrollOffset = hiddenItemsBelow + layoutManager.getDecoratedBottom(lastChild) - recyclerView.getBottom();


            }
        }

        return scrollOffset;
    }
}
