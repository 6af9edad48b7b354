/*
 * Adds a boolean flag and a text label to the fields inherited from UserAccountModel.
 */
package com.uz.bookinguz.Models;

public class FlaggedModel
        extends UserAccountModel {

    private boolean flag;
    private String label;

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public boolean isFlag() {
        return flag;
    }

    public String getLabel() {
        return label;
    }
}
