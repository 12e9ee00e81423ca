/*
 * Holds one listed file, its size, and whether its row is checked, which is false until set.
 */
package app.space.cleanfile;

import java.io.File;

public class FileEntry{
    public File file;
    public long size;
    public boolean selected;
    public FileEntry(File file,long size){
        this.file=file;
        this.size=size;
    }
}
