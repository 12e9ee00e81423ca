package app.space.cleansoftware;

import android.graphics.drawable.Drawable;

/**
 * One installed app row. The constructor leaves size at 0 and version null until they are
 * assigned.
 */
public class SoftwareInfo{
    public String name;
    public String packageName;
    public Drawable icon;
    public boolean selected=false;
    public long size;
    public String version;
    public SoftwareInfo(String name,String packageName,Drawable icon,boolean selected){
        this.name=name;
        this.packageName=packageName;
        this.icon=icon;
        this.selected=selected;
    }
}
