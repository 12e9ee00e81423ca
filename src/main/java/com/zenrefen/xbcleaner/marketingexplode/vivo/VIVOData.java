/*
 * Wraps a list of VIVOAction events with a fixed source type, package name and source id; only the
 * list can be set.
 */
package com.zenrefen.xbcleaner.marketingexplode.vivo;

import androidx.annotation.Keep;

import java.util.List;

@Keep
public class VIVOData {

    private String srcType = "APP";
    private String pkgName = "com.zenrefen.xbcleaner";
    private String srcId = "YOUR_VIVO_SRC_ID"; // vivo回传id
    private List<VIVOAction> dataList;

    public VIVOData() {

    }

    public void setDataList(List<VIVOAction> dataList) {
        this.dataList = dataList;
    }
}
