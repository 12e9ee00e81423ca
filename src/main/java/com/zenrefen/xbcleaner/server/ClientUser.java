/*
 * A signed-in user with account, salt, access and refresh tokens, device name, saved storage and
 * VIP flag. The class has getters only and no setters or constructor, so its fields can be filled
 * only reflectively.
 */
package com.zenrefen.xbcleaner.server;

import androidx.annotation.Keep;

@Keep
public class ClientUser {

    private boolean isVIP;

    private String account;
    private String salt;
    private String accessToken;
    private String refreshToken;
    private String deviceName;
    private long saveStorage;

    public String getAccessToken() {
        return accessToken;
    }

    public String getAccount() {
        return account;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public String getSalt() {
        return salt;
    }

    public long getSaveStorage() {
        return saveStorage;
    }

    public boolean isVIP() {
        return isVIP;
    }
}
