package app.filelist;

import app.filebrowser.FileItem;

import java.util.HashMap;

/**
 * A missing key yields a new empty FileItem instead of null, and that FileItem is not stored.
 */
public class FileInfoMap extends HashMap<String, FileItem> {
    @Override
    public FileItem get(Object key) {
        if (this.containsKey(key)) {
            return super.get(key);
        }else{
            return new FileItem("",0L,0L,false);
        }
    }
}
