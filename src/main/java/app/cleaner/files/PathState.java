/*
 * Pairs a path with a checked flag that can change.
 */
package app.cleaner.files;

public class PathState {
    public String path;
    public boolean checked;

    public PathState(String path, boolean checked) {
        this.path = path;
        this.checked = checked;
    }
}
