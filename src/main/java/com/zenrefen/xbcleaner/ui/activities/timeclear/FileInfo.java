package com.zenrefen.xbcleaner.ui.activities.timeclear;

/** A row of the custom clean list: its path, its scanned size and whether it is ticked. */
public class FileInfo {
    public String path;
    public long size;
    public boolean isChecked;

    /**
     * isChecked is set by the scan to whether the file exists and later flipped by the adapter's
     * check box.
     */
    public FileInfo(String path, long size, boolean isChecked) {
        this.path = path;
        this.size = size;
        this.isChecked = isChecked;
    }
}
