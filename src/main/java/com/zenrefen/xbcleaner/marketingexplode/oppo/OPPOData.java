/*
 * Holds one activation report for the OPPO ad platform. The constructor sets the time, the device
 * identifier and its data type. Package, ad id, channel, activation type and attribution mode
 * start from the field defaults, and setters can override them.
 */
package com.zenrefen.xbcleaner.marketingexplode.oppo;

import androidx.annotation.Keep;

import com.zenrefen.xbcleaner.App;

@Keep
public class OPPOData {

    /**
     * Read from App.appContext when the object is built, so the application context must already
     * be set; if it is null, this initializer throws NullPointerException.
     */
    private String pkg = App.appContext.getPackageName(); // 激活包名
    private long timestamp; // 激活时间戳
    private long adId = 480231723L; // OPPO.广告主adid
    private int channel = 1; // 来源渠道 1游戏盒。3搜索。5 AppStore。6 OPPO分发平台。其他：小游戏。8 快应用。9 OPPO主题。10 浏览器。APP类型传1。游戏类型必传
    private int type = 0; // 激活类型 0-desp激活；1-actv激活；2-deep激活
    private int ascribeType = 0; // 归因方式
    private String ouId; // 激活参数 deep类型传歸因上報的OUID actv类型传歸因上報的oaid
    private int dataType; // 数据类型。0：AndroidID数据，1:IMEI数据，3:OAID原文数据，4:OAID MD5数据

    /**
     * Leaves the five other fields at their defaults; dataType takes one of the codes listed on
     * its field, so a plain-text OAID in ouId goes with 3.
     */
    public OPPOData(long timestamp, String ouId, int dataType) {
        this.timestamp = timestamp;
        this.ouId = ouId;
        this.dataType = dataType;
    }

    public long getAdId() {
        return adId;
    }

    public int getAscribeType() {
        return ascribeType;
    }

    public int getChannel() {
        return channel;
    }

    public int getDataType() {
        return dataType;
    }

    public String getOuId() {
        return ouId;
    }

    public String getPkg() {
        return pkg;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getType() {
        return type;
    }

    public void setAdId(long adId) {
        this.adId = adId;
    }

    public void setAscribeType(int ascribeType) {
        this.ascribeType = ascribeType;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public void setOuId(String ouId) {
        this.ouId = ouId;
    }

    public void setPkg(String pkg) {
        this.pkg = pkg;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setType(int type) {
        this.type = type;
    }
}
