package app.space.cleansoftware;

import android.graphics.drawable.Drawable;

/**
 * One installed app row. The constructor leaves sortValue (the size or the last use) at 0 and
 * description null until they are assigned.
 */
public class SoftwareInfo{
    public String name;
    public String packageName;
    public Drawable icon;
    public boolean isSystem=false;
    public long sortValue;
    public String description;
    public SoftwareInfo(String name,String packageName,Drawable icon,boolean isSystem){
        this.name=name;
        this.packageName=packageName;
        this.icon=icon;
        this.isSystem=isSystem;
    }
}
