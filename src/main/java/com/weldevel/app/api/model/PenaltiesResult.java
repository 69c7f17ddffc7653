/*
 * Holds the penalties reply as Gson fills it, read through getters.
 */
package com.weldevel.app.api.model;

import java.util.List;

/** The user's unpaid penalties; status is the HTTP-like result code. */
public class PenaltiesResult {
    private int status;
    /**
     * Stays null when the reply carries no data field.
     */
    private List<PendingPenaltiesData> data;

    public int getStatus() { return status; }
    public List<PendingPenaltiesData> getData() { return data; }
}
