package app.filelist;

import app.filebrowser.FileInfo;

import java.util.HashMap;

/**
 * A missing key yields a new empty FileInfo instead of null, and that FileInfo is not stored.
 */
public class FileInfoMap extends HashMap<String, FileInfo> {
    @Override
    public FileInfo get(Object key) {
        if (this.containsKey(key)) {
            return super.get(key);
        }else{
            return new FileInfo("",0L,0L,false);
        }
    }
}
