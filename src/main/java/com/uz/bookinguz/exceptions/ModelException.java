/*
 * Checked exception carrying the TrainOption it concerns, which handlers read back through
 * getModel.
 */
package com.uz.bookinguz.exceptions;

import com.uz.bookinguz.Models.TrainOption;

public class ModelException extends Exception {
    private final TrainOption model;

    public ModelException(TrainOption model) {
        this.model = model;
    }

    public TrainOption getModel() {
        return model;
    }
}
