/*
 * One list row: a file and its selection flag, which starts false unless given.
 */
package app.file.list;

import java.io.File;

public class FileItem {
    public File file;
    public boolean selected;

    public FileItem(File file) {
        this.file = file;
    }

    public FileItem(File file, boolean selected) {
        this.file=file;
        this.selected = selected;
    }
}
