/*
 * One vivo conversion event; only the user id can be set, and every other field keeps its default.
 */
package com.zenrefen.xbcleaner.marketingexplode.vivo;

import androidx.annotation.Keep;

@Keep
public class VIVOAction {

    private String userId;
    private String userIdType = "OAID"; // 投放过程中发送广告标示的设备类型 针对用户上报的数据字段说明OAID、AAID(vivo)ANDROID_ID, IMEI
    private String cvType = "ACTIVATION"; // 转化类型 投放过程中广告对应的转化类型
    /**
     * Stamped when the object is created, not when it is sent.
     */
    private long cvTime = System.currentTimeMillis();
    private String cvParam = "用户打开使用了软件";

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
