package com.uz.bookinguz.Fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.uz.bookinguz.Models.DocumentTicketModel;
import com.uz.bookinguz.Models.RouteSegment;
import com.uz.bookinguz.Models.TrainInfo;
import com.uz.bookinguz.Sqlite.UzContract;
import com.uz.bookinguz.adapters.TicketCardAdapter;
import com.uz.bookinguz.booking.model.DialogOptions;
import com.uz.bookinguz.resources.R;
import com.uz.bookinguz.utils.AppComponent;
import com.uz.bookinguz.utils.TimeDeltaHelper;
import com.uz.bookinguz.utils.UtilHelper;

/**
 * One tab of My tickets: the stored tickets of one kind as cards. The rows come from the tickets
 * table (the vTickets view) through a loader, which reloads whenever the provider is notified of a
 * change to the tickets URI. MyTicketsFragment fetches the server's lists into that table.
 * New: bought on this device (IsLocal=1), neither travelled nor returned. Actual: every ticket
 * neither travelled nor returned, the same rows as LocalDatabase.queryAll. History: travelled or
 * returned. Call setTypeAndListener before the view is created.
 */
public class PassengerInfoFragment extends ActionBarFragment
        implements LoaderManager.LoaderCallbacks<Cursor>, TicketCardAdapter.ReturnListener {

    protected RecyclerView ticketsRecyclerView;

    protected View emptyLayout;

    private DialogOptions type;

    private Listener listener;

    private TicketCardAdapter adapter;

    public void setTypeAndListener(final DialogOptions type, final Listener listener) {
        this.type = type;
        this.listener = listener;
    }

    /**
     * Needs ticketsRecyclerView and emptyLayout to be bound before it runs.
     */
    protected void setupViews() {
        // The "loader" argument is the tab index, which is also the DialogOptions code. A page the
        // pager restored by itself has lost its type and takes it from there.
        final int loaderId = getArguments() != null ? getArguments().getInt("loader") : 0;
        if (type == null) {
            type = DialogOptions.values()[loaderId];
        }
        ticketsRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new TicketCardAdapter(getContext(), null, type, this);
        ticketsRecyclerView.setAdapter(adapter);
        getLoaderManager().initLoader(loaderId, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(final int id, final Bundle args) {
        // Times are epoch milliseconds adjusted to the server clock, as saveTrain stores them.
        final String now = String.valueOf(TimeDeltaHelper.getAdjustedTime(System.currentTimeMillis()));
        final String selection;
        final String sortOrder;
        switch (type) {
            case New:
                selection = "(arrive_time>=?) AND (is_returned=0) AND (IsLocal=1)";
                sortOrder = "buy_time DESC";
                break;
            case History:
                selection = "(arrive_time<?) OR (is_returned=1)";
                sortOrder = "depart_time DESC";
                break;
            default:
                selection = "(arrive_time>=?) AND (is_returned=0)";
                sortOrder = "depart_time";
                break;
        }
        return new CursorLoader(getContext(), UzContract.TicketColumns.CONTENT_URI, null, selection,
                new String[]{now}, sortOrder);
    }

    @Override
    public void onLoadFinished(final Loader<Cursor> loader, final Cursor data) {
        // The loader owns the cursors and closes the one replaced here.
        adapter.swapCursor(data);
        final boolean isEmpty = adapter.getItemCount() == 0;
        emptyLayout.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        ticketsRecyclerView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onLoaderReset(final Loader<Cursor> loader) {
        adapter.swapCursor(null);
    }

    /**
     * Confirmed in the card's dialog. The return document is looked up with the fields the return
     * form asks for: uid, first and last name, fiscal number.
     */
    @Override
    public void onReturnRequested(final DocumentTicketModel documentTicketModel, final boolean isInternational) {
        final RouteSegment routeSegment = new RouteSegment();
        routeSegment.setStartCode(documentTicketModel.getUid());
        routeSegment.setEndCode(documentTicketModel.getFirstName());
        routeSegment.setStartName(documentTicketModel.getLastName());
        routeSegment.setEndName(documentTicketModel.getFiscalId());
        UtilHelper.showProgress(getString(R.string.pleaseWaitString));
        requestReturnDocument(routeSegment);
    }

    protected void requestReturnDocument(final RouteSegment routeSegment) {
        final TrainInfo trainInfo = AppComponent.getInstance(getContext()).getTicketManager().resolveRoute(routeSegment);
        onReturnDocumentReceived(trainInfo);
    }

    /**
     * A null document means the request failed; the error itself has been reported by the
     * controller.
     */
    protected void onReturnDocumentReceived(final TrainInfo trainInfo) {
        UtilHelper.clearHostState();
        if (trainInfo == null) {
            UtilHelper.showToastRes(R.string.canNotReturnTicketString);
        } else if (listener != null) {
            listener.onResultSelected(trainInfo);
        }
    }

    /**
     * The empty list's button: back to ordering tickets.
     */
    protected void onOrderTicketsClick() {
        if (listener != null) {
            listener.onLoadFinished();
        }
    }

    public interface Listener {
        void onResultSelected(TrainInfo trainInfo);

        void onLoadFinished();
    }
}
