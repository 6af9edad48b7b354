/*
 * A user's profile: names, email, phone, student number and bonus, all held as strings.
 * loadFromAccounts reads these values from the first Android account of the app's account type. It
 * returns null when no context is available, when no such account exists, or when any lookup
 * throws.
 */
package com.uz.bookinguz.Models;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import com.uz.bookinguz.resources.R;
import com.uz.bookinguz.utils.UtilHelper;

import java.io.Serializable;

public class UserAccountModel implements Serializable {
    protected String firstName;
    protected String lastName;
    protected String secondName;
    protected String email;
    protected String phone;
    protected String studentNumber;
    /**
     * bonus is private while the other fields are protected, so subclasses reach it only through
     * getBonus and setBonus.
     */
    private String bonus;

    public static UserAccountModel loadFromAccounts() {
        // UtilHelper supplies the context; without one, the method goes straight to returning
        // null.
        Context context = UtilHelper.getContext();
        if (context != null) {
            AccountManager manager = AccountManager.get(context);
            try {
                // The account type is read from the R.string.accountType resource.
                Account[] accounts = manager.getAccountsByType(context.getString(R.string.accountType));
                // When several accounts of this type exist, only the first one is used.
                if (accounts.length > 0) {
                    UserAccountModel userAccountModel = new UserAccountModel();
                    // getUserData returns the value stored under each key, and a key that was
                    // never stored leaves that field null.
                    userAccountModel.setFirstName(manager.getUserData(accounts[0], "firstname"));
                    userAccountModel.setLastName(manager.getUserData(accounts[0], "lastname"));
                    userAccountModel.setBonus(manager.getUserData(accounts[0], "bonus"));
                    userAccountModel.setEmail(manager.getUserData(accounts[0], "email"));
                    userAccountModel.setPhone(manager.getUserData(accounts[0], "phone"));
                    userAccountModel.setSecondName(manager.getUserData(accounts[0], "secondname"));
                    userAccountModel.setStudentNumber(manager.getUserData(accounts[0], "studentnumber"));
                    return userAccountModel;
                }
            } catch (Exception ex) {
                // Account data unavailable; fall through to null
            }
        }
        return null;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getSecondName() {
        return secondName;
    }

    public void setSecondName(String secondName) {
        this.secondName = secondName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getBonus() {
        return bonus;
    }

    public void setBonus(String bonus) {
        this.bonus = bonus;
    }

    public String getStudentNumber() {
        return studentNumber;
    }

    public void setStudentNumber(String studentNumber) {
        this.studentNumber = studentNumber;
    }
}
