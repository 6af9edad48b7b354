/*
 * Expires held cart tickets with a polling timer. onUpdate reads the shared cart from the
 * repository. While the cart holds tickets, one Timer runs CartUpdateTask every 500 ms. Once the
 * cart is empty, the timer is cancelled and UtilHelper.clearDatabase is called. Each run removes
 * at most one expired ticket together with its group, then passes each removed ticket to the
 * repository's getTicketId.
 */
package com.uz.bookinguz.callbacks;

import android.text.TextUtils;

import com.uz.bookinguz.Models.CartModel;
import com.uz.bookinguz.Models.TicketModel;
import com.uz.bookinguz.services.BookingRepository;
import com.uz.bookinguz.services.BookingView;
import com.uz.bookinguz.utils.AppComponent;
import com.uz.bookinguz.utils.UtilHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class CartListener implements CartModel.CartListener {
    private final BookingView presenter;
    /**
     * Null whenever no poll is running; onUpdate relies on this to keep at most one Timer alive.
     */
    private Timer pollTimer;

    public CartListener(BookingView presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onUpdate() {
        UtilHelper.logMessage("CartListener", "cartUpdated");
        CartModel cart = AppComponent.getInstance(UtilHelper.getCurrentActivity()).getBookingRepository().getCart();
        if (cart.getTickets().size() > 0) {
            UtilHelper.getCurrentActivity().invalidateOptionsMenu();
            if (pollTimer == null) {
                pollTimer = new Timer();
                // The first run is immediate (delay 0), then every 500 ms on the Timer's own
                // background thread, not the UI thread.
                pollTimer.schedule(new CartUpdateTask(), 0, 500);
            }
        } else if (cart.getTickets().size() == 0) {
            UtilHelper.getCurrentActivity().invalidateOptionsMenu();
            if (pollTimer != null) {
                pollTimer.cancel();
                // Resetting to null lets a later update with tickets start a fresh Timer, since a
                // cancelled Timer cannot be scheduled again.
                pollTimer = null;
            }
            UtilHelper.clearDatabase();
        }
    }

    private class CartUpdateTask extends TimerTask {

        @Override
        public void run() {
            final BookingRepository repository = AppComponent.getInstance(UtilHelper.getCurrentActivity()).getBookingRepository();
            final CartModel cart = repository.getCart();
            final List<TicketModel> toRemove = new ArrayList<>();
            // removes the first ticket held for 15 minutes or longer, together with its related tickets
            for (TicketModel ticket : cart.getTickets()) {
                int delta = (int) (System.currentTimeMillis() - ticket.getAddedTime());
                // The limit is 900000 ms in every time zone. A ticket added 10 minutes ago
                // leaves 300000 ms.
                long timeRemaining = 15 * 60 * 1000L - delta;
                if (timeRemaining > 0)
                    continue;
                List<TicketModel> infos = null;
                // Related tickets are looked up only when the ticket has a non-empty group id;
                // otherwise only the ticket itself is queued for removal.
                if (!TextUtils.isEmpty(ticket.getGroupId())) {
                    infos = cart.findRelatedTickets(ticket.getGroupId());
                }
                if (infos != null) {
                    for (TicketModel cartInfo : infos) {
                        toRemove.add(cartInfo);
                    }
                }
                toRemove.add(ticket);
                // Stopping at the first expired ticket limits each run to one group; other expired
                // tickets are handled on later runs, 500 ms apart.
                break;
            }
            for (final TicketModel cartInfo : toRemove) {
                cart.removeTicket(cartInfo);
            }
            if (toRemove.size() > 0) {
                // The Runnable is invoked directly with run(), so this work happens synchronously
                // on the Timer thread, right after the removals.
                new Runnable() {
                    @Override
                    public void run() {
                        for (TicketModel cartInfo : toRemove) {
                            repository.getTicketId(cartInfo);
                        }
                        toRemove.clear();
                    }
                }.run();
            }
        }
    }
}
