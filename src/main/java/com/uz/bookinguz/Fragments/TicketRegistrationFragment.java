/*
 * Registers a passenger for each seat the user picked and books the ticket into the cart, one seat
 * at a time. setupBooking stores the train, route and seat list; initialize broadcasts the user
 * profile; applyUserProfile builds the form for the first remaining seat. validateAndSubmit checks
 * the form, and purchaseTicket books through the repository. Results leave as local broadcasts,
 * and the protected handlers take back data of the kinds those broadcasts carry. The SearchFilter
 * in passenger holds the form's values, and selectedPlaces is used up from the front as tickets
 * are added.
 */
package com.uz.bookinguz.Fragments;

import android.accounts.NetworkErrorException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CursorAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FilterQueryProvider;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.uz.bookinguz.Models.CartModel;
import com.uz.bookinguz.Models.OrderModel;
import com.uz.bookinguz.Models.RouteInfo;
import com.uz.bookinguz.Models.SearchFilter;
import com.uz.bookinguz.Models.StringPair;
import com.uz.bookinguz.Models.TicketModel;
import com.uz.bookinguz.Models.TicketPair;
import com.uz.bookinguz.Models.TrainModel;
import com.uz.bookinguz.Models.TrainOption;
import com.uz.bookinguz.Models.UserAccountModel;
import com.uz.bookinguz.Models.WagonModel;
import com.uz.bookinguz.Models.WagonPlaceModel;
import com.uz.bookinguz.Models.Settings.AppSettings;
import com.uz.bookinguz.adapters.PassengerCursorAdapter;
import com.uz.bookinguz.callbacks.DateSelectionListener;
import com.uz.bookinguz.callbacks.TrainRouteCallback;
import com.uz.bookinguz.dialogs.BoundedDatePickerDialog;
import com.uz.bookinguz.dialogs.CaptchaDialog;
import com.uz.bookinguz.exceptions.BonusCardException;
import com.uz.bookinguz.exceptions.ChildTicketException;
import com.uz.bookinguz.exceptions.ModelException;
import com.uz.bookinguz.exceptions.OrderException;
import com.uz.bookinguz.exceptions.SeatException;
import com.uz.bookinguz.exceptions.StudentTicketException;
import com.uz.bookinguz.res.R;
import com.uz.bookinguz.services.ApplicationController;
import com.uz.bookinguz.services.BookingRepository;
import com.uz.bookinguz.services.ErrorHandler;
import com.uz.bookinguz.Sqlite.UzContract.PassengerColumns;
import com.uz.bookinguz.text.GroupedDigitsWatcher;
import com.uz.bookinguz.utils.AppComponent;
import com.uz.bookinguz.utils.CartState;
import com.uz.bookinguz.utils.ActivityHelper;
import com.uz.bookinguz.utils.LatinCyrillicMapper;
import com.uz.bookinguz.utils.UtilHelper;
import com.uz.bookinguz.utils.ValidationPatterns;
import com.uz.bookinguz.booking.model.BonusUsage;
import com.uz.bookinguz.booking.model.PassengerType;
import com.uz.bookinguz.booking.model.ServiceType;
import com.uz.bookinguz.booking.model.WagonClass;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

/**
 * Serves two roles besides the form itself: it feeds saved passengers into the name dropdown
 * through a cursor loader, and it handles row actions from PassengerCursorAdapter, which receives
 * this fragment as its TrainRouteCallback in applyUserProfile.
 */
public class TicketRegistrationFragment extends ActionBarFragment implements LoaderManager.LoaderCallbacks<Cursor>, TrainRouteCallback {
    private TrainModel train;
    /**
     * Holds the form's state for the seat being registered. It is replaced with a new instance on
     * every applyUserProfile call and stays null before the first one, so the listeners and
     * validateAndSubmit depend on applyUserProfile having run.
     */
    private SearchFilter passenger;
    private WagonClass wagonClass;
    /**
     * Holds the caller's list itself, not a copy, so each remove(0) here shrinks the list the
     * caller passed in. Index 0 is always the seat currently on screen.
     */
    private ArrayList<WagonPlaceModel> selectedPlaces;
    private RegistrationCallback listener;
    private CaptchaDialog captchaDialog;
    private static final Integer ticketLimit = 10;
    /**
     * Shared by the birthday picker and TicketTypeSelectedListener. It starts at the current time
     * in initialize and keeps the last picked or restored birthday, which also becomes the
     * picker's initial date the next time it opens.
     */
    private Calendar birthdayCalendar;
    private UserAccountModel userProfile;
    /**
     * Holds the bonus-card holder's names, read through getTitle and getStatus. It stays null
     * unless sendInitialized found a bonus on the profile.
     */
    private OrderModel bonusInfo;
    private String carriageType;
    /**
     * fromStation and toStation are the route of the ticket being booked. findExistingTicket and
     * hasMatchingSingleTicket compare cart tickets against them in swapped order to find the
     * opposite direction of a round trip.
     */
    private String fromStation;
    private String toStation;

    private CursorAdapter passengerAdapter;
    /**
     * Last text typed into the name field, stored by PassengerNameWatcher. After a delete,
     * onRouteChanged reapplies it so the dropdown keeps the user's current filter.
     */
    private String filterText = "";

    /**
     * Loads every saved passenger row with no selection or sort order. applyUserProfile starts it
     * under loader id 0, which is the only id used here.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new CursorLoader(getContext(), PassengerColumns.CONTENT_URI, null, null, null, null);
    }

    /**
     * swapCursor, unlike changeCursor, does not close the old cursor. That matters here because
     * the loader owns that cursor and closes it itself.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        passengerAdapter.swapCursor(null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        passengerAdapter.swapCursor(data);
    }

    /**
     * Lets the host react as registration ends. onFinished and onTrainChanged come from
     * handleTicketAdded once the seat list is empty, and onRoundTripTicket delivers a pair created
     * by confirmBooking.
     */
    public interface RegistrationCallback {
        void onFinished();
        void onTrainChanged(TrainModel newTrain);
        void onRoundTripTicket(TicketPair pair);
    }

    /**
     * Called when a saved passenger is picked in the dropdown. The route's origin and destination
     * fill the first and last name fields. Its getNote value becomes a birthday or a student ID,
     * depending on which passenger type code getDuration returns.
     */
    @Override
    public void onRouteSelected(RouteInfo route) {
        nameInput.setText(route.getOrigin());
        lastNameEdit.setText(route.getDestination());
        if(route.getDuration() == PassengerType.Child.getCode()) {
            // The stored value is read as yyyy-MM-dd and rewritten as space-separated dd MM yyyy,
            // the form that validateAndSubmit later splits and parses.
            String formatedDate = formatBirthday(route.getNote());
            birthdayEdit.setText(formatedDate);
        } else if(route.getDuration() == PassengerType.Stud.getCode()){
            studentIdEdit.setText(route.getNote());
        }
        nameInput.dismissDropDown();
    }

    /**
     * Called when a saved passenger is removed from the dropdown. The row whose _id equals
     * route.getLevel() is deleted through the content resolver, and delete returns the number of
     * rows removed.
     */
    @Override
    public void onRouteChanged(RouteInfo route) {
        if (getActivity().getContentResolver()
                .delete(PassengerColumns.CONTENT_URI, "_id=?", new String[]{String.valueOf(route.getLevel())}) > 0) {
            // Running the filter again calls PassengerQueryProvider with the stored text, so the
            // dropdown is re-queried without the deleted row and without losing what the user
            // typed.
            passengerAdapter.getFilter().filter(filterText);
            passengerAdapter.notifyDataSetChanged();
        } else {
            UtilHelper.logMessage("TicketRegistrationFragment", "Deleting of passanger in onClick unsuccessfull");
        }
    }

