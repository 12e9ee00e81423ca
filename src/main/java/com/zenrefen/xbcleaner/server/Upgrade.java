package com.zenrefen.xbcleaner.server;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@Keep
public class Upgrade implements Serializable {

    /**
     * A key missing from the JSON leaves the field's default: false for the booleans, 0 for
     * versioncode and null for the strings.
     */
    @SerializedName("show")
    private boolean show;

    @SerializedName("text")
    private String text;

    @SerializedName("versioncode")
    private int versioncode;

    @SerializedName("downloadUrl")
    private String downloadUrl;

    /**
     * The JSON key "need" maps to isCompulsory, which is read through isCompulsory() and written
     * through setCompulsory().
     */
    @SerializedName("need")
    private boolean isCompulsory;

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getText() {
        return text;
    }

    public int getVersioncode() {
        return versioncode;
    }

    public boolean isCompulsory() {
        return isCompulsory;
    }

    public boolean isShow() {
        return show;
    }

    public void setCompulsory(boolean compulsory) {
        isCompulsory = compulsory;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setShow(boolean show) {
        this.show = show;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setVersioncode(int versioncode) {
        this.versioncode = versioncode;
    }

    @NonNull
    @Override
    public String toString() {
        // Prints every field, with null strings shown as null, for logging.
        return "Upgrade{" +
                "show=" + show +
                ", text='" + text + '\'' +
                ", versioncode=" + versioncode +
                ", downloadUrl='" + downloadUrl + '\'' +
                ", isCompulsory=" + isCompulsory +
                '}';
    }
}
