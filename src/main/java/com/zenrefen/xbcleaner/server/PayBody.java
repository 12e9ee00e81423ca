/*
 * Pairs a price with an account; the constructor takes the price first, then the account.
 */
package com.zenrefen.xbcleaner.server;

import androidx.annotation.Keep;

@Keep
public class PayBody {

    private String account;//account
    private float price;

    public PayBody(float price, String account) {
        this.price = price;
        this.account = account;
    }
}
