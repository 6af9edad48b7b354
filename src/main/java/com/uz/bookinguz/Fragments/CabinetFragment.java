/*
 * Drives an account cabinet screen that shows the signed-in user's name, email, phone, student
 * number and bonus-card state, validates edits and sends them to the server. The network steps
 * requestUserInfo, sendUserInfoUpdate and requestCaptcha report back only through local
 * broadcasts, which CabinetFragmentImpl routes to populateFields, onUpdateResult, handleError and
 * showCaptchaDialog. The "userInfo" session value carries a fetched profile from requestUserInfo
 * to populateFields, which consumes it. A captcha answer is kept in a static field and attached as
 * the label of the next update, so a save that raised a captcha is retried through onSaveClick.
 */
package com.uz.bookinguz.Fragments;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ToggleButton;
import com.uz.bookinguz.Models.FlaggedModel;
import com.uz.bookinguz.Models.TrainOption;
import com.uz.bookinguz.Models.UserAccountModel;
import com.uz.bookinguz.dialogs.CaptchaDialog;
import com.uz.bookinguz.exceptions.ErrorCodeException;
import com.uz.bookinguz.exceptions.ModelException;
import com.uz.bookinguz.resources.R;
import com.uz.bookinguz.services.ApplicationController;
import com.uz.bookinguz.services.BookingRepository;
import com.uz.bookinguz.services.ErrorHandler;
import com.uz.bookinguz.text.PhoneNumberWatcher;
import com.uz.bookinguz.utils.AppComponent;
import com.uz.bookinguz.utils.LatinCyrillicMapper;
import com.uz.bookinguz.utils.UtilHelper;
import com.uz.bookinguz.utils.ValidationPatterns;

/**
 * The protected view fields are bound by CabinetFragmentImpl in onViewChanged and set to null in
 * onDestroyView, so methods that touch them need the view to exist.
 */
public class CabinetFragment extends ActionBarFragment {

    protected TextInputLayout firstNameLayout;
    protected EditText firstNameEditText;
    protected TextInputLayout lastNameLayout;
    protected EditText lastNameEditText;
    protected TextInputLayout emailLayout;
    protected EditText emailEditText;

    protected TextInputLayout phoneLayout;
    protected EditText phoneEditText;

    protected ToggleButton studentToggle;

    protected ToggleButton bonusToggle;

    protected TextInputLayout studentNumberLayout;
    protected EditText studentNumberEditText;

    protected LinearLayout bonusLayout;

    protected Button bonusButton;

    /**
     * At most one captcha dialog is held; showCaptchaDialog reuses it while it is still added to
     * the fragment manager.
     */
    private CaptchaDialog captchaDialog;

    /**
     * Static, so an answer outlives the fragment instance that received it; onSaveClick copies it
     * into the model label, and cancelling the dialog resets it to an empty string.
     */
    private static String lastCaptchaAnswer;

    /**
     * Host hooks for actions this fragment does not finish itself; each call site skips the call
     * when no callback has been set.
     */
    public interface Callback {
        void onLogout();

        void onBonus();

        void onChangePassword();
    }

