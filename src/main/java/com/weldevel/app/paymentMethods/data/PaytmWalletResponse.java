/*
 * Holds the wallet balance reply as read from JSON. A missing status reads as 0 and a missing
 * paytm_wallet_info as null, so check the status before asking for the balance.
 */
package com.weldevel.app.paymentMethods.data;

import com.google.gson.annotations.SerializedName;

/** The linked Paytm wallet's balance; status 601 or 602 means no wallet is linked. */
public class PaytmWalletResponse {
    private int status;
    @SerializedName("paytm_wallet_info")
    private PaytmWalletInfo paytmWalletInfo;

    public int getStatus() { return status; }
    public PaytmWalletInfo getPaytmWalletInfo() { return paytmWalletInfo; }

    public static class PaytmWalletInfo {
        @SerializedName("paytm_balance")
        private double paytmBalance;

        public double getPaytmBalance() { return paytmBalance; }
    }
}
