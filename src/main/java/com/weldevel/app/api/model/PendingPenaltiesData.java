/*
 * One penalty row as Gson fills it from the reply, with read-only getters.
 */
package com.weldevel.app.api.model;

import com.google.gson.annotations.SerializedName;

/** One unpaid penalty: why, how much, and for which booking. */
public class PendingPenaltiesData {
    private String reason;
    private double amount;
    /**
     * Read from the reply's booking_id key; a numeric id arrives as its text.
     */
    @SerializedName("booking_id")
    private String bookingId;

    public String getReason() { return reason; }
    public double getAmount() { return amount; }
    public String getBookingId() { return bookingId; }
}
