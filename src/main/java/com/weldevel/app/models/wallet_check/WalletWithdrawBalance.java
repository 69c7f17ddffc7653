/*
 * Plain holder for the string fields of a withdrawal transaction reply, such as bank, order and
 * transaction ids, amount, payment mode, response code, message, status and checksum, each with a
 * getter and setter. Every value, including the amount, is kept as text and is neither parsed nor
 * checked.
 */
package com.weldevel.app.models.wallet_check;

import androidx.annotation.Keep;

@Keep
public class WalletWithdrawBalance {
    private String BankName;
    private String BankTxnId;
    private String CheckSum;
    private String CustId;
    private String MBID;
    private String MID;
    private String OrderId;
    private String PaymentMode;
    private String ResponseCode;
    private String ResponseMessage;
    private String Status;
    /**
     * Kept as a String, so any numeric use needs parsing by the caller.
     */
    private String TxnAmount;
    private String TxnId;

    public String getBankName() {
        return BankName;
    }

    public void setBankName(String bankName) {
        BankName = bankName;
    }

    public String getBankTxnId() {
        return BankTxnId;
    }

    public void setBankTxnId(String bankTxnId) {
        BankTxnId = bankTxnId;
    }

    public String getCheckSum() {
        return CheckSum;
    }

    public void setCheckSum(String checkSum) {
        CheckSum = checkSum;
    }

    public String getCustId() {
        return CustId;
    }

    public void setCustId(String custId) {
        CustId = custId;
    }

    public String getMBID() {
        return MBID;
    }

    /**
     * The parameter has the same name as the field, so this. is required here; the other setters
     * take a lowercase parameter and assign directly.
     */
    public void setMBID(String MBID) {
        this.MBID = MBID;
    }

    public String getMID() {
        return MID;
    }

    public void setMID(String MID) {
        this.MID = MID;
    }

    public String getOrderId() {
        return OrderId;
    }

    public void setOrderId(String orderId) {
        OrderId = orderId;
    }

    public String getPaymentMode() {
        return PaymentMode;
    }

    public void setPaymentMode(String paymentMode) {
        PaymentMode = paymentMode;
    }

    public String getResponseCode() {
        return ResponseCode;
    }

    public void setResponseCode(String responseCode) {
        ResponseCode = responseCode;
    }

    public String getResponseMessage() {
        return ResponseMessage;
    }

    public void setResponseMessage(String responseMessage) {
        ResponseMessage = responseMessage;
    }

    public String getStatus() {
        return Status;
    }

    public void setStatus(String status) {
        Status = status;
    }

    public String getTxnAmount() {
        return TxnAmount;
    }

    public void setTxnAmount(String txnAmount) {
        TxnAmount = txnAmount;
    }

    public String getTxnId() {
        return TxnId;
    }

    public void setTxnId(String txnId) {
        TxnId = txnId;
    }
}
