/*
 * Shows the ticket chosen for return and handles the confirm step. fillViews writes the train,
 * stations, departure date and summed segment amounts into the bound views, and a confirm request
 * asks the session service to confirm the return. The result travels as a
 * "ConfirmRevertReceiveFilter" broadcast back to onRevertResult, which tells the
 * ReturnTicketListener. A subclass binds the views and calls initialize, so setReturnTicket must
 * be called before that.
 */
package com.uz.bookinguz.Fragments;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.uz.bookinguz.Models.TicketDetails;
import com.uz.bookinguz.Models.TrainInfo;
import com.uz.bookinguz.adapters.ReturnDocumentAdapter;
import com.uz.bookinguz.resources.R;
import com.uz.bookinguz.utils.AppComponent;
import com.uz.bookinguz.utils.UtilHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ReturnTicketFragment2 extends ActionBarFragment {

	protected TextView trainNumberView;
	protected TextView stationFromView;
	protected TextView stationToView;
	protected TextView departureDateView;
	protected RecyclerView docsRecyclerView;
	protected TextView totalSumView;
	protected ImageView electronicIcon;

	private ReturnTicketListener listener;

	private TrainInfo returnTicket;
	/**
	 * Created on the first fillViews call that has segments, then reused when the view is rebuilt.
	 */
	private ReturnDocumentAdapter docsAdapter;

	protected void initialize() {
		UtilHelper.setOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		fillViews();
		setTitleRes(R.string.confirmReturnTicketString);
		setHasOptionsMenu(false);
	}

	public void setListener(ReturnTicketListener listener) {
		this.listener = listener;
	}

	public void setReturnTicket(TrainInfo ticket) {
		this.returnTicket = ticket;
	}

	/**
	 * clearHostState runs first even without a listener. The success toast appears only when a
	 * listener is set.
	 */
	protected void onRevertResult(boolean isRevert) {
		UtilHelper.clearHostState();
		if (listener != null) {
			if (isRevert) {
				listener.onConfirmed();
				UtilHelper.showToastRes(R.string.successRevertTicketString);
			} else {
				listener.onFailed();
			}
		}
	}

	protected void onConfirmClicked() {
		// Shows progress before revertTicket, which a subclass may run in the background.
		// onRevertResult calls clearHostState when the result arrives.
		UtilHelper.showProgress(getString(R.string.pleaseWaitString));
		revertTicket();
	}

	protected void revertTicket() {
		// Returns nothing; the boolean reaches onRevertResult only through this broadcast.
		boolean isRevert = AppComponent.getInstance(getContext()).getSessionService().confirmReturn(returnTicket);
		Intent intent = new Intent("ConfirmRevertReceiveFilter");
		intent.putExtra("IsRevertKey", isRevert);
		LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
	}

	protected void onCancelClicked() {
		if (listener != null) {
			listener.onCancelled();
		}
	}

	protected void fillViews() {
		Date departure = returnTicket.getDeparture();
		Locale locale;
		// An active ticket's month and weekday names are formatted in English. Otherwise the
		// device's default locale is used.
		if (returnTicket.isActive()) {
			locale = Locale.ENGLISH;
		} else {
			locale = Locale.getDefault();
		}
		SimpleDateFormat mMMMM = new SimpleDateFormat("dd MMMM", locale);
		SimpleDateFormat ddd = new SimpleDateFormat("E", locale);
		// Joins the day and month name, UtilHelper's own date format and the short weekday name,
		// with a space and then a comma between them.
		String departureDate = String.format("%s %s, %s",
				mMMMM.format(departure),
				UtilHelper.getDateFormat().format(departure),
				ddd.format(departure));
		departureDateView.setText(departureDate);
		trainNumberView.setText(returnTicket.getTrainNumber());
		stationFromView.setText(returnTicket.getFromStation());
		stationToView.setText(returnTicket.getToStation());

		LinearLayoutManager llm = new LinearLayoutManager(getContext());
		docsRecyclerView.setLayoutManager(llm);
		docsRecyclerView.setNestedScrollingEnabled(false);

		if (returnTicket.getSegments() != null) {
			// Amounts are summed as ints and divided by 100f for display. Segments of 12050 and
			// 7950 give 20000, so 200.0 is passed to the format string.
			int returnTotalSum = 0;
			for (TicketDetails docDetail : returnTicket.getSegments()) {
				returnTotalSum += docDetail.getAmount();
			}

			if (docsAdapter == null) {
				docsAdapter = new ReturnDocumentAdapter(returnTicket.getSegments(), returnTicket);
			}
			totalSumView.setText(String.format(getContext().getString(R.string.registrationTicketCostString), returnTotalSum / 100f));
		}
		// With null segments, no total is written and the adapter may still be null, which leaves
		// the list empty.
		docsRecyclerView.setAdapter(docsAdapter);
		docsRecyclerView.setScrollContainer(false);
	}

	public interface ReturnTicketListener {
		void onConfirmed();

		void onCancelled();

		void onFailed();
	}
}