    /**
     * Keeps the clear button and the suggestion dropdown in step with the name field. On every
     * edit it shows or hides the watched view and reruns the adapter's filter, which queries the
     * saved passengers again.
     */
    private class PassengerNameWatcher implements TextWatcher {
        private final View watchedView;
        private final CursorAdapter suggestionAdapter;

        public PassengerNameWatcher(View watchedView, CursorAdapter suggestionAdapter ) {
            this.watchedView = watchedView;
            this.suggestionAdapter = suggestionAdapter;
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Runs after onTextChanged for the same edit, so filterText always holds the field's
            // full current text.
            filterText = s.toString();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // An empty field hides the clear button and the dropdown. Any text shows both, even
            // before the filter has returned matches.
            if (TextUtils.isEmpty(s)) {
                this.watchedView.setVisibility(View.GONE);
                nameInput.dismissDropDown();
            } else {
                this.watchedView.setVisibility(View.VISIBLE);
                nameInput.showDropDown();
            }
            suggestionAdapter.getFilter().filter(s.toString());
            suggestionAdapter.notifyDataSetChanged();
            UtilHelper.logMessage("TicketRegistrationFragment mCount:", String.valueOf(passengerAdapter.getCount()));
        }

    }

    ;

    /**
     * Both of the first pair of names must be non-empty, and matching is exact and case-sensitive.
     * Two empty profile names therefore never count as a match with two empty bonus names.
     */
    private boolean namesMatch(String name, String lastName, String theirName,
                               String theirLastName) {
        return !TextUtils.isEmpty(name) && !TextUtils.isEmpty(lastName) &&
                name.equals(theirName) && lastName.equals(theirLastName);
    }

    // Looks for a cart ticket on the reverse route with the same passenger type.
    private TicketModel findExistingTicket(SearchFilter searchFilter) {
        // Stays null when there is no context or no ticket qualifies, in which case purchaseTicket
        // books a single ticket rather than pairing one.
        TicketModel result = null;
        Context ctx = UtilHelper.getContext();
        if (ctx != null) {
            CartModel cart = AppComponent.getInstance(ctx).getBookingRepository().getCart();
            List<TicketModel> existing = new ArrayList<>();
            // A candidate must not be paired yet, must have both stations, must run from this
            // booking's destination to its origin, and must have the same passenger type as the
            // form.
            for (TicketModel ticket : cart.getTickets()) {
                if (TextUtils.isEmpty(ticket.getPairedTicketId()) &&
                        !TextUtils.isEmpty(ticket.getFromStation()) && !TextUtils.isEmpty(ticket.getToStation()) &&
                        ticket.getFromStation().equals(toStation) && ticket.getToStation().equals(fromStation) &&
                        searchFilter.getMode().equals(ticket.getPassengerType())) {
                    existing.add(ticket);
                }
            }
            // A single candidate is returned even when its names differ from the entered ones, so
            // the first reverse ticket of a type is always paired.
            if (existing.size() == 1) {
                result = existing.get(0);
            } else {
                // With several candidates, a ticket whose names match the entered passenger
                // (ignoring case) wins, then one matching the profile's names, then the first
                // other ticket that has names. For candidates A with other names, B with the
                // profile's names and C with the entered names, C is returned; without C, B;
                // without both, A.
                TicketModel globalSelf = null;
                TicketModel decoy = null;
                for (TicketModel ticket : existing) {
                    if (!TextUtils.isEmpty(ticket.getFirstName()) && !TextUtils.isEmpty(ticket.getLastName())) {
                        if (ticket.getFirstName().toLowerCase().equals(searchFilter.getStation().toLowerCase()) &&
                                ticket.getLastName().toLowerCase().equals(searchFilter.getTime().toLowerCase())) {
                            if (decoy == null) {
                                decoy = ticket;
                            }
                        } else if (userProfile != null && !TextUtils.isEmpty(userProfile.getFirstName()) &&
                                !TextUtils.isEmpty(userProfile.getLastName()) &&
                                ticket.getFirstName().toLowerCase().equals(userProfile.getFirstName().toLowerCase()) &&
                                ticket.getLastName().toLowerCase().equals(userProfile.getLastName().toLowerCase())) {
                            if (globalSelf == null) {
                                globalSelf = ticket;
                            }
                        } else if (result == null) {
                            result = ticket;
                        }
                    }
                }
                if (decoy != null) {
                    result = decoy;
                } else if (globalSelf != null) {
                    result = globalSelf;
                }
            }
        }
        return result;
    }

    /**
     * Writes names into the two input fields. A non-empty student ID selects spinner position 2,
     * but only when the spinner offers three types, since the student option is the third entry
     * built in applyUserProfile.
     */
    private void fillNameFields(String firstName, String lastName, String studentId) {
        TextView nameText = firstNameLayout.getEditText();
        if (nameText != null) {
            nameText.setText(firstName);
        }
        nameText = lastNameLayout.getEditText();
        if (nameText != null) {
            nameText.setText(lastName);
        }
        if (!TextUtils.isEmpty(studentId)) {
            if (this.ticketTypeSpinner.getAdapter().getCount() == 3) {
                this.ticketTypeSpinner.setSelection(2);
            }
        }
    }

    /**
     * True only when the cart holds exactly one ticket and it runs opposite to this booking. In
     * that case the session values saved by purchaseTicket for that first ticket may be reused.
     */
    private boolean hasMatchingSingleTicket() {
        BookingRepository repo = AppComponent.getInstance(UtilHelper.getContext()).getBookingRepository();
        CartModel cart = repo.getCart();
        boolean match = false;
        if (cart.getTicketCount() == 1) {
            TicketModel ticket = cart.getTickets().get(0);
            match = !TextUtils.isEmpty(ticket.getFromStation()) && !TextUtils.isEmpty(ticket.getToStation()) &&
                    ticket.getFromStation().equals(this.toStation) && ticket.getToStation().equals(this.fromStation);
        }
        return match;
    }

    /**
     * Returns null and logs the message when the input does not parse as yyyy-MM-dd.
     */
    private String formatBirthday(String birthday) {
        String formattedBirthday = null;
        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        try {
            Date date = dateFormatter.parse(birthday);
            SimpleDateFormat outputDateFormatter = new SimpleDateFormat("dd MM yyyy", Locale.US);
            formattedBirthday = outputDateFormatter.format(date);
        } catch (ParseException e) {
            UtilHelper.logMessage("TicketRegistrationFragment", e.getMessage());
        }
        return formattedBirthday;
    }

    /**
     * Supplies the cursor for the name dropdown's filter. Empty input returns every saved
     * passenger, and any other text matches PassengerName as a substring through LIKE with % on
     * both sides.
     */
    private class PassengerQueryProvider implements FilterQueryProvider {
        @Override
        public Cursor runQuery(CharSequence queryString) {
            Cursor c = null;
            if (TextUtils.isEmpty(queryString) || queryString.length() <= 0) {
                c = getActivity().getContentResolver().query(PassengerColumns.CONTENT_URI, null, null, null, null);
            } else {
                c = getActivity().getContentResolver().query(PassengerColumns.CONTENT_URI, null,
                        "PassengerName like ?", new String[]{"%" + queryString.toString() + "%"},
                        null);
            }
            // The cursor is moved to its first row before it is handed to the adapter, and a null
            // or closed cursor is returned untouched.
            if (c != null && !c.isClosed()) {
                c.moveToFirst();
            }
            return c;
        }
    }

