/*
 * Both fields stay null unless deserialization fills them, since there are no setters.
 */
package com.weldevel.app.models.Rating;

/** The reply to a trip rating. */
public class RatingSubmit {
    private Boolean status;
    private String msg;

    public Boolean getStatus() { return status; }
    public String getMsg() { return msg; }
}
