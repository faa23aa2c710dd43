/*
 * Callback that hands a one-time-password message string to its receiver.
 */
package com.eltanor.interfaces;

public interface OtpListener {
    void otpReceived(String message);
}