	protected LinearLayout oneTeaLayout;
	protected LinearLayout twoTeaLayout;
	protected LinearLayout foodSetLayout;
	protected LinearLayout coffeeLayout;
    protected LinearLayout waterLayout;
	protected LinearLayout linensLayout;
    protected RadioGroup operationGroup;
    protected TextInputLayout firstNameLayout;
    protected AutoCompleteTextView nameInput;
    protected TextInputLayout lastNameLayout;
    protected EditText lastNameEdit;
    protected ImageView calendarButton;
    protected TextInputLayout birthdayLayout;
    protected EditText birthdayEdit;
    protected LinearLayout childLayout;
    protected LinearLayout studentLayout;
    protected RadioButton bookingRadio;
    protected Spinner ticketTypeSpinner;
    protected TextView placeNumberText;
    protected TextView costText;
    protected TextView servicesLabel;
    protected ToggleButton linensToggle;
    protected ToggleButton oneTeaToggle;
    protected ToggleButton twoTeaToggle;
    protected ToggleButton foodSetToggle;
    protected ToggleButton coffeeToggle;
    protected ToggleButton waterToggle;
    protected Button clearButton;
    protected EditText studentIdEdit;
    protected TextInputLayout studentIdLayout;
    protected Button nextButton;
    protected RelativeLayout bonusLayout;
    protected SwitchCompat useBonusSwitch;

    /**
     * Locks the screen to portrait, resets the birthday to now and shows progress before asking
     * for the profile. Every path through applyUserProfile ends with UtilHelper.clearHostState.
     */
    protected void initialize() {
        UtilHelper.setOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        this.birthdayCalendar = new GregorianCalendar();
        UtilHelper.showProgress(getString(R.string.pleaseWaitString));
        // Sends the profile and bonus info as a broadcast instead of applying them directly. The
        // form is built only when that data returns through applyUserProfile.
        sendInitialized();
        setTitleRes(R.string.registerTicketTitleString);
    }

    /**
     * Kept so that addPassengerNameWatcher can detach the previous instance before attaching a new
     * one. Without that, each call would stack another watcher on the same field.
     */
    private PassengerNameWatcher passengerNameWatcher;

    /**
     * Also clears any first-name error.
     */
    protected void addPassengerNameWatcher(TextView clearButton) {
        this.firstNameLayout.setError(null);
        // The view passed in is the one being watched; the clearButton field is the view that is
        // shown or hidden by the watcher. The watcher added on the previous change is replaced.
        clearButton.removeTextChangedListener(passengerNameWatcher);
        passengerNameWatcher = new PassengerNameWatcher(this.clearButton, passengerAdapter);
        clearButton.addTextChangedListener(passengerNameWatcher);
    }

