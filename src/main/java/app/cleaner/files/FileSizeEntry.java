/*
 * Pairs a file with a size. CategoryCountTask sums this size field rather than the file's length.
 */
package app.cleaner.files;

import java.io.File;

public class FileSizeEntry {
    public File file;
    public long size;

    public FileSizeEntry(File file, long size) {
        this.file = file;
        this.size = size;
    }
}
