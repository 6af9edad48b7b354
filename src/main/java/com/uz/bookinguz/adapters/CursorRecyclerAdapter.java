/*
 * Feeds a RecyclerView from a database Cursor, leaving subclasses to fill a holder from a cursor
 * already moved to its row. The adapter registers a DataSetObserver on the current cursor. The
 * observer sets dataValid and refreshes the whole list. getItemCount, getItemId and
 * onBindViewHolder read rows only while dataValid is true. swapCursor moves the observer from the
 * old cursor to the new one and hands the old cursor back to the caller.
 */
package com.uz.bookinguz.adapters;

import android.content.Context;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.support.v7.widget.RecyclerView;

public abstract class CursorRecyclerAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    private Context context;

    private Cursor cursor;

    private boolean dataValid;

    private int rowIdColumn;

    private DataSetObserver changeObserver;

    public CursorRecyclerAdapter(Context context, Cursor cursor) {
        this.context = context;
        this.cursor = cursor;
        this.dataValid = cursor != null;
        // getColumnIndex gives -1 when "_id" is missing, so construction still succeeds.
        // swapCursor instead uses getColumnIndexOrThrow and rejects such a cursor.
        this.rowIdColumn = dataValid ? this.cursor.getColumnIndex("_id") : -1;
        this.changeObserver = new CursorDataObserver();

        if (this.cursor != null)
            this.cursor.registerDataSetObserver(this.changeObserver);
    }

    @Override
    public int getItemCount() {
        return dataValid && cursor != null ? cursor.getCount() : 0;
    }

    @Override
    public long getItemId(int position) {
        // Returns 0 when there is no valid data or the cursor cannot move to the position.
        return dataValid && cursor != null && cursor.moveToPosition(position)
                ? cursor.getLong(rowIdColumn)
                : 0;
    }

    /**
     * Returns null without notifying when newCursor is already current. Otherwise the old cursor
     * is returned unclosed, and its owner must close it. Passing null empties the list.
     */
    public Cursor swapCursor(Cursor newCursor) {
        if (newCursor == cursor)
            return null;

        final Cursor oldCursor = cursor;

        if (oldCursor != null && changeObserver != null)
            oldCursor.unregisterDataSetObserver(changeObserver);

        cursor = newCursor;

        if (cursor != null) {
            if (changeObserver != null)
                cursor.registerDataSetObserver(changeObserver);

            rowIdColumn = newCursor.getColumnIndexOrThrow("_id");
            dataValid = true;
            notifyDataSetChanged();
        } else {
            rowIdColumn = -1;
            dataValid = false;
            notifyDataSetChanged();
        }

        return oldCursor;
    }

    @Override
    public void onBindViewHolder(VH viewHolder, int position) {
        // Both checks throw rather than bind from an invalid cursor or a row that cannot be
        // reached.
        if (!dataValid)
            throw new IllegalStateException("this should only be called when the cursor is valid");

        if (!cursor.moveToPosition(position))
            throw new IllegalStateException("couldn't move cursor to position " + position);

        bindViewHolder(viewHolder, cursor);
    }

    public abstract void bindViewHolder(VH holder, Cursor data);

    /**
     * onChanged marks the data valid again and onInvalidated marks it invalid. In both cases every
     * row is refreshed.
     */
    private class CursorDataObserver extends DataSetObserver {

        @Override
        public void onChanged() {
            super.onChanged();
            dataValid = true;
            notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            super.onInvalidated();
            dataValid = false;
            notifyDataSetChanged();
        }
    }
}
