/*
 * Navigation and notice contract: it shows warning, error, success and info text, sets the title,
 * opens screens by key and value (optionally with an order string), and goes back or finishes.
 */
package com.uz.bookinguz.services;

public interface ViewNavigator {

    public void showWarning(String warning);

    public void setTitle(String title);

    public void finish();

    public void openScreen(String key, String value);

    public void showError(String error);

    public void openScreenWithParams(String order, String key, String value);

    public void showSuccess(String success);

    public void showInfo(String info);

    public void goBack();
}
