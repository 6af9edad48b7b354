/*
 * Keeps the cart's list of tickets and calls the registered listeners after adding, copying or
 * removing tickets. Most methods lock on the ticket list itself, while listeners sit behind their
 * own lock and are called from a snapshot. The cart travels either as a Parcel of typed tickets or
 * as Base64 text of Java serialization through serialize and deserialize, where readResolve
 * rebuilds the listener list. findRelatedTickets groups a ticket with its paired ticket and the
 * baggage attached to it by matching mainCode and bagCode against ticket codes.
 */
package com.uz.bookinguz.Models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Base64;

import com.uz.bookinguz.utils.UtilHelper;
import com.uz.bookinguz.booking.model.TicketType;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CartModel implements Parcelable, Serializable
{
    public static int defaultCapacity = 8;

    /**
     * transient, so serialization skips it; a final transient field is not re-initialized when the
     * object is read back, which is why readResolve exists.
     */
    private final transient List<CartListener> listeners = new ArrayList<>();

    /**
     * Java serialization calls this after reading a cart. It returns a fresh CartModel that has an
     * empty, non-null listener list and holds the same tickets.
     */
    private Object readResolve()
    {
        CartModel model = new CartModel();
        model.tickets.addAll(tickets);
        return model;
    }

    private final List<TicketModel> tickets;

    public CartModel()
    {
        tickets = new ArrayList<>();
    }

    /**
     * Reads the list that writeToParcel wrote, rebuilding each element through
     * TicketModel.CREATOR.
     */
    private CartModel(Parcel source)
    {
        tickets = source.createTypedArrayList(TicketModel.CREATOR);
    }

    public static final Creator<CartModel> CREATOR = new Creator<CartModel>()
    {
        public CartModel create(Parcel source)
        {
            return new CartModel(source);
        }

        public CartModel[] createArray(int size)
        {
            return (new CartModel[size]);
        }

        public CartModel createFromParcel(Parcel source)
        {
            return this.create(source);
        }

        public CartModel[] newArray(int size)
        {
            return this.createArray(size);
        }
    };

    public interface CartListener
    {
        public void onUpdate();
    }

    /**
     * Copies the listeners under their lock and calls them outside it, so a listener may add or
     * remove listeners from onUpdate without a ConcurrentModificationException. The ticket lock
     * may still be held here, because addTicketPair and removeTicketByCode notify from inside it.
     */
    private void notifyListeners()
    {
        UtilHelper.logMessage("CartModel", "onUpdate");
        List<CartListener> snapshot;
        synchronized (listeners)
        {
            snapshot = new ArrayList<>(listeners);
        }
        for (CartListener listener : snapshot)
            listener.onUpdate();
    }

    /**
     * Inverse of serialize; it returns the raw object for the caller to cast. A CartModel read
     * this way passes through readResolve.
     */
    public static Object deserialize(String str) throws
            IOException, ClassNotFoundException
    {
        byte[] data = Base64.decode(str, Base64.DEFAULT);
        ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(data));
        Object object = ois.readObject();
        ois.close();
        return object;
    }

    /**
     * Java-serializes any Serializable, not only this cart, and Base64-encodes the bytes with the
     * DEFAULT flag, the same flag deserialize decodes with.
     */
    public String serialize(Serializable object) throws IOException
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(baos);
        oos.writeObject(object);
        oos.close();

        return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
    }

    // Returns the tickets matching the code, together with the baggage tickets attached to them
    public ArrayList<TicketModel> findRelatedTickets(String bagUid)
    {
        ArrayList<TicketModel> result = new ArrayList<TicketModel>();
        synchronized (tickets)
        {
            TicketType type;

            for (TicketModel ticket : tickets)
            {
                type = ticket.getKind();
                // Example with key K: a passenger ticket P has mainCode K and ticketCode P1, and a
                // bag B has bagCode P1. The else branch adds P and then the inner loop adds B. A
                // Bag ticket whose own bagCode is K is added directly by this first branch.
                if (type == TicketType.Bag && !TextUtils.isEmpty(ticket.getBagCode()) && ticket.getBagCode().equals(bagUid))
                    result.add(ticket);
                else if (!TextUtils.isEmpty(ticket.getMainCode()) && ticket.getMainCode().equals(bagUid))
                {
                    result.add(ticket);
                    for (TicketModel baggage : tickets)
                    {
                        type = baggage.getKind();
                        // Baggage belongs to a passenger ticket when its bagCode equals that
                        // ticket's ticketCode.
                        if (type == TicketType.Bag && !TextUtils.isEmpty(baggage.getBagCode()) && baggage.getBagCode().equals(ticket.getTicketCode()))
                            result.add(baggage);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Returns the live list itself, so changes made through it bypass both the lock and the
     * listeners.
     */
    public List<TicketModel> getTickets()
    {
        return tickets;
    }

    public void addListener(CartListener listener)
    {
        UtilHelper.logMessage("CartModel", "addListener");

        synchronized (listeners)
        {
            listeners.add(listener);
        }
    }

    /**
     * Replaces the contents, drops null entries, and notifies listeners once after releasing the
     * lock.
     */
    public void copyFrom(CartModel model)
    {
        synchronized (tickets)
        {
            tickets.clear();

            for (TicketModel ticket : model.getTickets())
            {
                if (ticket != null)
                    tickets.add(ticket);
            }
        }
        notifyListeners();
    }

    public void addTicket(final TicketModel ticket)
    {
        synchronized (tickets)
        {
            tickets.add(ticket);
        }
        notifyListeners();
    }

    /**
     * A ticket whose routeName matches the outbound ticket's routeName is removed first, so adding
     * a pair again replaces the old entry. That removal notifies listeners as well, so a
     * replacement fires two updates. The inbound ticket is added before the outbound one.
     */
    public void addTicketPair(final TicketPair pair)
    {
        synchronized (tickets)
        {
            if (!TextUtils.isEmpty(pair.getOutbound().getRouteName()))
                removeTicketByCode(pair.getOutbound().getRouteName());

            tickets.add(pair.getInbound());
            tickets.add(pair.getOutbound());
        }

        notifyListeners();
    }

    /**
     * Counts tickets with no fareRule; fromJson sets fareRule only when the JSON carries a
     * transport type.
     */
    public int countUnassigned()
    {
        int result = 0;
        synchronized (tickets)
        {
            for (TicketModel ticket : getTickets())
                result = ticket.getFareRule() == null ? result + 1 : result;
        }
        return result;
    }

    public void removeListener(CartListener listener)
    {
        UtilHelper.logMessage("CartModel", "removeListener");

        synchronized (listeners)
        {
            listeners.remove(listener);
        }
    }

    public void removeTicket(final TicketModel ticket)
    {
        UtilHelper.logMessage("CartModel", "remove ticket.");

        synchronized (tickets)
        {
            tickets.remove(ticket);
        }
        notifyListeners();
    }

    /**
     * Matches on routeName and removes only the first match. The break leaves the loop right after
     * the removal, before the iterator could throw a ConcurrentModificationException. Listeners
     * are notified only when a ticket was removed, and while the ticket lock is held.
     */
    public void removeTicketByCode(final String orderCode)
    {
        UtilHelper.logMessage("CartModel", "remove ticket " + orderCode);

        synchronized (tickets)
        {
            for (TicketModel item : tickets)
            {
                if (orderCode.equals(item.getRouteName()))
                {
                    tickets.remove(item);
                    notifyListeners();
                    break;
                }
            }
        }
    }

    /**
     * Reads without the lock and returns null for an empty cart.
     */
    public String getFirstOrderId()
    {
        return tickets != null && tickets.size() > 0 ? tickets.get(0).getOrderId() : null;
    }

    /**
     * Compares by identity, so an equal but distinct ticket object is not found.
     */
    public boolean containsTicket(final TicketModel ticket)
    {
        boolean result = false;

        synchronized (tickets)
        {
            for (TicketModel item : tickets)
                if (ticket == item)
                {
                    result = true;
                    break;
                }
        }
        return result;
    }

    /**
     * Unlike the other changes, clearing the tickets does not notify listeners.
     */
    public void clearTickets()
    {
        synchronized (tickets)
        {
            tickets.clear();
        }
    }

    public int describeContents()
    {
        return 0;
    }

    /**
     * Each ticket writes itself through its own writeToParcel; the Parcel constructor reads the
     * list back.
     */
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeTypedList(this.tickets);
    }

    public int getTicketCount()
    {
        synchronized (tickets)
        {
            return tickets.size();
        }
    }
}
