/*
 * Plain holder pairing a cancellation id with its reason text; both start null and the setters
 * accept any value.
 */
package com.eltanor.model;

/**
 * One reason for cancelling a trip.
 */
public class Cancelmodel {

    String cancel_id;
    String cancel_reason;

    public String getCancel_id() {
        return cancel_id;
    }

    public void setCancel_id(String cancel_id) {
        this.cancel_id = cancel_id;
    }

    public String getCancel_reason() {
        return cancel_reason;
    }

    public void setCancel_reason(String cancel_reason) {
        this.cancel_reason = cancel_reason;
    }
}
