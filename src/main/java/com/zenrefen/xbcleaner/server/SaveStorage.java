/*
 * Pairs a byte count with the account that Preferences returns when the object is built.
 */
package com.zenrefen.xbcleaner.server;

import androidx.annotation.Keep;

import app.main.storage.Preferences;

@Keep
public class SaveStorage {

    private String account;
    private long bytes;

    public SaveStorage(long bytes) {
        this.account = Preferences.getAccount();//account
        this.bytes = bytes;
    }
}
