/*
 * Holds a text and an enable flag with getters only; @Keep stops code shrinking from removing or
 * renaming the class.
 */
package com.zenrefen.xbcleaner.server;

import androidx.annotation.Keep;

@Keep
public class Purchase {
    private String text;
    private boolean enable;

    public String getText() {
        return text;
    }

    public boolean isEnable() {
        return enable;
    }
}
