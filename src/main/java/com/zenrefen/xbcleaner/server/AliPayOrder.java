/*
 * Holds the order string and trade number of an Alipay order; SerializedName pins the JSON keys to
 * orderInfo and tradeNo even if the fields are renamed.
 */
package com.zenrefen.xbcleaner.server;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class AliPayOrder {

    @SerializedName("orderInfo")
    private String orderInfo;

    @SerializedName("tradeNo")
    private String tradeNo;

    public String getOrderInfo() {
        return orderInfo;
    }

    public String getTradeNo() {
        return tradeNo;
    }

    public void setOrderInfo(String orderInfo) {
        this.orderInfo = orderInfo;
    }

    public void setTradeNo(String tradeNo) {
        this.tradeNo = tradeNo;
    }
}