    private Callback callback;

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Called from onViewChanged once the fields are bound. The phone watcher is added before
     * populateFields calls setText, so filled-in phone text also passes through it.
     */
    protected void setupViews() {
        UtilHelper.setOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        UtilHelper.showProgress(getString(R.string.pleaseWaitString));
        phoneEditText.addTextChangedListener(new PhoneNumberWatcher());
        // User info is requested only in portrait. In landscape the fields stay as they are until
        // onStart() runs in portrait.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            requestUserInfo();
        }
        setTitleRes(R.string.cabinetString);
        setHasOptionsMenu(false);
    }

    // Runs on a background thread (see CabinetFragmentImpl).
    protected void sendUserInfoUpdate(FlaggedModel model) {
        ApplicationController applicationController = AppComponent.getInstance(getContext()).getApplicationController();
        Intent mIntent;

        try {
            // The boolean from isValidCard is what onUpdateResult receives as whether the profile
            // was updated. Exceptions other than ModelException leave this method with no
            // broadcast sent.
            boolean isUserInfoUpdated = applicationController.isValidCard(model);
            mIntent = new Intent("UpdateUserInfoReceiveFilter");
            mIntent.putExtra("IsUpdateUserInfoKey", isUserInfoUpdated);
        } catch (ModelException e) {
            // the server asks for a captcha first
            mIntent = new Intent("GetCaptchaReceiveFilter");
            // captchaReceiver reads this extra back as a TrainOption and passes it to
            // showCaptchaDialog.
            mIntent.putExtra("CaptchaKey", e.getModel());
        }
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(mIntent);
    }

    protected void showCaptchaDialog(final TrainOption option) {
        // A null option, or one without a station, is dropped, so no dialog appears.
        if (option != null && option.getStation() != null) {
            // An earlier dialog is either handed the new option and reused, or dismiss() is called on it
            // before a new one replaces it.
            if (captchaDialog != null) {
                if (captchaDialog.isAdded()) {
                    captchaDialog.setCaptcha(option);
                    return;
                } else {
                    captchaDialog.dismiss();
                }
            }

            // The listener keeps the first option, so every refresh asks requestCaptcha for a new
            // captcha using that option's value.
            captchaDialog = CaptchaDialog.newInstance(option, new CaptchaDialog.CaptchaListener() {
                @Override
                public void onCaptchaCancelled() {
                    lastCaptchaAnswer = "";
                    UtilHelper.clearHostState();
                }

                @Override
                public void onCaptchaEntered(String answer) {
                    // Storing the answer before onSaveClick lets the repeated save attach it as
                    // the label; the form is validated again from the current field values.
                    lastCaptchaAnswer = answer;
                    onSaveClick();
                }

                @Override
                public void onCaptchaRefresh() {
                    requestCaptcha(option);
                }
            });
            captchaDialog.show(getChildFragmentManager(), "CaptchaDialog");
        }
    }

    /**
     * Only updateUserProfile failures carrying an ErrorCodeException are shown, each code as an
     * error on one field; other request types, exception types and codes are ignored, including a
     * null method or error.
     */
    protected void handleError(ErrorHandler.RequestType method,
                               Exception error) {
        if (method == ErrorHandler.RequestType.updateUserProfile) {

            if (error instanceof ErrorCodeException) {

                switch (((ErrorCodeException) error).getCode()) {
                    // Both codes give the same invalid-phone message.
                    case 30042:
                    case 30043:
                        phoneLayout.setError(getString(R.string.phoneNumberInvalidString));
                        break;
                    case 4286:
                        phoneLayout.setError(getString(R.string.bonusCardPhoneNumberExistString));
                        break;
                    case 4287:
                        emailLayout.setError(getString(R.string.bonusCartEmailExistString));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * On success the profile is fetched again, so its broadcast leads back to populateFields and
     * the fields show the server's copy; on failure the fields keep the user's edits.
     */
    protected void onUpdateResult(boolean isUserInfoUpdated) {

        if (isUserInfoUpdated) {
            UtilHelper.showProgress(getString(R.string.pleaseWaitString));
            UtilHelper.showToastRes(R.string.cabinetUpdatedSuccessString);
            requestUserInfo();
        } else {
            UtilHelper.showToastRes(R.string.cabinetUpdatedFailString);
        }
        UtilHelper.clearHostState();
    }

    protected void populateFields() {
        // The session copy is removed right away, so onStart only repopulates after a new
        // requestUserInfo has stored one; the account-stored copy is the fallback.
        UserAccountModel userInfo = (UserAccountModel) UtilHelper.getSessionValue("userInfo");
        UtilHelper.putSessionValue("userInfo", null);
        if (userInfo == null) {
            userInfo = UserAccountModel.loadFromAccounts();
        }
        // The getView() check covers a broadcast that arrives after the view is gone; the login
        // broadcast and clearHostState below still run in that case.
        if (userInfo != null && getView() != null) {
            boolean isValuesChanged = false;
            String train_name;
            // Each name goes through normalizeScript. If that changes either one, the corrected
            // profile is pushed back to the server at the end, while a name equal to its
            // normalized form leaves isValuesChanged false.
            if (!TextUtils.isEmpty(userInfo.getFirstName())) {
                train_name = LatinCyrillicMapper.normalizeScript(userInfo.getFirstName());
                if (!userInfo.getFirstName().equals(train_name)) {
                    userInfo.setFirstName(train_name);
                    isValuesChanged = true;
                }
            }
            if (!TextUtils.isEmpty(userInfo.getLastName())) {
                train_name = LatinCyrillicMapper.normalizeScript(userInfo.getLastName());
                if (!userInfo.getLastName().equals(train_name)) {
                    userInfo.setLastName(train_name);
                    isValuesChanged = true;
                }
            }

            firstNameEditText.setText(userInfo.getFirstName());
            lastNameEditText.setText(userInfo.getLastName());
            emailEditText.setText(userInfo.getEmail());
            phoneEditText.setText(userInfo.getPhone());


            // With no bonus value the sign-up section is shown and bonusButton hidden; any bonus
            // value does the reverse. onSaveClick reads bonusToggle only while bonusLayout is
            // visible.
            if (TextUtils.isEmpty(userInfo.getBonus())) {

                bonusLayout.setVisibility(View.VISIBLE);
                bonusButton.setVisibility(View.GONE);

            } else {
                bonusLayout.setVisibility(View.GONE);
                bonusButton.setVisibility(View.VISIBLE);
            }


            // setChecked also fires toggleStudentNumber when the state changes, so turning the
            // toggle off here clears the student number field as well.
            if (TextUtils.isEmpty(userInfo.getStudentNumber())) {
                studentNumberLayout.setVisibility(View.GONE);
                studentToggle.setChecked(false);
            } else {
                studentNumberLayout.setVisibility(View.VISIBLE);
                studentNumberEditText.setText(userInfo.getStudentNumber());
                studentToggle.setChecked(true);
            }

            if (isValuesChanged) {
                // The correction model copies the loaded profile, so the student number sent is
                // the stored one; no flag or label is set on it.
                FlaggedModel model = new FlaggedModel();
                model.setFirstName(userInfo.getFirstName());
                model.setLastName(userInfo.getLastName());
                model.setEmail(userInfo.getEmail());
                model.setPhone(userInfo.getPhone());
                model.setStudentNumber(userInfo.getStudentNumber());
                sendUserInfoUpdate(model);
            }
        }
        // Sent whether or not a profile was found and shown.
        Intent mIntent = new Intent("LoginSuccessReceiveFilter");
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(mIntent);
        UtilHelper.clearHostState();
    }

    // Runs on a background thread (see CabinetFragmentImpl).
    protected void requestUserInfo() {
        ApplicationController applicationController = AppComponent.getInstance(getContext()).getApplicationController();
        // The profile goes to the main thread through the session value, not the intent, which
        // carries no extras; it must be stored before the broadcast so populateFields can read it.
        UserAccountModel getUserData = applicationController.getSettings();
        Intent mIntent = new Intent("GetUserInfoReceiveFilter");
        UtilHelper.putSessionValue("userInfo", getUserData);
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(mIntent);
    }

    // Runs on a background thread (see CabinetFragmentImpl).
    protected void requestCaptcha(TrainOption oldOption) {
        BookingRepository db = AppComponent.getInstance(getContext()).getBookingRepository();
        // An option with an empty value sends nothing, so an open dialog keeps its old captcha. A
        // fresh option goes through the same captcha broadcast and reaches the still-added dialog
        // through setCaptcha.
        if (!TextUtils.isEmpty(oldOption.getValue())) {
            TrainOption option = db.getTrainInfo(oldOption.getValue());
            Intent mIntent = new Intent("GetCaptchaReceiveFilter");
            mIntent.putExtra("CaptchaKey", option);
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(mIntent);
        }
    }

    protected void onBonusClick() {
        if (callback != null) {
            callback.onBonus();
        }
    }

    protected void onChangePasswordClick() {
        if (callback != null) {
            callback.onChangePassword();
        }
    }

    /**
     * Compares only the raw first and last name fields with the session copy, or else the account
     * copy; email, phone and student-number edits do not count. With neither copy it returns
     * false.
     */
    private boolean isUserInfoChanged() {
        UserAccountModel userInfo = (UserAccountModel) UtilHelper.getSessionValue("userInfo");
        if (userInfo == null) {
            userInfo = UserAccountModel.loadFromAccounts();
        }
        boolean isUserDataChanged = false;
        if (userInfo != null) {
            String firstNameChecked = userInfo.getFirstName();
            String lastNameChecked = userInfo.getLastName();
            String firstName = firstNameEditText.getText().toString();
            String lastName = lastNameEditText.getText().toString();
            isUserDataChanged = !TextUtils.equals(firstNameChecked, firstName) || !TextUtils.equals(lastNameChecked, lastName);
        }
        return isUserDataChanged;
    }

    /**
     * Checks run in order: email, phone format, student number, bonus names, then name patterns.
     * The first failure sets one error, focuses its field and stops; clearing every error first
     * leaves only the current one shown.
     */
    protected void onSaveClick() {

        emailLayout.setError("");
        firstNameLayout.setError("");
        lastNameLayout.setError("");
        phoneLayout.setError("");
        studentNumberLayout.setError("");

        if (TextUtils.isEmpty(emailEditText.getText())) {

            emailLayout.setError(getString(R.string.emailIsEmptyString));
            emailLayout.requestFocus();

        } else if (!ValidationPatterns.EMAIL_PATTERN.matcher(emailEditText.getText()).matches()) {

            emailLayout.setError(getString(R.string.emailIsIncorrectString));
            emailLayout.requestFocus();
        } else if ((!TextUtils.isEmpty(phoneEditText.getText()))
                && !(Patterns.PHONE.matcher(phoneEditText.getText()).matches())) {

            phoneLayout.setError(getString(R.string.phoneNumberInvalidString));
            phoneLayout.requestFocus();
        } else {

            // The trimmed email is written back into the field before the model reads it, so the
            // field shows what is sent.
            emailEditText.setText(emailEditText.getText().toString().trim());

            final FlaggedModel flaggedModel = new FlaggedModel();
            flaggedModel.setEmail(emailEditText.getText().toString());
            // The names in the model are normalized, while isUserInfoChanged compares the raw
            // field text.
            flaggedModel.setFirstName(LatinCyrillicMapper.normalizeScript(firstNameEditText.getText().toString()));
            flaggedModel.setLastName(LatinCyrillicMapper.normalizeScript(lastNameEditText.getText().toString()));
            flaggedModel.setPhone(phoneEditText.getText().toString());

            if (studentToggle.isChecked()) {

                if (TextUtils.isEmpty(studentNumberEditText.getText())) {
                    studentNumberLayout.setError(getString(R.string.errorEmptyStudentID));
                    studentNumberLayout.requestFocus();
                    return;
                } else if (!(ValidationPatterns.TEXT_WITH_DIGITS_PATTERN.matcher(studentNumberEditText.getText()).matches())) {
                    studentNumberLayout.setError(getString(R.string.incorrectStudNumberString));
                    studentNumberLayout.requestFocus();
                    return;
                } else {
                    flaggedModel.setStudentNumber(studentNumberEditText.getText().toString());
                }
            } else {
                // With the toggle off the student number is sent as an empty string rather than
                // left unset.
                flaggedModel.setStudentNumber("");
            }

            // The flag is set only while the bonus section is visible; otherwise the model's flag
            // is never assigned here.
            if (bonusLayout.getVisibility() == View.VISIBLE) {

                // если обновление карты "Бонус"
                if (bonusToggle.isChecked()) {
                    // Turning the bonus card on requires both names, checked before their patterns
                    // below.
                    if (TextUtils.isEmpty(firstNameEditText.getText())) {
                        firstNameLayout.setError(getString(R.string.emptyFirstNameMessageString));
                        firstNameLayout.requestFocus();
                        return;
                    } else if (TextUtils.isEmpty(lastNameEditText.getText())) {
                        lastNameLayout.setError(getString(R.string.emptyLastNameMessageString));
                        lastNameLayout.requestFocus();
                        return;
                    }
                }
                flaggedModel.setFlag(bonusToggle.isChecked());
            }


            // Name patterns apply only to non-empty names, so an empty name passes when the bonus
            // toggle is off.
            if (!TextUtils.isEmpty(firstNameEditText.getText())
                    && !(ValidationPatterns.NAME_PATTERN.matcher(firstNameEditText.getText()).matches())) {
                firstNameLayout.setError(getString(R.string.incorrectFirstNameString));
                firstNameLayout.requestFocus();

            } else if (!TextUtils.isEmpty(lastNameEditText.getText())
                    && !(ValidationPatterns.NAME_PATTERN.matcher(lastNameEditText.getText()).matches())) {
                lastNameLayout.setError(getString(R.string.incorrectLastNameString));
                lastNameLayout.requestFocus();


            } else {
                //не активирована карта бонус и изменились имя или фамилия или и то и другое
                if (!flaggedModel.isFlag() && isUserInfoChanged()) {
                    // Cancelling the dialog sends nothing. Confirming reads lastCaptchaAnswer at
                    // click time, then sends the same model as the direct branch below.
                    new AlertDialog.Builder(getContext())
                            .setMessage(R.string.changesBonusCardMessageString)
                            .setNegativeButton(R.string.cancelString, null)
                            .setPositiveButton(R.string.gotITString, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    flaggedModel.setLabel(lastCaptchaAnswer);
                                    UtilHelper.showProgress(getString(R.string.pleaseWaitString));
                                    sendUserInfoUpdate(flaggedModel);
                                }
                            })
                            .show();
                } else {
                    flaggedModel.setLabel(lastCaptchaAnswer);
                    UtilHelper.showProgress(getString(R.string.pleaseWaitString));
                    sendUserInfoUpdate(flaggedModel);
                }
            }
        }
    }

    /**
     * Nothing happens without a callback or without the GET_ACCOUNTS permission, which is not
     * requested here. The account is removed only when exactly one account of this type exists,
     * but the host logout, menu refresh and database clear run for any count.
     */
    protected void onLogoutClick() {
        if (callback != null) {
            AccountManager mAccountManager = AccountManager.get(getContext());

            int checkSelfPermission = ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.GET_ACCOUNTS);
            if (checkSelfPermission == PackageManager.PERMISSION_GRANTED) {
                Account[] accounts = mAccountManager.getAccountsByType(getString(R.string.accountType));
                if (accounts.length == 1) {
                    Account account = accounts[0];
                    // removeAccountExplicitly exists from API 22; older versions use the
                    // asynchronous removeAccount with no callback or handler.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                        mAccountManager.removeAccountExplicitly(account);
                    } else {
                        mAccountManager.removeAccount(account, null, null);
                    }
                }
                callback.onLogout();

                getActivity().invalidateOptionsMenu();
                UtilHelper.clearDatabase();
            }
        }
    }

    protected void toggleStudentNumber(boolean isChecked) {
        if (isChecked) {
            studentNumberLayout.setVisibility(View.VISIBLE);
        } else {
            // Clearing the text keeps a hidden number from reaching onSaveClick, which sends an
            // empty string anyway while the toggle is off.
            studentNumberLayout.setVisibility(View.GONE);
            studentNumberEditText.setText("");
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Fields are filled only when a fetched profile waits in the session and the device is in
        // portrait; in landscape the value stays for a later portrait start.
        if (UtilHelper.getSessionValue("userInfo") != null) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                populateFields();
            }
        }
    }

}
