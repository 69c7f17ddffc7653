/*
 * Wraps the JSON "data" object of a response as an AppVer so Gson can unpack it.
 */
package com.weldevel.app.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AppVerResults {

    @SerializedName("data")
    @Expose
    private AppVer data;

    public AppVer getData() {
        return data;
    }

    public void setData(AppVer data) {
        this.data = data;
    }
}
