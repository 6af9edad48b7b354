/*
 * Shows the user's bonus data: setupView prepares the history list, shows a progress message and
 * asks for the data by sending a local broadcast built from the session's stored OrderModel. The
 * answer comes back through onUserBonusReceived, which fills the form and the three counters and
 * then clears the host's progress state. The edit fields and counter views must already be bound
 * before setupView runs.
 */
package com.uz.bookinguz.Fragments;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.uz.bookinguz.Models.OrderModel;
import com.uz.bookinguz.adapters.BonusHistoryAdapter;
import com.uz.bookinguz.res.R;
import com.uz.bookinguz.utils.AppComponent;
import com.uz.bookinguz.utils.UtilHelper;

import java.util.Locale;

public class BonusFragment extends ActionBarFragment
{
    protected TextView totalBonusText;
    protected TextView activeBonusText;
    protected TextView pendingBonusText;
    protected RecyclerView historyList;
    protected EditText firstNameEdit;
    protected EditText lastNameEdit;
    protected EditText middleNameEdit;
    protected EditText phoneEdit;
    protected EditText emailEdit;

    /**
     * Does nothing when the model is null or the fragment has no view, so a late answer after the
     * view is gone is dropped. Otherwise it copies five model strings into the edit fields and
     * formats the three request-info values with "%d" in the device locale. A new adapter replaces
     * any earlier list contents.
     */
    private void showUserBonus(OrderModel orderModel)
    {
        if(orderModel != null && getView() != null)
        {
            firstNameEdit.setText(orderModel.getCode());
            lastNameEdit.setText(orderModel.getTitle());
            middleNameEdit.setText(orderModel.getStatus());
            phoneEdit.setText(orderModel.getCurrency());
            emailEdit.setText(orderModel.getAmount());
            totalBonusText.setText(String.format(Locale.getDefault(), "%d", orderModel
                    .getRequestInfo().getFirst()));
            activeBonusText.setText(String.format(Locale.getDefault(), "%d", orderModel
                    .getRequestInfo().getSecond()));
            pendingBonusText.setText(String.format(Locale.getDefault(), "%d", orderModel
                    .getRequestInfo().getThird()));
            historyList.setAdapter(new BonusHistoryAdapter(orderModel.getItems()));
        }
    }

    /**
     * Orientation, progress and the list layout manager are all set before requestUserBonus sends
     * its broadcast. Nested scrolling is turned off for the history list.
     */
    protected void setupView()
    {
        UtilHelper.setOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        UtilHelper.showProgress(getString(R.string.pleaseWaitString));
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        historyList.setLayoutManager(layoutManager);
        historyList.setNestedScrollingEnabled(false);
        requestUserBonus();
        setTitleRes(R.string.bonusProgramString);
        setHasOptionsMenu(false);
    }

    protected void onUserBonusReceived(OrderModel orderModel)
    {
        showUserBonus(orderModel);
        // Runs after the data is displayed, so host state is cleared only once the form is filled.
        UtilHelper.clearHostState();
    }

    protected void requestUserBonus()
    {
        // The request carries the whole stored OrderModel under "UserBonusKey", with
        // "GetUserBonusReceiveFilter" as the action.
        OrderModel orderModel = AppComponent.getInstance(getContext()).getSessionService().getPreferences();
        Intent intent = new Intent("GetUserBonusReceiveFilter");
        intent.putExtra("UserBonusKey", orderModel);
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }
}
