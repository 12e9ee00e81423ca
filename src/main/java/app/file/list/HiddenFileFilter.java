/*
 * Filename filter that rejects names beginning with a dot; the adapter argument is not kept.
 */
package app.file.list;

import java.io.File;
import java.io.FilenameFilter;

public class HiddenFileFilter implements FilenameFilter {
    public HiddenFileFilter(FileListAdapter adapter) {}

    @Override
    public boolean accept(File dir, String name) {
        return !name.startsWith(".");
    }
}
