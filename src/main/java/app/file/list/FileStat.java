package app.file.list;

/**
 * A folder to return to: its path, the first visible row and that row's pixel offset.
 */
public class FileStat {

    public String path;
    public int position;
    public int offset;

    public FileStat(String path, int position, int offset) {
        this.path = path;
        this.position = position;
        this.offset = offset;
    }
}
