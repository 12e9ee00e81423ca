/*
 * Carries an account, password, channel and device name. The constructor fixes the channel and
 * picks the device name from preferences. Every field except the device name has a getter and
 * setter.
 */
package com.zenrefen.xbcleaner.server;

import android.text.TextUtils;

import androidx.annotation.Keep;

import app.main.storage.Preferences;

@Keep
public class NewUser {

    private String account;
    private String password;
    private String channel;
    private String deviceName;

    public NewUser(String account, String password) {
        this.account = account;
        this.password = password;
        // Always "huawei" at construction; setChannel can change it afterwards.
        channel = "huawei";
        // The stored "device_name" preference wins. TextUtils.isEmpty treats both null and "" as
        // absent, and either one falls back to Preferences.getDeviceName().
        deviceName = Preferences.prefs.getString("device_name", "");
        if (TextUtils.isEmpty(deviceName)) {
            deviceName = Preferences.getDeviceName();
        }
    }

    public String getAccount() {
        return account;
    }

    public String getChannel() {
        return channel;
    }

    public String getPassword() {
        return password;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
