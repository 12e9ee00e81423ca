package com.zenrefen.xbcleaner.server;

import android.text.TextUtils;

import androidx.annotation.Keep;

import utils.AccountUtils;

@Keep
public class NewUser {

    private String account;
    private String password;
    private String channel;
    private String deviceName;

    public NewUser(String account, String password) {
        this.account = account;
        this.password = password;
        // The channel is fixed here unless setChannel changes it later.
        channel = "huawei";
        // The stored "device_name" preference wins. TextUtils.isEmpty treats both null and "" as
        // absent, and either one falls back to AccountUtils.getDeviceName().
        deviceName = AccountUtils.prefs.getString("device_name", "");
        if (TextUtils.isEmpty(deviceName)) {
            deviceName = AccountUtils.getDeviceName();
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
