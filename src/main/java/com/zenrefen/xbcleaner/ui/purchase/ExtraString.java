/*
 * Exposes a string produced by the native library loaded on first use.
 */
package com.zenrefen.xbcleaner.ui.purchase;

import androidx.annotation.Keep;

@Keep
public class ExtraString {

    static {
        System.loadLibrary("extra-string");
    }

    public native static String getExtraString();
}
