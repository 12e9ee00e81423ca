package com.zenrefen.xbcleaner.ui.activities.timeclear;

/** A row of the custom clean list: its path, its scanned size and whether it is ticked. */
public class FileInfo {
    public String sPath;
    public long size;
    public boolean isChecked;

    public FileInfo(String sPath, long size, boolean isChecked) {
        this.sPath = sPath;
        this.size = size;
        this.isChecked = isChecked;
    }
}
