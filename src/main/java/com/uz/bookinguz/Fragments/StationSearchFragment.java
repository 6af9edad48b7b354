/*
 * Lets the user pick a station from the stations content URI, then broadcasts the choice and
 * closes the screen. With empty input, the list shows at most five stations with a positive Rate,
 * loaded through loader 0. Each keystroke sends the text to the adapter's filter, whose
 * StationQueryProvider searches by encoded Ukrainian and Russian names and by English name.
 * Tapping a row saves the station to the LocalDatabase repository, stores it in the session under
 * stationKey, broadcasts StationReceiveFilter and pops the back stack. The search text and the
 * from/to flag survive recreation through the saved instance state.
 */
package com.uz.bookinguz.Fragments;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.FilterQueryProvider;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.uz.bookinguz.Sqlite.UzContract;
import com.uz.bookinguz.adapters.StationCursorAdapter;
import com.uz.bookinguz.app.R;
import com.uz.bookinguz.services.LocalDatabase;
import com.uz.bookinguz.utils.AppComponent;
import com.uz.bookinguz.utils.LatinCyrillicMapper;
import com.uz.bookinguz.utils.UtilHelper;

public class StationSearchFragment
        extends ActionBarFragment
        implements LoaderManager.LoaderCallbacks<Cursor> {

    private ListView stationsListView;
    private ProgressBar progressBar;
    private EditText stationInput;
    private Button clearButton;
    private CursorAdapter stationAdapter;
    /**
     * Holds the last normalized, lower-cased query set by runQuery. It becomes null once the input
     * is empty and is saved in onSaveInstanceState.
     */
    private String searchText;
    private LocalDatabase stationSelector;
    /**
     * True when choosing the departure station. It only switches the input hint between the from
     * and to strings.
     */
    private boolean fromStation;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Read back in onCreateView(LayoutInflater, ViewGroup, Bundle) when state is restored.
        outState.putString("FindStationKey", searchText);
        outState.putBoolean("IsFromStationKey", fromStation);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                  ViewGroup container,
                  Bundle savedInstanceState) {
        UtilHelper.setOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        View rootView = inflater.inflate(R.layout.fragment_search_station, container, false);

        stationsListView = (ListView) rootView.findViewById(R.id.stationsListView);
        progressBar = (ProgressBar) rootView.findViewById(R.id.placesProgressBarSearchStation);

        stationInput = (EditText) rootView.findViewById(R.id.stationInput);
        stationInput.requestFocus();

        // The soft keyboard is forced open only when UtilHelper has a context; onResume forces it
        // again on every resume.
        Context context = UtilHelper.getContext();
        if (context != null) {
            InputMethodManager inputMethodManager = (InputMethodManager)
                    context.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED,
                    InputMethodManager.HIDE_IMPLICIT_ONLY);
        }

        // The adapter starts with no cursor; the loader or the filter supplies one later.
        stationAdapter = new StationCursorAdapter(getContext(), null, 0);
        stationsListView.setAdapter(stationAdapter);
        stationsListView.setTextFilterEnabled(true);

        stationsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows carry a StationViewHolder as their tag, and a tap on a row without one does
                // nothing.
                StationCursorAdapter.StationViewHolder viewHolder =
                        (StationCursorAdapter.StationViewHolder) view.getTag();
                if (viewHolder != null) {
                    if (viewHolder.getStation() != null){
                        // Only a non-null station is saved to the repository, but the session
                        // write, broadcast and back-stack pop below happen either way.
                        stationSelector.saveItem(viewHolder.getStation());
                    }

                    hideKeyboard();
                    Intent intent = new Intent("StationReceiveFilter");
                    // The station travels through the session store, not the intent, so
                    // StationReceiveFilter receivers must read stationKey from the session.
                    UtilHelper.putSessionValue("stationKey", viewHolder.getStation());

                    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                    getFragmentManager().popBackStack();
                }
            }
        });

        stationInput.addTextChangedListener(new StationTextWatcher());
        clearButton = (Button) rootView.findViewById(R.id.stationClearButton);
        clearButton.setOnClickListener(new ClearButtonListener());

        stationAdapter.setFilterQueryProvider(new StationQueryProvider());

        AppComponent component = AppComponent.getInstance(getContext());
        // stationSelector is assigned only here, after the click listener above is attached. The
        // listener reads it on a tap, so it is already set by then.
        stationSelector = component.getRepository();
        LoaderManager supportLoaderManager = getActivity().getSupportLoaderManager();
        // Loader 0 lives in the activity's loader manager and can outlive this fragment. An
        // existing loader is restarted so that it reloads and reports to this instance's
        // callbacks.
        Loader<Cursor> l = supportLoaderManager.getLoader(0);
        if (l == null) {
            supportLoaderManager.initLoader(0, null, this);
        } else {
            supportLoaderManager.restartLoader(0, null, this);
        }

        if (savedInstanceState != null) {
            // A searchText already set on this instance takes precedence over the saved one.
            // setText then replays the query through the text watcher, which refilters the list.
            if (TextUtils.isEmpty(searchText)) {
                searchText = savedInstanceState.getString("FindStationKey");
            }

            fromStation = savedInstanceState.getBoolean("IsFromStationKey");
            stationInput.setText(searchText);
        }

        // fromStation comes from the arguments in onCreate(Bundle), overridden by saved state when
        // present.
        if (fromStation) {
            stationInput.setHint(R.string.fromString);
        } else {
            stationInput.setHint(R.string.toString);
        }

        stationInput.requestFocus();
        setTitleRes(R.string.selectDestinationString);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        InputMethodManager inputMethodManager = (InputMethodManager)
                getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivity().invalidateOptionsMenu();

        Bundle args = getArguments();
        if (args != null) {
            fromStation = args.getBoolean("IsFromStationKey");
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Same query as the empty-input branch of runQuery: stations with Rate above 0, highest
        // Rate first. The result is capped at five rows by appending LIMIT 5 to the sort order.
        return new CursorLoader(
                getContext(),
                UzContract.StationsColumns.V_STATIONS_URI,
                null,
                "Rate>0",
                null,
                "Rate DESC" + " LIMIT 5"
        );
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // The progress bar is replaced by the list as soon as the first result arrives.
        progressBar.setVisibility(View.GONE);
        stationsListView.setVisibility(View.VISIBLE);

        stationAdapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the cursor when the loader resets, so the adapter keeps no reference to it.
        stationAdapter.swapCursor(null);
    }

    private class StationTextWatcher implements TextWatcher {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (TextUtils.isEmpty(s)) {
                clearButton.setVisibility(View.GONE);
            } else {
                clearButton.setVisibility(View.VISIBLE);
            }

            // The filter calls runQuery with this text, and the adapter's cursor is replaced by
            // the one runQuery returns.
            stationAdapter.getFilter().filter(s.toString());
            stationAdapter.notifyDataSetChanged();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    private class ClearButtonListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            stationInput.setText("");
        }
    }

    private class StationQueryProvider implements FilterQueryProvider {

        @Override
        public Cursor runQuery(CharSequence constraint) {
            Cursor cursor = null;

            // Non-empty text searches all stations; empty text falls back to the top-five list and
            // resets searchText to null.
            if (!TextUtils.isEmpty(constraint) && constraint.length() > 0) {
                // The input goes through LatinCyrillicMapper.normalizeScript and is lower-cased
                // before any matching, and the result is kept in searchText for saving.
                searchText = LatinCyrillicMapper.normalizeScript(constraint.toString()).toLowerCase();

                // The Ukrainian and Russian columns are matched against hexEncode of the query,
                // while the English column is matched against the plain text.
                String hexQuery = UtilHelper.hexEncode(searchText);
                // Double quotes are doubled so the values stay inside the quoted SQL literals.
                String escapedHexQuery = hexQuery.replace("\"", "\"\"");
                String escapedSearchText = searchText.replace("\"", "\"\"");
                Uri uri = UzContract.StationsColumns.V_STATIONS_URI;
                // Each LIKE wraps the term in % wildcards, so it matches anywhere in the name. For
                // example, kyiv matches any EnglishName that contains kyiv.
                String selection = "RussianEncodedName like \"%" + escapedHexQuery + "%\""
                                   + " OR UkrainianEncodedName like \"%" + escapedHexQuery + "%\""
                                   + " OR EnglishName like \"%" + escapedSearchText + "%\"";
                // Rows are ordered by Rate, and ties are ordered by the first matching column
                // (Ukrainian, then Russian, then lower-cased English) with each occurrence of the
                // query replaced by a space. For example, query ov turns kovel into k el. Names
                // with no match sort by their Ukrainian encoded name.
                String sort = String.format("Rate DESC, " +
                                            "CASE " +
                                            "WHEN REPLACE(UkrainianEncodedName,  \"%s\", \" \") <> UkrainianEncodedName " +
                                            "THEN REPLACE(UkrainianEncodedName,  \"%s\", \" \") " +
                                            " WHEN REPLACE(RussianEncodedName, \"%s\", \" \") <> RussianEncodedName " +
                                            "THEN REPLACE(RussianEncodedName,  \"%s\", \" \") " +
                                            " WHEN REPLACE(LOWER(EnglishName),  \"%s\", \" \") <> LOWER(EnglishName) " +
                                            "THEN REPLACE(LOWER(EnglishName),  \"%s\", \" \") " +
                                            "ELSE UkrainianEncodedName END",
                        escapedHexQuery,
                        escapedHexQuery,
                        escapedHexQuery,
                        escapedHexQuery,
                        escapedSearchText,
                        escapedSearchText);

                ContentResolver resolver = getActivity().getContentResolver();
                cursor = resolver.query(uri, null, selection, null, sort);
            } else {
                searchText = null;
                ContentResolver resolver = getActivity().getContentResolver();
                cursor = resolver.query(
                        UzContract.StationsColumns.V_STATIONS_URI,
                        null,
                        "Rate>0",
                        null,
                        "Rate DESC" + " LIMIT 5"
                );
            }
            // An open cursor is moved to its first row before being handed to the filter; a null
            // cursor from the resolver is returned as is.
            if (cursor != null && !cursor.isClosed()) {
                cursor.moveToFirst();
            }

            return cursor;
        }
    }
}
