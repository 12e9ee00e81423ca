/*
 * Pairs an account with a device name; both are fixed at construction, and the class has no
 * getters.
 */
package com.zenrefen.xbcleaner.server;

import androidx.annotation.Keep;

@Keep
public class IsLegal {

    private String account;
    private String deviceName;

    public IsLegal(String account, String deviceName) {
        this.account = account;
        this.deviceName = deviceName;
    }
}
