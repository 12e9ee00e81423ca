package app.filebrowser;

/** A scanned file as the big-file, duplicate and time-line screens list it. */
public class MediaItem {
    public String path;
    /** Length in bytes. */
    public long size;
    /** Last modified, in milliseconds. */
    public long time;

    public MediaItem(String path, long size, long time) {
        this.path = path;
        this.size = size;
        this.time = time;
    }
}