    /**
     * Records whether the ticket is bought or booked. Position buyRadioButton sets sameDay false,
     * and bookingRadioButton sets it true.
     */
    private class OperationTypeListener implements RadioGroup.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int i) {
            if (i == R.id.buyRadioButton) {
                passenger.setSameDay(false);
            } else if (i == R.id.bookingRadioButton) {
                passenger.setSameDay(true);
            }
        }
    }

    /**
     * Runs when the ticket type changes. It first wipes the student ID, birthday and bonus state
     * left by the previous type, and then shows the fields for the new type and prefills them.
     */
    private class TicketTypeSelectedListener implements AdapterView.OnItemSelectedListener{
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long id) {
            studentIdLayout.setError(null);
            birthdayLayout.setError(null);
			// Notes and date are cleared here because validateAndSubmit fills them again from the
			// visible fields for the chosen type.
			passenger.setNotes("");
            passenger.setDate(null);
            TextView userNameLabel;
            // The switch is unchecked before its listener is attached, so this reset cannot
            // trigger the name check below.
            useBonusSwitch.setChecked(false);
            useBonusSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    // Checking the switch is allowed only when the bonus holder's names equal the
                    // profile's names exactly. Otherwise the toast appears and the switch flips
                    // back, which calls this listener again with false and matching names not
                    // required.
                    if (!namesMatch(bonusInfo.getTitle(), bonusInfo.getStatus(),
                            userProfile.getFirstName(), userProfile.getLastName())) {
                        UtilHelper.showToast(getResources().getString(R.string.bonusProgramError));
                        compoundButton.setChecked(false);
                    }
                }
            });

            // Spinner positions are zero-based and passenger type codes are taken as one-based, so
            // position 0 maps to code 1, position 1 to code 2, and so on, following the option
            // order Full, Child, Stud.
            PassengerType selectedType = PassengerType.fromCode(i+1);
            if (selectedType != null) {
                String ln = "";
                switch (selectedType) {
                    case Full:
                        childLayout.setVisibility(View.GONE);
                        studentLayout.setVisibility(View.INVISIBLE);
                        // Full tickets show the bonus row only when applyUserProfile marked the
                        // passenger with setFixed(true), meaning the wagon allows bonuses and the
                        // profile has one.
                        if (passenger.isFixed()) {
                            bonusLayout.setVisibility(View.VISIBLE);
                        }
                        break;
                    case Child: {
                        childLayout.setVisibility(View.VISIBLE);
                        studentLayout.setVisibility(View.GONE);
                        bonusLayout.setVisibility(View.GONE);
                        break;
                    }
                    case Stud: {
                        childLayout.setVisibility(View.GONE);
                        studentLayout.setVisibility(View.VISIBLE);
                        bonusLayout.setVisibility(View.GONE);
                        // The student ID is chosen in order: the profile's number when the cart is
                        // empty; then the session's StudentIDKey when the single cart ticket is
                        // the reverse trip; otherwise whatever is already typed. If none of these
                        // applies, the field is cleared below.
                        BookingRepository repository = AppComponent.getInstance(UtilHelper.getContext()).getBookingRepository();
                        CartModel cartModel = repository.getCart();
                        if (cartModel.getTicketCount() == 0 && userProfile != null &&
                                !TextUtils.isEmpty(userProfile.getStudentNumber()) &&
                                studentIdLayout.getEditText() != null) {
                            ln = userProfile.getStudentNumber();
                        } else if (!TextUtils.isEmpty((String) UtilHelper.getSessionValue("StudentIDKey")) &&
                                hasMatchingSingleTicket()) {
                            ln = (String) UtilHelper.getSessionValue("StudentIDKey");
                        } else if (!TextUtils.isEmpty(studentIdEdit.getText().toString())) {
                            ln = studentIdEdit.getText().toString();
                        }
                        break;
                    }
                }
                userNameLabel = studentIdLayout.getEditText();
                if (userNameLabel != null) {
                    if (!TextUtils.isEmpty(ln)) {
                        userNameLabel.setText(ln);
                    } else {
                        userNameLabel.setText("");
                    }
                }

                // This birthday block runs for every ticket type. A stored child birthday is
                // restored only when the single cart ticket is the reverse trip, and the same date
                // is written to both the text field and passenger.
                userNameLabel = birthdayLayout.getEditText();
                if (userNameLabel != null) {
                    if (UtilHelper.getSessionValue("ChildBirthdayKey") != null &&
                            hasMatchingSingleTicket()) {
                        SimpleDateFormat dateFormatter = new SimpleDateFormat("dd MM yyyy", Locale.getDefault());
                        birthdayCalendar.setTime((Date) UtilHelper.getSessionValue("ChildBirthdayKey"));
                        birthdayEdit.setText(dateFormatter.format(birthdayCalendar.getTime()));
                        passenger.setDate(birthdayCalendar.getTime());
                    } else if (TextUtils.isEmpty(birthdayEdit.getText().toString())) {
                        userNameLabel.setText("");
                    }
                }

                // The mode is set last, after the fields have been shown and filled for the new
                // type.
                passenger.setMode(PassengerType.fromCode(i + 1));
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    };

    /**
     * Must be called before applyUserProfile, which reads the train, seats, wagon class and
     * carriage type stored here and returns early when the seat list is null or empty.
     */
    public void setupBooking(TrainModel train,
                             String fromStation,
                             String toStation,
                             WagonClass wagonClass,
                             String carriageType,
                             ArrayList<WagonPlaceModel> places,
                             RegistrationCallback callback) {
        this.train = train;
        this.selectedPlaces = places;
        this.listener = callback;
        this.wagonClass = wagonClass;
        this.carriageType = carriageType;
        this.fromStation = fromStation;
        this.toStation = toStation;
    }

    /**
     * Builds the form for the seat at the front of selectedPlaces. If the fragment is detached it
     * returns at once, and with no context or no seats it pops itself off the back stack.
     */
    protected void applyUserProfile(UserAccountModel userProfile, OrderModel bonusInfo) {
        if (!isAdded()) {
            UtilHelper.clearHostState();
            return;
        }
        this.userProfile = userProfile;
        this.bonusInfo = bonusInfo;
        final Context ctx = UtilHelper.getContext();
        if (ctx == null || selectedPlaces == null || selectedPlaces.size() == 0) {
            this.getFragmentManager().popBackStack();
            UtilHelper.clearHostState();
            return;
        }
        final WagonPlaceModel place = selectedPlaces.get(0);
        passenger = new SearchFilter();
        // Seat number goes to setNumber and wagon number to setCount. handleRequestError later
        // reads both back to name the taken seat.
        passenger.setNumber(place.getPlaceNumber());
        passenger.setCount(place.getWagon().getNumber());
        AppSettings settings = AppComponent.getInstance(getContext()).getConfig().getSearchParams();
        String trainNumber = train.getTrainNumber();
        // The student option is offered only when the settings allow it and the train accepts
        // students, and then either the number starts with 8, or it starts with 7 and the index is
        // neither 1 nor 2, or the wagon is not Luxury, Compartment or Soft and is not a Sedentary
        // wagon of carriage type "1". Example: a train numbered 7xx with index 1 in a Compartment
        // wagon gets two options.
        String[] options = settings.isTicketsForStudentsOn() && train.allowsStudentTickets() &&
                (!TextUtils.isEmpty(trainNumber) &&
                        (trainNumber.startsWith("8") ||
                                trainNumber.startsWith("7") && train.getIndex() != 1 && train.getIndex() != 2) ||
                !WagonClass.Luxury.equals(wagonClass) &&
                !WagonClass.Compartment.equals(wagonClass) &&
                !WagonClass.Soft.equals(wagonClass) &&
                (!WagonClass.Sedentary.equals(wagonClass) || !"1".equals(carriageType))) ?
                new String[]{ctx.getString(R.string.ticketTypeFullString),
                        ctx.getString(R.string.ticketTypeChildString),
                        ctx.getString(R.string.ticketTypeStudString), } :
                new String[]{ctx.getString(R.string.ticketTypeFullString),
                        ctx.getString(R.string.ticketTypeChildString), };

        ArrayAdapter adapter = new ArrayAdapter<>(getContext(),
                android.R.layout.simple_spinner_dropdown_item, options);

        // A null spinner means the views are not bound, so the method stops before touching any
        // other view.
        if(ticketTypeSpinner == null) {
            UtilHelper.clearHostState();
            return;
        }
        ticketTypeSpinner.setAdapter(adapter);
        // A new TicketTypeSelectedListener is attached each time, so the listener always works on
        // the current passenger instance.
        ticketTypeSpinner.setOnItemSelectedListener(new TicketTypeSelectedListener());
        placeNumberText.setText(String.format(Locale.getDefault(),
                ctx.getString(R.string.wagonPlaceNumberFormatString),
                place.getWagon().getNumber(), place.getPlaceNumber()));

        // The listener is attached before bookingRadio.setChecked(true) further down, so that call
        // also sets sameDay to true on the new passenger.
        operationGroup.setOnCheckedChangeListener(new OperationTypeListener());
        // These defaults are overwritten below for every service the wagon lists, using the
        // configured amenities.
        linensToggle.setChecked(true);
        oneTeaToggle.setChecked(true);
        twoTeaToggle.setChecked(false);
        foodSetToggle.setChecked(false);
        coffeeToggle.setChecked(false);
        waterToggle.setChecked(false);
        // A new adapter is built for each seat. The loader's cursor is swapped into it by
        // onLoadFinished, and filtering goes through PassengerQueryProvider.
        passengerAdapter = new PassengerCursorAdapter(getContext(), null, 0, this);
        passengerAdapter.setFilterQueryProvider(new PassengerQueryProvider());
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nameInput.setText("");
                lastNameEdit.setText("");
                ticketTypeSpinner.setSelection(0);
            }
        });
        // Suggestions appear after a single typed character.
        nameInput.setThreshold(1);
        nameInput.setAdapter(passengerAdapter);
        // Loader 0 survives across seats, so after the first one it is restarted so that its next
        // result is delivered to the new adapter instead of the old one.
        LoaderManager lm = getActivity().getSupportLoaderManager();
        Loader<Cursor> loader = lm.getLoader(0);
        if (loader == null) {
            lm.initLoader(0, null, this);
        } else {
            lm.restartLoader(0, null, this);
        }

        WagonModel wagon = place.getWagon();
        // The seat's count is in hundredths, so a value of 12345 shows as 123.45.
        costText.setText(String.format(Locale.getDefault(),
                ctx.getString(R.string.registrationTicketCostString),
                place.getCount() / 100f));
        View.OnClickListener listener = new BirthdayClickListener();
        calendarButton.setOnClickListener(listener);
        birthdayEdit.addTextChangedListener(new GroupedDigitsWatcher());

        TextView personText = firstNameLayout.getEditText();
        if (personText != null) {
            personText.setText("");
            personText.requestFocus();
        }
        personText = lastNameLayout.getEditText();
        if (personText != null) {
            personText.setText("");
        }

        // Every service row starts hidden and is shown only for a service type the wagon lists. If
        // the wagon lists none, the services label stays hidden.
        servicesLabel.setVisibility(View.GONE);
        linensLayout.setVisibility(View.GONE);
        oneTeaLayout.setVisibility(View.GONE);
        twoTeaLayout.setVisibility(View.GONE);
        foodSetLayout.setVisibility(View.GONE);
        coffeeLayout.setVisibility(View.GONE);
        waterLayout.setVisibility(View.GONE);

        if (wagon.getServiceTypes() != null) {
            for (ServiceType type : wagon.getServiceTypes()) {
                if (type != null) {
                    servicesLabel.setVisibility(View.VISIBLE);
                    ToggleButton toggle = null;
                    switch (type) {
                        case Linens:
                            linensLayout.setVisibility(View.VISIBLE);
                            toggle = linensToggle;
                            break;
                        case OneTea:
                            oneTeaLayout.setVisibility(View.VISIBLE);
                            toggle = oneTeaToggle;
                            break;
                        case TwoTea:
                            twoTeaLayout.setVisibility(View.VISIBLE);
                            toggle = twoTeaToggle;
                            break;
                        case FoodSet:
                            foodSetLayout.setVisibility(View.VISIBLE);
                            toggle = foodSetToggle;
                            break;
                        case Coffee:
                            coffeeLayout.setVisibility(View.VISIBLE);
                            toggle = coffeeToggle;
                            break;
                        case MineralWater:
                            waterLayout.setVisibility(View.VISIBLE);
                            toggle = waterToggle;
                            break;
                    }
                    if (toggle != null) {
                        // A service in the configured amenities starts checked and is also set on
                        // passenger. The others start unchecked, and validateAndSubmit later
                        // copies every toggle's state into the flags.
                        if (settings.getAmenities().contains(type)) {
                            passenger.setFlag(type, true);
                            toggle.setChecked(true);
                        } else {
                            toggle.setChecked(false);
                        }
                    }
                }
            }
        }
        // A wagon with bedding that does not list Linens still gets the linens row, switched on in
        // passenger. The toggle keeps its earlier checked state from the defaults above.
        if (linensLayout.getVisibility() == View.GONE && wagon.hasBedding()) {
            servicesLabel.setVisibility(View.VISIBLE);
            linensLayout.setVisibility(View.VISIBLE);
            passenger.setFlag(ServiceType.Linens, true);
        }

        // setFixed records bonus eligibility. TicketTypeSelectedListener reads it to decide
        // whether Full tickets show the bonus row.
        if(wagon.isBonusAllowed() && userProfile != null &&
                !TextUtils.isEmpty(userProfile.getBonus())) {
            passenger.setFixed(true);
            bonusLayout.setVisibility(View.VISIBLE);
        } else {
            passenger.setFixed(false);
            bonusLayout.setVisibility(View.GONE);
        }

        BookingRepository repository = AppComponent.getInstance(UtilHelper.getContext()).getBookingRepository();
        CartModel cart = repository.getCart();
        boolean filled = false;
        // Prefill order: the profile fills the form when the cart is empty. Otherwise, when the
        // single cart ticket is the reverse trip, its names are copied, and a stored child
        // birthday makes this a Child ticket.
        if (userProfile != null && cart.getTicketCount() == 0) {
            fillNameFields(userProfile.getFirstName(), userProfile.getLastName(),
                    userProfile.getStudentNumber());
            filled = true;
        }
        if (!filled && hasMatchingSingleTicket()) {
            Date birthday = (Date) UtilHelper.getSessionValue("ChildBirthdayKey");
            TicketModel ticket = cart.getTickets().get(0);
            if (birthday != null) {
                passenger.setMode(PassengerType.Child);
                fillNameFields(ticket.getFirstName(), ticket.getLastName(), null);
                ticketTypeSpinner.setSelection(1);
            } else {
                fillNameFields(ticket.getFirstName(), ticket.getLastName(),
                        (String) UtilHelper.getSessionValue("StudentIDKey"));
            }
        }
        // When a saved cart is being replayed past its first step, the current CartState item
        // overrides the earlier prefill. A stored date marks it as a Child ticket.
        if (CartState.isLoaded && CartState.stepIndex > 0) {
            SearchFilter cartItem = CartState.getCurrentItem();
            if (cartItem.getDate() != null) {
                passenger.setMode(PassengerType.Child);
                fillNameFields(cartItem.getStation(), cartItem.getTime(), null);
                ticketTypeSpinner.setSelection(1);
            } else {
                fillNameFields(cartItem.getStation(), cartItem.getTime(), cartItem.getNotes());
            }
        }

        bookingRadio.setChecked(true);
        // With a loaded cart and one seat left, the button reads nextTrainButton on the first step
        // and addToCartString afterwards.
        if (CartState.isLoaded && selectedPlaces.size() == 1) {
            if (CartState.stepIndex == 0) {
                nextButton.setText(R.string.nextTrainButton);
            } else {
                nextButton.setText(R.string.addToCartString);
            }
        }
        UtilHelper.clearHostState();
    }

    /**
     * Opens a spinner-style picker limited to a range derived from the train's departure and
     * today.
     */
    private class BirthdayClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            birthdayLayout.setError(null);
            // The earliest allowed birthday is 14 years before departure, or 12 for international
            // trains, plus one day. A child who reaches that age exactly on the departure date is
            // therefore outside the range.
            Calendar minDate = new GregorianCalendar();
            minDate.setTime(train.getDepartureDateTime());
            minDate.set(Calendar.YEAR, minDate.get(Calendar.YEAR) - (train.isInternational() ? 12 : 14));
            minDate.set(Calendar.DAY_OF_YEAR, minDate.get(Calendar.DAY_OF_YEAR) + 1);
            // The latest allowed birthday is yesterday, taken from today's date and not from the
            // departure.
            Calendar maxDate = new GregorianCalendar();
            maxDate.setTime(new Date());
            maxDate.set(Calendar.DAY_OF_YEAR, maxDate.get(Calendar.DAY_OF_YEAR) - 1);
            Date maxValue = maxDate.getTime();
            Date minValue = minDate.getTime();

            DateSelectionListener.DateSelectedCallback callback = new DateSelectionListener.DateSelectedCallback() {
                @Override
                public void onDateSelected(DatePicker datePicker, int year, int month, int day) {
                    // Only the text field and birthdayCalendar change here. passenger.setDate is
                    // left for validateAndSubmit, which parses the text again.
                    birthdayCalendar.set(year, month, day);
                    SimpleDateFormat dateFormatter = new SimpleDateFormat("dd MM yyyy", Locale.getDefault());
                    birthdayEdit.setText(dateFormatter.format(birthdayCalendar.getTime()));
                }
            };

            // Legacy Holo styling is used only when ActivityHelper.isHuaweiNougat() is true and
            // the SDK is below Lollipop. Otherwise the app's DialogTheme applies.
            BoundedDatePickerDialog oldDialog = new BoundedDatePickerDialog(getContext(),
                    ActivityHelper.isHuaweiNougat() && android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP
                            ? android.R.style.Theme_Holo_Light_Dialog_MinWidth
                            : R.style.DialogTheme,
                    new DateSelectionListener(callback),
                    birthdayCalendar.get(Calendar.YEAR),
                    birthdayCalendar.get(Calendar.MONTH),
                    birthdayCalendar.get(Calendar.DAY_OF_MONTH));

            oldDialog.getDatePicker().setSpinnersShown(true);
            oldDialog.getDatePicker().setCalendarViewShown(false);
            oldDialog.setMaxDay(maxValue);
            oldDialog.setMinDay(minValue);
            oldDialog.show();
            // The button is fetched after show() because AlertDialog creates its buttons only when
            // the dialog is shown.
            oldDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.buttonBackgroundColor));
        }
    }

    /**
     * Maps a failed request to user feedback. Only getTickets failures get specific messages,
     * based on the exception type and its code.
     */
    protected void handleRequestError(ErrorHandler.RequestType requestType, Exception e) {
        if (isAdded()) {
            UtilHelper.clearHostState();
        }
        if (requestType == ErrorHandler.RequestType.getTickets) {
            if (e instanceof NetworkErrorException) {
                UtilHelper.showToastRes(R.string.networkErrorTryAgain);
            } else if (e instanceof BonusCardException) {
                // Each listed bonus-card code shows its own message and any other code shows
                // someError. Code 30160 instead shows progress and sends the login status again.
                switch (((BonusCardException) e).getCode()) {
                    case 532: {
                        UtilHelper.showToastRes(R.string.notEnoughTravel);
                        break;
                    }
                    case 530: {
                        UtilHelper.showToastRes(R.string.noEnoughBonuses);
                        break;
                    }
                    case 494: {
                        UtilHelper.showToastRes(R.string.usingBonusCardProhibited);
                        break;
                    }
                    case 4232: {
                        UtilHelper.showToastRes(R.string.cardIsExpired);
                        break;
                    }
                    case 4290: {
                        UtilHelper.showToastRes(R.string.cardIsNotFollowRules);
                        break;
                    }
                    case 30160: {
                        UtilHelper.showProgress(getString(R.string.pleaseWaitString));
                        sendLoginStatus();
                        break;
                    }
                    default: {
                        UtilHelper.showToastRes(R.string.someError);
                        break;
                    }
                }
            } else if (e instanceof ChildTicketException) {
                switch (((ChildTicketException) e).getCode()) {
                    case 99: {
                        UtilHelper.showToastRes(R.string.childCISError);
                        break;
                    }
                    case 527: {
                        UtilHelper.showToastRes(R.string.childCISInternationalError);
                        break;
                    }
                    default: {
                        UtilHelper.showToastRes(R.string.someError);
                        break;
                    }
                }
            } else if (e instanceof SeatException) {
                // Only seat code 38 produces a message, which names the seat and wagon numbers
                // stored in passenger by applyUserProfile. Other seat codes show nothing.
                switch (((SeatException) e).getCode()) {
                    case 38:
                        UtilHelper.showToast(String.format(getString(R.string.selectedPlaceIsTakenString),
                                passenger.getNumber(), passenger.getCount()));
                        break;
                }
            } else if (e instanceof OrderException) {
                UtilHelper.showToastRes(R.string.differentOrderErrorMessage);
            }
        } else if (!(e instanceof ModelException) &&
                !(e instanceof StudentTicketException) &&
                requestType != ErrorHandler.RequestType.revocationTickets) {
            UtilHelper.showToastRes(R.string.someError);
        }
    }

    /**
     * true validates and books the current form, and false asks for the profile again, which
     * rebuilds the form for the seat now at the front.
     */
    protected void submitOrReset(boolean submit) {
        if(submit) {
            validateAndSubmit();
        } else {
            sendInitialized();
        }
    }

    /**
     * Confirms leaving the current seat. On the first cart step, yes drops that seat and rebuilds
     * for the next one; on later steps the whole fragment is refreshed instead.
     */
    protected void showCancelDialog() {
        if(UtilHelper.isThrottled()) {
            return;
        }

        Fragment fragment = this;
        new AlertDialog.Builder(getContext())
                .setMessage(getString(R.string.cancelRegistrationTicketMessageString))
                .setPositiveButton(R.string.yesString, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (selectedPlaces.size() > 0) {
                            if (CartState.stepIndex == 0) {
                                selectedPlaces.remove(0);
                                sendInitialized();
                            } else {
                                UtilHelper.refreshFragment(fragment);
                            }
                        }
                    }
                })
                .setNegativeButton(R.string.noString, null)
                .show();
    }

    /**
     * Reads and checks the form, then books the seat or first asks the user to confirm a young
     * child's ticket. The first failing check sets an error on its field, focuses it and ends the
     * method without booking.
     */
    protected void validateAndSubmit() {
        if(UtilHelper.isThrottled()) {
            return;
        }
        firstNameLayout.setError(null);
        lastNameLayout.setError(null);
        studentIdLayout.setError(null);
        birthdayLayout.setError(null);
        // Names are passed through LatinCyrillicMapper.normalizeScript before being stored in
        // setStation and setTime. Both the pattern checks and the bonus name match use these
        // normalized values.
        if (firstNameLayout.getEditText() != null) {
            passenger.setStation(LatinCyrillicMapper.normalizeScript(firstNameLayout.getEditText().getText().toString()));
        }

        if (lastNameLayout.getEditText() != null) {
            passenger.setTime(LatinCyrillicMapper.normalizeScript(lastNameLayout.getEditText().getText().toString()));
        }
        // Every toggle's state is copied, hidden ones included. Only the linens value can still
        // change below.
        passenger.setFlag(ServiceType.Linens, linensToggle.isChecked());
        passenger.setFlag(ServiceType.OneTea, oneTeaToggle.isChecked());
        passenger.setFlag(ServiceType.TwoTea, twoTeaToggle.isChecked());
        passenger.setFlag(ServiceType.FoodSet, foodSetToggle.isChecked());
        passenger.setFlag(ServiceType.Coffee, coffeeToggle.isChecked());
        passenger.setFlag(ServiceType.MineralWater, waterToggle.isChecked());
        boolean goToOrder = false;
        if (TextUtils.isEmpty(passenger.getStation())) {
            firstNameLayout.setError(getString(R.string.emptyFirstNameMessageString));
            firstNameLayout.requestFocus();
        } else if (TextUtils.isEmpty(passenger.getTime())) {
            lastNameLayout.setError(getString(R.string.emptyLastNameMessageString));
            lastNameLayout.requestFocus();
        } else if (!ValidationPatterns.NAME_PATTERN.matcher(passenger.getStation()).matches()) {
            firstNameLayout.setError(getString(R.string.incorrectFirstNameString));
            firstNameLayout.requestFocus();
        } else if (!ValidationPatterns.NAME_PATTERN.matcher(passenger.getTime()).matches()) {
            lastNameLayout.setError(getString(R.string.incorrectLastNameString));
            lastNameLayout.requestFocus();
        } else {
            // The student ID field is read for every type, but only the Stud branch checks it.
            passenger.setNotes(LatinCyrillicMapper.normalizeScript(studentIdEdit.getText().toString()));
			int code;
			// code becomes 1 only for a Child whose birthday shows them under the age limit; then
			// a confirmation dialog comes before booking.
			switch(passenger.getMode()) {
		        case Stud: {
		            code = 0;
		            if (TextUtils.isEmpty(passenger.getNotes())) {
		                studentIdLayout.setError(getString(R.string.errorEmptyStudentID));
		                studentIdLayout.requestFocus();
		                return;
		            } else if (!ValidationPatterns.TEXT_WITH_DIGITS_PATTERN.matcher(passenger.getNotes()).matches()) {
		                studentIdLayout.setError(getString(R.string.incorrectStudNumberString));
		                studentIdLayout.requestFocus();
		                return;
		            }
		            break;
		        }
		        case Full: {
		            code = 0;
		            break;
		        }
		        case Child: {
		            passenger.setDate(null);
		            if (TextUtils.isEmpty(birthdayEdit.getText().toString())) {
		                birthdayLayout.setError(getString(R.string.errorEmptyBirthday));
		                birthdayLayout.requestFocus();
		                return;
		            }
		            // The text must hold at least three space-separated parts, with a four-digit
		            // third part, before any number is parsed. Non-numeric parts end up in the
		            // format error through the same handler as ParseException.
		            String[] pts = birthdayEdit.getText().toString().split(" ");
		            if (pts.length < 3) {
		                birthdayLayout.setError(getString(R.string.birthdayWrongFormatString));
		                birthdayLayout.requestFocus();
		                return;
		            } else {
		                // The year part must have exactly four characters, so a two-digit year
		                // such as 15 is rejected before parsing.
		                if (pts[2].length() != 4) {
		                    birthdayLayout.setError(getString(R.string.birthdayWrongFormatString));
		                    birthdayLayout.requestFocus();
		                    return;
		                }
		                // SimpleDateFormat is lenient by default, so a day of 31 in a 30-day month
		                // passes the range checks below and rolls over into the next month instead
		                // of failing.
		                SimpleDateFormat dateFormatter = new SimpleDateFormat("dd MM yyyy", Locale.getDefault());
		                try {
		                    int day = Integer.parseInt(pts[0]);
		                    int month = Integer.parseInt(pts[1]);
		                    int year = Integer.parseInt(pts[2]);
		                    // The age limit is 6 years for domestic trains and 4 for international
		                    // ones. The cutoff is departure minus that many years plus one day.
		                    int firstDate = 6;
		                    if (train.isInternational()) {
		                        firstDate = 4;
		                    }
		                    Calendar gc = new GregorianCalendar();
		                    gc.setTime(train.getDepartureDateTime());
		                    gc.set(Calendar.YEAR, gc.get(Calendar.YEAR) - firstDate);
		                    gc.set(Calendar.DAY_OF_YEAR, gc.get(Calendar.DAY_OF_YEAR) + 1);
		                    Calendar maxDate = new GregorianCalendar();
		                    maxDate.setTime(new Date());
		                    maxDate.set(Calendar.DAY_OF_YEAR, maxDate.get(Calendar.DAY_OF_YEAR) - 1);
		                    // Day must be 1 to 31 and month 1 to 12. The year may not exceed the
		                    // year of yesterday's date, so on the first day of a year a birthday
		                    // in the current year is rejected.
		                    if (!(day < 1 || day > 31)) {
		                        if (month < 1 || month > 12) {
		                            birthdayLayout.setError(getString(R.string.monthNotValidString));
		                            birthdayLayout.requestFocus();
		                            return;
		                        } else if (year > maxDate.get(Calendar.YEAR)) {
		                            birthdayLayout.setError(String.format(Locale.getDefault(),
		                                    getString(R.string.yearNotValidString),
		                                    maxDate.get(Calendar.YEAR)));
		                            birthdayLayout.requestFocus();
		                            return;
		                        } else {
		                            Date birthday = dateFormatter.parse(birthdayEdit.getText().toString());
		                            Calendar bc = new GregorianCalendar();
		                            bc.setTime(birthday);
		                            // goToOrder is true when the birthday falls after the cutoff,
		                            // meaning the child is younger than the limit at departure.
		                            // The date is stored in both cases.
		                            goToOrder = bc.after(gc);
		                            passenger.setDate(birthday);
		                        }
		                    } else {
		                        birthdayLayout.setError(getString(R.string.dayNotValidString));
		                        birthdayLayout.requestFocus();
		                        return;
		                    }
		                } catch (ParseException | NumberFormatException pe) {
		                    birthdayLayout.setError(getString(R.string.birthdayWrongFormatString));
		                    birthdayLayout.requestFocus();
		                    return;
		                }

		            }
		            code = goToOrder ? 1 : 0;
		            break;
		        }
				default: {
					code = 0;
					break;
				}
			}
            // When the wagon's service bitmask lacks the Linens bit but the wagon has bedding, a
            // linens choice is moved into setSameStation and the Linens flag is cleared. With
            // linens off, setSameStation gets false.
            final WagonModel wagon = selectedPlaces.get(0).getWagon();
            if ((wagon.getServices() & ServiceType.Linens.getFlag()) != ServiceType.Linens.getFlag() &&
                    wagon.hasBedding()) {
                boolean linens = (passenger.getFlags() & ServiceType.Linens.getFlag()) == ServiceType.Linens.getFlag();
                passenger.setSameStation(linens);
                if (linens) {
                    passenger.setFlag(ServiceType.Linens, false);
                }
            }

            // A visible bonus row with the switch on means Use. With the switch off and the
            // entered names matching the card holder's exactly, it means Accumulate. Otherwise no
            // bonus usage is sent.
            if(bonusLayout.getVisibility() == View.VISIBLE) {
                if(useBonusSwitch.isChecked()) {
                    passenger.setListener(BonusUsage.Use);
                } else if(namesMatch(bonusInfo.getTitle(), bonusInfo.getStatus(),
                        passenger.getStation(), passenger.getTime())) {
                    passenger.setListener(BonusUsage.Accumulate);
                } else {
                    passenger.setListener(null);
                }
            } else {
                passenger.setListener(null);
            }
            // The dialog text depends on the same international check as the cutoff. Confirming
            // books exactly as the else branch does, and cancelling leaves the form as it is.
            if (code != 0) {
                new AlertDialog.Builder(getContext())
                        .setMessage(getString(train.isInternational() ? R.string.childrenUnderFourYearsMessageString : R.string.childrenUnderSixYearsMessageString))
                        .setPositiveButton(R.string.goToOrderString, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                UtilHelper.showProgress(getString(R.string.pleaseWaitString));
                                purchaseTicket(wagon, fromStation, toStation,passenger);
                            }
                        })
                        .setNegativeButton(R.string.cancelString, null)
                        .show();
            } else {
                UtilHelper.showProgress(getString(R.string.pleaseWaitString));
                purchaseTicket(wagon, fromStation, toStation, passenger);
            }
        }
    }

    /**
     * Broadcasts whether the stored account can book. With no stored account the result is false
     * and canBook is not called.
     */
    protected void sendLoginStatus() {
        boolean userLogin = false;
        ApplicationController apc = AppComponent.getInstance(getContext()).getApplicationController();
        StringPair credentials = UtilHelper.getAccountProfile();
        if(credentials != null) {
            userLogin = apc.canBook(credentials);
        }
        Intent intent = new Intent("UserLoginReceiveFilter");
        intent.putExtra("UserLoginKey", userLogin);
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }

    /**
     * Finishes one added ticket. It delivers a pending round-trip pair, records the passenger in
     * CartState, then either rebuilds the form for the next seat or, when none are left, tells the
     * listener.
     */
    protected void handleTicketAdded() {
        TicketPair pair = (TicketPair) UtilHelper.getSessionValue("RoundTripTicketKey");
        // The pair is cleared from the session before the callback so that it is delivered only
        // once, even if onResume() runs again.
        UtilHelper.putSessionValue("RoundTripTicketKey", null);
        if (pair != null && listener != null) {
            listener.onRoundTripTicket(pair);
        }
        CartState.addItem(passenger);
        if (selectedPlaces.size() > 0) {
            sendInitialized();
        } else if (listener != null) {
            // With no seats left, a loaded cart on its first step finishes and refreshes. Any
            // other state marks the cart not loaded and reports the current train through
            // onTrainChanged.
            if (CartState.stepIndex == 0 && CartState.isLoaded) {
                listener.onFinished();
                UtilHelper.refreshFragment(this);
            } else {
                CartState.isLoaded = false;
                listener.onTrainChanged(train);
            }
        }
        UtilHelper.showToastRes(R.string.ticketAddedToCartString);
        UtilHelper.clearHostState();
    }

    protected void clearStudentIdError() {
        studentIdLayout.setError(null);
    }

    protected void clearBirthdayError() {
        birthdayLayout.setError(null);
    }

    /**
     * Bonus info is fetched only when the profile has a bonus, so a null bonusInfo in the
     * broadcast means there is no bonus. Both extras may be null.
     */
    protected void sendInitialized() {
        ApplicationController controller = AppComponent.getInstance(getContext()).getApplicationController();
        UserAccountModel userProfile = controller.getSettings();
        OrderModel bonusInfo = null;
        if(userProfile != null && !TextUtils.isEmpty(userProfile.getBonus())) {
            bonusInfo = controller.getPreferences();
        }

        Intent intent = new Intent("InitializedReceiveFilter");
        intent.putExtra("UserProfileKey", userProfile);
        intent.putExtra("UserBonusInfoKey", bonusInfo);
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }

    /**
     * Shows errors broadcast by purchaseTicket. errorCode marks the student ID field,
     * errorNameCode marks both name fields, and a broadcast with neither extra shows the generic
     * message.
     */
    protected void handleErrorBroadcast(Intent intent) {
        if (intent.hasExtra("errorCode")) {
            UtilHelper.showToast(intent.getStringExtra("errorCode"));
            studentIdLayout.setError(intent.getStringExtra("errorCode"));
        } else if(intent.hasExtra("errorNameCode")) {
            UtilHelper.showToast(intent.getStringExtra("errorNameCode"));
            firstNameLayout.setError(intent.getStringExtra("errorNameCode"));
            lastNameLayout.setError(intent.getStringExtra("errorNameCode"));
        } else {
            UtilHelper.showToastRes(R.string.someError);
        }
        UtilHelper.clearHostState();
    }

    protected void clearLastNameError(TextView clearButton) {
        lastNameLayout.setError(null);
    }

    /**
     * Fetches captcha data for the station's value and broadcasts it under the same action and key
     * that purchaseTicket uses after a ModelException. Nothing happens when the value is empty.
     */
    protected void requestCaptcha(TrainOption station) {
        BookingRepository repository = AppComponent.getInstance(getContext()).getBookingRepository();
        if (!TextUtils.isEmpty(station.getValue())) {
            TrainOption info = repository.getTrainInfo(station.getValue());
            Intent intent = new Intent("GetCaptchaReceiveFilter");
            intent.putExtra("CaptchaKey", info);
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
        }
    }

    /**
     * Only one captcha dialog is kept. If it is still attached it just receives the new captcha;
     * otherwise the old instance is dismissed and replaced.
     */
    protected void showCaptchaDialog(final TrainOption station) {
        if (station == null || station.getStation() == null) {
            return;
        }
        if (captchaDialog != null) {
            if (captchaDialog.isAdded()) {
                captchaDialog.setCaptcha(station);
                return;
            }
            captchaDialog.dismiss();
        }
        captchaDialog = CaptchaDialog.newInstance(station, new CaptchaDialog.CaptchaListener() {
            @Override
            public void onCaptchaRefresh() {
                requestCaptcha(station);
            }

            @Override
            public void onCaptchaEntered(String value) {
                // The answer is stored in passenger, and the whole form is validated and submitted
                // again, so the next booking attempt carries the captcha.
                passenger.setComment(value);
                validateAndSubmit();
            }

            @Override
            public void onCaptchaCancelled() {
                // Cancelling clears the answer so a later submit does not send a stale value.
                passenger.setComment("");
                UtilHelper.clearHostState();
            }
        });
        captchaDialog.show(getChildFragmentManager(), "CaptchaDialog");
    }

    /**
     * Books the seat at the front of selectedPlaces. Captcha requests and student ID failures are
     * reported as broadcasts and end the method early, and a successful booking removes the seat
     * and broadcasts GetTicketReceiveFilter.
     */
    protected void purchaseTicket(WagonModel wagon, String fromStation, String toStation, SearchFilter searchFilter) {
        if (selectedPlaces.size() > 0) {
            Context ctx = UtilHelper.getContext();
            if (ctx != null) {
                BookingRepository repository = AppComponent.getInstance(ctx).getBookingRepository();
                TicketModel ticket = null;
                TicketPair roundTrip = null;
                try {
                    // The pair key is cleared before booking so that onResume() and handleTicketAdded
                    // never act on a pair left over from an earlier attempt.
                    UtilHelper.putSessionValue("RoundTripTicketKey", null);
                    // With no matching reverse ticket a single ticket is booked. Otherwise
                    // confirmBooking pairs this booking with the found ticket and returns the
                    // pair.
                    TicketModel base = findExistingTicket(searchFilter);
                    if (base == null) {
                        ticket = repository.bookTicket(train, fromStation, toStation, wagon, searchFilter);
                    } else {
                        roundTrip = repository.confirmBooking(train, fromStation, toStation, base, wagon, searchFilter);
                    }
                    CartModel cart = AppComponent.getInstance(UtilHelper.getContext()).getBookingRepository().getCart();
                    // Session values are written only when this booking made the cart hold exactly
                    // one ticket. They are used later to prefill the student ID or child birthday
                    // when the reverse trip is registered.
                    if(cart.getTicketCount() == 1) {
                        if (searchFilter.getMode() == PassengerType.Stud) {
                            UtilHelper.putSessionValue("StudentIDKey", searchFilter.getNotes());
                            UtilHelper.putSessionValue("ChildBirthdayKey", null);
                        } else if (searchFilter.getMode() == PassengerType.Child) {
                            UtilHelper.putSessionValue("StudentIDKey", null);
                            UtilHelper.putSessionValue("ChildBirthdayKey", searchFilter.getDate());
                        } else {
                            UtilHelper.putSessionValue("StudentIDKey", null);
                            UtilHelper.putSessionValue("ChildBirthdayKey", null);
                        }
                    }
                } catch (ModelException e) {
                    // A ModelException means the server wants a captcha. Its model is broadcast,
                    // and the seat stays at the front so the retry from showCaptchaDialog books
                    // the same place.
                    Intent intent = new Intent("GetCaptchaReceiveFilter");
                    intent.putExtra("CaptchaKey", e.getModel());
                    LocalBroadcastManager.getInstance(ctx).sendBroadcast(intent);
                    return;
                } catch(StudentTicketException ex) {
                    // Known student codes become errorCode messages, except 282, which uses
                    // errorNameCode so that handleErrorBroadcast marks the name fields. Any other
                    // code sends the broadcast with no extra, which shows the generic message.
                    if(ex.getCode() == 497){
                        LocalBroadcastManager.getInstance(ctx)
                            .sendBroadcast(new Intent("ErrorReceiveFilter").putExtra("errorCode",
                                ctx.getString(R.string.cantBuyStudentTicket)));
                    } else if(ex.getCode() == 30044){
                        LocalBroadcastManager.getInstance(getContext())
                            .sendBroadcast(new Intent("ErrorReceiveFilter")
                                    .putExtra("errorCode", ctx.getString(R.string.incorrectStudNumberString)));
                    } else if(ex.getCode() == 280){
                        LocalBroadcastManager.getInstance(getContext())
                            .sendBroadcast(new Intent("ErrorReceiveFilter")
                                    .putExtra("errorCode", ctx.getString(R.string.nonExistentStudentNimberString)));
                    } else if(ex.getCode() == 282){
                       LocalBroadcastManager.getInstance(ctx)
                                .sendBroadcast(new Intent("ErrorReceiveFilter")
                                        .putExtra("errorNameCode", ctx.getString(R.string.studentNameIsIncorectString)));
                    } else {
                        LocalBroadcastManager.getInstance(ctx)
                                .sendBroadcast(new Intent("ErrorReceiveFilter"));
                    }
                    return;
                }

                // Neither branch runs when the repository returned null without throwing, and then
                // the seat stays in the list.
                if (ticket != null) {
                    selectedPlaces.remove(0);
                    if (CartState.isLoaded && CartState.stepIndex > 0) {
                        CartState.advanceIndex();
                    }
                    Intent intent = new Intent("GetTicketReceiveFilter");
                    LocalBroadcastManager.getInstance(getContext())
                            .sendBroadcast(intent);
                } else if (roundTrip != null) {
                    selectedPlaces.remove(0);
                    if (CartState.isLoaded && CartState.stepIndex > 0) {
                        CartState.advanceIndex();
                    }
                    // The pair is parked in the session rather than passed on directly.
                    // handleTicketAdded reads it from there, and onResume checks the same key.
                    UtilHelper.putSessionValue("RoundTripTicketKey", roundTrip);
                    Intent intent = new Intent("GetTicketReceiveFilter");
                    LocalBroadcastManager.getInstance(getContext())
                            .sendBroadcast(intent);
                }
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The title is set again only when the fragment is recreated from saved state, because on
        // a first start initialize sets it.
        if(savedInstanceState != null) {
            setTitleRes(R.string.registerTicketTitleString);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A pair left in the session means a round-trip booking finished while the fragment was
        // paused, so the ticket is handled now.
        if (UtilHelper.getSessionValue("RoundTripTicketKey") != null) {
            handleTicketAdded();
        }
        this.useBonusSwitch.setText(R.string.useBonusString);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes the suggestion popup so it is not left open while the fragment is paused.
        if(this.nameInput.isPopupShowing()){
            this.nameInput.dismissDropDown();
        }
    }
}
