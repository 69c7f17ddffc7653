/*
 * A refund option as Gson reads it. The method and title are fixed, while the linked flag, read
 * from "is_linked", can be changed through setLinkStatus. UploadFuelViewModel.refresh and
 * RefundMethodsAdapter read that flag to tell whether PAYTM can pay out or must be linked first.
 */
package com.weldevel.app.fuel_upload.model;

import com.google.gson.annotations.SerializedName;

/** One refund method offered, and whether the user's account for it is linked. */
public class RefundMethod {
    private final RefundMethodType method;
    private final String title;
    @SerializedName("is_linked")
    private boolean linked;

    public RefundMethod(RefundMethodType method, String title, boolean linked) {
        this.method = method;
        this.title = title;
        this.linked = linked;
    }

    public RefundMethodType getMethod() { return method; }
    public String getTitle() { return title; }
    public boolean getLinkStatus() { return linked; }
    public void setLinkStatus(boolean linked) { this.linked = linked; }
}
