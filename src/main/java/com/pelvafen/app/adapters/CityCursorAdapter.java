/*
 * Supplies city suggestions from the cities table of the app database, one TextView per cursor
 * row, for a view that filters as the user types. Filtering goes through
 * runQueryOnBackgroundThread, which uses a set FilterQueryProvider if there is one and otherwise
 * queryCities, a prefix match capped at 50 rows. updateFilter runs the same path directly and
 * swaps the cursor in, while convertToString and getCurrentCity read the city column of the
 * cursor's current row.
 */
package com.pelvafen.app.adapters;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.FilterQueryProvider;
import android.widget.Filterable;
import android.widget.TextView;

import com.pelvafen.app.utils.Logger;
import com.pelvafen.app.wahoos.App;
import com.pelvafen.app.wahoos.R;

public class CityCursorAdapter extends CursorAdapter implements Filterable {

    /**
     * Looked up again from each cursor before use, since a new cursor may place the city column at
     * another index.
     */
    private int cityColumn;
    private ContentResolver resolver;
    private LayoutInflater inflater;

    @Override
    public CharSequence convertToString(Cursor cursor) {
        return getCityName(cursor);
    }

    public CityCursorAdapter(Context context, Cursor c) {
        // The true flag asks CursorAdapter to requery when the cursor's data changes.
        super(context, c, true);
        resolver = context.getContentResolver();
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        final TextView view = (TextView) inflater.inflate(R.layout.city_item, parent, false);
        cityColumn = cursor.getColumnIndex("city");
        view.setText(cursor.getString(cityColumn));
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        cityColumn = cursor.getColumnIndex("city");
        ((TextView) view).setText(cursor.getString(cityColumn));
    }

    @Override
    public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
        FilterQueryProvider filter = getFilterQueryProvider();
        if (filter != null) {
            return filter.runQuery(constraint);
        }

        // With no provider, a null constraint returns a null cursor, which leaves the adapter with
        // no rows.
        String partialValue = constraint != null ? constraint.toString() : null;
        if (partialValue != null) {
            return queryCities(partialValue);
        } else {
            return null;
        }
    }

    public String getCityName(Cursor cursor) {
        // A null cursor yields an empty string instead of a failure.
        String city = "";
        if (cursor != null) {
            cityColumn = cursor.getColumnIndex("city");
            city = cursor.getString(cityColumn);
        }
        return city;
    }

    public static Cursor queryCities(String partialValue) {
        Cursor cursor = null;
        SQLiteDatabase database = App.appStartup.getReadableDatabase();
        try {
            // prefix match on the city name, bound as a parameter
            cursor = database.rawQuery("SELECT * FROM cities WHERE city like ? LIMIT 50", new String[]{partialValue + "%"});
        } catch (SQLiteException se) {
            // A failed query is logged and null is returned, which empties the list.
            Logger.logException(se);
        }
        return cursor;
    }

    public String getCurrentCity() {
        return getCityName(getCursor());
    }

    public void updateFilter(String filter) {
        // The query runs on the calling thread; changeCursor closes the cursor it replaces.
        Cursor cursor = runQueryOnBackgroundThread(filter);
        changeCursor(cursor);
        notifyDataSetChanged();
    }

}
