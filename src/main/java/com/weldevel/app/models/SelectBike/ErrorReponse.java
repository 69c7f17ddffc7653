/*
 * Plain Gson holder for an error body with a msg text and a numeric status; either one stays null
 * when its key is absent from the JSON.
 */
package com.weldevel.app.models.SelectBike;

import com.google.gson.annotations.SerializedName;

public class ErrorReponse {

    @SerializedName("msg")
    private String mMsg;

    @SerializedName("status")
    private Long mStatus;

    public String getMsg() {
        return mMsg;
    }

    public void setMsg(String msg) {
        mMsg = msg;
    }

    public Long getStatus() {
        return mStatus;
    }

    public void setStatus(Long status) {
        mStatus = status;
    }
}
