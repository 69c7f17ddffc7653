/*
 * Holds the add_money amount that Gson reads from JSON; it stays null when the key is absent.
 */
package com.weldevel.app.models.paytmwithdrawerror;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class Data {

    @SerializedName("add_money")
    private Double mAddMoney;

    public Double getAddMoney() {
        return mAddMoney;
    }

    public void setAddMoney(Double value) {
        mAddMoney = value;
    }

}
