/*
 * Base screen for payment errors with no members of its own.
 */
package com.uz.bookinguz.Fragments;

public class PaymentErrorBaseFragment extends ActionBarFragment {

}
