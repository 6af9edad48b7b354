/*
 * Stages a payment passes through; the declared order fixes each constant's ordinal and compareTo
 * result.
 */
package com.a.state;

public enum PaymentState {
    NotStarted, Initialized, InProcess, InCvv, InSmsCode, In3DSecure, Success, Failed;

}
